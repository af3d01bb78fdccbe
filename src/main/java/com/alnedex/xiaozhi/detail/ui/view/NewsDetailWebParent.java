/*
 * Hosts a web view for a news item, hands loading to NewsDetailWebPresenter, and reacts to load
 * progress. onPageChanged posts progress to the handler, so layout changes, listener calls and the
 * night mask all happen in handleMessage. Past 40 percent the web container switches to
 * wrap-content height once. At 100 the listener is dismissed and the mask resynced. loadDataByInfo
 * must run before refreshDetail does anything. onDestroy destroys the web view and nulls it, so
 * the later null checks skip it.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.IWebView;
import com.alnedex.xiaozhi.detail.PageChangeListener;
import com.alnedex.xiaozhi.detail.presenter.NewsDetailWebPresenter;
import com.alnedex.xiaozhi.detail.ui.PhotoViewCallback;

public class NewsDetailWebParent extends LinearLayout implements
		PageChangeListener {
	private IWebView webView;
	private NewsDetailWebPresenter presenter;
	private RelativeLayout webParentLayout;
	private View maskView;
	private int newsType;
	/**
	 * These message codes and the bundle key are shared by onPageChanged, which sends, and the
	 * handler, which reads.
	 */
	private final int MSG_PROGRESS = 100;
	private final int MSG_FADE_IN = 101;
	private final String PROGRESS_KEY = "progress";
	private ProgressBar progressBar;
	private Context context;

	/**
	 * Set once the height switch is done, so it happens at most once per instance.
	 */
	private boolean relayouted = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				if (progressBar != null && msg.getData() != null) {
					int progress = msg.getData().getInt(PROGRESS_KEY);
					// For example, progress 35 leaves the height alone, while the first report
					// above 40 (say 45) applies wrap-content.
					if (progress > 40 && webParentLayout != null && !relayouted) {
						android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) webParentLayout
								.getLayoutParams();
						lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
						webParentLayout.setLayoutParams(lp);
						relayouted = true;

						LogFactory.createLog().i("relayout webview");
					}

					if (progressListener != null)
						progressListener.onPositionChanged(progress);

					// At completion the listener dismisses its progress display and the mask is
					// re-laid over the finished page.
					if (progress == 100) {
						LogFactory.createLog().i("hide progressbar");

						if (progressListener != null)
							progressListener.onDismiss();

						syncMaskView();


						if(webView != null){
							// Asks the loaded page to run its changeIframeTheme function with an
							// empty argument.
							webView.loadUrl("javascript:changeIframeTheme('')");
						}
					}
				}
				break;
			case MSG_FADE_IN:
				// The web view is null after onDestroy, so a fade-in still queued is ignored.
				if(webView!=null)
				webView.setAlpha(1.f);
				break;

			default:
				break;
			}
		}
	};

	private PhotoViewCallback progressListener;

	public NewsDetailWebParent(Context context) {
		super(context);
		initView(context);
	}

	public NewsDetailWebParent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View v = inflate(this.context, R.layout.news_detail_web_layout, this);
		webParentLayout = (RelativeLayout) v.findViewById(R.id.web_parent);
		webView = (IWebView) v.findViewById(R.id.iwebview);
		progressBar = (ProgressBar) v.findViewById(R.id.web_pb);
	}

	public void loadDataByInfo(FlowNewsinfo info, String url) {
		LogFactory.createLog().i("loadDataByInfo");
		LogFactory.createLog().i("loadDataByInfo mUrl : " + url);
		// An empty or null url falls back to info.url.
		presenter = new NewsDetailWebPresenter(context, this,
				webView, info, TextUtils.isEmpty(url) ? info.url : url);
		// In night mode the page starts transparent and almost invisible. MSG_FADE_IN makes it
		// opaque after 1500 ms, which hides the white flash while it loads.
		if(XZAplication.getInstance().nightMode){
			webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			webView.setAlpha(0.01f);
			handler.sendEmptyMessageDelayed(MSG_FADE_IN,1500);
		}else{
			webView.setBackgroundColor(Color.parseColor("#ffffff"));
			webView.setAlpha(1.f);
		}

		// Stored before the branch below because syncMaskView reads newsType.
		newsType = info.linkType;

		// 8192: content delivered as HTML, 1: external link
		if (info.linkType == 8192) {
			// HTML content has no progress to show, so the bar is hidden at once.
			presenter.loadNewsHtml(info);
			progressBar.setVisibility(View.GONE);
		} else if (info.linkType == 1) {
			// The mask goes up before the load begins and is synced again when progress reaches
			// 100.
			syncMaskView();
			presenter.loadNewsUrl();
		} else {
			LogFactory.createLog().i("link type wrong !!");
		}

		getFocus();
	}

	@Override
	public void onPageChanged(int pregress) {
		LogFactory.createLog().i("webview progress : " + pregress);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt(PROGRESS_KEY, pregress);
		msg.setData(b);
		msg.what = MSG_PROGRESS;
		handler.sendMessage(msg);
	}

	public void refreshDetail() {
		if (presenter != null) {
			presenter.applyTextZoom();
		}
	}

	public void onResume() {
		if (webView != null) {
			webView.onResume();
			LogFactory.createLog().i("NewsDetailWebParent onResume");
		}
	}

	public void onPause() {
		if (webView != null) {
			webView.onPause();
			LogFactory.createLog().i("NewsDetailWebParent onPause");
		}
	}

	public void onDestroy() {
		LogFactory.createLog().i("NewsDetailWebParent onDestroy1");

		// The order is hide, blank the page, stop, detach the clients, clear the cache, then
		// destroy. Nulling the field turns onResume, onPause, getFocus and the fade-in into no-ops
		// afterwards.
		if (webView != null) {	
			webView.setVisibility(View.GONE);
			webView.loadUrl("about:blank");
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.clearCache(true);
			webView.destroy();
			webView = null;
			LogFactory.createLog().i("NewsDetailWebParent onDestroy2");
		}
		if (presenter != null) {
			presenter.onDestroy();
		}
		this.removeAllViews();
	}

	/**
	 * Despite the name, this makes the web view non-focusable.
	 */
	public void getFocus() {
		if (webView != null) {
			webView.setFocusable(false);
		}
	}

	public void setIProgressListener(PhotoViewCallback iProgressListener) {
		this.progressListener = iProgressListener;
	}
	/**
	 * Only external links in night mode get a mask. The view is created once and added to
	 * webParentLayout, but each call registers another global-layout listener.
	 */
	public void syncMaskView() {
		if (newsType == 1
				&& XZAplication.getInstance().nightMode) {
			if (maskView == null) {
				maskView = new View(context);
				maskView.setBackgroundColor(context.getResources().getColor(R.color.translucent));
				webParentLayout.addView(maskView);
			}

			getViewTreeObserver().addOnGlobalLayoutListener(

			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Copies the web view's bounds onto the mask whenever the bottoms differ, so
					// the mask follows the page as it grows after the wrap-content relayout.
					if (webView.getBottom() != maskView.getBottom()) {
						maskView.setTop(webView.getTop());
						maskView.setBottom(webView.getBottom());
						maskView.setLeft(webView.getLeft());
						maskView.setRight(webView.getRight());
					}
				}
			});
		}
	}
}
