/*
 * Draws an animated loading header: a background that scrolls sideways and wraps around, plus an
 * icon that bounces over it. onMeasure sizes the view from the background's aspect ratio and
 * places the icon, and onDraw paints both using offsets that the inner AnimationTask updates on
 * each frame. startLoading and stopLoading drive the task, while the visibility, window and attach
 * callbacks pause it (ENDING) or resume it (RUNNING). A task that was stopped with stopLoading is
 * never resumed by those callbacks.
 */
package com.alnedex.xiaozhi.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.alnedex.hotoday.R;

public class IListViewHeaderLoadingView extends View {

	private Drawable backgroundDrawable; 

	private Drawable iconDrawable; 

	/**
	 * Horizontal shift of the background in pixels, kept in [0, measured width) by the animation.
	 */
	private float scrollOffset = 0; 

	private float iconX = 0; 
	private float iconY = 0; 
	private float iconOffsetX = 0;
	private float iconOffsetY = 0;

	/**
	 * Last measured size, cached so bounds and icon position are only recomputed when the size
	 * changes.
	 */
	private int width;
	private int height;

	/**
	 * Negative upward bounce limit, set in onMeasure as -0.4 times iconY.
	 */
	private float maxBounce = 0;

	private AnimationTask animationTask = new AnimationTask();

