/*
 * Adds an elastic pull to a ScrollView: when the scroll position sits at the top or bottom, finger
 * movement scrolls the first child itself, slowed by a resistance ratio and limited by a
 * threshold, and on release the child is eased back to offset zero. Both the intercept and touch
 * callbacks feed events into commonOnTouchEvent. The release animation runs in ScrollHandler,
 * which reads the static distance, step and release flag shared with the view and reposts itself
 * every 15 ms until the offset reaches zero.
 */
package com.alnedex.xiaozhi.discover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.alnedex.hotoday.R;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public class CustomerScrollView extends ScrollView {

	/**
	 * First child, captured in onFinishInflate; with no child it stays null and the pull logic is
	 * skipped.
	 */
	private View contentView;
	/**
	 * 最后一次触摸事件的坐标
	 */
	private float lastTouchY;
	/**
	 * 允许拉动的最大偏移量
	 */
	private int scrollThreshold = 120;
	/**
	 * 阻力系数
	 */
	private float scrollRatio = 0.5f;
	/**
	 * 当前滚动的距离
	 */
	private static int scrollDistance = 0;
	/**
	 * 是否手指放开要滚动回初始位置
	 */
	private static boolean isReleased = false;
	/**
	 * 缓动方案 每次回滚距离的1/20
	 */
	private static int scrollStep = 0;
	Context context;
	private ScrollHandler scrollHandler;

	/**
	 * 从ChannelScrollview属性中读取最大偏移量和阻力系数
	 * @param context
	 * @param attrs
	 */
	public CustomerScrollView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Only this two-argument constructor reads attributes: index 0 is the threshold (default
		// 120) and index 1 the ratio (default 0.5); the other constructors keep the field
		// defaults.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ChannelScrollview);
			scrollThreshold = a.getInt(0,120);
			scrollRatio = a.getFloat(1,0.5f);
			a.recycle();
		}
	}

	public CustomerScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// The handler exists only when a child exists, which is why onTouchEvent checks
		// contentView before the pull logic can reach startSmoothScroll.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
			if(null == scrollHandler){
				scrollHandler = new ScrollHandler(contentView);
			}else{
				scrollHandler.setTargetView(contentView);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标
			this.lastTouchY = ev.getY();
			break;
		}
		// Every event seen during interception also goes to the pull logic, so drags that start on
		// a child still move it; the return value still comes from ScrollView.
		onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView != null) {
			commonOnTouchEvent(ev);
		}
		// If ScrollView throws IllegalArgumentException, the event is reported as consumed.
		boolean returnValue = true;
		try {
			returnValue = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return returnValue;
	}


	private void commonOnTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float thisTouchY = ev.getY();
			// Positive when the finger moves up. Example: lastTouchY 300 and now 310 give -10, and
			// with ratio 0.5 the child scrolls by -5, moving its content 5 px down.
			int deltaY = (int) (lastTouchY - thisTouchY);
			lastTouchY = thisTouchY;// 更新数据
			// 当处于ScrollView的临界位置时
			if (isAtEdge()) {
				int offset = contentView.getScrollY();
				// The check runs before the step, so the final offset can pass the threshold by up
				// to one step.
				if (offset < scrollThreshold && offset > -scrollThreshold) {
					// 通过阻力系数来实现粘滞性
					contentView.scrollBy(0, (int) (deltaY * scrollRatio));
					// A new drag stops a running release animation, since handleMessage returns
					// while isReleased is false.
					isReleased = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (contentView.getScrollY() != 0) {
				isReleased = true;
				startSmoothScroll();
			}
			break;
		}
	}

	/**
	 * 判断是否处于可滚动的位置
	 * 
	 * @return 是否处于临界位置
	 */
	private boolean isAtEdge() {
		// Scrollable range; e.g. a 1000 px child in an 800 px view gives 200, so the bottom edge
		// is scrollY 200.
		int scrollViewMeasuredHeight = contentView.getMeasuredHeight()
				- getHeight();
		// 当滚动控件的底部Y坐标等于控件的高度时，表示滚动控件到头
		int scrollY = getScrollY();
		// 当滑动的纵坐标等于0或者滚动控件的底部时，返回真
		return scrollY == 0 || scrollY == scrollViewMeasuredHeight;
	}

	private void startSmoothScroll() {
		scrollDistance = contentView.getScrollY();
		// Example: offset 100 gives step 5, about 20 ticks of 15 ms; offset -7 gives 0, which is
		// forced to -1 below.
		scrollStep = scrollDistance / 20;
		// 距离不足20时步长至少为1, 否则无法回到初始位置
		if (scrollStep == 0) {
			scrollStep = scrollDistance > 0 ? 1 : -1;
		}
		scrollHandler.sendEmptyMessage(0);
	}

	/**
	 * Holds the target view weakly, so queued messages do not keep it alive and the loop stops
	 * once it is gone; being static, it reaches the animation state only through the outer static
	 * fields.
	 */
	private static class ScrollHandler extends Handler{
		private WeakReference<View> viewRef;
		
		public ScrollHandler(View view){
			viewRef = new WeakReference<View>(view);
		}
		
		public void setTargetView(View view){
			viewRef = new WeakReference<View>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(null != viewRef && null != viewRef.get()){
				if (scrollDistance == 0 || !isReleased) {
					return;
				} 
				scrollDistance -= scrollStep;
				// Clamps overshoot: offset 45 with step 2 reaches 1, then 1 - 2 = -1 becomes 0.
				if((scrollStep < 0 && scrollDistance > 0) || (scrollStep > 0 && scrollDistance < 0)){
					scrollDistance = 0;
				}
				viewRef.get().scrollTo(0, scrollDistance);
				// Reposts even after reaching 0; the next call returns at the zero check and the
				// loop ends.
				this.sendEmptyMessageDelayed(0, 15);
			}
		}
	};
}
