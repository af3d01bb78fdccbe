/*
 * Settings screen with one switch that turns lock-screen news on or off. The state is read from
 * and written to SPUtils under key_lock_news_switch. Each change also updates KeepAliveService's
 * lock monitor and sends an analytics event. Leaving by the title back button or the Back key
 * returns the final state as a RESULT_OK extra.
 */
package com.alnedex.xiaozhi.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.service.KeepAliveService;

public class LockSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Result extra key under which saveAndExit returns the switch state.
	 */
	public static String EXTRA_SWITCH_STATE = "lock switch state";

	private SwitchCompat lockSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindowFlags(getWindow());
		setContentView(R.layout.activity_lock_setting);

		initViews();
		loadSwitchState();
	}

	/**
	 * Clears system UI flags and lets the window show over the lock screen.
	 */
	public void setupWindowFlags(Window window) {
		window.getDecorView().setSystemUiVisibility(0);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//表示该Activity 的window 打开时，如果 keyguard 存在但不安全，则该keyguard 处于隐藏状态。
	}


	/**
	 * Tapping the whole row toggles the switch, so both the row and the switch reach
	 * onCheckedChanged; the left title button saves and exits.
	 */
	private void initViews() {
		setTitle(R.string.setting);
		setLeftButtonImage(R.drawable.header_back_selector);
		((RelativeLayout) findViewById(R.id.lock_layout)).setOnClickListener(this);
		lockSwitch = (SwitchCompat) findViewById(R.id.lock_switch);
		lockSwitch.setOnCheckedChangeListener(this);

		leftButton.setOnClickListener(this);
	}

	/**
	 * The change listener is attached before this runs, so restoring a checked state fires
	 * onCheckedChanged, which reapplies and rewrites the same value.
	 */
	private void loadSwitchState() {
		lockSwitch.setChecked(SPUtils.getBoolean(getApplicationContext(), "key_lock_news_switch"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			saveAndExit();
			break;
		case R.id.lock_layout:
			// Taps that CommonUtils.isQuickClick flags for this row are ignored.
			if (!CommonUtils.isQuickClick(R.id.lock_layout)) {
				lockSwitch.setChecked(!lockSwitch.isChecked());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.lock_switch:
			// Monitor, stored preference and analytics are updated on every change, whether it
			// comes from a tap or from loadSwitchState.
			KeepAliveService.setLockMonitor(this, isChecked);
			SPUtils.putBoolean(getApplicationContext(), "key_lock_news_switch", isChecked);
			AnalyticsReporter.trackEvent(XZAplication.getInstance(),
					isChecked ? "lockscreen_on" : "lockscreen_off");
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the switch state is returned the same way as with the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 结束自己，并响应上一页面的onActivityResult()
			saveAndExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The result carries the current switch state with RESULT_OK, then the screen finishes.
	 */
	private void saveAndExit() {
		Intent result = new Intent();
		result.putExtra(EXTRA_SWITCH_STATE, lockSwitch.isChecked());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
