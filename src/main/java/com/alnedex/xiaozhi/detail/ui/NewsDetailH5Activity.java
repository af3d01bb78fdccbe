/*
 * Shows a news item as a web page in a WebView that is created at runtime, under a header whose
 * left button goes back and whose right button opens a more-options menu. onCreate reads the news
 * item, list position, list tag, url and source from the intent; without a news item it goes to
 * the home screen and finishes, otherwise it builds the views and asks NewsDetailWebPresenter to
 * load the url. Reloads are sent as handler2 message 100, and the refresh text either reloads or
 * opens network settings when offline. On close, the item is marked read and sent back to the list
 * through EventEye, and the WebView is torn down before both presenters are released.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.DetailRefreshListener;
import com.alnedex.xiaozhi.detail.IWebView;
import com.alnedex.xiaozhi.detail.PageChangeListener;
import com.alnedex.xiaozhi.detail.model.H5ShareModel;
import com.alnedex.xiaozhi.detail.presenter.MoreMenuPresenter;
import com.alnedex.xiaozhi.detail.presenter.NewsDetailWebPresenter;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.widget.FloatWindowManager;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 网页新闻详情页
 */
@SuppressLint("HandlerLeak")
public class NewsDetailH5Activity extends NewsDetailBaseActivity implements SlidingLayout.OnFinishListener{

    /**
     * Passed to NewsDetailWebPresenter in initViews; it forwards page progress into progressBar.
     */
    public ProgressHandler progressListener = null;
    private Context context = null;
    private WebView webView = null;
    private LinearLayout webParent = null;

    private FlowNewsinfo newsInfo = null;
    private int position;      //info在列表中所在的位置
    /**
     * Launch source from "extra_src", 1 by default; the value 3 caches the item's images on start,
     * sends the "push_back2channel" event on destroy and sets the push-back flag in exitToHome.
     */
    private int source = 0;

    /**
     * List tag sent back with the item on close; when the intent has no "extra_class" this becomes
     * null and no change is broadcast.
     */
    private String extraClass = "";

    private RelativeLayout rootLayout = null;

    private NewsDetailWebPresenter presenter = null;

    private MoreMenuPresenter toolbarPresenter = null;

    private TextView refreshView = null;
    private ProgressBar progressBar = null;

