/*
 * Lazily creates one shared registry that maps each action string to a java.util.Observable, so
 * listeners can be added, removed and notified by action. notify runs every listener synchronously
 * on the calling thread with the given Bundle. release drops the instance, and the next
 * getInstance starts with an empty map.
 */
package com.alnedex.se.event;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 监听事件工具
 */
public class NotificationMgr {
	
	private static NotificationMgr INSTANCE = null;
	
	private HashMap<String, CustomObservable> observables
			= new HashMap<String, CustomObservable>();
	
	private NotificationMgr() {
		
	}
	
	public static NotificationMgr getInstance() {
		if(INSTANCE == null) {
			synchronized (NotificationMgr.class) {
				if(INSTANCE == null) {
					INSTANCE = new NotificationMgr();
				}
			}
		}
		return INSTANCE;
	}
	
	public synchronized void addObserver(String action, Observer observer) {
		//初始化Observable
		CustomObservable observable = observables.get(action);
		if (observable == null) {
			observable = new CustomObservable();
			observables.put(action, observable);
		} else {//如果已经存在，删除原来的Observer，换为新的
			// Deleting before adding keeps one copy of the observer and moves it to the newest
			// place in the list.
			observable.deleteObserver(observer);
		}
		//增加新的Observer
		observable.addObserver(observer);
	}
	
	public synchronized void removeObserver(String action, Observer observer) {
		CustomObservable observable = observables.get(action);
		if(observable!=null) {
			observable.deleteObserver(observer);
		}
	}
	
	public synchronized void notify(String action, Bundle bundle){
		CustomObservable observable = observables.get(action);
		if(observable!=null){
			// Without setChanged, notifyObservers returns without calling anyone.
			observable.setChanged();
			observable.notifyObservers(bundle);
		}
	}
	
	public static void release() {
		INSTANCE = null;
	}
	
	private class CustomObservable extends Observable {
		@Override
		protected void setChanged() {
			super.setChanged();
		}
	}
}
