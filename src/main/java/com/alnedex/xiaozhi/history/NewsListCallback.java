/*
 * Receives the history list loaded by HistoryNewsManager.
 */
package com.alnedex.xiaozhi.history;

import com.alnedex.xiaozhi.user.biz.model.HistoryNews;

import java.util.ArrayList;

public interface NewsListCallback
{
	public void onNewsLoaded(ArrayList<HistoryNews> historys);
}
