package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.alnedex.mata.R;

/**
 * Home page root whose content can slide up by the height of its toolbar (R.id.toolbar), hiding
 * it while the feed is read, and back down. The content is laid out that much taller so nothing
 * is cut off at the bottom.
 */
public class ScrollerRelativeLayout extends RelativeLayout {

    private final Scroller scroller;

    public ScrollerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    private int getRange() {
        View toolbar = findViewById(R.id.toolbar);
        return toolbar == null ? 0 : toolbar.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() + toolbar.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /** Slides the toolbar out of sight; false when it is already hidden or moving. */
    public boolean canScrollToTop() {
        int range = getRange();
        if (!scroller.isFinished() || getScrollY() >= range) {
            return false;
        }
        scroller.startScroll(0, getScrollY(), 0, range - getScrollY(), 300);
        invalidate();
        return true;
    }

    /** Brings the toolbar back; false when it is already shown or moving. */
    public boolean canScrollToBottom() {
        if (!scroller.isFinished() || getScrollY() <= 0) {
            return false;
        }
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
        invalidate();
        return true;
    }

    /** True while the content is sliding (toward the top or back). */
    public boolean isAtTop() {
        return !scroller.isFinished();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}
