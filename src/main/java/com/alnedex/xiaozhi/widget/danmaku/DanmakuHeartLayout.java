package com.alnedex.xiaozhi.widget.danmaku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Overlay that scrolls comment bubbles ("danmaku") from right to left in three lanes, one new
 * bubble every 1.5 s, looping over the list. Taps go to the DanmakuClickListener.
 */
public class DanmakuHeartLayout extends FrameLayout {

    public interface DanmakuClickListener {
        /** The bubble's text was tapped. */
        void onDanmakuClick(Danmaku danmaku);

        /** The bubble's heart was tapped. */
        void onDanmakuViewClick(DanmakuView view);
    }

    private static final int LANES = 3;
    private static final long INTERVAL = 1500;

    /** The scrolling area (this layout). */
    public final DanmakuHeartLayout danmakuContainer = this;
    public DanmakuClickListener listener;
    private ArrayList<Danmaku> danmakus = new ArrayList<Danmaku>();
    private int next;
    private int lane;
    private boolean running;

    private final Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            if (!danmakus.isEmpty()) {
                launch(danmakus.get(next++ % danmakus.size()));
            }
            postDelayed(this, INTERVAL);
        }
    };

    public DanmakuHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDanmakus(ArrayList<Danmaku> list) {
        danmakus = list != null ? new ArrayList<Danmaku>(list) : new ArrayList<Danmaku>();
        next = 0;
    }

    /** Shown next. */
    public void addDanmaku(Danmaku danmaku) {
        danmakus.add(Math.min(next % Math.max(1, danmakus.size()), danmakus.size()), danmaku);
    }

    public void startScroll() {
        if (!running) {
            running = true;
            post(launchTask);
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void launch(final Danmaku danmaku) {
        final DanmakuView view = new DanmakuView(getContext(), danmaku);
        view.textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDanmakuClick(danmaku);
                }
            }
        });
        view.heartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDanmakuViewClick(view);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = getHeight() / (LANES + 1) * (lane++ % LANES) + getHeight() / (LANES * 4);
        addView(view, lp);
        view.setTranslationX(getWidth());
        view.animate().translationX(-getWidth()).setDuration(8000).setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                    }
                }).start();
    }

    public void release() {
        running = false;
        removeCallbacks(launchTask);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
    }
}
