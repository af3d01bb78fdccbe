package com.alnedex.core.download.down;

import android.content.Context;

import com.alnedex.core.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件（APK）下载：每个 url 一个下载线程，保存到 getRootPath(FILE_ROOT) + StringUtils.getApkNameFromUrl(url)，
 * 下载中写到 .tmp 文件，中断后再次添加时断点续传
 */
public class DownloadManager {

    public static String FILE_ROOT = "download";

    private static DownloadManager instance;

    private final Context context;
    private final Map<String, Thread> handlers = new ConcurrentHashMap<>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** 下载目录，以 "/" 结尾 */
    public String getRootPath(Context context, String root) {
        File dir = context.getExternalFilesDir(root);
        if (dir == null) {
            dir = new File(context.getFilesDir(), root);
        }
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public boolean hasHandler(String url) {
        return handlers.containsKey(url);
    }

    public synchronized void addHandler(final String url, String appName, int id, final DownLoadCallback callback) {
        if (hasHandler(url)) {
            return;
        }
        final File target = new File(getRootPath(context, FILE_ROOT) + StringUtils.getApkNameFromUrl(url));
        final File tmp = new File(target.getPath() + ".tmp");
        Thread thread = new Thread("download-" + appName + "-" + id) {
            @Override
            public void run() {
                callback.onAdd(url, tmp.length() > 0);
                callback.onStart();
                try {
                    download(url, tmp, callback);
                    if (isInterrupted()) {
                        callback.onFailure(url, "stopped");
                    } else if (tmp.renameTo(target)) {
                        callback.onSuccess(url);
                    } else {
                        callback.onFailure(url, "rename failed: " + target);
                    }
                } catch (IOException e) {
                    callback.onFailure(url, e.toString());
                } finally {
                    handlers.remove(url);
                    callback.onFinish(url);
                }
            }
        };
        handlers.put(url, thread);
        thread.start();
    }

    private void download(String url, File tmp, DownLoadCallback callback) throws IOException {
        long done = tmp.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long total = done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp, append);
            try {
                byte[] buffer = new byte[8192];
                long start = System.currentTimeMillis(), read = 0;
                int n;
                while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    read += n;
                    long ms = Math.max(1, System.currentTimeMillis() - start);
                    callback.onLoading(url, read / ms + "KB/s", total, total > 0 ? (int) (done * 100 / total) : 0);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 停止所有下载 */
    public synchronized void relase() {
        for (Thread thread : handlers.values()) {
            thread.interrupt();
        }
        handlers.clear();
        instance = null;
    }
}
