/*
 * Single-method hook that is called to ask for a refresh.
 */
package com.alnedex.xiaozhi.detail.model;

public interface RefreshCallback {
	public void onRefresh();
}
