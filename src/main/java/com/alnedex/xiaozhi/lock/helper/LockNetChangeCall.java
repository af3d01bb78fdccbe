package com.alnedex.xiaozhi.lock.helper;

/**
 * Lets the lock-screen adapter ask its loader to restart the channel's expiry.
 */
public interface LockNetChangeCall {
    void resetChannel();
}
