package com.alnedex.core.utils;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 序列化对象的文件缓存（应用 files 目录，文件名即 key），异步操作在同一个工作线程上按顺序执行
 */
public class ObjectSaveUtils {

    public static final int RESULT_FAIL = 0;
    public static final int RESULT_OK = 1;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public interface IFileCache {
        void onCacheReponse(int code, Object data);
    }

    public static void asyncTask(Runnable task) {
        asyncTask(task, null);
    }

    /** 执行完 task 后回调 cache（可为 null） */
    public static void asyncTask(final Runnable task, final IFileCache cache) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                if (cache != null) {
                    cache.onCacheReponse(RESULT_OK, null);
                }
            }
        });
    }

    private static String path(Context context, String key) {
        return new File(context.getFilesDir(), key).getPath();
    }

    public static Object readFromFileCache(Context context, String key) {
        return FileUtil.readFromPath(path(context, key));
    }

    public static boolean writeToFileCache(Context context, String key, Serializable data) {
        return FileUtil.writeToPath(path(context, key), data);
    }

    public static void asyncWriteToFileCache(final Context context, final String key, final Serializable data, final IFileCache cache) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = writeToFileCache(context, key, data);
                if (cache != null) {
                    cache.onCacheReponse(ok ? RESULT_OK : RESULT_FAIL, data);
                }
            }
        });
    }

    public static void asyncreadFromFileCache(final Context context, final String key, final IFileCache cache) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object data = readFromFileCache(context, key);
                cache.onCacheReponse(data != null ? RESULT_OK : RESULT_FAIL, data);
            }
        });
    }

    public static void deleteFileCache(Context context, String key) {
        new File(path(context, key)).delete();
    }
}
