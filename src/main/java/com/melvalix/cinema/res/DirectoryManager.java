/*
 * Gives static shortcuts to the app's internal directories, to the shared public folders on
 * external storage, and to the app's own typed folders on external storage. It also offers a
 * one-level regular-expression search of a folder. The directory getters only forward to Context
 * or Environment, and the constructor throws so the class cannot be instantiated. searchFile is
 * the one method with its own logic. It checks the folder and the pattern, lists the folder's
 * direct children, and keeps those whose absolute path matches the whole expression.
 */
package com.melvalix.cinema.res;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * @class DirectoryManager
 *
 * 主要用来管理文件和查找文件
 */
public class DirectoryManager {

    /**
     * 防止外界实例化该类，这个操作是非法的
     */
    protected DirectoryManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * 返回内部存储的缓存目录
     */
    public static File getCacheDir(Context ctx) {
        return ctx.getCacheDir();
    }

    /**
     * 返回内部存储的数据库文件
     */
    public static File getDatabase(Context ctx, String db_name) {
        // getDatabasePath gives the file path for the name whether or not that database has been
        // created yet.
        return ctx.getDatabasePath(db_name);
    }

    /**
     * 返回内部存储的公共目录
     */
    public static File getCommonFileDir(Context ctx) {
        return ctx.getFilesDir();
    }

    /**
     * 返回内部存储的文件流
     */
    public static File getCommonFile(Context ctx, String fname) {
        // getFileStreamPath resolves the name inside the same internal files folder that
        // getCommonFileDir returns.
        return ctx.getFileStreamPath(fname);
    }

    /**
     * 返回外部存储的公共根目录
     */
    public static File getRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 返回外部存储的系统预定义的Alarms目录
     */
    public static File getAlarms() {
        // The getters without arguments return shared public folders of each standard type. The
        // overloads taking a Context return folders of the same type under this app's own external
        // files directory.
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
    }

    /**
     * 返回外部存储的系统预定义的DCIM目录
     */
    public static File getDcim() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * 返回外部存储的系统预定义的Downloads目录
     */
    public static File getDownloads() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 返回外部存储的系统预定义的Music目录
     */
    public static File getMusic() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /**
     * 返回外部存储的系统预定义的Movies目录
     */
    public static File getMovies() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * 返回外部存储的系统预定义的Notifications目录
     */
    public static File getNotifications() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
    }

    /**
     * 返回外部存储的系统预定义的Pictures目录
     */
    public static File getPictures() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * 返回外部存储的系统预定义的Podcasts目录
     */
    public static File getPodcasts() {
        return Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
    }

    /**
     * 返回应用的外部存储的Alarms公共目录
     */
    public static File getAlarms(Context ctx) {
        // getExternalFilesDir can return null when external storage is not available, so the
        // results of these Context overloads may be null.
        return ctx.getExternalFilesDir(Environment.DIRECTORY_ALARMS);
    }

    /**
     * 返回应用的外部存储的DCIM公共目录
     */
    public static File getDcim(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM);
    }

    /**
     * 返回应用的外部存储的Downloads公共目录
     */
    public static File getDownloads(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 返回应用的外部存储的Music公共目录
     */
    public static File getMusic(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    /**
     * 返回应用的外部存储的Movies公共目录
     */
    public static File getMovies(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * 返回应用的外部存储的Notifications公共目录
     */
    public static File getNotifications(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
    }

    /**
     * 返回应用的外部存储的Pictures公共目录
     */
    public static File getPictures(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * 返回应用的外部存储的Podcasts公共目录
     */
    public static File getPodcasts(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
    }

    /**
     * 返回应用的外部存储的缓存目录
     */
    public static File getExternalCacheDir(Context ctx) {
        return ctx.getExternalCacheDir();
    }

    /**
     * 使用FileFilter，在其中使用正则表达式的过滤
     */
    public static ArrayList<File> searchFile(String path, final String regexp) {
        File dir = null;
        // A null, empty or non-directory path leaves dir null, which makes the method return null.
        if (path != null && path.length() > 0) {
            dir = new File(path);
            if (!dir.isDirectory()) {
                dir = null;
            }
        }

        // A null or empty pattern also forces dir to null, so both inputs must be usable for any
        // search to run.
        if (null == regexp || regexp.length() <= 0) {
            dir = null;
        }

        if (null != dir) {
            final String kRegexpPattern = regexp;
            File[] filelist = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // String.matches needs the pattern to match the whole absolute path, not just
                    // the file name. For /x/a.mp4, the pattern .*mp4 matches but mp4 alone does
                    // not. Only direct children are tested, and subfolders are never entered.
                    return f.exists() && f.getAbsolutePath().matches(kRegexpPattern);
                }
            });

            // listFiles returns null when the folder cannot be read. That case and a search with
            // no matches both return null rather than an empty list.
            if (null != filelist && filelist.length > 0) {
                ArrayList<File> found_list = new ArrayList<>(filelist.length);
                Collections.addAll(found_list, filelist);
                return found_list;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
