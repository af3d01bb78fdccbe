/*
 * Pushes the current time as HH:mm and the date as weekday MM/dd to the LockCallback once per
 * second, on the supplied Handler's thread. start posts a runnable that reposts itself after each
 * run, and stop clears the flag and removes the pending post.
 */
package com.alnedex.xiaozhi.lock.presenter;

import android.os.Handler;

import com.alnedex.xiaozhi.lock.LockCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LockTimeTicker {
    private Handler handler;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Runnable tickRunnable;
    private LockCallback listener;
    /**
     * Prevents a second start from posting a parallel chain that would tick twice a second.
     */
    private boolean running;

    public LockTimeTicker(Handler handler, LockCallback listener) {
        this.handler = handler;
        this.listener = listener;
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        // Locale.US keeps the weekday abbreviation and digits the same whatever the device locale.
        dateFormat = new SimpleDateFormat("E MM/dd", Locale.US);
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                Date currDate = Calendar.getInstance().getTime();
                LockTimeTicker.this.listener.onTimeChanged(timeFormat.format(currDate), dateFormat.format(currDate));
                // Reposts without checking running; only removeCallbacks in stop ends the chain.
                LockTimeTicker.this.handler.postDelayed(tickRunnable, 1000);
            }
        };
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(tickRunnable);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }
}
