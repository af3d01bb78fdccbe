package com.alnedex.xiaozhi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.mata.R;

/**
 * Shows a "no network" bar while the device is offline; between register and unregister it
 * follows connectivity broadcasts and calls onNetworkChanged.
 */
public class INetLinearLayout extends LinearLayout {

    protected View noNetworkView;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(NetWorkUtil.isNetworkAvailable(context));
        }
    };

    public INetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public INetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextView bar = new TextView(context);
        bar.setText(R.string.home_lb_no_net);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xffffffff);
        bar.setBackgroundColor(0xccE8412C);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        bar.setPadding(padding, padding, padding, padding);
        bar.setVisibility(GONE);
        noNetworkView = bar;
        addView(noNetworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void register() {
        if (!registered) {
            registered = true;
            getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        onNetworkChanged(NetWorkUtil.isNetworkAvailable(getContext()));
    }

    public void unregister() {
        if (registered) {
            registered = false;
            getContext().unregisterReceiver(receiver);
        }
    }

    public void onNetworkChanged(boolean connected) {
        noNetworkView.setVisibility(connected ? GONE : VISIBLE);
    }
}
