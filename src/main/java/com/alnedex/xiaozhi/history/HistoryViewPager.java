/*
 * A ViewPager whose swiping can be turned off: while pagingEnabled is false, both touch methods
 * return false without calling ViewPager, so pages cannot be dragged and touches pass to children.
 */
package com.alnedex.xiaozhi.history;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HistoryViewPager extends ViewPager {

	private boolean pagingEnabled = true;
	
	public HistoryViewPager(Context context) {
		super(context);
	}
	
	public HistoryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
	    this.pagingEnabled = enabled;
	}
}
