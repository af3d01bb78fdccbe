/*
 * Supplies the article detail for one feed item to a NewsDetailCallback. loadDetail first checks
 * whether the item already carries usable detail, meaning a title (or a scenario that counts as
 * having one) plus paragraphs or HTML. If it does, the item is handed back directly. Otherwise the
 * detail is requested from NewsApi and its fields are copied onto the item, and also onto the
 * shared FlowNewsHolder item when the news ids match, before the item is reported. A failure
 * reports null, and an error message carrying JSON code 102 also triggers the RefreshCallback.
 * Neither outcome is reported once the context is released or the activity is finishing.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.xiaozhi.common.DebugLog;
import com.alnedex.xiaozhi.detail.model.FlowNewsHolder;
import com.alnedex.xiaozhi.detail.model.NewsDetailCallback;
import com.alnedex.xiaozhi.detail.model.RefreshCallback;
import com.alnedex.xiaozhi.report.RequestTimeReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailPresenter {
	private CommonLog log = LogFactory.createLog();
	/**
	 * Static, so it is shared by every presenter. A successful network load sets it to true and a
	 * local load sets it to false; errors leave it unchanged.
	 */
	public static boolean requestSucceeded = false;
	private Context mContext = null;
	private FlowNewsinfo mFlowNewsinfo = null;
	private NewsDetailCallback mListener;
	private RefreshCallback mCallback = null;

	public NewsDetailPresenter(Context context, FlowNewsinfo info, NewsDetailCallback l,RefreshCallback callback) {
		mContext = context;
		mFlowNewsinfo = info;
		mListener = l;
		mCallback = callback;
	}
	public void release() {
		mContext = null;
	}

	public void loadDetail() {

		LogFactory.createLog().i("DetailPresenter link_type : " + mFlowNewsinfo.linkType);
		LogFactory.createLog().i("DetailPresenter content_id : " + mFlowNewsinfo.contentId);

		// Example: an item with a non-empty title whose detail holds two paragraphs takes this
		// local branch. The same item with null paragraphs and empty HTML goes to the network
		// instead.
		if (mFlowNewsinfo != null
				&& ((isExtraInfoPresent(mFlowNewsinfo.title) || (mFlowNewsinfo.newsDetailInfo != null && isExtraInfoPresent(mFlowNewsinfo.newsDetailInfo.title))) && mFlowNewsinfo.newsDetailInfo != null
						&& ((mFlowNewsinfo.newsDetailInfo.paragraphs != null && mFlowNewsinfo.newsDetailInfo.paragraphs.size() > 0)
								|| !TextUtils.isEmpty(mFlowNewsinfo.newsDetailInfo.htmlParagraphs)))) {
			log.i("mFlowNewsinfo.newsDetailInfo.publish_time : "
					+ mFlowNewsinfo.newsDetailInfo.publishTime);
			if (StringUtils.isNotEmpty(mFlowNewsinfo.publishTime)) {
				// the feed item has its own publish time, so the detail's one is cleared
				mFlowNewsinfo.newsDetailInfo.publishTime = "";
			}
			requestSucceeded = false;
			if (null != mListener) {
				mListener.onNewsInfoLoaded(mFlowNewsinfo);
			}

		} else {
			DebugLog.logVerbose(mContext, "LoadSecWord");
			DebugLog.logInfo(mContext, "LoadSecWordNet");
			// Start time in nanoseconds. The elapsed time is divided by 1,000,000 to report
			// milliseconds, so 250,000,000 ns is reported as 250.
			final long time_start = System.nanoTime();
			NewsApi.getNewsDetail(mFlowNewsinfo.scenario, mFlowNewsinfo.contentId, new ResultCallback<NewsDetailInfo>() {
				
				@Override
				public void onResult(NewsDetailInfo newsDetailInfo) {
					AnalyticsReporter.trackEvent(mContext, "article_request_sucess");
					// The context is cast to Activity to check isFinishing, so it must be an
					// Activity whenever it is not null.
					boolean isDestroyed = (null == mContext
							|| (null != mContext && ((Activity) mContext).isFinishing()));
					if(isDestroyed){
						return;
					}
					
					requestSucceeded = true;
					// 上报文章文本请求耗时
					RequestTimeReporter.reportRequestTime(mContext.getApplicationContext(),
							"request_detailpage_text",
							(System.nanoTime() - time_start) / 1000000);
					DebugLog.logWarn(mContext, "LoadSecWordNet");
					
					mFlowNewsinfo.newsDetailInfo = newsDetailInfo;
					copyDetailInfo(mFlowNewsinfo, newsDetailInfo);
					
					// The holder's shared item is updated as well when its newsId matches, so
					// other readers of the holder see the same detail.
					FlowNewsinfo tmpFlowNewsinfo = FlowNewsHolder
							.getInstance().newsInfo;
					if (null != tmpFlowNewsinfo
							&& tmpFlowNewsinfo.contentId != null) {
						if (mFlowNewsinfo.newsId == tmpFlowNewsinfo.newsId) {
							FlowNewsHolder.getInstance().newsInfo.newsDetailInfo = newsDetailInfo;
							copyDetailInfo(FlowNewsHolder.getInstance().newsInfo,
									newsDetailInfo);
						}
					}
					if (null != mListener) {
						mListener.onNewsInfoLoaded(mFlowNewsinfo);
					}
					DebugLog.logDebug(mContext, "LoadSecWord");
				}
				
				@Override
				public void onError(String message) {
					AnalyticsReporter.trackEvent(mContext, "article_request_failed");
					boolean isDestroyed = (null == mContext
							|| (null != mContext && ((Activity) mContext).isFinishing()));
					log.i("\nActivity "
							+ (isDestroyed ? "Destroy" : " Active")
							+ " newsDetail onFail : "
							+ (message != null ? message : "null"));

					if (!isDestroyed) {
						if (null != mListener) {
							mListener.onNewsInfoLoaded(null);
						}
						try {
							// The error message is parsed as JSON. A null message becomes an empty
							// string, which fails to parse, and the failure is only logged.
							JSONObject jsonObj = new JSONObject(message != null ? message : "");
							if (102 == jsonObj.optInt("code")) {
								if (mCallback != null) {
									mCallback.onRefresh();
								}
							}
						} catch (JSONException e) {
							log.e(e.toString());
						}

					}
				}
			});
		}
	}
	/**
	 * The two listed scenarios count as present regardless of the title; in any other scenario a
	 * non-empty title is needed. The scenario always comes from mFlowNewsinfo, even when the title
	 * comes from its detail.
	 */
	public boolean isExtraInfoPresent(String title) {
		return "0x010125".equals(mFlowNewsinfo.scenario)
				|| "0x010126".equals(mFlowNewsinfo.scenario)
				|| !TextUtils.isEmpty(title);
	}
	/**
	 * Numeric fields are parsed from strings in one try block, so a bad serverTime also skips
	 * commentCount. The collected and ad flags are copied unconditionally. The text fields are
	 * copied only when non-empty, so blank server values keep the item's existing ones.
	 */
	private void copyDetailInfo(FlowNewsinfo dest, NewsDetailInfo src) {
		if (dest != null && src != null) {
			try {
				dest.serverTime = Long.valueOf(src.serverTime);
				dest.commentCount = Integer.valueOf(src.commentCount);
			} catch (NumberFormatException e) {
				log.e(e.toString());
			}
			dest.cpack = src.cpack;
			if (!TextUtils.isEmpty(src.shareUrl)) {
				dest.shareUrl = src.shareUrl;
			}

			dest.setCollected(1 == src.isCollected);
			if (!TextUtils.isEmpty(src.url)) {
				dest.url = src.url;
			}
			if (!TextUtils.isEmpty(src.publishTime)) {
				dest.publishTime = src.publishTime;
			}
			if (!TextUtils.isEmpty(src.tSource)) {
				dest.tSource = src.tSource;
			}
			if (!TextUtils.isEmpty(src.logoUrl)) {
				dest.logoUrl = src.logoUrl;
			}
			if (!TextUtils.isEmpty(src.title)) {
				dest.title = src.title;
			}
			if (!TextUtils.isEmpty(src.source)) {
				dest.source = src.source;
			}
			if (null != src.subscriptionStatus && src.subscriptionStatus.isValidSubscription()) {
				dest.subscriptionStatus = src.subscriptionStatus;
			}
			dest.isDisplayAd = src.isDisplayAd;// 是否展示广告
		}
	}
}
