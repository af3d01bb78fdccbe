/*
 * RelativeLayout that keeps a touch gesture from being taken by its ancestors. On each dispatched
 * event it asks its parent not to intercept. It also consumes any event that reaches its own
 * onTouchEvent, so the gesture does not pass to views behind it.
 */
package com.alnedex.xiaozhi.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

	public InterceptRelativeLayout(Context context) {
		super(context);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;

		try {
			// Repeated on every event because ViewGroup clears the disallow-intercept request when
			// a new ACTION_DOWN arrives.
			getParent().requestDisallowInterceptTouchEvent(true);

			ret = super.dispatchTouchEvent(ev);
		} catch (Exception e) {

		}

		return ret;
	}

}
