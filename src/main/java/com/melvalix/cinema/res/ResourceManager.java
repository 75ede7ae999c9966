/*
 * Copies a raw resource into a file at the given path through FileUtil.saveStreamToFile. Unlike
 * RawCopier, it does not delete an existing file first, and its constructor throws so it cannot be
 * instantiated.
 */
package com.melvalix.cinema.res;

import android.content.Context;

import com.melvalix.cinema.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * @class ResourceManager
 *
 * 资源管理类
 */
public class ResourceManager {

    /**
     * 防止外界实例化该类
     */
    protected ResourceManager() {
        throw new UnsupportedOperationException();
    }

    /**
     * 保存程序的raw资源数据到指定的路径
     */
    public static void saveRawData(Context context, int raw_id, String save_path) throws IOException {
        InputStream raw_input = context.getResources().openRawResource(raw_id);
        FileUtil.saveStreamToFile(raw_input, save_path);
    }
}
