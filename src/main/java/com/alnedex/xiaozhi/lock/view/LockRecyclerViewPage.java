package com.alnedex.xiaozhi.lock.view;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.xiaozhi.lock.view.recycler.ItemTransformer;
import com.alnedex.xiaozhi.lock.view.snap.RecyclerCenterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal RecyclerView that pages one card at a time: the card nearest the centre snaps to it,
 * side cards are drawn smaller, and a page change is reported once scrolling comes to rest.
 */
public class LockRecyclerViewPage extends RecyclerView {

    public interface PageChangeListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    public interface OnScrollIdleListener {
        void onScrollIdle(int oldPosition, int newPosition);
    }

    private final ItemTransformer sideScaler = new ItemTransformer();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<PageChangeListener> pageListeners = new ArrayList<>();
    private OnScrollIdleListener idleListener;
    private int lastState = SCROLL_STATE_IDLE;
    private int startPosition = 0;

    public LockRecyclerViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageListeners.clear();
        addOnPageChangedListener(listener);
    }

    public void addOnPageChangedListener(PageChangeListener listener) {
        pageListeners.add(listener);
    }

    public void setOnScrollIdleListen(OnScrollIdleListener listener) {
        idleListener = listener;
    }

    /**
     * 当前居中的卡片恢复原始大小
     */
    public void setCurrentViewScaleNomal() {
        View view = RecyclerCenterUtils.findHorizontalCenterView(this);
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    /**
     * Scrolls until the card at position is centred (the default scroll stops once it is visible).
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (getLayoutManager() == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    private int getCurrentPosition() {
        View view = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        return view == null ? NO_POSITION : getChildAdapterPosition(view);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (lastState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
            int position = getCurrentPosition();
            if (position != NO_POSITION) {
                startPosition = position;
            }
        } else if (state == SCROLL_STATE_IDLE) {
            int position = getCurrentPosition();
            if (position != NO_POSITION && position != startPosition) {
                int oldPosition = startPosition;
                startPosition = position;
                for (PageChangeListener listener : new ArrayList<>(pageListeners)) {
                    listener.onPageChanged(oldPosition, position);
                }
                if (idleListener != null) {
                    idleListener.onScrollIdle(oldPosition, position);
                }
            }
        }
        lastState = state;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // 两侧的卡片按离中心的距离缩小
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            sideScaler.transformItem(child, ((child.getLeft() + child.getRight()) / 2f - center) / child.getWidth());
        }
    }
}
