/*
 * Configures a WebView for a news detail page and fills it either from a URL or from HTML
 * assembled here from a FlowNewsinfo. The constructor records the URL, sets text zoom, a load
 * timer, the page and chrome clients and a touch listener, then exposes a WebAppInterface to the
 * page under the name Android; callers then invoke loadNewsUrl or loadNewsHtml, and onDestroy at
 * the end. The flags pageFinished and loadError are shared by the client callbacks and the touch
 * listener and decide whether touches reach the page. A main-thread handler takes messages from
 * the timer and the JS interface and pushes results into the page as javascript: URLs.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.H5NativeStyle;
import com.alnedex.se.config.MustParam;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.WebAppInterface;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.PageChangeListener;
import com.alnedex.xiaozhi.detail.ui.NewsDetailH5Activity;
import com.alnedex.xiaozhi.setting.CommonWebActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sets up the news detail WebView and builds the HTML shown in it.
 */
public class NewsDetailWebPresenter {

	private CommonLog log = LogFactory.createLog();
	private Context context = null;
	/**
	 * Delay in milliseconds before the timer posts message 100; it is cancelled sooner by a page
	 * finish, a load error, or progress of 30 or more.
	 */
	private final int loadTimeoutMs = 20000;

	private PageChangeListener progressCallback = null;
	/**
	 * 标准版H5
	 */
	private WebView webView = null;

	/**
	 * 防止防刷
	 */
	private long lastClickTime = 0;
	/**
	 * Cleared on every page start and set again only when that page finishes without an earlier
	 * error.
	 */
	private boolean pageFinished = false;// H5页面加载完成标志
	private boolean userTouched = false;// 用户点击屏幕标志
	/**
	 * Set by onReceivedError and never cleared in this class, so once it is true no later
	 * onPageFinished sets pageFinished.
	 */
	private boolean loadError = false;// H5页面加载出错标志
	private FlowNewsinfo newsInfo = null;
	/**
	 * Starts as the constructor argument; loadNewsUrl replaces an empty value with the URL it
	 * actually loads, and isRedirectUrl compares against its last path segment.
	 */
	private String url = null;
	private WebAppInterface jsInterface;

	/**
	 * Holds the constructor's url first, then every URL intercepted by shouldOverrideUrlLoading.
	 */
	private String lastUrl = "";

	/**
	 * Both init steps do nothing when webView is null, and context must be an Activity because
	 * initJsInterface casts it.
	 */
	public NewsDetailWebPresenter(Context context, PageChangeListener progressCallback, WebView webView, FlowNewsinfo news, String url) {
		this.context = context;
		this.progressCallback = progressCallback;
		this.webView = webView;
		newsInfo = news;
		this.url = url;
		setLastUrl(url);
		initWebView();
		initJsInterface();
	}

	public String getLastUrl() {
		return lastUrl;
	}

	public void setLastUrl(String lastUrl) {
		this.lastUrl = lastUrl;
	}

	/**
	 * A static helper, so asking a null WebView to load a URL does nothing instead of throwing.
	 */
	public static void loadUrl(String url, WebView webView) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * jsonInfo goes unquoted into the call to the page function getInfoResult, so it must already
	 * be a valid JavaScript expression such as a JSON object; null or empty input sends nothing.
	 */
	protected void sendInfoToJs(String jsonInfo) {
		if (StringUtils.isNotEmpty(jsonInfo)) {
			log.d("传递用户信息及手机信息:____" + jsonInfo);
			if (webView != null) {
				webView.loadUrl("javascript:getInfoResult(" + jsonInfo + ")");
			}
		}
	}

	/**
	 * 添加JS对象, 页面中以 Android 名称调用
	 */
	private void initJsInterface() {
		if (webView != null) {
			// Passing handler lets the interface post messages such as 101 back to the main
			// thread.
			jsInterface = new WebAppInterface((Activity) context, handler, newsInfo);
			webView.addJavascriptInterface(jsInterface, "Android");
		}
	}

