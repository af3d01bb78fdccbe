/*
 * Lazily created singleton, guarded by a class lock, whose public field carries one news item
 * between callers; nothing here clears it.
 */
package com.alnedex.xiaozhi.detail.model;

import com.alnedex.datasdk.model.FlowNewsinfo;

public class FlowNewsHolder {

	private static FlowNewsHolder instance = null;
	
	public static synchronized FlowNewsHolder getInstance() {
		if (null == instance) {
			instance = new FlowNewsHolder();
		}
		return instance;
	}
	
	public FlowNewsinfo newsInfo = null;
}
