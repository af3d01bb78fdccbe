/*
 * Scrolls a fixed-size window of ImageGridAdapter item views horizontally and swaps views in and
 * out at the edges. When a drag reaches scrollLimit, the first child of the inner LinearLayout is
 * dropped and the next adapter item appended; at scroll 0 the last child is dropped and the item
 * before the window is prepended. viewPositions, lastPosition and itemOffset track which adapter
 * items are shown, so clicks report adapter positions and the image-change listener gets the shift
 * count. Touch dispatch keeps near-horizontal drags away from the parent.
 */
package com.alnedex.xiaozhi.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alnedex.xiaozhi.main.adapter.ImageGridAdapter;

import java.util.HashMap;
import java.util.Map;

public class MyHorizontalScrollView extends HorizontalScrollView implements
		View.OnClickListener {

	private ItemClickListener itemClickListener;
	private ImageChangeListener imageChangeListener;

	private int scrollLimit;
	/**
	 * Net count of forward shifts; at 0 the window is at its start and loadPreviousItem does
	 * nothing.
	 */
	private int itemOffset;
	/**
	 * Number of views in the window; lastPosition minus this is the item just before the first one
	 * shown.
	 */
	private int visibleCount;
	/**
	 * Adapter index of the last child in the window.
	 */
	private int lastPosition;
	/**
	 * 布局文件中，这个View只有一个子View，就是这个LinearLayout
	 */
	private LinearLayout container;

	private ImageGridAdapter adapter;

	/**
	 * 用来储存放进这个LinearLayout中所有的View，View的position
	 */
	private Map<View, Integer> viewPositions = new HashMap<View, Integer>();
	private int selectedIndex = 0;
	private int screenWidth;

	/**
	 * Touch-down coordinates and the latest move coordinates, compared in dispatchTouchEvent.
	 */
	private float downX, downY, moveX, moveY;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获得该容器内的第一个容器，即LinearLayout
		container = (LinearLayout) getChildAt(0);
	}

	protected void loadNextItem() {
		//如果已经是最后一张图，则再向后滑动就不在进行操作
		if(lastPosition == adapter.getCount() - 1){
			return;
		}
		if (container == null)
			return;
		// Scroll returns to the left edge because the first view is about to be dropped and the
		// rest move left by one slot.
		scrollTo(0, 0);

		if (container.getChildCount() > 0) {
			viewPositions.remove(container.getChildAt(0));
			container.removeViewAt(0);
		}

		// Pre-increment: with lastPosition 5 this loads item 6 and leaves lastPosition at 6; null
		// means no view is reused.
		View item = adapter.getView(++lastPosition, null, container);
		item.setOnClickListener(this);
		container.addView(item);
		viewPositions.put(item, lastPosition);

		itemOffset++;

		// highlightCurrent calls the listener without a null check, so it is only reached when one
		// is set.
		if (imageChangeListener == null)
			return;
		highlightCurrent();
	}

	protected void loadPreviousItem() {
		if (itemOffset == 0 || container == null)
			return;

		// Example: visibleCount 3 and lastPosition 5 show items 3 to 5; item 2 is prepended, item
		// 5 dropped and lastPosition becomes 4.
		int itemToLoad = lastPosition - visibleCount;

		if (itemToLoad < 0) return;

		int lastViewIndex = container.getChildCount() - 1;
		viewPositions.remove(container.getChildAt(lastViewIndex));
		container.removeViewAt(lastViewIndex);

		View item = adapter.getView(itemToLoad, null, container);
		viewPositions.put(item, itemToLoad);
		container.addView(item, 0);
		item.setOnClickListener(this);
		// Scroll moves to scrollLimit after prepending, the mirror of the reset to 0 in
		// loadNextItem.
		scrollTo(this.scrollLimit, 0);
		lastPosition--;

		itemOffset--;

		if (imageChangeListener == null)
			return;
		highlightCurrent();
	}

	public void highlightCurrent() {

		if (container == null)
			return;
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setBackgroundColor(Color.WHITE);
		}
		imageChangeListener.onImageChanged(itemOffset,
				container.getChildAt(0));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Drags past 10 px on both axes match no branch and leave the parent's last setting; the
		// event always goes on to the normal dispatch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			moveY = event.getY();
			// Horizontal swipes stay with this view, vertical swipes may be intercepted by the parent
			if (moveX - downX > 0 && Math.abs(moveY - downY) < 10) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			} else if (moveX - downX < 0 && Math.abs(moveY - downY) < 10) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			} else if (moveY - downY > 0 && Math.abs(moveX - downX) < 10) {
				this.getParent().requestDisallowInterceptTouchEvent(false);
			} else if (moveY - downY < 0 && Math.abs(moveX - downX) < 10) {
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int scroll = getScrollX();

			// Both edges are tested on every move, so reaching scrollLimit loads forward and an
			// exact 0 loads backward.
			if (scroll >= this.scrollLimit) {
				loadNextItem();
			}

			if (scroll == 0) {
				loadPreviousItem();
			}

			break;
		}

		return super.onTouchEvent(ev);
	}

	public interface ItemClickListener {
		public void onItemClick(View paramView, int position);
	}

	/**
	 * 通知当前偏移量和第一个可见的View
	 */
	public interface ImageChangeListener {
		public void onImageChanged(int position, View view);
	}

	@Override
	public void onClick(View v) {
		if (this.itemClickListener == null || container == null)
			return;

		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setBackgroundColor(Color.WHITE);
		}
		// Children loaded by this view get this listener together with a viewPositions entry, from
		// which the adapter position is read.
		this.itemClickListener.onItemClick(v, viewPositions.get(v));
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setCurrentImageChangeListener(
			ImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;
	}
}
