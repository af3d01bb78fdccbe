package com.alnedex.datasdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.alnedex.core.utils.ScreenUtils;

import org.json.JSONObject;

/**
 * This is a Window Manager class that is responsible for displaying and hiding the DataSDK log view
 */
class LogWindowManager {
	/**
	 * Non-null exactly while the view is attached, so it doubles as the showing flag.
	 */
	private static LogWindow logWindow;
	private static WindowManager windowManager;

	static boolean isShowing(){
		return logWindow != null;
	}

	/**
	 * Show the log view
	 */
	static void show() {
		if(isShowing()){
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(DataSdk.appContext)) {
			return;
		}
		WindowManager windowManager = getWindowManager(DataSdk.appContext);
		logWindow = new LogWindow(DataSdk.appContext);

		int width = ScreenUtils.getScreenWidth(DataSdk.appContext);
		int height = ScreenUtils.getScreenHeight(DataSdk.appContext);

		final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.x = 0;
		mParams.y = 0;
		mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
		// Not focusable and not touch-modal: touches outside the window and key input stay with
		// the app underneath.
		mParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.format = 1;
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Full screen width, upper half of the screen
		mParams.width = width;
		// For example, a 1080x1920 screen gives a 1080x960 window at the top-left corner.
		mParams.height = height/2;

		logWindow.setLayoutParams(mParams);

		windowManager.addView(logWindow, mParams);
	}

	static void hide(){
		WindowManager windowManager = getWindowManager(DataSdk.appContext);
		windowManager.removeView(logWindow);
		logWindow = null;
		// The cached WindowManager is dropped as well, so the next show looks it up again.
		LogWindowManager.windowManager = null;
	}

	private static WindowManager getWindowManager(Context appContext) {
		if (windowManager == null) {
			windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * Append a log entry to the log view if it is showing
	 * @param log Json
	 */
	static void appendLog(JSONObject log) {
		if(logWindow != null){
			logWindow.appendLog(log);
		}
	}
}
