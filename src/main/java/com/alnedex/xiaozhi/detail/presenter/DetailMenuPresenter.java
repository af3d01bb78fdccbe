/*
 * Handles the detail page's menu actions for one feed item: toggling its collected state, opening
 * the font-size dialog and launching the feedback screen from that dialog. Collect and uncollect
 * first update the local flag, show a toast and broadcast the change, and only then send the
 * server request. A failed request is handed to ResubmitCache, and the local state is left as it
 * is.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.ResubmitCache;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.detail.ui.NewsDetailFeedbackActivity;
import com.alnedex.xiaozhi.detail.ui.view.MoreBottomDialogH5;
import com.alnedex.xiaozhi.main.d.ActionListener;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.setting.ui.FontSelectView;

import org.json.JSONObject;

public class DetailMenuPresenter implements View.OnClickListener {

	private CommonLog log = LogFactory.createLog();

	private Context mContext = null;
	private OnTextSizeChangedListener mListener = null;

	private FlowNewsinfo mFlowNewsinfo = null;
	private NewsDetailInfo mNewsDetailInfo = null;

	// More dialog
	private MoreBottomDialogH5 mDialog = null;
	private MoreBottomDialogH5.OnMoreItemSelectedListener mDialogListener = null;

	public DetailMenuPresenter(Context context, OnTextSizeChangedListener l,
			FlowNewsinfo info) {
		mContext = context;
		mListener = l;
		mFlowNewsinfo = info;
	}

	/**
	 * Picks the action from the item's current flag, so repeated calls alternate between
	 * collecting and uncollecting.
	 */
	public void toggleCollection() {
		if (mFlowNewsinfo != null) {
			if (mFlowNewsinfo.isCollected()) {
				uncollect();
			} else {
				collect();
			}
		}
	}

	public void collect() {
		// Items with no content id are skipped entirely: there is no toast, no state change and no
		// request.
		if (mFlowNewsinfo != null
				&& !StringUtils.isEmpty(mFlowNewsinfo.contentId)) {
			updateCollectionState(mFlowNewsinfo, true);

			// Held in a final local so the failure callback still has the item even if release
			// clears the field first.
			final FlowNewsinfo news = mFlowNewsinfo;
			NewsApi.collect(mFlowNewsinfo.contentId,
					new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject response) {
						}

						@Override
						public void onFailed(int code, JSONObject response,
								String message) {
							// A failed collect request stores the item for a later resubmit. The
							// local collected flag is not rolled back.
							ResubmitCache.saveCollectedNews(news);
						}
					});
		}
	}

	public void uncollect() {
		if (mFlowNewsinfo != null
				&& !StringUtils.isEmpty(mFlowNewsinfo.contentId)) {

			updateCollectionState(mFlowNewsinfo, false);
			final String contentId = mFlowNewsinfo.contentId;
			NewsApi.cancelCollect(mFlowNewsinfo.contentId,
					new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject response) {
						}

						@Override
						public void onFailed(int code, JSONObject response,
								String message) {
							// When a cancel request fails, the cached collect files for this
							// content id are cleared, and the local flag stays uncollected.
							ResubmitCache.clearCollectedNewsFiles(contentId);
						}
					});
		}
	}

	/**
	 * Sets the item's flag, shows the matching success toast through the application context, and
	 * notifies other listeners by content id.
	 */
	private void updateCollectionState(FlowNewsinfo news, boolean collected) {
		news.setCollected(collected);

		String message = mContext.getResources().getString(
				collected ? R.string.collection_succeed
						: R.string.uncollection_succeed);
		ToastUtils.showShort(mContext.getApplicationContext(), message);

		ActionNotifier.notifyCollect(news.contentId, collected);
	}

	public void showFontSettings() {
		// The feedback entry depends on a content id: when the item has one, this presenter is
		// passed as the click listener, and null is passed otherwise.
		boolean showReportMenu = mFlowNewsinfo == null ? false : !TextUtils
				.isEmpty(mFlowNewsinfo.contentId);
		DialogHelper.createNewsDetailDialog(mContext, new FontSelectView.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				// Records the choice as article_textsize, persists the selected font type, and
				// then asks the listener to apply it.
				AnalyticsReporter.trackEvent(mContext, "article_textsize");
				AppSettingsPrefs.setFontSizeType(mContext, position);

				if (mListener != null) {
					mListener.onTextSizeChanged();
				}
			}
		}, (ActionListener) mContext,
				!showReportMenu ? null : DetailMenuPresenter.this);
	}

	/**
	 * Listener to notify Activity font size changed
	 * 
	 */
	public interface OnTextSizeChangedListener {
		public void onTextSizeChanged();
	}

	public void release() {
		if (mListener != null) {
			mListener = null;
		}

		if (mFlowNewsinfo != null) {
			mFlowNewsinfo = null;
		}

		if (mNewsDetailInfo != null) {
			mNewsDetailInfo = null;
		}
		if (mContext != null) {
			mContext = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the feedback row is handled, and it passes the content id rather than the whole
		// item as the extra.
		if (id == R.id.dialog_news_detail_feedback_layout) {
			if (mFlowNewsinfo != null) {
				Intent intent = new Intent(mContext,
						NewsDetailFeedbackActivity.class);
				intent.putExtra(
						NewsDetailFeedbackActivity.EXTRA_FLOW_NEWS_INFO,
						mFlowNewsinfo.contentId);
				mContext.startActivity(intent);
			}
		}
	}
}
