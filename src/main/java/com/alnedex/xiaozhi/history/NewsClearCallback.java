/*
 * Callback for completed history saves, deletions and trims.
 */
package com.alnedex.xiaozhi.history;

public interface NewsClearCallback extends NewsListCallback
{
	public void onCompleted();
}
