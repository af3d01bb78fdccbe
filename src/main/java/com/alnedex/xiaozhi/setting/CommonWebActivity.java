/*
 * Shows the page at the "url" intent extra in a WebView, with the "title" extra as its heading and
 * a progress bar that tracks loading. The "extra_from" extra picks zoom and user-agent settings,
 * and the "isFromLock" extra lets the page appear over the lock screen. onCreate must read the
 * extras in applyTheme before initViews uses them. While the screen is open, links stay inside the
 * same WebView and the back key walks its history. When the activity is destroyed, the WebView is
 * detached and destroyed.
 */
package com.alnedex.xiaozhi.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

public class CommonWebActivity extends BaseActivity{
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * Defaults to 0 when "extra_from" is absent. Value 1 turns zoom off and sets a custom user
     * agent, 2 and 3 only turn zoom off, and 0 or any other value keeps zoom on with the default
     * agent.
     */
    private int fromType = 0;
    private String url,title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //来自锁屏时,设置锁屏相关的窗口属性
        if(getIntent().getBooleanExtra("isFromLock",false)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        }
        applyWindowBackground();
        setContentView(R.layout.setting_common_web);

        // Must run before initViews, because the WebView setup and the first load read title, url
        // and fromType.
        applyTheme();
        initViews();

    }

    private void applyTheme(){
        fromType = getIntent().getIntExtra("extra_from", 0);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    private void initViews(){
        titleView = (TextView)findViewById(com.facebook.R.id.title);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // A null or empty title leaves whatever text the layout gives the title view.
        if(StringUtils.isNotEmpty(title)){
            titleView.setText(title);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // Caps the app cache at 2 * 1024 * 1024 = 2,097,152 bytes, stored in the app-private
        // "cacheAgreementPage" directory.
        webSettings.setAppCacheMaxSize(2 * 1024 * 1024);
        webSettings.setAppCachePath(getApplicationContext().getDir("cacheAgreementPage", Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(false);

        // These branches override the zoom settings set just above, so the order matters. For
        // example, fromType 2 ends with zoom off and the default agent.
        if(fromType ==2|| fromType ==3){
            webSettings.setSupportZoom(false);
            // 不显示缩放工具
            webSettings.setBuiltInZoomControls(false);
        }else if(fromType ==1){
            webSettings.setSupportZoom(false);
            // 不显示缩放工具
            webSettings.setBuiltInZoomControls(false);
            // The device model is spliced into an otherwise fixed mobile browser agent string.
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 7.0; "+ Build.MODEL +
                    ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 " +
                    "Chrome/55.0.2883.91 Mobile Safari/537.36");
        }

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown here and hidden in onPageFinished, while onProgressChanged also
                // drives it by percentage.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar is visible and filled to that value, for example 40 shows a
                // 40% bar. At 100 it hides.
                progressBar.setVisibility(newProgress<100?View.VISIBLE:View.GONE);
                progressBar.setProgress(newProgress);
            }
        });

        webView.loadUrl(url);
        SlidingLayout slidingLayout = new SlidingLayout(this);

    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, so it is no longer attached to
        // the layout when it is torn down.
        webView.setVisibility(View.GONE);
        if (webView.getParent()!=null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through page history. Only when there is none does it fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it can act as a click handler. Unlike the back key, it closes the screen
     * whatever the page history is.
     */
    public void back(View view){
        finish();
    }

}
