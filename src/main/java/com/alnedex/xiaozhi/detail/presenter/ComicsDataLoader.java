/*
 * Fetches a comic's detail and its chapter list for one feed item and reports them to a
 * ComicsChapterCallback. loadComics fires both requests at once, and each response, success or
 * failure, marks its half as finished. dispatchIfReady delivers the pair only after both halves
 * are marked, so a half that failed or was empty arrives as its previous value. loadChapters makes
 * a separate chapter request and reports through onComicsChaptersUpdated instead. It has its own
 * chapterLoading guard and stops for good once a successful response lacks a data array.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.content.Context;

import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.detail.model.ComicsChapterCallback;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;
import com.alnedex.xiaozhi.detail.model.ComicsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicsDataLoader {
	public Context context;
	private ComicsChapterCallback callback; 
	public FlowNewsinfo newsInfo;
	public ComicsModel comics; 
	public ArrayList<ComicsChapterModel> chapters; 
	
	/**
	 * comicsLoading guards the combined load and chapterLoading guards loadChapters; the two flags
	 * are independent of each other.
	 */
	public boolean comicsLoading = false;
	public boolean chapterLoading = false;
	
	public boolean comicsLoaded = false;
	public boolean chaptersLoaded = false;
	
	/**
	 * Set when a code-200 chapter response has no data array. Nothing in this class clears it, so
	 * every later loadChapters call returns false.
	 */
	public boolean chaptersEmpty = false;
	
	public ComicsDataLoader(Context ctx, FlowNewsinfo news, ComicsChapterCallback callback) {
		this.context = ctx;
		this.newsInfo = news;
		this.callback = callback;
	}
	
	
	public void loadComics() {
		if(comicsLoading) return;
		comicsLoading = true;
		// Both loaded flags are cleared before the requests go out, so dispatchIfReady waits for
		// the two new responses before firing.
		comicsLoaded = false;
		chaptersLoaded = false;
		
		NewsApi.getComicDetail(newsInfo.contentId,newsInfo.scenario,null,new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				  // A response without data, or whose data is not an object, still counts as
				  // finished so the combined dispatch is not held up. In that case comics keeps
				  // whatever value it had before.
				  if(!jsonObject.has("data")) {
					  comicsLoaded = true;
					  dispatchIfReady();
				  } else {
					  JSONObject data = null;
					try {
						data = jsonObject.optJSONObject("data");
					} catch (Exception e) { }
					  if(data == null) {
						  comicsLoaded = true;
						  dispatchIfReady();
					  } else {
						  ComicsModel comics = ComicsModel.ComicsParser.parse(data);
						  ComicsDataLoader.this.comics = comics;
						  comicsLoaded = true;
						  dispatchIfReady();
					  }
				  }
			}
			
			@Override
			public void onFailed(int code, JSONObject response, String message) {
				  comicsLoaded = true;
				  dispatchIfReady();
			}
		});
		
		// This chapter request uses fixed arguments (true, pivot 0, load all) rather than the
		// caller-supplied ones that loadChapters takes.
		NewsApi.getComicChapters(newsInfo.contentId, true, 0,true,
				new ResponseCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int code = 0;
						try {
							code = jsonObject.optInt("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
			        	// Any code other than 200, including a missing code that optInt reads as
			        	// 0, marks the chapters as done without touching the list.
			        	if (code == 200) {
							//  "data": []
			        		JSONArray array = null;
			        		
			        		try {
								array = jsonObject.optJSONArray("data");
							} catch (Exception e) { }
			        		
			        		 if(array == null) {
								  chaptersLoaded = true;
								  dispatchIfReady();
							  } else {
							  ArrayList<ComicsChapterModel> chapters = new ArrayList<>();
							  int size = array.length();
							  // Elements are parsed in array order. optJSONObject yields null for
							  // a non-object element, and that null is handed to the parser as is.
							  for(int i = 0 ; i < size ; i++) {
								  JSONObject item = array.optJSONObject(i);
								  ComicsChapterModel newsInfo = ComicsChapterModel.ComicsChapterParser.parse(item);
								  chapters.add(newsInfo);
							  }
							  ComicsDataLoader.this.chapters = chapters;
							  chaptersLoaded = true;
							  dispatchIfReady();
							  }
			        	} else {
			        		chaptersLoaded = true;
							  dispatchIfReady();
			        	}
					}
					
					@Override
					public void onFailed(int code, JSONObject response, String message) {
						  chaptersLoaded = true;
						  dispatchIfReady();
					}
				});
	}
	
	/**
	 * Returns false without sending a request when one is already in flight or the list was found
	 * empty. Otherwise it returns true at once, and the result arrives later through the callback.
	 */
	public boolean loadChapters(boolean aginast,Integer pivot,
			boolean isLoadAll) {
		if(chapterLoading || chaptersEmpty) return false;
		chapterLoading = true;
		NewsApi.getComicChapters(newsInfo.contentId, aginast, pivot,isLoadAll,
				new ResponseCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						int code = 0;
						try {
							code = jsonObject.optInt("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
			        	if (code == 200) {
							//  "data": []
			        		JSONArray array = null;
			        		
			        		try {
								array = jsonObject.optJSONArray("data");
							} catch (Exception e) { }
			        		
			        		 // A 200 response with no data array is treated as the end of the
			        		 // list: the callback receives success true with a null list.
			        		 if(array == null) {
								  chapterLoading = false;
								  chaptersEmpty = true; 
								  callback.onComicsChaptersUpdated(true, null);
							  } else {
							  ArrayList<ComicsChapterModel> chapters = new ArrayList<>();
							  int size = array.length();
							  for(int i = 0 ; i < size ; i++) {
								  JSONObject item = array.optJSONObject(i);
								  ComicsChapterModel newsInfo = ComicsChapterModel.ComicsChapterParser.parse(item);
								  chapters.add(newsInfo);
							  }
							  chapterLoading = false;
							  callback.onComicsChaptersUpdated(true, chapters);
							  }
			        	} else {
			        		chapterLoading = false;
			        		callback.onComicsChaptersUpdated(false, null);
			        	}
					}
					
					@Override
					public void onFailed(int code, JSONObject response, String message) {
						chapterLoading = false;
			        	callback.onComicsChaptersUpdated(false, null);
					}
				});
		return true;
	}
	
	/**
	 * Clears comicsLoading, which lets loadComics run again, but only after both halves have
	 * reported.
	 */
	private void dispatchIfReady() {
		if(comicsLoaded && chaptersLoaded) {
			comicsLoading = false;
			callback.onComicsChaptersLoaded(comics, chapters);
		}
	}
	
	/**
	 * Only the context is dropped; the callback is kept, so responses that arrive after release
	 * still reach it.
	 */
	public void release() {
		context = null;
	}

}
