package com.alnedex.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.se.event.EventEye;

/**
 * 网络变化通知：第一次注册时监听系统网络变化广播，按作用域通过 EventEye 通知观察者。
 * registerObserver 的观察者在每次变化时收到 ret = true；register 的观察者收到 ret = 当前是否有网络。
 */
public class CacheCleaner {
	private static final String ACTION_CHANGED = "ACTION_ON_NETWORK_CHANGED";
	private static final String ACTION_STATE = "ACTION_ON_NETWORK_STATE";
	private static BroadcastReceiver receiver;

	public static void registerObserver(String scope, EventEye.IObserver observer, Context context) {
		EventEye.registerObserver(ACTION_CHANGED, scope, observer);
		listen(context);
	}

	public static void unregisterObserver(String scope, EventEye.IObserver observer, Context context) {
		EventEye.unRegisterrObserver(ACTION_CHANGED, scope, observer);
	}

	public static void register(String scope, EventEye.IObserver observer, Context context) {
		EventEye.registerObserver(ACTION_STATE, scope, observer);
		listen(context);
	}

	public static void unregister(String scope, EventEye.IObserver observer, Context context) {
		EventEye.unRegisterrObserver(ACTION_STATE, scope, observer);
	}

	/**
	 * 停止监听网络变化
	 */
	public static synchronized void clearCache(Context context) {
		if (receiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// 已注销
			}
			receiver = null;
		}
	}

	private static synchronized void listen(Context context) {
		if (receiver != null || context == null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				Bundle changed = new Bundle();
				changed.putBoolean("ret", true);
				EventEye.notifyObservers(ACTION_CHANGED, null, changed);
				Bundle state = new Bundle();
				state.putBoolean("ret", NetWorkUtil.isNetworkAvailable(ctx));
				EventEye.notifyObservers(ACTION_STATE, null, state);
			}
		};
		context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
