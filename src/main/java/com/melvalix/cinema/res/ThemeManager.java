/*
 * Keeps up to six decoded drawable bitmaps in a first-in, first-out queue keyed by resource id,
 * shared through one lazily created instance. add decodes and queues a bitmap only when the queue
 * has room and the id is not cached yet. get scans the queue in insertion order. Once the queue is
 * full, new ids are ignored until remove drops the oldest entry or removeAll empties it.
 */
package com.melvalix.cinema.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @class ThemeManager
 *
 * 界面主题管理类
 */
public class ThemeManager {

    /**
     * ThemeManager单例实例化对象
     */
    private static ThemeManager _singleton = null;

    // 最多能缓存的图片数量
    public static final int kMaxCacheSize = 6;
    // 缓存存储盒
    private Queue<Pair<Integer, Bitmap>> _cache_box = new LinkedList<Pair<Integer, Bitmap>>();

    protected ThemeManager() {
    }

    public static ThemeManager getSingleton() {
        if (_singleton == null) {
            _singleton = new ThemeManager();
        }
        return _singleton;
    }

    /**
     * 返回一个已经在缓存队列里存在的图片
     */
    public synchronized Bitmap get(int id) {
        if (_cache_box != null && _cache_box.size() > 0) {
            for (Pair<Integer, Bitmap> cursor : _cache_box) {
                // cursor.first is an Integer, so == unboxes it against the int id and compares the
                // values.
                if (cursor.first == id) {
                    return cursor.second;
                }
            }
        }
        return null;
    }

    /**
     * 加入到缓存队列
     */
    public synchronized void add(Context ctx, int id) {
        // A full queue makes add do nothing; nothing is evicted automatically, so room only comes
        // from remove or removeAll.
        if (_cache_box != null && _cache_box.size() < kMaxCacheSize) {
            // get synchronizes on the same object, so calling it here re-enters the lock already
            // held.
            Bitmap find_bmp = get(id);
            if (find_bmp == null) {
                Bitmap new_bmp = BitmapFactory.decodeResource(ctx.getResources(), id);
                if (new_bmp != null) {
                    _cache_box.offer(new Pair<Integer, Bitmap>(id, new_bmp));
                }
            }
        }
    }

    /**
     * 清除出列
     */
    public synchronized void remove() {
        if (_cache_box != null && _cache_box.size() > 0) {
            _cache_box.poll();
        }
    }

    /**
     * 清空全部队列
     */
    public synchronized void removeAll() {
        if (_cache_box != null && _cache_box.size() > 0) {
            _cache_box.clear();
        }
    }
}
