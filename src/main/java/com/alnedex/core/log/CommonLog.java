package com.alnedex.core.log;

import android.util.Log;

/**
 * 带 tag 的日志，isDebug 为 false 时只输出 w/e
 */
public class CommonLog {

    public static boolean isDebug = false;

    private final String tag;

    public CommonLog(String tag) {
        this.tag = tag;
    }

    private static String text(Object msg) {
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }

    public void v(Object msg) {
        if (isDebug) Log.v(tag, text(msg));
    }

    public void d(Object msg) {
        if (isDebug) Log.d(tag, text(msg));
    }

    public void i(Object msg) {
        if (isDebug) Log.i(tag, text(msg));
    }

    public void w(Object msg) {
        Log.w(tag, text(msg));
    }

    public void e(Object msg) {
        Log.e(tag, text(msg));
    }
}
