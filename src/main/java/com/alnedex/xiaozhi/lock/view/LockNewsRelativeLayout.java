/*
 * RelativeLayout that turns a tap into an OnLockNewsClickListener callback. It records where a
 * touch went down, and on lift calls onNewsClick when the finger moved less than touchSlop pixels.
 * Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
 */
package com.alnedex.xiaozhi.lock.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;

public class LockNewsRelativeLayout extends RelativeLayout {

    private float downX;
    private float downY;
    /**
     * The code and three-argument constructors keep 12 px; the XML constructor replaces it with 4
     * dp in pixels, e.g. 12 px at density 3, except in the layout editor.
     */
    private int touchSlop = 12;
    private OnLockNewsClickListener clickListener;

    public LockNewsRelativeLayout(Context context) {
        super(context);
    }

    public LockNewsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            touchSlop = DensityUtils.dp2px(context, 4.0F);
        }
    }

    public LockNewsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClickListener(OnLockNewsClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true only for ACTION_DOWN; every other action returns what super.onTouchEvent
        // returns.
        boolean ret = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                LogFactory.createLog().i("ACTION_DOWN, SystemClock.elapsedRealtime(): " + SystemClock.elapsedRealtime());
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A short movement between down and up counts as a click
                int slop = (int)Math.sqrt(Math.pow(event.getY() - downY, 2) + Math.pow(event.getX() - downX, 2));
                if (slop < touchSlop && clickListener != null) {
                    LogFactory.createLog().i("ACTION_UP, SystemClock.elapsedRealtime(): " + SystemClock.elapsedRealtime());
                    clickListener.onNewsClick(this);
                }
            // ACTION_UP has no break, so super.onTouchEvent still runs after the click check.
            default:
                ret = super.onTouchEvent(event);
                break;
        }
        return ret;
    }

    public interface OnLockNewsClickListener {
        void onNewsClick(View view);
    }
}
