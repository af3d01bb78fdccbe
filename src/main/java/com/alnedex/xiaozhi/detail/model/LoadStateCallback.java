/*
 * Receives load-state changes, flagged for network errors, and a data-ready signal.
 */
package com.alnedex.xiaozhi.detail.model;

public interface LoadStateCallback {
	public void onLoadStateChanged(boolean isNetError);
	
	public void onDataReady();
}
