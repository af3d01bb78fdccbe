/*
 * Runs a repeating task on the main looper that calls EventTracker track(8) every 600000 ms, which
 * is ten minutes; each run posts the next one.
 */
package com.alnedex.datasdk;

import android.os.Handler;
import android.os.Looper;

class HeartbeatTimer {

    private static HeartbeatTimer instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            EventTracker.getInstance().track(8);
            scheduleNext();
        }
    };

    private HeartbeatTimer() {}

    static synchronized HeartbeatTimer getInstance() {
        if (instance == null) instance = new HeartbeatTimer();
        return instance;
    }

    void scheduleNext() {
        handler.postDelayed(task, 600000L);
    }

    /**
     * Removing pending posts first keeps a single chain alive. Calling scheduleNext twice without
     * this would run two chains.
     */
    void restart() {
        handler.removeCallbacks(task);
        scheduleNext();
    }
}
