/*
 * Wraps an Activity's window content in a SlidingView so that the whole screen can be swiped right
 * to close the Activity. The constructor casts the Context to Activity, moves the decor view's
 * first child into the SlidingView and puts itself in that child's place, so it has to be built
 * with an Activity whose content is already set. Scroll callbacks from SlidingView go through a
 * private listener. That listener finishes the Activity once a scroll reports page 1, passes
 * offsets to an optional animation listener, and relays every callback to an optional page
 * listener.
 */
package com.alnedex.xiaozhi.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 功能模块:  为Activity封装的滚动菜单类。<br/>
 */
public class SlidingLayout extends FrameLayout {

    private SlidingView slidingView;
    private OnAnimListener animListener;
    private OnFinishListener finishListener;
    // SlidingView中的content视图，即Activity setContent的视图
    private View contentView;
    private SlidingView.OnPageChangeListener pageChangeListener;
    private SlidingView.OnPageChangeListener pageListener;
    private final int slideMode = 1;
    private Activity activity;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slidingView = new SlidingView(context);
        addView(slidingView);
        pageListener = new SlidingPageListener();
        slidingView.setOnPageChangeListener(pageListener);
        // A Context that is not an Activity makes this cast throw ClassCastException; the
        // reference is kept so the page listener can finish it later.
        activity = (Activity) context;
        attachToActivity(activity);
    }

    /**
     * 让SlidingLayout替换decorView的最外层布局
     * 取decorView的第一个子view作为内容
     */
    private void attachToActivity(Activity activity) {
        // The decor view's first child is taken as the content root and must be a ViewGroup for
        // this cast to succeed.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup child = (ViewGroup) decorView.getChildAt(0);
        // The child has to leave the decor view before it is added to the SlidingView, because a
        // view with a parent cannot be added to another; the layout then takes the freed slot.
        decorView.removeView(child);
        // 包在slidingView里的视图，即Activity设置的内容
        setContentView(child);
        decorView.addView(this);
    }

    private void setContentView(View content) {
        contentView = content;
        slidingView.setContent(content);
    }

    /**
     * 设置滚动时的监听模式,并禁止重绘.<br/>
     * 需要做动画效果的视图应该在调用该方法在设置监听模式，否则不能做动画效果 <br/>
     * 参加{@link OnAnimListener OnAnimListener}
     */
    public void setOnAnimListener(OnAnimListener listener) {
        animListener = listener;
        // An animation listener turns off SlidingView's shadow drawing and shadow updates, so the
        // listener is left to produce the visual effect.
        slidingView.setShouldDraw(false);
    }

    /**
     * 设置当滑动完成时的监听器
     */
    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public SlidingView getSlidingView() {
        return slidingView;
    }

    public void setOnPageChangeListener(
            SlidingView.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    private class SlidingPageListener implements SlidingView.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // SlidingView reports position 0 throughout a drag, so page 1 only arrives from a
            // scroll outside a drag that covers a full width, such as the settle animation. The
            // finish callback runs before the Activity is finished, and the isFinishing check
            // keeps later page-1 callbacks from calling finish again.
            if (position == 1) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            if (animListener != null) {
                animListener.onAnim(contentView, positionOffset, positionOffsetPixels);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * @description 在滑动页面时若要有动画效果，需实现该接口
     */
    public interface OnAnimListener {

        /**
         * @param content
         *            主的content视图,即要滚动的视图
         * @param positionOffset
         *            滚动百分比
         * @param positionOffsetPixels
         *            滚动的距离
         */
        public void onAnim(View content, float positionOffset, int positionOffsetPixels);
    }

    public interface OnFinishListener {

        public void onFinish();
    }
}
