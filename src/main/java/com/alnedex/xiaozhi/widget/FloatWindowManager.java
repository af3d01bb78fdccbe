package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.main.MainHomeActivity;

/**
 * Floating "back to the app" icon shown over other apps after an ad click (configured by
 * AdAnimation: shown after delay, for duration). A tap returns to the home screen.
 */
public class FloatWindowManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static View floatView;

    private static final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            add();
        }
    };

    private static final Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            remove();
        }
    };

    public static void show(long durationMs, long delayMs) {
        dismiss();
        handler.postDelayed(showTask, delayMs);
        handler.postDelayed(removeTask, delayMs + durationMs);
    }

    public static void hide() {
        dismiss();
    }

    public static void dismiss() {
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(removeTask);
        remove();
    }

    private static void add() {
        final Context context = XZAplication.getInstance();
        ImageView icon = new ImageView(context);
        icon.setImageResource(context.getApplicationInfo().icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(icon, lp);
            floatView = icon;
        } catch (Exception e) {
            // no permission to draw over other apps
            LogFactory.createLog().e(e);
        }
    }

    private static void remove() {
        if (floatView != null) {
            try {
                ((WindowManager) floatView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
            } catch (Exception e) {
                LogFactory.createLog().e(e);
            }
            floatView = null;
        }
    }
}
