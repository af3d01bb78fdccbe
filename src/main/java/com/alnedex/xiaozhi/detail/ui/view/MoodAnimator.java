/*
 * Plays a frame animation from a drawable resource in an ImageView, starting it as soon as it is
 * built. stop and toggle park the view on the first frame through showFrame, which swaps in that
 * single frame and tags the view "reset"; start checks the tag and puts the whole animation back
 * before running it.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.alnedex.mata.R;

public class MoodAnimator {
	private AnimationDrawable animation;
	private int moodResId;
	private ImageView imageView;

	public MoodAnimator(int moodResId, ImageView imageView) {
		super();
		this.moodResId = moodResId;
		this.imageView = imageView;
		Resources resources = this.imageView.getContext().getResources();
		// The cast needs moodResId to name an animation-list drawable; any other drawable type
		// throws ClassCastException here.
		animation = (AnimationDrawable) resources.getDrawable(moodResId);
		this.imageView.setImageDrawable(animation);
		start();
	}

	public void start() {
		if (imageView != null) {
			// The tag under this key is set only by showFrame, so "reset" means the view holds a
			// lone frame rather than the animation.
			Object object = imageView.getTag(R.drawable.sad_1);
			if (object != null && object instanceof String
					&& "reset".equals(object)) {
				imageView.setImageDrawable(animation);
				imageView.setTag(R.drawable.sad_1, "");
			}
		}
		if (animation != null && !animation.isRunning()) {
			animation.start();
			Log.i("@@", "mood  start  开始动画");
		}
	}

	public void stop() {
		if (animation != null && animation.isRunning()) {
			animation.stop();
			// stop alone would leave whatever frame was current; this parks the view on frame 0.
			showFrame(0);
			Log.i("@@", "mood stop 停止动画");
		}
	}

	protected void toggle() {
		if (animation != null && animation.isRunning()) {
			animation.stop();
			showFrame(0);
			Log.i("@@", "mood stopOrStart 停止动画");
		} else if (animation != null && !animation.isRunning()) {
			start();
			Log.i("@@", "mood stopOrStart 开始动画");
		}
	}

	/**
	 * pos indexes the animation's frames, so frame 0 is the first.
	 */
	public void showFrame(int pos) {
		if (imageView != null) {
			Drawable frame = animation.getFrame(pos);

			imageView.setImageDrawable(frame);
			imageView.setTag(R.drawable.sad_1, "reset");
		}
	}
}
