/*
 * Writes a raw resource to a file path, first deleting any file already there, and then hands the
 * resource stream to FileUtil.saveStreamToFile.
 */
package com.melvalix.cinema.res;

import android.content.Context;
import android.content.res.Resources;

import com.melvalix.cinema.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * @class RawCopier
 *
 */
public class RawCopier {

    /**
     * 从程序的raw资源读取数据，并将其保存到指定的路径
     */
    public static void copy(Context context, int rawID, String target_path)
            throws Resources.NotFoundException, IOException {
        if (FileUtil.existFile(target_path)) {
            FileUtil.delete(target_path);
        }
        Resources resources = context.getResources();
        InputStream raw_input = resources.openRawResource(rawID);
        FileUtil.saveStreamToFile(raw_input, target_path);
    }

}
