package com.alnedex.xiaozhi.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Guide overlays: shown for a while, then faded out.
 */
public class GuideAnimator {

    /** Shows the guide, keeps it for delayMs, fades it out over durationMs, then calls onEnd. */
    public static void playGuideAnimation(View guide, long delayMs, long durationMs, Animator.AnimatorListener onEnd) {
        guide.setVisibility(View.VISIBLE);
        ObjectAnimator fade = ObjectAnimator.ofFloat(guide, "alpha", 1f, 0f);
        fade.setStartDelay(delayMs);
        fade.setDuration(durationMs);
        fade.addListener(onEnd);
        fade.start();
    }
}
