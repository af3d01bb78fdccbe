/*
 * LockNewsRelativeLayout whose children can be cut off from touches. When
 * setInterceptTouchEvent(true) is in force, this layout claims every event, so the gesture goes to
 * the inherited tap detection and not to the children.
 */
package com.alnedex.xiaozhi.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockAdRelativeLayout extends LockNewsRelativeLayout {

    /**
     * False by default, so the layout behaves like its parent class until told otherwise.
     */
    private boolean interceptTouch = false;

    public LockAdRelativeLayout(Context context) {
        super(context);
    }

    public LockAdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockAdRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouch = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }
}
