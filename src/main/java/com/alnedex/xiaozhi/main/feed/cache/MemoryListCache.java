/*
 * Keeps a channel's in-memory list, where an empty list counts the same as none; every method is
 * synchronized on the instance.
 */
package com.alnedex.xiaozhi.main.feed.cache;

import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.ArrayList;

/**
 * 一级缓存，把新闻数据缓存在内存
 *
 */
class MemoryListCache {

    private final String key;

    private ArrayList<FlowNewsinfo> items;

    public MemoryListCache(String key){
        this.key = key;
    }

    /**
     * 获取内存缓存的列表
     */
    public synchronized ArrayList getList() {
        // Hands out the live list, so callers that edit it edit the cache.
        return items != null && items.size() > 0 ? items : null;
    }

    /**
     * 把请求到的网络数据加到列表末尾
     */
    public synchronized void append(ArrayList items) {
        if (items != null && items.size() > 0) {
            // The first non-empty list is kept by reference, not copied; later lists are added
            // onto it.
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
        }
    }

    /**
     * 列表清空
     */
    public synchronized void clear() {
        this.items = null;
    }

    /**
     * @return true表示内存缓存中有值
     */
    public synchronized boolean hasItems() {
        return items != null && items.size() > 0;
    }

}
