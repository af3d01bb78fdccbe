/*
 * A WebView that applies the app's browsing settings when it is built and reports each URL it
 * loads. Both constructors keep the context and call initSettings. That method enables JavaScript,
 * DOM storage, zoom and caching, appends the app name to the default user agent, and installs a
 * download listener that hands downloads to an external app. loadUrl adds a user-agent change for
 * certain hosts and then reports the URL together with the article given to setFlowNews, so that
 * setter should run before loading.
 */
package com.alnedex.xiaozhi.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.common.OriginalUrlReporter;

public class IWebView extends WebView {
    /**
     * Appended after a space to the platform's default user agent in initSettings.
     */
    public static final String USER_AGENT_SUFFIX = "subjectAgent: " + AppConfig.APP_NAME;

    /**
     * Kept for the download listener, which starts the viewing activity from it.
     */
    private Context context;
    private FlowNewsinfo flowNews = null;

    public IWebView(Context context) {
        super(context);
        this.context = context;
        initSettings(context);
    }

    public IWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings(context);
    }

    @Override
    public void loadUrl(String url) {
        // For URLs containing this fragment the user agent is replaced with an empty string; the
        // setting stays on this view for every later load.
        if (!TextUtils.isEmpty(url) && url.contains("scoopwhoop"))
            getSettings().setUserAgentString("");
        super.loadUrl(url);
        // Reporting runs after the load has started and uses whichever article was last set, which
        // is null until setFlowNews is called.
        OriginalUrlReporter.reportOriginalUrl(getContext(), flowNews, url);
    }

    public void setFlowNews(FlowNewsinfo flowNews) {
        this.flowNews = flowNews;
    }

    public void initSettings(Context c) {
        WebSettings mWebSettings = getSettings();
        // Automatic image loading is turned on from KitKat upward and turned off on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        // Mixed content mode is set only above KitKat, where the API exists; compatibility mode
        // lets a secure page load some plain-HTTP content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {

        }
        mWebSettings.setBlockNetworkImage(false);

        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setJavaScriptEnabled(true);

        // Each call of initSettings reads the current string and appends the suffix again.
        String userAgent = mWebSettings.getUserAgentString();
        mWebSettings.setUserAgentString(userAgent + " " + USER_AGENT_SUFFIX);

        mWebSettings.setAllowFileAccess(true);

        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);

        //自适应屏幕  
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setDatabaseEnabled(true);
        // The app cache lives in a webcache folder under the app's internal files directory.
        String cacheDirPath = c.getFilesDir().getAbsolutePath() + "/webcache";
        mWebSettings.setAppCachePath(cacheDirPath);
        mWebSettings.setAppCacheEnabled(true);

        //横向滚动条 
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(true);

        this.requestFocus();

        this.setDownloadListener(new DownloadStarter());
    }

    private class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            LogFactory.createLog().i("url=" + url);
            LogFactory.createLog().i("userAgent=" + userAgent);
            LogFactory.createLog().i("contentDisposition=" + contentDisposition);
            LogFactory.createLog().i("mimetype=" + mimetype);
            LogFactory.createLog().i("contentLength=" + contentLength);
            // The download URL is offered to any app that can view it; FLAG_ACTIVITY_NEW_TASK is
            // needed because the stored context need not be an activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogFactory.createLog().i("no activity to view url=" + url);
            }
        }


    }
}
