/*
 * Reports screen on, screen off and user-present events from system broadcasts to a single
 * listener. startMonitoring stores the listener, registers a receiver for the three actions on the
 * given context, and then reports the current on or off state right away, since the broadcasts
 * arrive only on later changes. stopMonitoring unregisters that same receiver.
 */
package com.alnedex.xiaozhi.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.alnedex.core.log.LogFactory;

/**
 * 监听屏幕点亮、熄灭及解锁状态
 * 
 */
public class ScreenStateMonitor {

	/**
	 * 屏幕状态监听者
	 * 
	 */
	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	/**
	 * 设备端屏幕广播接收者
	 * 
	 * <p>
	 * 获取屏幕状态
	 * 
	 */
	private class ScreenReceiver extends BroadcastReceiver {
		private String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			lastAction = action;

			// Only the three filtered actions reach the listener. startMonitoring sets the
			// listener before registering, so it is in place for the first broadcast.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onUserPresent();
			}

		}

	}

	private Context context;
	private ScreenStateListener listener;

	private ScreenReceiver receiver;

	/**
	 * 屏幕状态监听
	 */
	public ScreenStateMonitor(Context context) {
		this.context = context;
		this.receiver = new ScreenReceiver();
	}

	/**
	 * 开始监视屏幕状态
	 */
	public void startMonitoring(ScreenStateListener listener) {
		this.listener = listener;
		registerScreenReceiver();
		// This runs after registration and reports only on or off; user-present is never reported
		// here.
		notifyCurrentState();
	}

	/**
	 * 结束监视屏幕状态
	 */
	public void stopMonitoring() {
		unregisterScreenReceiver();
	}

	/**
	 * 通知监听者当前屏幕状态
	 */
	private void notifyCurrentState() {
		if (context == null) {
			return;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn()) {
			if (listener != null) {
				listener.onScreenOn();
			}
		} else {
			if (listener != null) {
				listener.onScreenOff();
			}
		}
	}

	/**
	 * 注册屏幕状态的接受者
	 */
	private void registerScreenReceiver() {
		if (context == null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 取消注册
	 */
	private void unregisterScreenReceiver() {
		if (context == null) {
			return;
		}

		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			LogFactory.createLog().e("java.lang.IllegalArgumentException e： " + e.toString());
		}
	}
}
