package com.alnedex.xiaozhi.widget.listview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh / load-more state shared by IListView and IRecyclerView: drives the header and
 * footer rows and calls the StateListener (onRefresh = refresh, onLoadMore = load more).
 * <p>
 * State views, setState(target, code, args): target 1 header, 2001 {message}; target 2 empty state,
 * 4001 {text res}, 4002 {text res, icon res}, 4003 none; target 3 footer, 3001 {text},
 * 3002 {background colour}.
 */
public class LoadingStateHelper {

    /** The list around the rows. */
    public interface Host {
        int getDataCount();

        boolean isAtTop();

        void scrollToTop();
    }

    public final IListViewHeader header;
    public final IListViewFooter footer;
    private final Host host;
    private LoadingCallbacks.StateListener listener;
    private boolean pullUpEnabled = true;
    private boolean pulldownEnabled = true;
    private boolean autoPullUpEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    private int emptyText;
    private int emptyIcon;
    private float lastY;
    /** 0 load-more row, 1 empty state, 2 hidden. */
    private int footerState = 2;

    public LoadingStateHelper(IListViewHeader header, IListViewFooter footer, Host host) {
        this.header = header;
        this.footer = footer;
        this.host = host;
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });
    }

    public void setListener(LoadingCallbacks.StateListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
    }

    public void setPulldownEnabled(boolean enabled) {
        pulldownEnabled = enabled;
    }

    public void setAutoPullUpEnabled(boolean enabled) {
        autoPullUpEnabled = enabled;
    }

    public void startRefresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        host.scrollToTop();
        header.showRefreshing();
        listener.onRefresh();
    }

    public void startLoading() {
        if (loading || refreshing || !pullUpEnabled || listener == null) {
            return;
        }
        loading = true;
        footer.showLoading();
        listener.onLoadMore();
    }

    /** Called when the last row shows. */
    public void onReachEnd() {
        if (autoPullUpEnabled && host.getDataCount() > 0) {
            startLoading();
        }
    }

    /** type 1 ends a refresh, 2 a load-more; then runs the task that applies the result. */
    public void finishLoading(int type, Runnable task) {
        if (type == 1) {
            refreshing = false;
            header.collapse();
        } else {
            loading = false;
            footer.showNormal();
        }
        if (task != null) {
            task.run();
        }
        refreshState();
    }

    /** Without data the footer shows the empty state if one is set, else nothing. */
    public void refreshState() {
        int state = host.getDataCount() > 0 || loading ? 0 : emptyText != 0 && !refreshing ? 1 : 2;
        if (state == 1) {
            footer.showEmptyState(footer.getContext().getString(emptyText), emptyIcon);
        } else if (state == 2) {
            footer.hideContent();
        } else if (footerState != 0) {
            footer.showNormal();
        }
        footerState = state;
    }

    public void setState(int target, int code, Object... args) {
        if (target == 1 && code == 2001) {
            header.showMessage(String.valueOf(args[0]));
        } else if (target == 2) {
            emptyText = code == 4003 ? 0 : (Integer) args[0];
            emptyIcon = code == 4002 ? (Integer) args[1] : 0;
            refreshState();
        } else if (target == 3) {
            if (code == 3001) {
                footer.setText((CharSequence) args[0]);
            } else if (code == 3002) {
                footer.setBackgroundColor((Integer) args[0]);
            }
        }
    }

    /** Pull-down handling; true when the event was used for the pull. */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pulldownEnabled && listener != null && !refreshing && host.isAtTop()
                        && (dy > 0 || header.getVisibleHeight() > 0)) {
                    pulling = true;
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (header.isReadyToRefresh()) {
                        startRefresh();
                    } else {
                        header.collapse();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public void release() {
        listener = null;
        header.collapse();
        footer.hideContent();
    }
}
