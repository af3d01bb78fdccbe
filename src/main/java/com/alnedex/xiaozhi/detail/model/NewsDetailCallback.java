/*
 * Receives each part of a news detail page as it loads: the item, related items, a poll and
 * comments.
 */
package com.alnedex.xiaozhi.detail.model;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.detail.NewsDetailComment;

import java.util.ArrayList;
import java.util.List;

public interface NewsDetailCallback {
	public void onNewsInfoLoaded(FlowNewsinfo newsInfo);
	
	public void onRelatedNewsLoaded(ArrayList<FlowNewsinfo> relatedNews);
	
	public void onPollLoaded(Poll poll);
	
	/**
	 * CommentPresenter calls this with both lists null when it was given comments up front, so
	 * implementers must accept null lists.
	 */
	public void onCommentsLoaded(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments, int commentCount, boolean commentLoadEnd);

}
