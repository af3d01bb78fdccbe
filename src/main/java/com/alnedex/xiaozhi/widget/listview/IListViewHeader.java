package com.alnedex.xiaozhi.widget.listview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh row at the top of a list. Its height follows the pull; it shows the loading
 * animation while refreshing, or a short message (e.g. how many stories arrived).
 */
public class IListViewHeader extends LinearLayout {

    private final ILoadingRelativeLayout loadingView;
    private final TextView messageView;
    private final int refreshHeight;
    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            collapse();
        }
    };

    public IListViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        loadingView = new ILoadingRelativeLayout(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(0xff999999);
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /** Pulled far enough to refresh on release. */
    public boolean isReadyToRefresh() {
        return getVisibleHeight() >= refreshHeight;
    }

    public void showRefreshing() {
        removeCallbacks(collapseTask);
        messageView.setVisibility(GONE);
        loadingView.showLoading();
        setVisibleHeight(refreshHeight);
    }

    public void showMessage(CharSequence message) {
        loadingView.hideLoading();
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
        setVisibleHeight(refreshHeight);
        removeCallbacks(collapseTask);
        postDelayed(collapseTask, 1500);
    }

    public void collapse() {
        removeCallbacks(collapseTask);
        loadingView.hideLoading();
        messageView.setVisibility(GONE);
        setVisibleHeight(0);
    }
}