	public IListViewHeaderLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IListViewHeaderLoadingView,
				defStyle, 0);
		for (int i = 0, count = typedArray.getIndexCount(); i < count; i++) {
			int attr = typedArray.getIndex(i);
			// attribute 0 is the background drawable, attribute 1 the icon drawable
			switch (attr) {
			case 0:
				backgroundDrawable = typedArray.getDrawable(attr);
				break;

			case 1:
				iconDrawable = typedArray.getDrawable(attr);
				break;
			}
		}
		typedArray.recycle();
	}

	public IListViewHeaderLoadingView(Context context) {
		this(context, null);
	}

	public IListViewHeaderLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows the background's aspect ratio, e.g. width 1080 with a 540x270 background
		// gives 540.
		int height = (int) (width * backgroundDrawable.getIntrinsicHeight() / (float) backgroundDrawable.getIntrinsicWidth());
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		if (this.width == width && this.height == height)
			return;
		this.width = width;
		this.height = height;

		// Scale maps intrinsic pixels to view pixels. With a 540-wide background at width 1080 the
		// scale is 0.5, so a 100x100 icon becomes 200x200, centred at iconX 440 and iconY
		// 0.8*(540-200)/2 = 136, giving maxBounce -54.4.
		float scale = backgroundDrawable.getIntrinsicWidth() / (float) this.width;
		backgroundDrawable.setBounds(0, 0, this.width, this.height);
		iconDrawable.setBounds(0, 0, (int) (iconDrawable.getIntrinsicWidth() / scale),
				(int) (iconDrawable.getIntrinsicHeight() / scale));
		iconX = (this.width - iconDrawable.getBounds().width()) / 2;
		iconY = 0.8f * (this.height - iconDrawable.getBounds().height()) / 2;
		maxBounce = iconY * -0.4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// background drawn twice side by side so the scroll wraps around
		canvas.save();
		// With scrollOffset 540 and width 1080, the first copy spans -540..540 and the second
		// spans 540..1620, so the view stays covered.
		canvas.translate(-scrollOffset, 0);
		backgroundDrawable.draw(canvas);
		canvas.translate(getMeasuredWidth(), 0);
		backgroundDrawable.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.translate(iconX + iconOffsetX, iconY + iconOffsetY);
		iconDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setVisibility(int newVisibility) {
		super.setVisibility(newVisibility);
		switch (newVisibility) {
		case View.VISIBLE:
			// Moving from ENDING back to RUNNING resets startTime, so the animation restarts from
			// phase zero. If the state is already RUNNING, setState does nothing.
			if (animationTask.isRunning())
				animationTask.setState(AnimationTask.STATE_RUNNING);
			break;

		default: // GONE And INVISIBLE
			if (animationTask.isRunning()) {
				animationTask.setState(AnimationTask.STATE_ENDING);
				removeCallbacks(animationTask);
			}
			break;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		switch (visibility) {
		case View.VISIBLE:
			if (animationTask.isRunning())
				animationTask.setState(AnimationTask.STATE_RUNNING);
			break;

		default: // GONE And INVISIBLE
			removeCallbacks(animationTask);
			if (animationTask.isRunning())
				animationTask.setState(AnimationTask.STATE_ENDING);
			break;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		switch (visibility) {
		case View.VISIBLE:
			if (animationTask.isRunning())
				animationTask.setState(AnimationTask.STATE_RUNNING);
			break;

		default: // GONE And INVISIBLE
			removeCallbacks(animationTask);
			if (animationTask.isRunning())
				animationTask.setState(AnimationTask.STATE_ENDING);
			break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (getVisibility() == View.VISIBLE) {
			if (animationTask.isRunning())
				animationTask.setState(AnimationTask.STATE_RUNNING);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pending frame is removed before the view leaves the window. ENDING keeps isRunning
		// true, so a later attach can resume.
		removeCallbacks(animationTask);
		if (animationTask.isRunning())
			animationTask.setState(AnimationTask.STATE_ENDING);
		super.onDetachedFromWindow();
	}

	public void startLoading() {
		animationTask.setState(AnimationTask.STATE_RUNNING);
		// setState returns early when the state is already RUNNING, so this remove-then-post pair
		// ensures exactly one pending frame either way.
		removeCallbacks(animationTask);
		post(animationTask);
	}

	public void stopLoading() {
		// ENDED clears the running flag, so later visibility or attach events will not restart the
		// animation.
		animationTask.setState(AnimationTask.STATE_ENDED);
		removeCallbacks(animationTask);
	}

	public void resetOffset() {
		// Invalidates only when an offset actually changed.
		if (scrollOffset != 0 || iconOffsetY != 0) {
			scrollOffset = 0;
			iconOffsetY = 0;
			invalidate();
		}
	}

	class AnimationTask implements Runnable {

		static final int STATE_RUNNING = 1;
		static final int STATE_ENDING = 2;
		static final int STATE_ENDED = 3;

		private final int scrollPeriod = 3000; // ms per background scroll cycle
		private final int bouncePeriod = 1250; // ms per icon bounce cycle
		private final int frameDelay = 1; // ms between frames

		private long startTime;

		/**
		 * Stays true in both RUNNING and ENDING; only ENDED clears it.
		 */
		private boolean running;

		private int state;

		AnimationTask() {
			running = false;
			state = STATE_ENDED;
		}

		@Override
		public void run() {

			if (!running)
				return;

			switch (state) {
			case STATE_RUNNING: {
				long span = AnimationUtils.currentAnimationTimeMillis() - startTime;

				// For example, a span of 4500 ms gives 1500/3000 of the width, which is 540 pixels
				// at width 1080.
				scrollOffset = (span % scrollPeriod) / (float) scrollPeriod * getMeasuredWidth();

				// one full sine period per bounce cycle
				double arc = (span % bouncePeriod) / (float) bouncePeriod * (Math.PI / 180) * 360;
				double bounce = Math.sin(arc);
				// Easing maps sine 1 to 1, 0 to 0 and -1 to -3. Since maxBounce is negative, the
				// icon rises to maxBounce at the peak and drops to three times its magnitude below
				// rest at the trough.
				bounce = 1 - (1 - bounce) * (1 - bounce);
				iconOffsetY = (int) (maxBounce * (float) bounce);

				invalidate();
				postDelayed(this, frameDelay);
				break;
			}
			// No repost happens here, so the frame loop stops until the state returns to RUNNING.
			case STATE_ENDING:
				break;

			default:
				setState(STATE_ENDED);
				break;
			}
		}

		public void setState(int newState) {
			if (state == newState)
				return;

			state = newState;
			if (state == STATE_RUNNING) {
				running = true;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				removeCallbacks(this);
				// Schedules the first frame; each later frame is scheduled by run itself.
				postDelayed(this, frameDelay);
			} else if (state == STATE_ENDING) {
				running = true;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				// Pending frames are cancelled but running stays true, marking the task as paused
				// rather than stopped.
				removeCallbacks(this);
			} else{
				startTime = 0; 
				running = false;
			}
		}

		public boolean isRunning() {
			return running;

		}
	}

}
