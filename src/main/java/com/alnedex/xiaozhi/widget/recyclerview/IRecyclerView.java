package com.alnedex.xiaozhi.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.xiaozhi.widget.listview.IListViewFooter;
import com.alnedex.xiaozhi.widget.listview.IListViewHeader;
import com.alnedex.xiaozhi.widget.listview.LoadingCallbacks;
import com.alnedex.xiaozhi.widget.listview.LoadingStateHelper;

/**
 * RecyclerView with a pull-to-refresh header row and a load-more footer row around the adapter
 * (wrapped in a HeaderAdapter); see LoadingStateHelper for the state codes. Positions are those
 * of the wrapping adapter. Needs a LinearLayoutManager.
 */
public class IRecyclerView extends RecyclerView implements LoadingStateHelper.Host {

    public interface TouchMoveListener {
        void onTouchStart();

        void onTouchMoved(float rawX, float rawY);

        void onTouchEnd();
    }

    public interface VisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    private final LoadingStateHelper state;
    private TouchMoveListener touchMoveListener;
    private VisibilityChangedListener visibilityListener;
    private boolean scrollingDown;
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            state.startRefresh();
        }
    };

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        IListViewHeader header = new IListViewHeader(context);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        IListViewFooter footer = new IListViewFooter(context, null);
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.hideContent();
        state = new LoadingStateHelper(header, footer, this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter, new View[]{state.header}, new View[]{state.footer}));
    }

    @Override
    public int getDataCount() {
        return getAdapter() instanceof HeaderAdapter ? ((HeaderAdapter) getAdapter()).getDataCount() : 0;
    }

    @Override
    public boolean isAtTop() {
        return state.header.getParent() == this && state.header.getTop() >= 0;
    }

    @Override
    public void scrollToTop() {
        scrollToPosition(0);
    }

    public int getHeaderViewsCount() {
        return 1;
    }

    public int getFooterViewsCount() {
        return 1;
    }

    public int getFirstVisiblePosition() {
        return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    }

    public boolean isScrollingDown() {
        return scrollingDown;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy != 0) {
            scrollingDown = dy > 0;
        }
        if (getAdapter() != null && getLastVisiblePosition() >= getAdapter().getItemCount() - 1) {
            state.onReachEnd();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchMoveListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchMoveListener.onTouchStart();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMoveListener.onTouchMoved(ev.getRawX(), ev.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchMoveListener.onTouchEnd();
                    break;
            }
        }
        if (state.onTouchEvent(ev)) {
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public void setTouchMoveDistanceChangedListener(TouchMoveListener listener) {
        touchMoveListener = listener;
    }

    public void setViewVisibilityChangedListener(VisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public void setPullCallBackListener(LoadingCallbacks.StateListener listener) {
        state.setListener(listener);
    }

    public void setPullUpEnabled(boolean enabled) {
        state.setPullUpEnabled(enabled);
    }

    public void setPulldownEnabled(boolean enabled) {
        state.setPulldownEnabled(enabled);
    }

    public void setAutoPullUpEnabled(boolean enabled) {
        state.setAutoPullUpEnabled(enabled);
    }

    public void startRefresh() {
        state.startRefresh();
    }

    /** Starts a refresh after the delay. */
    public void setRefreshTime(long delayMillis) {
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, delayMillis);
    }

    /** Ends a refresh that brought nothing to apply. */
    public void completeRefresh() {
        state.finishLoading(1, null);
    }

    public void triggerLoadMore() {
        state.startLoading();
    }

    /** type 1 refresh, 2 load-more; the task applies the result, and the list shows it. */
    public void finishLoading(int type, Runnable task) {
        state.finishLoading(type, task);
        setVisibility(VISIBLE);
    }

    public void showHasMoreData() {
        state.footer.showNormal();
    }

    public void showNoMoreData() {
        state.footer.showEmpty();
    }

    public void updateState(int target, int code, Object... args) {
        state.setState(target, code, args);
    }

    public void release() {
        removeCallbacks(refreshTask);
        state.release();
    }
}
