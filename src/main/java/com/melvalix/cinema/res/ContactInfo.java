/*
 * Holds one contact's id, name, mobile number and email as ContactManager fills them in, and loads
 * the contact's photo on demand through the contacts provider.
 */
package com.melvalix.cinema.res;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * @class ContactInfo
 *
 * 主要用来管理读取ContactManager缓存的联系人信息
 */
public class ContactInfo {

    /**
     * 创建一个ID为0的初始值
     */
    public long id = 0;

    /**
     * 联系人的用户的名字
     */
    public String name;

    /**
     * 联系人的手机号码
     */
    public String phone;

    /**
     * 联系人的电子邮箱
     */
    public String email;

    /**
     * 读取联系人的照片
     */
    public Bitmap getPicture(Context context) {
        // An id of 0 means the contact was never filled in, so no lookup is made and null is
        // returned, just as when the contact has no photo stream.
        if (id != 0 && context != null) {
            Uri photo_uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photo_uri);
            if (input != null) {
                Bitmap picture = BitmapFactory.decodeStream(input);
                try {
                    // The stream is closed after decoding. A failure to close is only printed, and
                    // the decoded bitmap is still returned, which is null if the data could not be
                    // decoded.
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return picture;
            }
        }
        return null;
    }

}
