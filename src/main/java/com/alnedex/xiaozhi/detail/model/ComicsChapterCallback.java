/*
 * Callback pair for chapter lists: a first load with its comics model, then updates flagged by
 * whether more chapters remain.
 */
package com.alnedex.xiaozhi.detail.model;

import java.util.ArrayList;

public interface ComicsChapterCallback {
	public void onComicsChaptersLoaded(ComicsModel model, ArrayList<ComicsChapterModel> chapterModels);
	
	public void onComicsChaptersUpdated(boolean hasMore, ArrayList<ComicsChapterModel> chapterModels);
}
