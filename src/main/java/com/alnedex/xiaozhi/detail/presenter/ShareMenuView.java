/*
 * A floating share menu for one news item that serves as its own FloatingMenuListener. shareTo
 * turns a menu position into a share action. Position 5 copies a link, built from the content id
 * and the hexadecimal link type, to the clipboard. Other positions record the share and then pass
 * the item to ShareUtil, first filling in a list image from the detail's head image if the item
 * has none. onShareMenuAction forwards selections to the SelectionListener.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.app.Activity;
import android.content.Context;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.SelectionListener;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.widget.floatingMenu.FloatingMenuListener;
import com.alnedex.xiaozhi.widget.floatingMenu.FloatingMenuView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareMenuView extends FloatingMenuView implements FloatingMenuListener {

	private FlowNewsinfo mFlowNewsinfo = null;

	private NewsDetailInfo mNewsDetailInfo = null;
	private Context mContext = null;
	private SelectionListener mSelectionListener;

	public ShareMenuView(Context context, FlowNewsinfo info, SelectionListener presenter) {
		super(context);
		mContext = context;
		mFlowNewsinfo = info;
		setFloatingListener(this);
		mSelectionListener = presenter;
	}

	/**
	 * The day and night icon arrays list their five icons in the same order, with the "more" icon
	 * last in both.
	 */
	private int[] getShareMenuItemRes() {
		return new int[] { 
				R.drawable.user_center_login_fb, 
				R.drawable.user_center_login_t,
				R.drawable.user_center_login_g, 
				R.drawable.user_center_login_w,
				R.drawable.share_more_icon };
	}

	private int[] getShareMenuItemResNight() {
		return new int[] { 
				R.drawable.user_center_login_fb_night, 
				R.drawable.user_center_login_t_night,
				R.drawable.user_center_login_g_night, 
				R.drawable.user_center_login_w_night,
				R.drawable.share_popup_more_night };
	}

	public void setFlowNewsinfo(FlowNewsinfo flowNewsinfo) {
		mFlowNewsinfo = flowNewsinfo;
	}

	public void setNewsDetailInfo(NewsDetailInfo newsDetailInfo) {
		mNewsDetailInfo = newsDetailInfo;
	}

	@Override
	public void shareTo(int pos) {
		if (pos == 5) {

			String cpack = String.format("share://news/%s&%s",
					mFlowNewsinfo.contentId,
					Integer.toHexString(mFlowNewsinfo.linkType));
			ShareUtil.copyToClipboard((Activity) getContext(), cpack);
		} else {
			if (pos == 4) {
				pos = 5;// 5为更多
			}

			try {
				NewsSharedDialog.shareToWithScenario(mContext, pos,
						"article_bottom_share", mFlowNewsinfo.contentId,
						mFlowNewsinfo.contentType, mFlowNewsinfo.scenario);

				// Falls back to the item's own detail when none was set through setNewsDetailInfo.
				if (null == mNewsDetailInfo) {
					mNewsDetailInfo = mFlowNewsinfo.newsDetailInfo;
				}
				// The head image string is parsed as JSON into one Imgs entry. It is added only
				// while the item has no list images, so repeated shares do not add more.
				if ((null == mFlowNewsinfo.listImages || mFlowNewsinfo.listImages
						.size() == 0)
						&& null != mNewsDetailInfo
						&& StringUtils.isNotEmpty(mNewsDetailInfo.headImage)) {
					if (mFlowNewsinfo.listImages == null) {
						mFlowNewsinfo.listImages = new ArrayList<Imgs>();
					}
					mFlowNewsinfo.listImages.add(Imgs.ImgsJsonParser
							.parse(new JSONObject(mNewsDetailInfo.headImage)));
				}
				ShareUtil.shareNewsFrom((Activity) mContext, pos,
						mFlowNewsinfo, mFlowNewsinfo.shareUrl, false,
						"article_bottom_share");
			} catch (Exception e) {
				// Any exception, including a head image that is not valid JSON, ends the share
				// after printing the stack trace. The shareToWithScenario call made before it has
				// already run by then.
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onShareMenuAction(int position) {
		if (null != mSelectionListener) {
			mSelectionListener.onItemSelected(position);
		}
	}
}
