package com.alnedex.db.dao;

import android.content.Context;
import android.webkit.CookieManager;

import com.alnedex.core.utils.FileUtil;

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
        FileUtil.deleteWithPath(new File(context.getCacheDir(), "webviewCache").getPath());
        FileUtil.deleteWithPath(new File(context.getCacheDir(), "org.chromium.android_webview").getPath());
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            // 没有可用的 WebView
        }
    }
}
