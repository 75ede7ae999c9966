/*
 * Holds one audio track's media-store fields and decodes album artwork at a requested size. Both
 * getJacket overloads open the artwork through the album-art content URI and first read only the
 * image bounds. They then double a power-of-two sample size while half the scaled image still
 * exceeds the target on both sides, decode at that size, and scale the result to the exact target.
 * They share one static BitmapFactory.Options object whose fields are rewritten on every call, so
 * its in and out fields belong to whichever call ran last.
 */
package com.melvalix.cinema.res;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @class MusicInfo
 *
 * 主要用来读取本地的音乐信息。
 */
public class MusicInfo {

    // 全局获取封面的默认设置
    public static final BitmapFactory.Options kBitmapOptionsCache = new BitmapFactory.Options();

    // Uri of the album artwork
    public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    //音乐的唯一ID标示
    public long id;

    //音乐的标题
    public String title;

    //音乐的艺术家
    public String artist;

    //音乐的专辑
    public String album;

    //音乐的唯一专辑ID标识
    public long albumID;

    //音乐的时长
    public String duration;

    /**
     * 提供按宽高设置获取Bitmap封面图片
     */
    public Bitmap getJacket(Context ctx, int width_tobe, int height_tobe) {
        // The decode target is two pixels smaller than requested on each side, so a request for
        // 102x102 yields a 100x100 bitmap.
        int decode_width = width_tobe -2;
        int decode_height = height_tobe -2;

        // The album-art table is keyed by album, so the artwork is looked up by albumID.
        ContentResolver resolver = ctx.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, this.albumID);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = resolver.openFileDescriptor(uri, "r");
                int sampleSize = 1;

                // Compute the closest power-of-two scale factor
                // and pass that to kBitmapOptionsCache.inSampleSize, which will
                // result in faster decoding and better quality
                kBitmapOptionsCache.inJustDecodeBounds = true;
                // This first pass only fills outWidth and outHeight; no pixel memory is allocated.
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, kBitmapOptionsCache);
                int nextWidth = kBitmapOptionsCache.outWidth >> 1;
                int nextHeight = kBitmapOptionsCache.outHeight >> 1;
                // Example: a 500x500 image with a 100x100 target starts at next 250, which is
                // above 100, so the sample size becomes 2. Next is 125, still above, so the size
                // becomes 4. Next is 62, which stops the loop, so the image is decoded at about
                // 125x125 and then scaled to 100x100.
                while (nextWidth > decode_width && nextHeight > decode_height) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                kBitmapOptionsCache.inSampleSize = sampleSize;
                kBitmapOptionsCache.inJustDecodeBounds = false;
                // After this decode, the out fields hold the sampled size, and the check below
                // compares that size with the target.
                Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, kBitmapOptionsCache);

                if (b != null) {
                    // finally rescale to exactly the size we need
                    if (kBitmapOptionsCache.outWidth != decode_width
                            || kBitmapOptionsCache.outHeight != decode_height) {
                        // createScaledBitmap can return the same object when no scaling is needed,
                        // so the source is recycled only when a new bitmap came back.
                        Bitmap tmp = Bitmap.createScaledBitmap(b, decode_width,
                                decode_height, true);
                        if (tmp != b) {
                            b.recycle();
                        }
                        b = tmp;
                    }
                }

                return b;
            } catch (FileNotFoundException e) {
            } finally {
                // A missing artwork file is caught above and falls through to return null. The
                // descriptor is closed in every case, and close errors are ignored.
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 提供按指定ID和宽高获取Bitmap封面图片
     */
    public Bitmap getJacket(Context ctx, long id, int sq_width, int sq_height) {
        // A width or height of zero or less falls back to 62 pixels. Unlike the other overload,
        // this one uses the target size as given and looks up the artwork by the id argument, not
        // by the instance's albumID.
        if (sq_width <= 0) {
            sq_width = 62;
        }
        if (sq_height <= 0) {
            sq_height = 62;
        }
        ContentResolver resolver = ctx.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = resolver.openFileDescriptor(uri, "r");
                int sampleSize = 1;

                // Compute the closest power-of-two scale factor
                // and pass that to kBitmapOptionsCache.inSampleSize, which will
                // result in faster decoding and better quality
                kBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, kBitmapOptionsCache);
                int nextWidth = kBitmapOptionsCache.outWidth >> 1;
                int nextHeight = kBitmapOptionsCache.outHeight >> 1;
                // Example: a 300x300 image with a 62x62 target goes from 150 to a sample size of
                // 2, then from 75 to 4, then stops at 37. It decodes at about 75x75 and scales to
                // 62x62.
                while (nextWidth > sq_width && nextHeight > sq_height) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                kBitmapOptionsCache.inSampleSize = sampleSize;
                kBitmapOptionsCache.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, kBitmapOptionsCache);

                if (b != null) {
                    // finally rescale to exactly the size we need
                    if (kBitmapOptionsCache.outWidth != sq_width || kBitmapOptionsCache.outHeight != sq_height) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, sq_width, sq_height, true);
                        if (tmp != b) {
                            b.recycle();
                        }
                        b = tmp;
                    }
                }

                return b;
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

}
