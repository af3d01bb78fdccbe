/*
 * Callback receiving a page number and its items, null after a failed fetch.
 */
package com.alnedex.xiaozhi.main.feed.cache;

import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.ArrayList;

/**
 * 读取网络数据的接口
 *
 */
public interface LoadListener {

	public void onListLoaded(int act, ArrayList<FlowNewsinfo> result);

}
