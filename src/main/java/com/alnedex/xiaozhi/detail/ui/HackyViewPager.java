/*
 * A ViewPager whose touch interception cannot crash the app on an IllegalArgumentException from
 * the base class. The error is printed and the event is treated as not intercepted.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the IllegalArgumentException thrown while
 * intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Starts false, so an event that failed the check continues to the child views.
        boolean result = false;
        try {
            result =  super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return  result;
    }
}
