package com.alnedex.db.dao;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

/**
 * 清除 WebView 的数据库、缓存目录和 Cookie
 */
public class WebCacheCleaner {
    private Context context;

    public WebCacheCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void clean() {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        deleteFiles(new File(context.getCacheDir(), "webviewCache"));
        deleteFiles(new File(context.getCacheDir(), "org.chromium.android_webview"));
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            // 没有可用的 WebView
        }
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
