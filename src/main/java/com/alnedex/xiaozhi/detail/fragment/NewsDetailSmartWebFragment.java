/*
 * Shows a news item's display URL in a WebView with JavaScript on. It has two progress bars: a
 * thin top bar driven by the page, and a cover layer whose own bar advances on a randomized fake
 * timer until about five seconds have passed. onCreateView inflates the layout once and wires
 * views from the activity intent's extras, then builds the timer runnable, which onStart posts and
 * onDestroy cancels. Font zoom comes from stored settings on each resume and again when the detail
 * menu reports a size change. Read-time start and end events go to analytics through
 * storeStateInArguments and captureState, and night mode dims the content to half opacity.
 */
package com.alnedex.xiaozhi.detail.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.IWebView;
import com.alnedex.xiaozhi.detail.presenter.DetailMenuPresenter;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.widget.LoadingAnimationView;

import java.util.HashMap;

public class NewsDetailSmartWebFragment extends BaseFragment
        implements DetailMenuPresenter.OnTextSizeChangedListener, NewsDetailHeader.HeaderClickListener
{
    /**
     * Item being displayed; when it is already set before onCreateView, the intent extras are not
     * read.
     */
    public FlowNewsinfo newsInfo = null;
    /**
     * Item the user came from; it may be null, in which case the read-end report sends null source
     * fields.
     */
    public FlowNewsinfo fromNewsInfo = null;
    //View
    private View rootView = null;
    private IWebView webView = null;
    private ProgressBar progressBar = null;

    private RelativeLayout coverView = null;
    private ProgressBar coverProgressBar = null;
    /**
     * Handler for the cover button; it is read only while views are built, so
     * setButtonClickListener must run before onCreateView to take effect.
     */
    private View.OnClickListener clickListener = null;

    /**
     * Starts at 1000, matching the 1000 ms delay onStart waits before the first tick; the cover
     * hides once this reaches 5000.
     */
    private int progressCounter = 1000; // 覆盖层假进度已累计的时间(毫秒)
    private Handler handler = null;
    private Runnable progressRunnable = null;

    private DetailMenuPresenter presenter = null;

    private LoadingAnimationView loadingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        //rootView已存在则复用，否则加载布局
        if (rootView == null) {
            // Reusing the inflated view keeps the same WebView instance when the view is created
            // again; initViews still runs and loads the URL each time.
            rootView = inflater.inflate(R.layout.fragment_news_smart_web, container, false);
        }

        // initViews must run first because the timer setup hides loadingView, which initViews
        // assigns.
        initViews();
        initProgressTimer();
        return rootView;
    }

    private void initViews()
    {
        // Without a launching intent there is no item to show, so the host activity is closed.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            getActivity().finish();
            return;
        }

        if (newsInfo == null) {
            newsInfo = intent.getParcelableExtra("extra_info");
            fromNewsInfo = intent.getParcelableExtra("extra_info_from");
        }

        presenter = new DetailMenuPresenter(getActivity(), this,newsInfo);

        //获取smart url
        String url = newsInfo.getDisplayUrl();

        progressBar = (ProgressBar) rootView.findViewById(R.id.smart_progressBar);
        //webView
        webView = (IWebView) rootView.findViewById(R.id.smart_webView);
        webView.setFlowNews(newsInfo);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new SmartWebViewClient());
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // At 100 the bar is removed; any lower value shows it again if hidden, so a new
                // navigation after a finished one brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        coverView = (RelativeLayout) rootView.findViewById(R.id.cover_view_smart);
        coverProgressBar = (ProgressBar) rootView.findViewById(R.id.smart_progressBar_cover);

        TextView textView = (TextView) rootView.findViewById(R.id.smart_btn);
        textView.setOnClickListener(clickListener);

        loadingView = (LoadingAnimationView) rootView.findViewById(R.id.loading_view);
        loadingView.setClickListener(new LoadingAnimationView.LoadingClickListener() {
            @Override
            public void onClick() {

            }
        });

        // In night mode the page, both progress bars and the button are drawn at half opacity.
        if (((XZAplication)getActivity().getApplication()).nightMode)
        {
            webView.setAlpha(0.5f);
            progressBar.setAlpha(0.5f);
            coverProgressBar.setAlpha(0.5f);
            textView.setAlpha(0.5f);
        }
    }

    /********************************************************
     * 初始化进度动画
     **********************************************************/
    private void initProgressTimer()
    {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        handler = new Handler();
        progressRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // After onDestroy nulls webView, a tick that was already queued stops here without
                // rescheduling.
                if (webView == null || coverView == null) {
                    return;
                }

                if (progressCounter < 5000) // 假进度
                {
                    // The fake value scales elapsed time onto 0 to 60 and never exceeds real page
                    // progress: at 2500 ms it is 30, but if the page reports 20 the bar shows 20.
                    int cover = (int) (progressCounter / 5000.0 * 60);
                    cover = Math.min(cover, webView.getProgress());

                    coverProgressBar.setProgress(cover);
                    // The random step of 0 to 999 ms is both the next delay and the time added, so
                    // ticks continue for about four seconds after the first one.
                    int delay = (int) (Math.random() * 1000);
                    progressCounter += delay; // 统计已经运行的时间
                    handler.postDelayed(this, delay);
                } else // 切换
                {
                    // Once the counter reaches 5000 the cover is hidden for good and no further
                    // tick is posted.
                    coverView.setVisibility(View.GONE);
                    handler.removeCallbacks(this);
                }
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each onStart posts a fresh first tick; progressCounter is not reset, so a later start
        // past 5000 just hides the cover at once.
        handler.postDelayed(progressRunnable, 1000);
    }

    public void storeStateInArguments()
    {
        // Logs as a resume and starts read-time tracking; it pairs with captureState, which ends
        // it.
        log.i("SmartView - onViewPageFragmentResume()");
        reportReadStart();
    }

    public void captureState()
    {
        log.i("SmartView - onViewPageFragmentonPause()");
        reportReadEnd();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the stored font size whenever the fragment returns to the foreground, so
        // changes made elsewhere are picked up.
        applyRestoredState();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The runnable is removed before the WebView is torn down so that no tick runs against a
        // destroyed view.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // The blank page and stopped load halt page work, and detaching the clients keeps
            // callbacks from reaching this fragment after destroy; clearCache(true) also removes
            // disk files.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    //重置字体大小
    public void applyRestoredState()
    {
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        // Stored types 0 to 3 map to 75, 100, 110 and 120 percent text zoom, and older API levels
        // use the coarse TextSize steps; any other value falls back to normal.
        switch (AppSettingsPrefs.getFontSizeType(getContext())) {
            case 0:
                if (Build.VERSION.SDK_INT > 15) {
                    webSettings.setTextZoom(75);//extraSmall 75%
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT > 15) {
                    webSettings.setTextZoom(100);//normal 100%
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT > 15) {
                    webSettings.setTextZoom(110);//large 110%
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT > 15) {
                    webSettings.setTextZoom(120);//extraLarge 120%
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                }
                break;
            default:
                if (Build.VERSION.SDK_INT > 15) {
                    webSettings.setTextZoom(100);//normal 100%
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                }
                break;
        }
    }

    public Boolean canWebGoBack()
    {
        // Relies on webView being non-null, so it must be called before onDestroy.
        return webView.canGoBack();
    }

    public void goBack()
    {
        webView.goBack();
    }

    public void setButtonClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onTextSizeChanged()
    {
        //重置字体
        LogFactory.createLog().i("onTextSizeChanged");
        applyRestoredState();
    }

    // 阅读时长统计 开始
    private void reportReadStart()
    {
        int pageMode = getPageMode();
        HashMap<String, String> otherMap = null;
        // getPageMode always returns 5, so the extra map carrying page_mode "5" is always sent; a
        // mode of zero would send null instead.
        if (pageMode != 0) {
            otherMap = new HashMap<>();
            otherMap.put("page_mode", String.valueOf(pageMode));
        }

        log.i("阅读时长统计 Smart Web start pageMode:" + pageMode);
        AnalyticsReporter.reportNewsReadStart(newsInfo,
                1, otherMap);
    }

    // 阅读时长统计 结束
    private void reportReadEnd()
    {
        String fromPid = null;
        String fromCpack = null;
        // Source fields stay null without a source item; the content type is formatted by
        // StringUtils.intToHexString with width 8.
        if (fromNewsInfo != null) {
            fromPid = fromNewsInfo.contentId;
            fromCpack = StringUtils.intToHexString(fromNewsInfo.contentType,
                    8);
        }
        log.i("阅读时长统计 Smart Web end");
        AnalyticsReporter.reportNewsReadEnd(newsInfo, fromPid, fromCpack);
    }

    // Smart 页固定上报的 page_mode
    private int getPageMode()
    {
        return 5;
    }

    @Override
    public void onLeftClick(View view)
    {
        LogFactory.createLog().i("onHeadLeftClick");
    }

    @Override
    public void onRightClick(View view)
    {
        LogFactory.createLog().i("onHeadRightClick");
        AnalyticsReporter.trackEvent(XZAplication.getInstance(), "article_more_option");

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) XZAplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        presenter.showFontSettings();
    }


    /**
     * Handles every link inside this same WebView by loading it and returning true, so navigation
     * does not leave for another app.
     */
    private class SmartWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }
}
