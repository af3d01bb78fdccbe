/*
 * Lazily created singleton that keeps at most one delayed lock-news refresh pending on the main
 * thread. When the refresh runs, it clears LockNewsLoader's cache and notifies observers with
 * ACTION_ON_LOCKNEWS_REFRESH. The requested flag blocks a second post while one is outstanding.
 */
package com.alnedex.xiaozhi.lock.biz;

import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;

public class LockNewsRequestScheduler {

    private static LockNewsRequestScheduler instance;
    private CommonLog log = LogFactory.createLog();
    private Handler handler;
    /**
     * refreshTask does not reset this, so after the task runs, scheduleRequest does nothing until
     * cancelRequest clears it.
     */
    private boolean requested;

    private LockNewsRequestScheduler() {
        // The main looper makes refreshTask run on the UI thread whatever thread schedules it.
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized LockNewsRequestScheduler getInstance() {
        if (instance == null) {
            instance = new LockNewsRequestScheduler();
        }
        return instance;
    }

    public void scheduleRequest(long delayRequestTime) {
        if (!requested) {
            requested = true;
            handler.postDelayed(refreshTask, delayRequestTime);
            log.i("开启锁屏资讯更新任务 delayRequestTime:" + delayRequestTime);
        }
    }

    public void cancelRequest() {
        if (requested) {
            requested = false;
            handler.removeCallbacks(refreshTask);
            log.i("取消锁屏资讯请求任务");
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            log.d("清除缓存，重新加载锁屏资讯");
            LockNewsLoader.clearCache();
            EventEye.notifyObservers("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", null);
        }
    };
}
