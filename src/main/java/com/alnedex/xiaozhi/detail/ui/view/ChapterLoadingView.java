/*
 * Switches between a loading panel and a failure panel inflated from one layout, and starts in the
 * loading state. showLoading and showFailed each make exactly one of the two panels visible and
 * hide the other.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.mata.R;

public class ChapterLoadingView extends RelativeLayout {

    private TextView replayText;
    private RelativeLayout loadingLayout;
    private RelativeLayout failedLayout;

    public ChapterLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public ChapterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.comics_chapter_loading_view, this);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.chapter_loading);
        failedLayout = (RelativeLayout) view.findViewById(R.id.load_faild);
        replayText = (TextView) view.findViewById(R.id.comics_replay);
        showLoading();
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
    }

    public void showFailed() {
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listener goes on the replay text only, not on the whole failure panel.
     */
    public void setReplayListener(OnClickListener listener) {
        replayText.setOnClickListener(listener);
    }
}
