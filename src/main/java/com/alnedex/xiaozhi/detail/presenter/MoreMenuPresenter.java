/*
 * Shows the detail page's "more" menu and routes its choices to a DetailRefreshListener. Position
 * 0 refreshes, 1 reloads the page, and 2 opens the font-size dialog, which saves the choice and
 * asks for a layout refresh. The builder and dialog are created on first use and reused, and the
 * adapter is rebound before each show.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.content.Context;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.detail.DetailRefreshListener;
import com.alnedex.xiaozhi.detail.ui.view.MoreBottomDialogH5;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.setting.ui.FontSelectView;

public class MoreMenuPresenter {

	private CommonLog log = LogFactory.createLog();

	private Context mContext = null;
	private DetailRefreshListener callback = null;
	private MoreBottomDialogH5 dialog = null;
	private MoreBottomDialogH5.MoreBottomDialogH5Builder dialogListener = null;

	public MoreMenuPresenter(Context context, DetailRefreshListener callback) {
		mContext = context;
		this.callback  = callback;
	}
	
	public void showMoreMenu(){
		
			// The builder and the dialog are created together, so if either one is null, both are
			// rebuilt.
			if(dialogListener == null || dialog == null){
				dialogListener = new MoreBottomDialogH5.MoreBottomDialogH5Builder(mContext,
								new MoreBottomDialogH5.OnMoreItemSelectedListener() {
									
									@Override
									public void onItemSelected(int position) {
										// Positions other than 0, 1 and 2 are ignored.
										switch (position) {
										case 0:
											callback.onRefresh();
											break;
										case 1:
											callback.reloadPage();
											break;
										case 2:
											showFontSettings();
											break;
										}
									}
						});
				dialog = dialogListener.create();
			}
			dialogListener.bindAdapter();
			dialog.show();
		
	}

	public void showFontSettings() {
		DialogHelper.createNewsDetailDialog(mContext, new FontSelectView.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				AnalyticsReporter.trackEvent(mContext, "article_textsize");
				AppSettingsPrefs.setFontSizeType(mContext, position);
				if(callback != null){
					callback.refreshLayout();
				}
			}
		}, null,
		null);
	}

	/**
	 * Only the callback is dropped; the context and the cached dialog are kept.
	 */
	public void release() {
		if (callback != null) {
			callback = null;
		}
	}

}
