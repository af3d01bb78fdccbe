/*
 * Adds an offline-reading banner above the content of a network-aware layout and switches between
 * it and the inherited no-network view as connectivity and the shared OfflineUtils downloading
 * flag change. Tapping the banner enters offline mode and tells the listener, and a reconnect
 * leaves it. While offline and not in offline mode, the banner appears only if an asynchronous
 * cache-size query reports stored items.
 */
package com.alnedex.xiaozhi.offline;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.widget.INetLinearLayout;

public class OfflineNetLinearLayout extends INetLinearLayout {
    private Context context;
    protected RelativeLayout offlineView;
    /**
     * Cache-size results are posted here so the view changes run on the main thread, whatever
     * thread the callback arrives on.
     */
    private Handler mainHandler = new Handler(XZAplication.getInstance().getMainLooper());
    OnOffLineModeChangeListener offLineModeChangeListener;
    /**
     * Connectivity state of the latest updateOfflineView call, so a late cache-size result can
     * tell whether the network has returned meanwhile.
     */
    private volatile boolean lastConnect;


    public OfflineNetLinearLayout(Context context) {
        this(context, null);
    }

    public OfflineNetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public OfflineNetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }


    private void initView() {
        setOrientation(VERTICAL);
        // Inflated without attaching, so it gets explicit full-width layout params and is inserted
        // at index 0, above the other children.
        offlineView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_offline, this, false);
        offlineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the banner for the no-network view and sets the shared flag, so a
                // following updateOfflineView takes the downloading branch.
                offlineView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                OfflineUtils.setDownloading(true);
                if (offLineModeChangeListener != null) {
                    offLineModeChangeListener.onModeChanged(true);
                }
                AnalyticsReporter.trackEvent(getContext(), "offlindownload_hudclick");
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        offlineView.setLayoutParams(layoutParams);
        offlineView.setVisibility(View.GONE);

        addView(offlineView, 0);
    }

    @Override
    public void onNetworkChanged(boolean isConnect) {
        // Offline mode is left only on reconnect, and the listener gets false before the views are
        // updated.
        if (isConnect && OfflineUtils.isDownloading()) {
            OfflineUtils.setDownloading(false);
            if (offLineModeChangeListener != null) {
                offLineModeChangeListener.onModeChanged(false);
            }
        }
        updateOfflineView(isConnect);
    }

    public void updateOfflineView(boolean isConnect) {
        lastConnect = isConnect;
        if (isConnect) {
            offlineView.setVisibility(GONE);
            noNetworkView.setVisibility(GONE);
            return;
        }

        // 已在下载中，隐藏 offlineView
        if (OfflineUtils.isDownloading()) {
            offlineView.setVisibility(GONE);
            noNetworkView.setVisibility(VISIBLE);
            return;
        }

        // 异步查询缓存大小后再决定显示哪个视图
        OfflineUtils.fetchCacheSize(new OfflineDownloadManager.SizeCallback() {
            @Override
            public void onSizeResult(final long size) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The query may finish after the network has come back; lastConnect then
                        // holds true and the stale result is dropped.
                        if (lastConnect) {
                            return;
                        }
                        // Example: offline with 12 cached items shows the banner; with 0 items, or
                        // if offline mode started meanwhile, the no-network view shows.
                        if (!OfflineUtils.isDownloading() && size > 0) {
                            noNetworkView.setVisibility(GONE);
                            offlineView.setVisibility(VISIBLE);
                        } else {
                            offlineView.setVisibility(GONE);
                            noNetworkView.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only one listener is kept, and a new call replaces it.
     */
    public void setOffLineModeChangeListener(OnOffLineModeChangeListener offLineModeChangeListener) {
        this.offLineModeChangeListener = offLineModeChangeListener;
    }


    public interface OnOffLineModeChangeListener {
        void onModeChanged(boolean isOffLineMode);
    }


}
