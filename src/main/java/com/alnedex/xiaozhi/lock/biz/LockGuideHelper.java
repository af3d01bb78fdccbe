/*
 * Shows the lock-screen guide dialog and keeps, in shared preferences, whether the guide has been
 * seen. showGuideDialog turns the lock news switch on and then builds the dialog. The dialog
 * closes from its close button, a touch outside, cancel, or a five-second timer, and reports
 * analytics both when shown and when dismissed. checkGuideShown records the first sighting and
 * raises the static pendingGuide flag.
 */
package com.alnedex.xiaozhi.lock.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alnedex.core.log.LogFactory;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.mata.R;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

public class LockGuideHelper {

	/**
	 * Raised by checkGuideShown the first time the guide flag is found unset.
	 */
	public static boolean pendingGuide = false;

	public static void showGuideDialog(Activity ctx) {
		// Written before the dialog is built, so the switch is on even when createDialog returns
		// null.
		SPUtils.putBoolean(ctx, "key_lock_news_switch", true);

			final Dialog dialog = DialogHelper.createDialog(ctx, R.style.DialogCustomBg);

			if(dialog != null){
				View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_lock, null);
				view.findViewById(R.id.lock_guide_close).setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				// Close the guide automatically after five seconds
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 5000);
				dialog.setContentView(view);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				// Fires on every close path: the button, the timer, a touch outside or back, so
				// the close event is reported from here alone.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						LogFactory.createLog("LockRecyclerActivity").i("dismiss dialog");
						AnalyticsReporter.trackEvent(XZAplication.getInstance(),"lockscreen_guide_open_sucess_show_close");
					}
				});

				Window dialogWindow = dialog.getWindow();

				dialogWindow.setBackgroundDrawableResource(R.color.transparent);
				dialogWindow.setWindowAnimations(R.style.DialogAnim);

				// The width is 22/25 (88%) of the screen, multiplied before dividing to keep
				// integer precision; e.g. 1080 px gives 1080*22/25 = 950 px.
				dialogWindow.setLayout(ScreenUtils.getScreenWidth(ctx) * 22/25, ViewGroup.LayoutParams.WRAP_CONTENT);

				dialog.show();
				AnalyticsReporter.trackEvent(XZAplication.getInstance(),"lockscreen_guide_open_sucess_show");

			}

		
	}

	public static void hideGuideView(View guideView) {
	}

	public static void fadeOut(View guideView) {
		// Only alpha changes over 400 ms; visibility is untouched, so the view keeps its layout
		// space.
		guideView.animate().alpha(0f).setDuration(400).start();
	}
	
	/**
	 * Returns the stored value as it was before this call: the first call sees it unset, stores
	 * true and raises pendingGuide, and later calls return true.
	 */
	public static boolean checkGuideShown(Context ctx) {
		boolean isShown = SPUtils.getBoolean(ctx, "key_guide_lock_setting");
		if (!isShown) {
			pendingGuide = true;
			SPUtils.putBoolean(ctx, "key_guide_lock_setting", true);
		}
		return isShown;
	}
}
