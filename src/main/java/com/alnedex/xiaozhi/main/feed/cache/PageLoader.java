/*
 * Starts the network request for one page of a channel through RequestTimeReporter, after setting
 * the DataSdk mode and resolving three request type ids. It remembers a listener per page, and
 * CacheManager clears that entry through removeCallback when a result or error arrives.
 */
package com.alnedex.xiaozhi.main.feed.cache;

import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AttrIdResolver;
import com.alnedex.xiaozhi.report.RequestTimeReporter;

import java.util.HashMap;

class PageLoader {

    private final String key;

    private HashMap<Integer, LoadListener> callbacks;

    public PageLoader(String key){
        this.key = key;
    }

    public synchronized void removeCallback(int page) {
        if (callbacks != null) {
            callbacks.remove(page);
        }
    }

    public synchronized void load(boolean isVideo, int count, int page, LoadListener listener, ResultCallback<FlowNews> callback) {
        if (this.callbacks == null) {
            this.callbacks = new HashMap(0x2);
        }
        // 同一页已在请求且没有新的监听时不再重复请求
        if (callbacks.get(page) != null && listener == null) {
            return;
        }
        // A stored null listener leaves get returning null, so a pending listener-less request
        // never blocks another one.
        this.callbacks.put(page, listener);

        // The key "0x0713ff" always uses mode 2; other keys use 2 on Wi-Fi and 1 otherwise.
        if ("0x0713ff".equals(key)) {
            DataSdk.setMode(2);
        } else {
            DataSdk.setMode(NetWorkUtil.isWifiConnected(XZAplication.getInstance()) ? 2 : 1);
        }
        int[] attrs = new int[0x3];
        // The resolver fills the request types from key and isVideo, which are passed on in order.
        AttrIdResolver.resolveTypes(key, isVideo, attrs);
        // Page 1 goes through requestListDown and any other page through requestListUp.
        if (0x1 == page) {
            RequestTimeReporter.requestListDown(key, count, attrs[0x0], attrs[0x1], attrs[0x2], callback);
        } else {
            RequestTimeReporter.requestListUp(key, count, attrs[0x0], attrs[0x1], attrs[0x2], callback);
        }
    }

}
