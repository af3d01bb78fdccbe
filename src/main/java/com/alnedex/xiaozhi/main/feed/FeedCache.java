/*
 * Holds one app-wide news list and page number for the feed. getList hands back a shallow copy, or
 * null when nothing is stored. release drops both the list and the singleton, so the next
 * getInstance builds a fresh one with page 0.
 */
package com.alnedex.xiaozhi.main.feed;

import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.ArrayList;

/**
 * 缓存数据类
 *
 */
public class FeedCache {

	private ArrayList<FlowNewsinfo> newsList;

	private int page;

	private static FeedCache instance;

	private FeedCache() {

	}

	public synchronized static FeedCache getInstance() {
		if (instance == null) {
			instance = new FeedCache();
		}
		return instance;
	}

	public ArrayList<FlowNewsinfo> getList() {
		// ArrayList.clone copies only the list, so callers can reorder or shrink it, but the
		// FlowNewsinfo objects are still shared.
		return newsList !=null && newsList.size() > 0 ? (ArrayList<FlowNewsinfo>)newsList.clone() :null;
	}

	public void setList(ArrayList<FlowNewsinfo> list) {
		newsList = list;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void release() {
		newsList = null;
		instance = null;
	}

}
