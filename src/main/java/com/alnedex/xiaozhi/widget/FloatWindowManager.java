package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.application.XZAplication;

/**
 * After an ad click, shows the AdSkipWindow animation over other apps (AdAnimation: after delay,
 * for duration). A tap or the end of the time removes it; returning to the app removes it too.
 */
public class FloatWindowManager {

    public interface SkipCallback {
        void onSkip();
    }

    private static AdSkipWindow window;

    public static void show(long durationMs, long delayMs) {
        dismiss();
        Context context = XZAplication.getInstance();
        AdSkipWindow skipWindow = new AdSkipWindow(context, durationMs, delayMs, new SkipCallback() {
            @Override
            public void onSkip() {
                dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.CENTER;
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(skipWindow, lp);
            window = skipWindow;
            skipWindow.scheduleSkip();
        } catch (Exception e) {
            // no permission to draw over other apps
            LogFactory.createLog().e(e);
        }
    }

    public static void hide() {
        dismiss();
    }

    public static void dismiss() {
        if (window != null) {
            window.release();
            try {
                ((WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(window);
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }
            window = null;
        }
    }
}
