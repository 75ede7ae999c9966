/*
 * Reads the contacts data table once and folds its rows into one ContactInfo per contact id. The
 * query keeps only phone and email rows, sorted by display name and then row id. Each row either
 * creates its contact's entry or adds to it, and the first name, first mobile number and first
 * email seen for a contact win. The result list is built from a hash map's values, so it does not
 * keep the query's sort order.
 */
package com.melvalix.cinema.res;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class ContactManager
 *
 * 主要用来读取Player的联系人信息 
 */
public class ContactManager {

    /**
     * 获取联系人数据的投影数组
     */
    private static final String[] kProjectionArray = {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.PHOTO_ID,
            ContactsContract.CommonDataKinds.Email.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.TYPE,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    /**
     * 联系人数据的选择字符串的常量
     */
    private static final String kSelection = String.format("%s='%s' or %s='%s'",
            ContactsContract.CommonDataKinds.Phone.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

    /**
     * 联系人数据的排序方式的常量，规则为按照“显示名字-ID”升序排列
     */
    private static final String kSortOrder = ContactsContract.Data.DISPLAY_NAME
            + "," + ContactsContract.Data._ID + " COLLATE LOCALIZED ASC";

    /**
     * 私有构造函数
     */
    protected ContactManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * 获得联系人列表
     */
    public static ArrayList<ContactInfo> getContactList(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                kProjectionArray, kSelection, null, kSortOrder);
        cursor.moveToFirst();

        HashMap<Long, ContactInfo> contact_map = new HashMap<Long, ContactInfo>();

        // An empty result leaves the cursor past the last row, so the loop is skipped and an empty
        // list is returned.
        if (!cursor.isAfterLast()) {
            int kIdColumn = cursor
                    .getColumnIndex(ContactsContract.Data.CONTACT_ID);
            int kNameColumn = cursor
                    .getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            int kMimeTypeColumn = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.MIMETYPE);
            int kTypeColumn = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
            int kDataColumn = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            do {
                long id = cursor.getLong(kIdColumn);
                ContactInfo contact_data;
                // A contact with two phone rows and one email row arrives as three rows sharing
                // one id, and the map merges them into a single ContactInfo.
                if (contact_map.containsKey(id)) {
                    contact_data = contact_map.get(id);
                } else {
                    contact_data = new ContactInfo();
                }
                // id and name come from the first row seen for that contact and are never
                // overwritten by later rows.
                if (contact_data.id == 0) {
                    contact_data.id = id;
                }
                if (contact_data.name == null) {
                    contact_data.name = cursor.getString(kNameColumn);
                }
                String mimetype = cursor.getString(kMimeTypeColumn);
                String value;
                // Only a phone row whose type parses to TYPE_MOBILE sets the number. For example,
                // a home-number row leaves phone null, so a later mobile row for the same contact
                // can still fill it.
                if (contact_data.phone == null
                        && mimetype
                        .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    String type = cursor.getString(kTypeColumn);
                    value = cursor.getString(kDataColumn);
                    if (type != null
                            && Integer.parseInt(type) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        contact_data.phone = value;
                    }
                }
                // The first non-null email value wins, and later email rows are ignored once email
                // is set.
                if (contact_data.email == null
                        && mimetype
                        .equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    value = cursor.getString(kDataColumn);
                    if (value != null) {
                        contact_data.email = value;
                    }
                }
                // The put is needed for a new entry; for an existing one it stores the same object
                // again.
                contact_map.put(id, contact_data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // 返回联系人列表
        return new ArrayList<ContactInfo>(contact_map.values());
    }

}
