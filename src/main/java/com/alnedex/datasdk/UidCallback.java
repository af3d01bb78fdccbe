package com.alnedex.datasdk;

/**
 * UidManager 获取 uid 的结果回调
 */
public interface UidCallback {
    void getUidOk(String uid);

    void onFailed(String reason);
}
