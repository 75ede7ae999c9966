/*
 * Lists the audio tracks the media store knows on external storage, keeping only those whose file
 * path ends in .mp3, and supplies a filename filter for the same extension. getMusicList copies
 * each kept row's id, title, artist, album, duration and album id into a new MusicInfo. The rows
 * stay in the cursor's order, since no sort order is requested. One extension constant drives both
 * the list filter and MusicFilter, so changing it changes both.
 */
package com.melvalix.cinema.res;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * @class MusicManager
 *
 * 主要用来读取本地的音乐信息。
 */
public class MusicManager {

    //音乐文件的后缀名常量
    private static final String kFilterExtension = ".mp3";

    // 获取音乐文件的投影数组
    private static final String[] kProjectionArray = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA
    };

    /**
     * 防止外界实例化该类，这个操作是非法的
     */
    protected MusicManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * 获得音乐文件的列表
     */
    public static ArrayList<MusicInfo> getMusicList(Context context) {
        ArrayList<MusicInfo> music_list = new ArrayList<MusicInfo>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, kProjectionArray, null, null, null);
        // A missing or empty result skips the loop and returns an empty list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            int kIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int kTitleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int kArtistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int kAlbumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int kDurationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int kAlbumIDColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int kDataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            do {
                // The match is case-sensitive, so song.mp3 is kept while song.MP3 and song.flac
                // are skipped.
                if (cursor.getString(kDataColumn).endsWith(kFilterExtension)) {
                    long id = cursor.getLong(kIdColumn);
                    String title = cursor.getString(kTitleColumn);
                    String artist = cursor.getString(kArtistColumn);
                    String album = cursor.getString(kAlbumColumn);
                    // Duration is read as text, so MusicInfo keeps the provider's millisecond
                    // count as a string.
                    String duration = cursor.getString(kDurationColumn);
                    long albumID = cursor.getLong(kAlbumIDColumn);
                    MusicInfo info = new MusicInfo();
                    info.id = id;
                    info.title = title;
                    info.artist = artist;
                    info.album = album;
                    info.duration = duration;
                    info.albumID = albumID;
                    music_list.add(info);
                }
            } while (cursor.moveToNext());
        }
        // The close sits outside the loop guard, so a non-null cursor with no rows is still
        // closed.
        if (cursor != null) {
            cursor.close();
        }
        return music_list;
    }

    /**
     * 内部类MusicFilter,用于过滤音乐文件
     */
    public static class MusicFilter implements FilenameFilter {
        /**
         * MusicFilter tests only the name, not whether it is a regular file, with the same
         * case-sensitive suffix match.
         */
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(kFilterExtension);
        }
    }

}
