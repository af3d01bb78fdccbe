/*
 * Plays a two-stage zoom on a view. When the first animation ends, the listener starts the second
 * on the same view, and only the second one's end lets a new play through. Both animations are
 * loaded on the first play and reused after that.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alnedex.mata.R;

public class CollectAnimator implements Animation.AnimationListener {

	private Context context;

	private View view;

	private Animation zoomInAnimation;
	private Animation zoomOutAnimation;

	/**
	 * Set when a play starts and cleared when the second stage ends. While it is set,
	 * playCollectAnimation returns false and starts nothing.
	 */
	public boolean animating = false;

	public CollectAnimator(Context context) {
		this.context = context;
	}

	private void loadAnimations() {
		zoomInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.collect_zoom_anim_0);
		zoomOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.collect_zoom_anim_1);

		zoomInAnimation.setAnimationListener(this);
		zoomOutAnimation.setAnimationListener(this);
	}

	public boolean playCollectAnimation(View target) {
		if (animating) {
			return false;
		}

		animating = true;

		if (zoomInAnimation == null) {
			loadAnimations();
		}

		view = target;
		view.startAnimation(zoomInAnimation);

		return true;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// The first stage's end chains into the second stage, on the view stored by the latest
		// play.
		if (anim == zoomInAnimation) {
			view.startAnimation(zoomOutAnimation);
		} else if (anim == zoomOutAnimation) {
			animating = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
