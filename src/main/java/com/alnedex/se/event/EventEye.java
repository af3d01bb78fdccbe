/*
 * Keeps a static registry of listeners in which an action string picks a CustomObservable, and
 * that observable holds one weakly referenced IObserver per scope. Registering the same action and
 * scope again replaces the earlier listener. Notifying posts onUpdate for each matching live
 * listener to the main thread. Collected referents and finishing Activities are pruned only while
 * notifying.
 */
package com.alnedex.se.event;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventEye {
	/**
	 * These command codes, and the Bundle keys below, are for the args that callers send. This
	 * class hands the Bundle to observers as is and never reads these values.
	 */
	public static final int CMD_ADD = 0x1;// 添加
	public static final int CMD_DEL = 0x2;// 删除
	public static final int CMD_QUY = 0x3;// 查询
	public static final int CMD_UPD = 0x4;// 更新

	public static final String KEY_DATA = "data";
	public static final String KEY_DATA_2 = "data2";
	public static final String KEY_DATA_3 = "data3";
	public static final String KEY_CMD = "cmd";

	public interface IObserver {
		void onUpdate(CustomObservable observable, Bundle args);
	}

	public static final class CustomObservable {
		private HashMap<String, WeakReference<IObserver>> observers = new HashMap<String, WeakReference<IObserver>>();
		/**
		 * The handler is bound to the main looper, so onUpdate runs on the main thread whichever
		 * thread notifies.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper());

		/**
		 * 注册观察事件 但ref==null 或监听的为ACTIVITY 对象 且已FINSH时,自动删除
		 *
		 * @param scope
		 *            事件活动名称
		 * @param observer
		 * <p/>
		 *            监听者
		 */
		public void addObserver(String scope, IObserver observer) {
			// An empty scope can never be registered, because notifyObservers treats an empty
			// scope as every scope.
			if (TextUtils.isEmpty(scope) || observer == null)
				throw new NullPointerException();

			WeakReference<IObserver> weakRef = observers.get(scope);
			if (weakRef != null) {
				// Clearing the old reference stops it being reached through this map. A callback
				// already posted for it still runs, because its Runnable holds a strong reference.
				if (weakRef.get() != null) {// 当事件进行覆盖时需要对之前的进行弱应用清理
					weakRef.clear();
				}
			}
			observers.put(scope, new WeakReference<IObserver>(observer));
		}

		public void deleteObserver(String scope, IObserver observer) {
			WeakReference<IObserver> weakRef = observers.get(scope);
			// The scope is removed only when it holds this same observer instance or its referent
			// is gone. A different live observer at that scope is kept.
			if (weakRef != null && weakRef.get() != null) {
				if (weakRef.get() == observer) {
					weakRef.clear();
					observers.remove(scope);
				}
			} else {
				observers.remove(scope);
			}
		}

		public void clear() {
			// Drops callbacks that were posted but have not yet run, so no onUpdate follows a
			// clear.
			mHandler.removeCallbacksAndMessages(null);
			observers.clear();
		}

		public void notifyObservers(String scope, final Bundle arg) {
			boolean allScopes = TextUtils.isEmpty(scope);

			Iterator<Map.Entry<String, WeakReference<IObserver>>> it = observers
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, WeakReference<IObserver>> entry = it.next();
				WeakReference<IObserver> weakRef = entry.getValue();
				if (weakRef == null) {
					it.remove();
					continue;
				}
				final IObserver ref = weakRef.get();
				if (ref == null) {
					it.remove();
					continue;
				}
				if (ref instanceof Activity) {
					if (((Activity) ref).isFinishing()) {
						weakRef.clear();
						it.remove();
						continue;
					}
				}
				// The allScopes check comes first, so scope.equals is only reached when scope is
				// non-empty.
				if (allScopes || scope.equals(entry.getKey())) {
					// 在主线程回调
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Every matching observer gets the same Bundle object, so a change one
							// observer makes is seen by the ones after it.
							ref.onUpdate(CustomObservable.this, arg);
						}
					});
				}
			}
		}

		public int getObserverSize() {
			return observers.size();
		}
	}

	private static HashMap<String, CustomObservable> observables = new HashMap<String, CustomObservable>();

	public static void registerObserver(String action, String scope,
			IObserver observer) {
		if (observer == null) {
			return;
		}
		if (observables == null) {
			observables = new HashMap<String, CustomObservable>();
		}
		CustomObservable observable = observables.get(action);
		if (observable == null) {
			observable = new CustomObservable();
			observables.put(action, observable);
		}
		observable.addObserver(scope, observer);
	}

	public static void unRegisterrObserver(String action, String scope,
			IObserver observer) {
		if (observer == null
				|| (observables == null || observables.size() <= 0)) {
			return;
		}
		CustomObservable observable = observables.get(action);
		if (observable != null) {
			observable.deleteObserver(scope, observer);
			// The size still counts collected referents that no notify has pruned yet, so the
			// action can stay mapped after its listeners are gone.
			if (observable.getObserverSize() == 0) {
				observables.remove(action);
			}
		}
	}

	public static void notifyObservers(String action, String scope, Bundle args) {
		if (observables == null) {
			return;
		}
		CustomObservable observable = observables.get(action);
		if (observable != null) {
			observable.notifyObservers(scope, args);
		}
	}

	public static void destroy() {
		if (observables == null) {
			return;
		}
		Iterator<Map.Entry<String, CustomObservable>> it = observables.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, CustomObservable> entry = it.next();
			CustomObservable value = entry.getValue();
			if (value != null) {
				value.clear();
			}
		}
		observables.clear();
		observables = null;
	}
}
