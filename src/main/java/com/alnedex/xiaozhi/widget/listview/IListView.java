package com.alnedex.xiaozhi.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh (header), load-more (footer, also when the end is reached) and an
 * empty state; see LoadingStateHelper for the state codes.
 */
public class IListView extends ListView implements LoadingStateHelper.Host {

    private final LoadingStateHelper state;

    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        IListViewHeader header = new IListViewHeader(context);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        IListViewFooter footer = new IListViewFooter(context, null);
        state = new LoadingStateHelper(header, footer, this);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        footer.hideContent();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    state.onReachEnd();
                }
            }
        });
    }

    @Override
    public int getDataCount() {
        ListAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    @Override
    public boolean isAtTop() {
        return !canScrollVertically(-1);
    }

    @Override
    public void scrollToTop() {
        setSelection(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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

    public void startLoading() {
        state.startLoading();
    }

    /** type 1 refresh, 2 load-more. */
    public void finishLoading(int type, Runnable task) {
        state.finishLoading(type, task);
    }

    public void refreshState() {
        state.refreshState();
    }

    public void setStateView(int target, int code, Object... args) {
        state.setState(target, code, args);
    }

    public void release() {
        state.release();
    }
}
