package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.widget.listview.ILoadingRelativeLayout;

/**
 * Placeholder over a page: loading animation, load failed / no network (a tap retries), or an
 * empty state (a tap goes to the button listener).
 */
public class LoadingAnimationView extends LinearLayout {

    public interface LoadingClickListener {
        void onClick();
    }

    private final ILoadingRelativeLayout loading;
    private final TextView message;
    private LoadingClickListener clickListener;
    private OnClickListener buttonListener;
    private boolean failed;
    private int emptyIcon = R.drawable.lib_listview_emptyer_nodata;

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loading = new ILoadingRelativeLayout(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xff999999);
        message.setVisibility(GONE);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failed && clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public void setClickListener(LoadingClickListener listener) {
        clickListener = listener;
    }

    /** Tapping the empty state. */
    public void setOnButtonClickListener(OnClickListener listener) {
        buttonListener = listener;
    }

    /** 0: empty state without picture. */
    public void setStyle(int style) {
        emptyIcon = style == 0 ? 0 : R.drawable.lib_listview_emptyer_nodata;
    }

    public void showLoading(int visibility) {
        failed = false;
        setVisibility(visibility);
        message.setVisibility(GONE);
        loading.showLoading();
    }

    public void hideLoading() {
        loading.hideLoading();
        setVisibility(GONE);
    }

    /** Loads again, as a tap on the failed state would. */
    public void startRefresh() {
        showLoading(VISIBLE);
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public void showLoadFailed() {
        showMessage(getContext().getString(R.string.loading_error_text), 0, true);
    }

    public void showNoNetwork() {
        showMessage(getContext().getString(R.string.home_lb_no_net), R.drawable.common_network_error, true);
    }

    public void showEmptyView(String text) {
        showMessage(text, emptyIcon, false);
        message.setOnClickListener(buttonListener);
        message.setClickable(buttonListener != null);
    }

    private void showMessage(String text, int icon, boolean retry) {
        failed = retry;
        if (retry) {
            message.setOnClickListener(null);
            message.setClickable(false);
        }
        loading.hideLoading();
        setVisibility(VISIBLE);
        message.setText(text);
        message.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        message.setVisibility(VISIBLE);
    }
}
