package com.alnedex.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 外部存储可用空间（字节），不可用时返回 0 */
    public static long getSdcardUsableSpace() {
        return isSDCardEnable() ? Environment.getExternalStorageDirectory().getUsableSpace() : 0;
    }

    /** 缓存目录下的路径，优先外部缓存目录；父目录会被创建 */
    public static String getDiskCacheDir(Context context, String relPath) {
        File dir = isSDCardEnable() ? context.getExternalCacheDir() : null;
        File file = new File(dir != null ? dir : context.getCacheDir(), relPath);
        file.getParentFile().mkdirs();
        return file.getPath();
    }
}
