package com.alnedex.core.utils;

public class CommonUtils {

    private static final long QUICK_CLICK_INTERVAL = 500;
    private static long lastClickTime;
    private static int lastClickId;

    public static boolean isQuickClick() {
        return isQuickClick(-1);
    }

    /** 同一个 id 在 500ms 内再次点击视为快速重复点击 */
    public static synchronized boolean isQuickClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean quick = viewId == lastClickId && now - lastClickTime < QUICK_CLICK_INTERVAL;
        lastClickTime = now;
        lastClickId = viewId;
        return quick;
    }
}
