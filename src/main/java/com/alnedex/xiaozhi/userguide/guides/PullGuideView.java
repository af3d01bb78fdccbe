/*
 * A guide overlay that plays two finger animations in a row and then removes itself. Construction
 * inflates the layout, hides the view and posts the pull-down phase 100 ms later. When that
 * animation ends, its listener starts the pull-up phase, and when the pull-up animation ends, the
 * view detaches itself from its parent. The bits in animationFlags make each phase run at most
 * once, even though the pull-up method is public. The state field tells callers which phase is
 * current.
 */
package com.alnedex.xiaozhi.userguide.guides;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.userguide.ViewAttachHelper;

public class PullGuideView extends LinearLayout {
    public View rootView; // 整个guide view
    public TextView pullDownText; // 下拉提示text
    public TextView pullUpText; // 上拉提示text
    public ImageView arrowImage; // 箭头提示
    public ImageView fingerImage; // 手指滑动提示

    /**
     * The values are bit flags (1 and 2), so both can be set in animationFlags together, giving 3
     * after the whole sequence.
     */
    final public byte STATE_NONE = 0;
    final public byte STATE_PULL_DOWN = 1;
    final public byte STATE_PULL_UP = 1 << 1;

    /**
     * Holds only the latest phase and is never reset, so it stays at the pull-up value after the
     * view has detached.
     */
    public byte state = STATE_NONE; // 当前状态

    public byte animationFlags = 0; // 已经做过的动画标记

    public PullGuideView(Context context) {
        this(context, null);
    }

    public PullGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // With this view as the root, the inflated children are attached to this LinearLayout, and
        // the returned view is this object itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.guide_pull, this);
        pullDownText = (TextView) rootView.findViewById(R.id.guide_txt_pulldown);
        pullUpText = (TextView) rootView.findViewById(R.id.guide_txt_pullup);
        arrowImage = (ImageView) rootView.findViewById(R.id.guide_pull_arrow);
        fingerImage = (ImageView) rootView.findViewById(R.id.guide_pull_finger);
        // Kept hidden until the first animation makes it visible.
        setVisibility(View.INVISIBLE);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownAnimation();
            }
        }, 100);

    }

    private void startPullDownAnimation(){
        // A set pull-down bit means this phase has already run, so a repeated post cannot restart
        // it.
        if ((animationFlags & STATE_PULL_DOWN) == STATE_PULL_DOWN) return;

        animationFlags |= STATE_PULL_DOWN;
        state = STATE_PULL_DOWN;

        final int fingerWidth = fingerImage.getMeasuredWidth();
        final int fingerHeight = fingerImage.getMeasuredHeight();

        // The finger turns about its right edge at mid-height, so a 60x40 image pivots at (60,
        // 20). The size is read from measurement, so it is 0 if layout has not run yet.
        fingerImage.setPivotX(fingerWidth);
        fingerImage.setPivotY(fingerHeight/2);
        // Each run turns from 30 to -30 degrees over 1800 ms. A repeat count of 2 gives three
        // runs, about 5.4 s, before the end callback fires.
        ObjectAnimator pulldownAni = ObjectAnimator.ofFloat(fingerImage, "rotation", 30, -30);
        pulldownAni.setDuration(900*2);
        pulldownAni.setRepeatCount(2);
        pulldownAni.start();
        // The end is reported later on the UI thread, so a listener added right after start()
        // still receives it.
        pulldownAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startPullUpAnimation();
            }
        });
        pullDownText.setVisibility(View.VISIBLE);
        pullUpText.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * 开始播放上拉动画
     */
    public void startPullUpAnimation(){
        // Guards against running twice when a caller invokes this directly and the chained call
        // from the pull-down animation also arrives.
        if ((animationFlags & STATE_PULL_UP) == STATE_PULL_UP) return;

        animationFlags |= STATE_PULL_UP;
        state = STATE_PULL_UP;

        // Swaps the arrow to the upward image for this phase.
        arrowImage.setImageResource(R.drawable.guide_pull_arrow_up);
        // 上拉手指
        final int fingerWidth = fingerImage.getMeasuredWidth();
        final int fingerHeight = fingerImage.getMeasuredHeight();

        fingerImage.setPivotX(fingerWidth);
        fingerImage.setPivotY(fingerHeight/2);
        // Same pivot and timing as the pull-down phase, with the swing reversed from -30 to 30
        // degrees.
        ObjectAnimator pullUpAni = ObjectAnimator.ofFloat(fingerImage, "rotation", -30, 30);
        pullUpAni.setDuration(900*2);
        pullUpAni.setRepeatCount(2);
        pullUpAni.start();
        pullUpAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 脱离父窗口
                ViewAttachHelper.detachFromParent(PullGuideView.this);
            }
        });

        pullDownText.setVisibility(View.INVISIBLE);
        pullUpText.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * 是否处于下拉事件过程中？
     */
    public boolean isPullingDown(){
         // True only during the first phase. Once the pull-down animation ends, the state moves to
         // pull-up.
         return state == STATE_PULL_DOWN;
    }
}
