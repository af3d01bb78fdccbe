package com.alnedex.core.download.down;

/**
 * 下载回调，在下载线程上调用；按需覆盖
 * 顺序：onAdd -> onStart -> onLoading... -> onSuccess / onFailure -> onFinish
 */
public class DownLoadCallback {

    public void onStart() {
    }

    /** @param interrupted 是否接着上次中断的位置继续下载 */
    public void onAdd(String url, Boolean interrupted) {
    }

    public void onLoading(String url, String speed, long total, int progress) {
    }

    public void onSuccess(String url) {
    }

    public void onFailure(String url, String msg) {
    }

    public void onFinish(String url) {
    }
}