	private void initWebView() {

		if (webView != null) {
			// Zoom is applied before any load so the first render already uses the user's font
			// size.
			applyTextZoom();
			try {

				// A one-shot timer posts what=100 to the main-thread handler after loadTimeoutMs
				// and then stops itself; the page callbacks below stop it sooner.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						Message message = handler.obtainMessage();
						message.what = 100;
						handler.sendMessage(message);
						// cancel ends the timer thread and purge drops cancelled tasks from its
						// queue; the same pair is repeated wherever the timeout is stopped.
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
					}
				}, loadTimeoutMs);

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						log.i("onPageFinished....");
						// A finish that comes after an error does not count, so the touch listener
						// keeps consuming touches.
						if (!loadError) {
							pageFinished = true;
						}
						super.onPageFinished(view, url);
						// Turns automatic image loading back on if it is off when the page
						// finishes.
						if (!webView.getSettings().getLoadsImagesAutomatically()) {
							webView.getSettings().setLoadsImagesAutomatically(true);
						}
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {

						log.i("onPageStarted....");
						super.onPageStarted(view, url, favicon);

						// Reset on each navigation so touches are consumed until this new page
						// finishes.
						pageFinished = false;

						if (!loadError) {// h5 没有加载成功过，断网情况下
							if (!NetWorkUtil.isNetworkAvailable(context.getApplicationContext()) && !hasHtmlContent()) {
								// offline without cached content: nothing is done here
							}
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						log.i("onReceivedError....");
						super.onReceivedError(view, errorCode, description, failingUrl);

						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						// From here on onPageFinished no longer sets pageFinished for this view.
						loadError = true;
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						// Any certificate error cancels the load instead of continuing it.
						handler.cancel();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						log.i("shouldOverrideUrlLoading....");

						setLastUrl(url);// 记录上一页面的URL,用于过滤回退页面

						// Outside NewsDetailH5Activity, a link whose last path segment differs
						// from url opens in a new CommonWebActivity; inside that activity, or when
						// the segments match, it loads in this view. Example: url ending /news/123
						// and a link ending /m/123 share segment 123, so the link stays here.
						if (!(context instanceof NewsDetailH5Activity) && !isRedirectUrl(url)) {

							// Debounce: a link within 1000 ms of the last launch opens nothing;
							// abs also covers a clock that moved backwards.
							if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
								lastClickTime = System.currentTimeMillis();

								Intent intent = new Intent(context, CommonWebActivity.class);
								intent.putExtra("url", url);
								context.startActivity(intent);
							}

						} else {
							// Only http and https URLs are loaded here; any other scheme is
							// dropped, because returning true tells the WebView the URL has been
							// handled.
							if (url.startsWith("http") || url.startsWith("https")) {
								view.loadUrl(url);
							}
						}
						return true;
					}
				});

				webView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_DOWN matters: it sets userTouched once the page has
						// finished; the other cases do nothing.
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								if (pageFinished) {
									userTouched = true;
								}
								break;

							case MotionEvent.ACTION_MOVE:
								break;

							case MotionEvent.ACTION_CANCEL:
								break;

							case MotionEvent.ACTION_UP:
								break;

							default:
								break;
						}

						// Returning true consumes the event, so the page receives no touches until
						// pageFinished is set.
						if (pageFinished) {
							return false;
						}
						return true;
					}
				});

				try {
					webView.setWebChromeClient(new WebChromeClient() {

						@Override
						public void onProgressChanged(WebView view, int progress) {
							log.i("onProgressChanged: " + progress);
							// Progress of 30 or more counts as the page responding, so the timeout
							// is stopped; progressCallback is called for every value from 0 to 100
							// without a null check.
							if (progress >= 30) {
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
							}
							progressCallback.onPageChanged(progress);
							super.onProgressChanged(view, progress);
						}

					});
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * load url
	 */
	public void loadNewsUrl() {
		// Uses the first non-empty of the constructor url, newsDetailInfo.url and newsInfo.url;
		// newsInfo must be non-null when url is empty. A fallback is stored back into url so
		// isRedirectUrl compares with what was loaded.
		if (!StringUtils.isEmpty(url)) {
			loadUrl(url, webView);
			LogFactory.createLog().i("mUrl : " + url);
		} else if (newsInfo.newsDetailInfo != null && !StringUtils.isEmpty(newsInfo.newsDetailInfo.url)) {
			url = newsInfo.newsDetailInfo.url;
			loadUrl(newsInfo.newsDetailInfo.url, webView);
			LogFactory.createLog().i("mUrl : " + newsInfo.newsDetailInfo.url);
		} else if (!StringUtils.isEmpty(newsInfo.url)) {
			url = newsInfo.url;
			loadUrl(newsInfo.url, webView);
			LogFactory.createLog().i("mUrl : " + newsInfo.url);
		} else {
			log.i("webview flownewsinfo.html && url all is null");
		}
		// These named JavaScript interfaces are removed after each load request; unlike the static
		// loadUrl, this line needs a non-null webView.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	public void loadNewsHtml(FlowNewsinfo mNewsInfo) {

		// A video id takes precedence and its page uses an empty base URL; otherwise the article
		// HTML is loaded with a loopback base URL. When both are empty nothing loads, but the
		// interfaces below are still removed.
		if (mNewsInfo != null) {
			if (mNewsInfo.newsDetailInfo != null) {
				LogFactory.createLog().i("html : " + mNewsInfo.videoId);
				String video_id = getVideoId(mNewsInfo);
				log.i("video_id : " + video_id);
				if (!TextUtils.isEmpty(video_id)) {
					webView.loadDataWithBaseURL("",buildVideoHtml(video_id), "text/html", "utf-8", "");

				} else {
					if (!TextUtils.isEmpty(mNewsInfo.newsDetailInfo.htmlParagraphs)) {
						webView.loadDataWithBaseURL("http://127.0.0.1",buildArticleHtml(mNewsInfo.newsDetailInfo.htmlParagraphs), "text/html", "utf-8", "");

					}
				}
			}
		}

		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * The top-level videoId wins over video.videoId; the result is an empty string, never null,
	 * when neither is set.
	 */
	public String getVideoId(FlowNewsinfo mNewsInfo) {
		String video_id = "";
		if (!TextUtils.isEmpty(mNewsInfo.videoId)) {
			video_id = mNewsInfo.videoId;
		} else if (mNewsInfo.video != null && !TextUtils.isEmpty(mNewsInfo.video.videoId)) {
			video_id = mNewsInfo.video.videoId;
		}

		return video_id;
	}

	public void applyTextZoom() {
		WebSettings webSettings = webView.getSettings();

		// Types 0 to 3 map to zoom 75, 100, 110 and 120 percent and any other value to 100; at or
		// below ICE_CREAM_SANDWICH_MR1 the matching TextSize steps are used instead.
		switch (AppSettingsPrefs.getFontSizeType(context)) {
			case 0:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					webSettings.setTextZoom(75);
				} else {
					webSettings.setTextSize(WebSettings.TextSize.SMALLER);
				}
				break;

			case 1:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					webSettings.setTextZoom(100);
				} else {
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
				}
				break;

			case 2:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					webSettings.setTextZoom(110);
				} else {
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
				}
				break;

			case 3:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					webSettings.setTextZoom(120);
				} else {
					webSettings.setTextSize(WebSettings.TextSize.LARGEST);
				}
				break;

			default:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					webSettings.setTextZoom(100);
				} else {
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
				}
				break;
		}
	}

	/**
	 * Builds the page in order: head with getCssLinks, body, article, title h1, source and time
	 * line, an empty suscribirse div, the section holding content, then getJsScripts. content is
	 * inserted raw, while title, source and time come HTML-encoded.
	 */
	private String buildArticleHtml(String content){
		String htmlTag = "<html dir=\"ltr\" lang=\"zh\" " + getFontSizeStyle() + ">";
		return "<!DOCTYPE html>"+htmlTag+"<head><meta name=\"viewport\" content=\"width=100%; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" /><meta charset=\"UTF-8\"><meta name=\"layoutmode\" content=\"standard\"><meta name=\"format-detection\" content=\"telephone=no, email=no\"><meta name=\"msapplication-tap-highlight\" content=\"no\"><meta http-equiv=\"windows-Target\" contect=\"_top\"><meta name=\"screen-orientation\" content=\"portrait\"><meta name=\"x5-orientation\" content=\"portrait\">\n\t\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n\t\t<meta name=\"viewport\"\n\t\tcontent=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\" />"+getCssLinks()+"</head>"+getBodyTag()+getArticleTag()+getTitleTag()+getContentText(newsInfo)+"</h1>"+getInfoTag()+"<span class=\"detail-art-source\" id=\"detail-art-source\">"+getSource(newsInfo)+"</span><span class=\"detail-art-time\" id=\"detail-art-time\">"+getPublishTime(newsInfo)+"</span></p><div id=\"suscribirse\" class=\"suscribirse\"></div>"+getSectionTag()+"<p>"+content+"<p></section></article>"+getJsScripts()+"</body></html>";
	}

	/**
	 * Same frame as the article page, but the section holds only an embed iframe for video_id and
	 * comes before the title; it always links the bundled asset stylesheet and a single asset
	 * script instead of calling getCssLinks and getJsScripts.
	 */
	private String buildVideoHtml(String video_id) {
		String htmlTag = "<html dir=\"ltr\" lang=\"zh\" " + getFontSizeStyle() + ">";
		String iframe = "<iframe src=\"https://www.youtube.com/embed/" + video_id + "\" frameborder=\"0\" allowfullscreen></iframe>";
		return "<!DOCTYPE html>"+htmlTag+"<head><meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\" /><meta charset=\"UTF-8\"><meta name=\"layoutmode\" content=\"standard\"><meta name=\"format-detection\" content=\"telephone=no, email=no\"><meta name=\"msapplication-tap-highlight\" content=\"no\"><meta http-equiv=\"windows-Target\" contect=\"_top\"><meta name=\"screen-orientation\" content=\"portrait\"><meta name=\"x5-orientation\" content=\"portrait\">\n\t\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n\t\t<meta name=\"viewport\"\n\t\tcontent=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\" /><link rel=\"stylesheet\" href='file:///android_asset/style.css' type=\"text/css\" media=\"screen\" /></head>"+getBodyTag()+getArticleTag()+getYoutubeSectionTag()+"<div class=\"iframe\"> \n"+iframe+"</div> \n<p></section>" +
				getTitleTag()+getContentText(newsInfo)+"</h1>" +
				getInfoTag()+"<span class=\"detail-art-source\" id=\"detail-art-source\">"+getSource(newsInfo)+"</span><span class=\"detail-art-time\" id=\"detail-art-time\">"+getPublishTime(newsInfo)+"</span></p></article>"+
				"<script type=\"text/javascript\" src=\"file:///android_asset/news_detail_js.js\"></script></body></html>";
	}

	/**
	 * Checks the whole chain so it is false, not an exception, when newsInfo or newsDetailInfo is
	 * null.
	 */
	public boolean hasHtmlContent() {
		return newsInfo != null && newsInfo.newsDetailInfo != null && !TextUtils.isEmpty(newsInfo.newsDetailInfo.htmlParagraphs);
	}

	/**
	 * 根据传入的新闻，拿到要显示的时间html
	 */
	private String getPublishTime(FlowNewsinfo newsInfo){
		// Picks publishTime when longer than 5 characters, else newsDetailInfo.title when longer
		// than 5; newsDetailInfo must be non-null in that second case. An all-digit value goes to
		// DatesUtils unchanged; any other is parsed as yyyy-MM-dd HH:mm:ss in GMT+8 and converted
		// to epoch seconds first, and a parse failure passes the raw string on.
		String publishTime = "";

		if (!TextUtils.isEmpty(newsInfo.publishTime) && newsInfo.publishTime.length() > 5) {
			publishTime = newsInfo.publishTime;
		} else if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.title) && newsInfo.newsDetailInfo.title.length() > 5) {
			publishTime = newsInfo.newsDetailInfo.title;
		}

		if (publishTime.matches("^\\d+$")) {
			publishTime = DatesUtils.getTimeSytle(context, MustParam.getInstance(context).getLan(), publishTime);
		} else {
			try {
				LogFactory.createLog().i("NewsDetail mNewsDetailInfo publish_time : " + publishTime);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				Date date = format.parse(publishTime);
				Long l = date.getTime() / 1000;
				// When parsing gives epoch 0 the raw string is passed instead of "0".
				String timeStr = l == 0 ? publishTime : l + "";

				publishTime = DatesUtils.getTimeSytle(context, MustParam.getInstance(context).getLan(), timeStr);
			} catch (ParseException e) {
				LogFactory.createLog().e("ParseException : " + e.toString());
				publishTime = DatesUtils.getTimeSytle(context, MustParam.getInstance(context).getLan(), publishTime);
			}
		}
		
		// Encoded because the text is placed straight into the time span of the page.
		return publishTime == null ? "" : TextUtils.htmlEncode(publishTime);
	}

	/**
	 * 根据传入的新闻，拿到要显示的新闻标题html
	 */
	private String getContentText(FlowNewsinfo newsInfo){
		// Takes newsInfo.title, else newsDetailInfo.title, and HTML-encodes it. When any
		// TextConverter debug flag is on, it prepends in order the contentId in red, the decoded
		// cpack in blue and the translationTitle, each encoded; an empty title skips all of this
		// and yields an empty string.
		String title = "";

		if (!TextUtils.isEmpty(newsInfo.title)) {
			title = newsInfo.title;
		} else if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.title)) {
			title = newsInfo.newsDetailInfo.title;
		}

		if (!TextUtils.isEmpty(title)) {
			title = TextUtils.htmlEncode(title);
			if (TextConverter.showDetailContentId || TextConverter.showDetailCpack
					|| TextConverter.showDetailCategories || TextConverter.translateEnabled) {
				StringBuilder builder = new StringBuilder(128);
				if (TextConverter.showDetailContentId) {
					builder.append("<font color='red'>");
					builder.append(TextUtils.htmlEncode(String.valueOf(newsInfo.contentId)));
					builder.append("</font>");
					builder.append(" ");
				}
				if (TextConverter.showDetailCpack) {
					builder.append("<font color='blue'>");
					// cpack is Base64 without line wraps; the decoded bytes become a String in the
					// platform default charset.
					builder.append(TextUtils.htmlEncode(new String(Base64.decode(newsInfo.cpack, Base64.NO_WRAP))));
					builder.append("</font>");
					builder.append(" ");
				}
				if (TextConverter.translateEnabled) {
					if (newsInfo.translationTitle != null && newsInfo.translationTitle.length() != 0) {
						builder.append(TextUtils.htmlEncode(newsInfo.translationTitle));
					}
				}
				builder.append(title);
				title = builder.toString();
			}

		} else {
			title = "";
		}
		return title;
	}
	
	/**
	 * 根据传入的新闻，拿到要显示的新闻来源html
	 */
	private String getSource(FlowNewsinfo newsInfo){
		// source is preferred over newsDetailInfo.source, and the result is an encoded empty
		// string when neither is set.
		String publishTime = "";
		
		if (!TextUtils.isEmpty(newsInfo.source)) {
			publishTime = newsInfo.source;
		} else if (!TextUtils.isEmpty(newsInfo.newsDetailInfo.source)) {
			publishTime = newsInfo.newsDetailInfo.source;
		}
		
		return TextUtils.htmlEncode(publishTime);
	}

	/**
	 * Downloaded stylesheets in files/css are used only when that folder holds exactly as many
	 * files as the config has css entries; a file is linked when its path contains an entry's
	 * fileName and its MD5 matches. Example: two css entries and two files, one with a wrong MD5,
	 * gives one link. No config, a count mismatch or no match falls back to the bundled style.css.
	 */
	public String getCssLinks() {
		String css_path = context.getFilesDir() + File.separator + "css";
		StringBuilder builder = new StringBuilder();
		List<H5NativeStyle> h5js = ConfigManager.getInstance(context.getApplicationContext()).getH5NativeStyles();
		if (h5js == null || h5js.size() == 0) {
			builder.append("<link rel=\"stylesheet\" href='file:///android_asset/style.css' type=\"text/css\" media=\"screen\" />");
			return builder.toString();
		}
		File css_file = new File(css_path);
		LogFactory.createLog().i("getCssStyle cssFile is : " + css_file.toString());
		if (css_file.exists()) {
			File[] files = css_file.listFiles();
			int count = countMatchingConfigs(h5js, "css");
			if (files != null && files.length == count && files.length > 0) {
				for (File file : files) {
					for (H5NativeStyle js : h5js) {
						if (js != null && file.toString().contains(js.fileName)) {
							if (isFileMd5Match(file, js.md5)) {
								builder.append("<link rel=\"stylesheet\" type=\"text/css\" media=\"screen\" ");
								builder.append("href='file:///").append(file.toString()).append("'/>");
								LogFactory.createLog().i("getCssStyle:" + builder.toString());
							}
						}
					}
				}
			}
		}
		if (builder.length() == 0) {
			builder.append("<link rel=\"stylesheet\" href='file:///android_asset/style.css' type=\"text/css\" media=\"screen\" />");
		}
		LogFactory.createLog().i("getCssStyle all : " + builder.toString());
		return builder.toString();
	}

	/**
	 * Same selection as getCssLinks, over files/js and the config's js entries; the fallback is
	 * the three bundled asset scripts.
	 */
	public String getJsScripts() {
		StringBuilder builder = new StringBuilder();

		String js_path = context.getFilesDir() + File.separator + "js";
		List<H5NativeStyle> h5js = ConfigManager.getInstance(context.getApplicationContext()).getH5NativeStyles();
		if (h5js == null || h5js.size() == 0) {
			builder.append("<script type=\"text/javascript\" src=\"file:///android_asset/zepto.min.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/news_detail_js.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/twitter.js\"></script>");
			return builder.toString();
		}
		File js_file = new File(js_path);
		if (js_file.exists()) {
			File[] files = js_file.listFiles();
			int count = countMatchingConfigs(h5js, "js");
			if (files != null && files.length == count && files.length > 0) {
				for (File file : files) {
					for (H5NativeStyle js : h5js) {
						if (js != null && file.toString().contains(js.fileName)) {
							if (isFileMd5Match(file, js.md5)) {
								builder.append("<script type=\"text/javascript\"");
								builder.append("src=\"file://").append(file.toString()).append("\"></script>");
								LogFactory.createLog().i("getJsStyle:" + builder.toString());
							}
						}
					}
				}
			}
		}
		if (builder.length() == 0) {
			builder.append("<script type=\"text/javascript\" src=\"file:///android_asset/zepto.min.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/news_detail_js.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/twitter.js\"></script>");
		}
		LogFactory.createLog().i("getJsStyle all : " + builder.toString());
		return builder.toString();
	}

	/**
	 * An empty or null hash never matches; otherwise this is plain case-sensitive string equality
	 * with the configured value.
	 */
	private boolean isFileMd5Match(File file, String configMd5) {
		String fileMd5 = MD5Util.getMD5(file);
		if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(configMd5)) {
			return true;
		}

		return false;
	}

	/**
	 * Lets the JS interface release its own state and drops all pending handler messages so none
	 * run after the host is gone.
	 */
	public void onDestroy() {
		if (jsInterface != null) {
			jsInterface.onDestroy();
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Counts entries whose style equals the given kind; a null list or an empty kind gives 0.
	 */
	private int countMatchingConfigs(List<H5NativeStyle> styleList, String style) {
		int count = 0;
		if (styleList != null) {
			for (H5NativeStyle nativeStyle : styleList) {
				if (!TextUtils.isEmpty(style) && style.equals(nativeStyle.style)) {
					count++;
				}
			}
		}
		LogFactory.createLog().i("count: " + count);
		return count;
	}

	private boolean isRedirectUrl(String nextUrl) {
		// 判断跳转页面是否为当前页面，当url最后一段相等时，认为其为重定向页面。
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(nextUrl)) {
			// split drops trailing empty strings, so a URL ending in a slash compares the segment
			// before it; for example both a/b/42/ and c/42 end in 42 and count as a redirect.
			String[] urlPath = url.split("\\/");

			String lastUrlStr = urlPath[urlPath.length - 1];
			LogFactory.createLog().i("isRedirectUrl lastUrlStr: " + lastUrlStr);

			String[] nextUrlPath = nextUrl.split("\\/");
			String lastnextUrlStr = nextUrlPath[nextUrlPath.length - 1];
			LogFactory.createLog().i("isRedirectUrl lastRedirectUrlStr: " + lastnextUrlStr);

			if (!TextUtils.isEmpty(lastUrlStr) && lastUrlStr.equals(lastnextUrlStr)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Night mode is read from the application on every call, so a page built after a mode switch
	 * picks up the new classes; the builders close each opened tag.
	 */
	private String getTitleTag() {
		return XZAplication.getInstance().isNightMode ? "<h1 class=\"detail-art-tit title_night\" id=\"detail-art-tit\">"
				: "<h1 class=\"detail-art-tit title_day\" id=\"detail-art-tit\">";
	}

	private String getInfoTag() {
		return XZAplication.getInstance().isNightMode ? "<p class=\"detail-art-info info_night\">"
				: "<p class=\"detail-art-info info_day\">";
	}

	private String getSectionTag() {
		return XZAplication.getInstance().isNightMode ? "<section class=\"detail-art-main contentText_night\" id=\"detail-art-main\">"
				: "<section class=\"detail-art-main contentText_day\" id=\"detail-art-main\">";
	}

	private String getArticleTag() {
		return XZAplication.getInstance().isNightMode ? "<article class=\"detail-content content_night\" id=\"detail-content\">"
				: "<article class=\"detail-content content_day\" id=\"detail-content\">";
	}

	private String getBodyTag() {
		// The body background is set inline so the page colour matches the mode before any
		// stylesheet loads.
		return XZAplication.getInstance().isNightMode ? "<body style=\"background:#22211e\">" : "<body style=\"background:#ffffff\">";
	}

	private String getYoutubeSectionTag() {
		return XZAplication.getInstance().isNightMode ? "<section class=\"detail-art-main youtube_night\" id=\"detail-art-main\">"
				: "<section class=\"detail-art-main \" id=\"detail-art-main\">";
	}

	/** font size scaled to the screen width in dp */
	private String getFontSizeStyle() {
		// Scales with the screen width in dp; for a 360 dp wide screen it gives 102 × 360 / 1080 =
		// 34px.
		return "style=\"font-size:" + 102.0F * ScreenUtils.px2Dp(context, ScreenUtils.getScreenWidth(context)) / 1080.0F + "px;\"";
	}

	/** standard js interface */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes 5 and 101 break out of the switch and then forward any String in msg.obj to
			// getInfoResult; code 100 and unknown codes return before that step.
			switch (msg.what) {
				case 5:
					break;
				case 100:
					// load timeout
					if (webView == null) {
						return;
					}
					return;
				case 101:
					if (webView != null) {
						Bundle bundle = msg.getData();
						if (bundle != null) {
							LogFactory.createLog().i("JS_ON_SUB_SUCCESS" + bundle.getString("subJson"));
							// Passes the bundle's subJson to the page's successed function as a
							// single-quoted string argument.
							webView.loadUrl("javascript:successed('" + bundle.getString("subJson") + "')");
						} else {
							LogFactory.createLog().i("JS_ON_SUB_SUCCESS null");
						}
					}
					break;
				default:
					log.i("Handler is default");
					return;
			}
			if (msg.obj != null) {
				// msg.obj must be a String here, or the cast throws.
				String jsonString = (String) msg.obj;
				sendInfoToJs(jsonString);
			}
		}
	};

}