    /**
     * Url to load: the "url" extra, or the news item's url when that extra is empty.
     */
    private String url = null;
    /**
     * ToolbarCallbacks instance that both the header's right button and MoreMenuPresenter call
     * into.
     */
    private DetailRefreshListener actionListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // parseIntent fails only when there is no news item, and exitToHome then finishes this
        // activity.
        if (!parseIntent()) {
            exitToHome();
        } else {
            ScreenUtils.setLayoutStable(this);
            setContentView(R.layout.news_detail_h5_layout);
            context = this;
            try {
                //硬件加速，加速图片跟视频的显示
                int flag = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                // If the flag cannot be set, the error is only logged and the page still loads.
                getWindow().setFlags(flag, flag);
            } catch (Exception e) {
                logger.e(e.toString());
            }
            // initViews must run first, because bindRefreshClick needs refreshView and
            // resumePresenter needs presenter.
            initViews();
            if (newsInfo == null) {
                showLoadError();
            } else {
                bindRefreshClick();
                resumePresenter();
            }
        }
    }

    /**
     * If the WebView could not be created, webView is null, and the exception from reload is only
     * logged as a warning.
     */
    private void reloadWebView() {
        try {
            webView.reload();
        } catch (Exception e) {
            logger.w(e);
        }
    }
    /**
     * The presenter loads the url it was given in its constructor; any failure is printed and the
     * page stays blank.
     */
    private void resumePresenter() {
        try {
            if (presenter != null) {
                presenter.loadNewsUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With a network, the click reloads through handler2; without one it opens the data roaming
     * settings screen, and a failure to start that screen is swallowed.
     */
    private void bindRefreshClick() {
        refreshView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(getApplicationContext()))
                    reload();
                else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Public entry point for a reload; it posts message 100 rather than calling the WebView
     * directly.
     */
    public void reload() {
        handler2.sendEmptyMessage(100);
    }
    /**
     * Created while the activity is constructed, so it runs on the main thread. Only message 100
     * triggers a reload. onDestroy clears its queue so that no reload reaches a destroyed WebView.
     */
    private Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    reloadWebView();
                    break;
                default:
                    logger.i("handler default");
                    break;
            }

        }

    };
    /**
     * Each view is null-checked, because initViews may have failed before every view was assigned.
     */
    private void showLoadError() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (refreshView != null) {
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setText(context.getResources().getString(R.string.loading_error_text));
        }
    }
    /**
     * Stack of visited pages, where the last entry is the current one; it is created in initViews,
     * read by the two getters below and trimmed by popHistory.
     */
    private ArrayList<H5ShareModel> history = null;
    /**
     * Takes the url of the top history entry when it is non-empty, then the launch url, then the
     * news item's url; for example, with an empty history and an empty url it returns
     * newsInfo.url.
     */
    public String getCurrentLoadUrl() {

        if (history.size() > 0) {
            H5ShareModel m = history.get(history.size() - 1);
            if (null != m && !TextUtils.isEmpty(m.url)) {
                return m.url;
            }
        }

        return TextUtils.isEmpty(url)? newsInfo.url: url;
    }

    /**
     * Returns the top entry's title, which may be null, or "" when the history is empty.
     */
    public String getCurrentTitle() {
        if (history.size() > 0) {
            H5ShareModel m = history.get(history.size() - 1);
            if (null != m) {
                return m.title;
            }
        }
        return "";
    }

    /**
     * Does nothing when the history is null or empty.
     */
    public void popHistory() {
        if (null != history && history.size() > 0) {
            history.remove(history.size() - 1);
        }
    }
    /**
     * The WebView is added in code rather than inflated; if its constructor throws, webView stays
     * null and the presenter receives null.
     */
    private void initViews() {
        if (history == null) {
            history = new ArrayList<H5ShareModel>();
        }

        webParent = (LinearLayout)findViewById(R.id.news_detail_webview_parent);
        try {
            webView = new IWebView(getApplicationContext());
            webParent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }catch(Exception e) {
            logger.e("Exception e : " + e.toString());
            logger.i("android 5.1 or 6.0's webview may be throws NameNotFoundException");
        }

        // The WebView must exist before the presenter is built, since the presenter is given the
        // instance.
        progressListener = new ProgressHandler();
        presenter = new NewsDetailWebPresenter(context, progressListener, webView, newsInfo, url);
        // actionListener is created first because MoreMenuPresenter is given it.
        actionListener = new ToolbarCallbacks();
        toolbarPresenter = new MoreMenuPresenter(context, actionListener);

        initHeader();

        progressBar = (ProgressBar)findViewById(R.id.web_load);
        refreshView = (TextView) findViewById(R.id.refresh_image_id);
    }

    /**
     * Hides the danmaku button; the left button runs the same back logic as the back key, and the
     * right button opens the more menu and records an analytics event.
     */
    private void initHeader() {
        NewsDetailHeader header = (NewsDetailHeader) findViewById(R.id.news_detail_header);
        header.getmDanmakuBtn().setVisibility(View.GONE);

        header.setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        header.setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != actionListener) {
                    actionListener.openShareOptions();
                    // 埋点数据
                    AnalyticsReporter.trackEvent(context, "article_more_option");
                }
            }
        });
    }

    /**
     * The interstitial ad shows only on a resume where the inherited enabled flag is set and the
     * page was not restored; enabled is then cleared, so later resumes skip the ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (enabled && !wasRestored) {
            showInterstitialAd();
        }
        this.enabled = false;
        // Resumes the WebView that onPause paused; it is null if its creation failed.
        if (null != webView) {
            webView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Marks the item read and sends it with its list tag and position, so the list can update
        // that row.
        if (extraClass != null && newsInfo != null) {
            newsInfo.ifRead = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
        if (source == 3 && newsInfo != null) {
            AnalyticsReporter.trackEventWithLabel(context, "push_back2channel", newsInfo.title);
        }
        // The WebView is detached from its parent before it is destroyed.
        if (null != webParent) {
            webParent.removeView(webView);
            webParent = null;
        }
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // Loading a blank page clears the content, and removing both clients stops callbacks
            // into this activity while the view is destroyed.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        // Drops any queued reload so it cannot run after the WebView is gone.
        handler2.removeCallbacksAndMessages(null);
        // Release and null the presenters last, after the WebView they drive is gone.
        if (toolbarPresenter != null) {
            toolbarPresenter.release();
            toolbarPresenter = null;
        }

        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FloatWindowManager.hide();
        // Any key hides the floating window first; a back press steps back, then drops one history
        // entry, and returning true stops default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            popHistory();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断退栈还是返回上一页网页
     */
    private void handleBack() {
        // Items with contentType 512 always leave the page; other items step back through the
        // WebView's history first and leave only when there is none.
        if (null != newsInfo && 512 == newsInfo.contentType) {
            exitToHome();
        } else {
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                exitToHome();
            }
        }
    }

    /**
     * Applies a new value only when it is more than 5 above the current one or at least 99. For
     * example, at 40 a value of 44 is ignored, 46 is applied and 99 is always applied.
     */
    private class ProgressHandler implements PageChangeListener {
        @Override
        public void onPageChanged(int progress) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                if (progress > (progressBar.getProgress() + 5) || progress >= 99)
                    progressBar.setProgress(progress);
            }
        }
    }

    /**
     * Returns true only when the "extra_info" parcel is present; position defaults to 0 and source
     * to 1, and for source 3 the item's list images are stored in FlowNewsCache.
     */
    private boolean parseIntent() {
        boolean ret = false;
        Intent intent = getIntent();
        if (intent != null) {
            newsInfo = intent.getParcelableExtra("extra_info");
            position = intent.getIntExtra("extra_position", 0);
            extraClass = intent.getStringExtra("extra_class");
            url = intent.getStringExtra("url");
            source = intent.getIntExtra("extra_src", 1);
            if (null != newsInfo) {
                if (TextUtils.isEmpty(url)) {
                    url = newsInfo.url;
                }
                ret = true;
                if (source == 3) {
                    FlowNewsCache.getInstance().putImages(newsInfo, newsInfo.listImages);
                }
            }
        }

        return ret;
    }

    /**
     * Unless the app is restarting, reuses the launching intent retargeted at MainHomeActivity so
     * its extras carry over; a start failure is logged and reported as an analytics event, and
     * finish runs in every case.
     */
    private void exitToHome() {
        if (!isAppRestarting()) {
            RequestTimeReporter.setPushBackPending(source == 3);
            Intent intent = getIntent();
            intent.setComponent(new ComponentName(this, MainHomeActivity.class));
            try {
                startActivity(intent);
            } catch (Exception e) {
                logger.e("Exception e: " + e.toString());
                MobclickAgent.onEvent(context, "start_main_home_crash", e.toString());
            }
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        finish();
    }

    /**
     * Handles header and menu actions; each one reads the activity's fields at call time.
     */
    private class ToolbarCallbacks implements DetailRefreshListener {

        /**
         * Rebuilds the menu presenter when it is null, then shows the menu; nothing happens
         * without a news item.
         */
        @Override
        public void openShareOptions() {
            if (newsInfo != null) {
                if (toolbarPresenter == null) {
                    toolbarPresenter = new MoreMenuPresenter(context, actionListener);
                }
                toolbarPresenter.showMoreMenu();
            }
        }

        /**
         * Applies the text zoom, then asks the web container to lay out again so the new size
         * takes effect.
         */
        @Override
        public void refreshLayout() {
            if (presenter != null) {
                presenter.applyTextZoom();
                webParent.requestLayout();
            }
        }

        /**
         * Uses the same message 100 path as reload.
         */
        @Override
        public void reloadPage() {
            handler2.sendEmptyMessage(100);
        }

        /**
         * Builds and shows the share dialog; the selected position becomes the share target.
         */
        @Override
        public void onRefresh() {
            NewsSharedDialog
                    .ShareDialogBuilder shareDialogBuilder =
                    new NewsSharedDialog.ShareDialogBuilder(
                            context,
                            new NewsSharedDialog.ShareItemListener() {
                                @Override
                                public void onItemSelected(Dialog dialog,
                                                           int position) {
                                    try {
                                        dialog.dismiss();
                                        // A copy is edited so the item that is broadcast on close
                                        // keeps its own url and title.
                                        FlowNewsinfo mFlowNewsinfo1 = newsInfo.copy();

                                        String urlstr = getCurrentLoadUrl();
                                        // When the visible page differs from the launch url
                                        // (case-insensitive), the shared copy takes the current
                                        // url and title, and the images are cleared because they
                                        // belong to the original article.
                                        if (!url.equalsIgnoreCase(urlstr)) {
                                            mFlowNewsinfo1.url = urlstr;
                                            mFlowNewsinfo1.title = getCurrentTitle();
                                            mFlowNewsinfo1.imageUrl = "";//image无效的情况
                                            mFlowNewsinfo1.listImages = null;//url不匹配的情况，listImage无效
                                        }
                                        logger.i("mFlowNewsinfo1.title: " + mFlowNewsinfo1.title + "getCurrentLoadUrl(): " + urlstr);
                                        ShareUtil.shareNewsFrom(
                                                (Activity) context,
                                                position,
                                                mFlowNewsinfo1,
                                                presenter.getLastUrl(),
                                                false, "articles_share"
                                        );
                                        // Records the share with the original item's content id,
                                        // type and scenario; any exception in this handler is only
                                        // printed.
                                        NewsSharedDialog.shareToWithScenario(context, position, "articles_share", newsInfo.contentId, newsInfo.contentType, newsInfo.scenario);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
            shareDialogBuilder.build().show();
        }

    }

    private boolean isAppRestarting() {
        return ((XZAplication) getApplication()).isRestarting();
    }

    /**
     * Sends the same read-state broadcast as onDestroy when the sliding layout finishes the page.
     */
    @Override
    public void onFinish() {
        if (extraClass != null) {
            newsInfo.ifRead = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
    }
}
