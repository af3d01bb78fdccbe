/*
 * Hosts a full-screen WebView that loads a fixed page with JavaScript enabled, a marked user
 * agent, and a DeviceInfoBridge bound under the name Android. Progress, page start and page finish
 * are only logged. A load error stores its description in the bridge and replaces the page with a
 * bundled error page, which can read that text back. The activity lifecycle drives the WebView: it
 * is resumed in onResume, paused in onStop and torn down in onDestroy.
 */
package com.alnedex.xiaozhi.detail.subject;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;

public class SubjectActivity extends BaseFragmentActivity{

	private CommonLog log3 = LogFactory.createLog();

	private WebView webView = null;
	private DeviceInfoBridge deviceBridge = null;

	private String url = "https://www.excelsior.com.mx/";
	
	public static final String USER_AGENT_SUFFIX = "; subjectAgent: " + AppConfig.APP_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout container = new LinearLayout(this);
		// Built with the application context rather than the activity, and placed in code inside a
		// plain LinearLayout that fills the screen.
		webView = new WebView(getApplicationContext());
		container.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(container);

		deviceBridge = new DeviceInfoBridge(getApplicationContext());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Keeps the default user agent and appends the suffix after a space, so the page can
		// recognise this host and still see the normal browser string.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + USER_AGENT_SUFFIX);
		// Bound before loadUrl below, so the object is already present when the first page's
		// scripts run.
		webView.addJavascriptInterface(deviceBridge, "Android");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				log3.i("newProgress: " + newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				log3.i("page start load, url: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				log3.i("page finish load, url: " + url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				log3.e("errorCode: " + errorCode + ", description: " + description + "failingUrl: " + failingUrl);
				// The description must be stored before the error page loads, because that page
				// fetches it through getErrorMsg.
				deviceBridge.setErrorMsg(description);
				webView.loadUrl("file:///android_asset/error.html");
			}
		});

		log3.i("loadurl: " + url);
		webView.loadUrl(url);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// Resumes what onStop paused; the null check skips a view already destroyed.
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (webView != null) {
			// Pauses in onStop rather than onPause, so the page keeps running while the activity
			// is only partly covered.
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			// Teardown order: clear the page, stop loading, detach both clients, drop the cache,
			// then destroy. Nulling the field last makes the checks in onResume and onStop skip
			// the destroyed view.
			webView.loadUrl("about:blank");
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
