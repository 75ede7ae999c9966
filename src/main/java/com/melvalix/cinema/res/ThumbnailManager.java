/*
 * Loads saved thumbnail images for videos on one background thread and shows them in image views
 * on the UI thread. Callers push StreamItems into a queue guarded by _queue_locker, and each run()
 * submits one task. That task takes the item at the head of the queue, decodes the thumbnail file
 * named after the video in the app's thumbnail folder, and posts the bitmap to the item's view. A
 * task loads whatever item is at the head when it runs, not the item its own call pushed, so
 * pushing at an index changes which item the next task loads.
 */
package com.melvalix.cinema.res;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.util.StringUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @class ThumbnailManager
 * 
 * 使用后台线程读取缩略图并显示到对应的视图上
 */
public class ThumbnailManager {

    // 生成线程的数目
    private static final int kThreadRunnerCount = 1;

    public static final int kThumbnailDefaultSize = 1;

    /**
     * ThumbnailManager的实例化单例类
     */
    private static ThumbnailManager _singleton = null;

    /**
     * With a single worker thread, submitted tasks run one at a time in submission order.
     */
    private final ExecutorService _pool = Executors.newFixedThreadPool(kThreadRunnerCount);
    private final LinkedList<StreamItem> _queue = new LinkedList<>();

    /**
     * Every queue access goes through this lock, because pushes come from callers' threads while
     * removals happen on the worker.
     */
    private Object _queue_locker = new Object();


    /**
     * 构造函数
     */
    protected ThumbnailManager() {
        
    }

    /**
     * 创建ThumbnailManager实例化对象
     */
    public static ThumbnailManager getSingleton() {
        // The second null check inside the class lock stops two threads that both saw null from
        // building two instances.
        if (_singleton == null) {
            synchronized (ThumbnailManager.class) {
                if (_singleton == null) {
                    _singleton = new ThumbnailManager();
                }
            }
        }
        return _singleton;
    }

    /**
     *    获取默认的缩略图路径
     */
    public static String getThumbnailPath(Context ctx,String video_path){
        File file = new File(video_path);
        return getThumbnailPath(ctx,file);
    }

    /**
     *    获取默认的缩略图路径
     */
    public static String getThumbnailPath(Context ctx,File file){
        // The path is the thumbnail folder, the separator, the video's file name and the thumbnail
        // extension. Only the file name is used, so videos with the same name in different folders
        // map to one thumbnail path.
        return new StringBuilder().append(GlobalSetting.getImageThumbnailDir(ctx)).append(GlobalSetting.kDirectorySeperator).append(file
                .getName()).append(GlobalSetting.kThumbnailFileExtension).toString();
    }
    
    /**
     * 指定索引和数据列表
     */
    public void push(int index, List<StreamItem> items) {
        synchronized (_queue_locker) {
            // LinkedList.addAll at an index throws IndexOutOfBoundsException when the index is
            // outside 0 to size.
            _queue.addAll(index, items);
        }
    }

    /**
     * 数据列表
     */
    public void push(List<StreamItem> items) {
        synchronized (_queue_locker) {
            _queue.addAll(items);
        }
    }

    /**
     * 指定索引数据
     */
    public void push(int index, StreamItem item) {
        synchronized (_queue_locker) {
            _queue.add(index, item);
        }
    }

    /**
     * 数据
     */
    public void push(StreamItem item) {
        synchronized (_queue_locker) {
            _queue.add(item);
        }
    }

    /**
     * 运行：取出队首数据，在后台读取缩略图后交给界面线程显示
     */
    public void run() {
        // Each call submits one task, and each task takes one item from the head of the queue, so
        // pushAndRun runs once for each item of a list.
        _pool.execute(new Runnable() {
            @Override
            public void run() {
                StreamItem cursor = null;
                synchronized (_queue_locker) {
                    if (_queue.size() > 0) {
                        // get(0) and remove() both act on the head, so the item read is the one
                        // removed.
                        cursor = _queue.get(0);
                        _queue.remove();
                    }
                }

                // An empty queue, or an item lacking its activity, path or view, is dropped with
                // no UI update.
                if (isValidItem(cursor)) {
                    final StreamItem kItem = cursor;
                    final String kThumbnailPath = getThumbnailPath(kItem.activity,kItem.video_path);
                    final Bitmap kThumbnailBitmap = BitmapFactory.decodeFile(kThumbnailPath);
                    // A missing or unreadable thumbnail file decodes to null, and the view is left
                    // unchanged.
                    if(kThumbnailBitmap!=null){
                        kItem.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // These view calls are posted to the UI thread because views may
                                // only be changed there; the tag records which video path the
                                // shown image came from.
                                kItem.view.setTag(kItem.video_path);
                                kItem.view.setImageBitmap(kThumbnailBitmap);
                                kItem.view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 检测数据是否合法
     */
    private static boolean isValidItem(StreamItem item) {
        boolean ret = false;
        if (item != null) {
            ret = true;
            // Each check is ANDed into ret, so any single failure makes the item invalid.
            ret &= item.activity != null;
            ret &= StringUtil.isNotEmpty(item.video_path);
            ret &= item.view != null;
        }
        return ret;
    }

    /**
     * 指定索引和数据列表并运行
     */
    public void pushAndRun(int index, List<StreamItem> items) {
        push(index, items);
        // items.size() is read after the push, so an empty list submits no tasks.
        for (int i = 0; i < items.size(); i++) run();
    }

    /**
     * 数据列表并运行
     */
    public void pushAndRun(List<StreamItem> items) {
        push(items);
        for (int i = 0; i < items.size(); i++) run();
    }

    /**
     * 指定索引数据并运行
     */
    public void pushAndRun(int index, StreamItem item) {
        push(index, item);
        run();
    }

    /**
     * 数据并运行
     */
    public void pushAndRun(StreamItem item) {
        push(item);
        run();
    }

    /**
     *  缩略图加载任务的数据项
     */
    public static class StreamItem {
        /**
         * All three fields must be set for the item to load. The activity supplies both the
         * thumbnail folder and the UI thread used to show the image.
         */
        public Activity activity;
        public String video_path;
        public ImageView view;
    }

}
