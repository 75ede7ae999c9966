/*
 * Holds one lazily created BackgroundWorker instance; getSingleton builds it on the first call and
 * returns that same object on every later call.
 */
package com.melvalix.cinema.process;

/**
 * @class BackgroundWorker
 */
public class BackgroundWorker {

    /**
     * 生成一个单例对象引用
     */
    private static BackgroundWorker _singleton = null;

    /**
    * 构造函数
    */
    protected BackgroundWorker() {
    
    }

    /**
    * 获得BackgroundWorker单例对象引用
    */
    public static BackgroundWorker getSingleton() {
        if (_singleton == null) {
            _singleton = new BackgroundWorker();
        }
        return _singleton;
    }
}
