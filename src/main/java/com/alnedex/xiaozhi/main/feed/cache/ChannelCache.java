/*
 * Ties together the memory list, the disk file and the page loader for one channel key, each built
 * with that key in the constructor; CacheManager reaches all three tiers only through these
 * delegating methods.
 */
package com.alnedex.xiaozhi.main.feed.cache;

import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.ResultCallback;

import java.util.ArrayList;

/**
 * 通道对象缓存类
 */
class ChannelCache {
	
	public final String key;
	
	private MemoryListCache memoryCache;
	private FileListCache fileCache;
	private PageLoader loader;

	public ChannelCache(String key){
		this.key = key;
		memoryCache = new MemoryListCache(key);
		fileCache = new FileListCache(key);
		loader = new PageLoader(key);
	}
	
	/**
	 * Returns the live memory list, or null, rather than a copy.
	 */
	public ArrayList getMemoryList(){
		return memoryCache.getList();
	}

	public ArrayList getFileList(){
		return fileCache.readList();
	}

	public void loadPage(boolean isVideo, int count, int page, LoadListener listener, ResultCallback<FlowNews> callback) {
		loader.load(isVideo, count, page, listener, callback);
	}
	
	public void addToMemory(ArrayList<FlowNewsinfo> list){
		memoryCache.append(list);
	}
	
	public void clearMemory(){
		memoryCache.clear();
	}
	
	public void clearFile(){
		fileCache.deleteFile();
	}
	
	public boolean hasMemory(){
		return memoryCache.hasItems();
	}
	
	public boolean hasFile(){
		return fileCache.exists();
	}

	/**
	 * Drops the listener stored for this page, so PageLoader will accept a new listener-less
	 * request for it.
	 */
	public void removePage(int page) {
		loader.removeCallback(page);
	}

}
