/*
 * Serves the news feed per channel key from three tiers: an in-memory list, a file on disk and the
 * network, through one ChannelCache per key. read and load choose a tier by whether memory and
 * file hold data. They hand up to count items to a LoadListener, put the leftovers back in memory
 * and request enough from the network to top memory up to eight items. Fetches with no listener
 * append non-empty results to memory and, on Wi-Fi, start image preloading; fetches with a
 * listener deliver straight to it and then call request to refill the cache. Load progress is
 * broadcast through EventEye under ACTION_ON_GET_LIST with result codes 1, 2 and 3.
 */
package com.alnedex.xiaozhi.main.feed.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.offline.ImagePreloader;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.offline.OfflineNewsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 缓存管理类 public ArrayList getList(String key); public void saveList(String key,
 * ArrayList<FlowNewsinfo> list);
 *
 */

public class CacheManager {

    private static CacheManager instance;

    /**
     * Keys with a fetch in flight, consulted only when fetchPage runs with checkLoading set, which
     * is the takeItems path; a key is added before the request and removed in both callbacks.
     */
    private ArrayList<String> loadingKeys = new ArrayList<String>();
    /**
     * Filled by lockChannel and read only by isLocked; being a list, it keeps duplicates.
     */
    private ArrayList<String> lockedKeys = new ArrayList<String>();
    /**
     * One ChannelCache per key, created on first use by getChannel and never removed; releaseAll
     * empties the caches but keeps the entries.
     */
    private HashMap<String, ChannelCache> channels = new HashMap<String, ChannelCache>();
    /**
     * Shared by all channels and fed image URLs only from listener-less fetches made while on
     * Wi-Fi.
     */
    private ImagePreloader imagePreloader = new ImagePreloader();

    private CacheManager(){
    }

    /**
     * Double-checked creation of the single shared manager.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Background refill entry: with a null listener the chosen reader never delivers a page and
     * only tops memory up toward eight items; fetchPage calls this with 8 after serving a
     * listener.
     */
    public void request(String key, boolean isVideo, int count, int page) {
        if ("0x0713ff".equals(key)) {
            load(false, key, isVideo, count, page, null);
        } else {
            read(false, key, isVideo, count, page, null);
        }
    }

    /**
     * Broadcasts page, count and a result code under ACTION_ON_GET_LIST with the key as target;
     * callers pass 1 when data is ready, 2 when a fetch returned no items and 3 when it failed.
     */
    private void notifyListCount(String key, int page, int count, int result) {
        //通知加载状态
        Bundle bd = new Bundle();
        bd.putInt("data",page);
        bd.putInt("data2", count);
        bd.putInt("data3", result);
        EventEye
                .notifyObservers(
                        "ACTION_ON_GET_LIST",
                        key,
                        bd);
    }


    /**
     * Warms a channel without delivering items and reports through notifyListCount instead of a
     * listener. An empty channel fetches with isPage1 set, so the outcome is broadcast when the
     * network answers. A memory-only channel reports 1 at once. A channel with a file first moves
     * the file into memory.
     */
    public void prefetch(boolean trim, final String key, final boolean isVideo, final int count, final int page) {
        // trimAndSaveOffline empties memory and deletes the file, so the checks below then see an
        // empty channel and go to the network.
        if (trim) {
            trimAndSaveOffline(key);
        }

        final ChannelCache channel = getChannel(key);
        boolean hasMemory = channel.hasMemory();
        boolean hasFile = channel.hasFile();

        if (!hasMemory && !hasFile) {
            fetchNetworkChecked(false, key, isVideo, count, page, null, true);
        }
        // 如果内存缓存存在
        else if (hasMemory && !hasFile) {
            notifyListCount(key, page, count, 1);
        } else {
            // Both tiers are drained with clear set and memory items stay ahead of file items; the
            // merged list becomes the whole memory cache while the file stays deleted.
            ObjectSaveUtils.asyncTask(new Runnable() {
                @Override
                public void run() {
                    // 内存
                    ArrayList<FlowNewsinfo> memList = takeMemory(key, true);
                    // 文件
                    ArrayList<FlowNewsinfo> fileList = takeFile(key, true);
                    if (memList != null) {
                        if (fileList != null && fileList.size() > 0) {
                            memList.addAll(fileList);
                        }
                        fileList = memList;
                    }
                    // 这里清空当前内存的数据  放入转储起来的数据
                    channel.clearMemory();
                    // addToMemory ignores a null or empty list, so when both reads give null
                    // memory stays empty; the notification below is sent either way.
                    channel.addToMemory(fileList);

                    notifyListCount(key, page, count, 1);
                }
            });
        }
    }

    /**
     * 三级缓存最外层
     */
    public void read(boolean trim, String key, boolean isVideo, int count,
                     int page, LoadListener listener) {
        // Saving offline drains both tiers, so the tier check that follows falls through to the
        // network, and trim is passed on as false.
        if (trim) {
            trimAndSaveOffline(key);
        }

        // Neither tier goes to the network, memory alone goes to readMemory, and any file, with or
        // without memory, goes to readFileCache, which merges both.
        ChannelCache channel = getChannel(key);
        boolean hasMemory = channel.hasMemory();
        boolean hasFile = channel.hasFile();
        // 当内存和文件对都不存在
        if (!hasMemory && !hasFile) {
            LogFactory.createLog().i("读取三级缓存（网络数据）....");
            fetchNetwork(false, key, isVideo, count, page, listener);
        } else if (hasMemory && !hasFile) {
            LogFactory.createLog().i("读取一级缓存(内存缓存)....");
            readMemory(false, key, isVideo, count, page, listener);
        } else {
            LogFactory.createLog().i("读取一/二级缓存(内存,文件缓存....");
            readFileCache(false, key, isVideo, count, page, listener);
        }
    }

    /**
     * Unlike read, trim is passed down rather than used to save offline. There it forces a refill
     * of a full eight, and for the key "0x0713ff" it makes the network result wipe memory and
     * file.
     */
    public void load(boolean trim, String key, boolean isVideo, int count,
                     int page, LoadListener listener) {
        ChannelCache channel = getChannel(key);
        boolean hasMemory = channel.hasMemory();
        boolean hasFile = channel.hasFile();
        if (!hasMemory && !hasFile) {
            fetchNetwork(trim, key, isVideo, count, page, listener);
        } else if (hasMemory && !hasFile) {
            readMemory(trim, key, isVideo, count, page, listener);
        } else {
            readFileCache(trim, key, isVideo, count, page, listener);
        }
    }

    /**
     * 每个key都有自己的缓存对象
     */
    private ChannelCache getChannel(String key) {
        // Creating the channel on first use lets every other method assume a non-null ChannelCache
        // for any key.
        ChannelCache channel = channels.get(key);
        if (channel == null) {
            channel = new ChannelCache(key);
            channels.put(key, channel);
        }
        return channel;
    }

    /**
     * Hands out items straight from memory without touching the file. With 12 cached and itemCount
     * 10, 10 are returned, 2 stay and 6 are fetched; with 5 cached, all 5 are returned and 8 are
     * fetched. An empty memory returns null but still fetches 8, and an itemCount of 0 or less
     * returns null and fetches nothing.
     */
    public ArrayList takeItems(String key, int itemCount,
                               boolean isVideo, int page) {
        ArrayList<FlowNewsinfo> result = null;
        if (itemCount > 0) {
            ChannelCache channel = getChannel(key);
            // This is the live memory list, so removeAll edits the cache in place; removeAll works
            // by equality, so any later entry equal to a taken one is removed as well.
            ArrayList<FlowNewsinfo> items = channel.getMemoryList();
            // 内存缓存存在
            int size = items != null ? items.size() : 0;
            if (size > 0) {
                // 当前的内存缓存大于指定每页的数量
                if (size > itemCount) {
                    result = new ArrayList(itemCount);
                    // 放入指定缓存每页的数量
                    for (int i = 0; i < itemCount; ++i) {
                        result.add(items.get(i));
                    }
                    // 去除&拿出(itemCount)份的缓存
                    items.removeAll(result);
                } else {
                    result = items;
                    items = null;
                }
                // 这里清空当前内存的数据  放入转储起来的数据
                channel.clearMemory();
                // Reinstalls the leftovers as the whole memory list; when they were handed out in
                // full, items is null here and memory ends empty.
                channel.addToMemory(items);
            }
            int remainCount = 0x8
                    - (items != null ? items.size() : 0);
            // fetchPage runs with checkLoading set, so a second takeItems for a key whose refill
            // is still running starts no new request.
            if (remainCount > 0) {
                fetchPage(false, key, isVideo, remainCount,
                        page, null, false, true);
            }
        }
        return result;
    }

    /**
     * Returns the live memory list, or null when it is empty; with clear set the cache lets go of
     * the list but the caller keeps it.
     */
    private ArrayList takeMemory(String key, boolean clear) {
        ChannelCache channel = getChannel(key);
        ArrayList result = channel.getMemoryList();
        if (clear) {
            channel.clearMemory();
        }
        return result;
    }

    /**
     * Returns null when the file is absent, unreadable or the key is empty; with clear set the
     * file is deleted after the read.
     */
    private ArrayList takeFile(String key, boolean clear) {
        ChannelCache channel = getChannel(key);
        ArrayList result = channel.getFileList();
        if (clear) {
            channel.clearFile();
        }
        return result;
    }

    /**
     * With a listener, memory is taken out, the first count items are delivered and the rest put
     * back, then a fetch tops memory up to eight, or a full eight with trim. For example, 12
     * cached with count 10 sends 10, keeps 2 and fetches 6. Without a listener memory is only
     * inspected: 8 minus its size is fetched, so 10 cached fetches nothing.
     */
    private void readMemory(boolean trim, String key, boolean isVideo, int count,
                            int page, LoadListener listener) {
        int remainCount = 0;
        // 是否没有监听
        boolean nolistener = listener == null;
        ChannelCache channel = getChannel(key);
        // 内存
        ArrayList<FlowNewsinfo> items = takeMemory(key, !nolistener);
        int size = items != null && items.size() > 0 ? items.size() : 0;
        if (!nolistener) {
            if (size > 0) {
                ArrayList<FlowNewsinfo> result = null;
                if (size > count) {
                    result = new ArrayList(count);
                    for (int i = 0; i < count; ++i) {
                        result.add(items.get(i));
                    }
                    items.removeAll(result);
                } else {
                    result = items;
                    items = null;
                }
                // 通知
                listener.onListLoaded(page, result);
                // takeMemory already let go of the list; this reinstalls only the leftovers.
                channel.clearMemory();
                channel.addToMemory(items);

                remainCount = 0x8
                        - (items != null ? items.size() : 0);
                if (trim) {
                    remainCount = 0x8;
                }
            } else {
                // The listener receives this fetch's result; remainCount stays 0, so no second
                // fetch follows here, and fetchPage calls request once the listener is served.
                fetchNetwork(trim, key, isVideo, count, page, listener);
            }
        } else {
            remainCount = 0x8 - size;
            if (trim) {
                remainCount = 0x8;
            }
        }
        if (remainCount > 0) {
            fetchNetwork(trim, key, isVideo, remainCount, page, null);
        }
    }

    /**
     * 获取缓存数据
     */
    public ArrayList<FlowNewsinfo> getList(String key) {
        // 内存
        ArrayList<FlowNewsinfo> memList = takeMemory(key, true);
        // 文件
        ArrayList<FlowNewsinfo> fileList = takeFile(key, true);
        // Drains both tiers: memory is emptied and the file deleted. It returns the former memory
        // list extended with the file items, the file list alone, or null when both are empty.
        if (memList != null) {
            if (fileList != null && fileList.size() > 0) {
                memList.addAll(fileList);
            }
            fileList = memList;
        }
        return fileList;
    }

    // 这里相对于内存缓存，会多出一个读取二级缓存的过程。
    private void readFileCache(final boolean trim, final String key,
                               final boolean isVideo, final int count, final int page,
                               final LoadListener listener) {
        // Both tiers are drained and merged with memory first, count items are delivered and the
        // rest become the new memory, so the file's contents move into memory. Then memory is
        // topped up to eight, or a full eight with trim. Without a listener nothing is removed:
        // memory plus file are only counted and 8 minus that total is fetched.
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                int remainCount = 0;
                boolean nolistener = listener == null;
                ChannelCache channel = getChannel(key);
                // 内存
                ArrayList<FlowNewsinfo> memList = takeMemory(key, !nolistener);
                // 文件
                ArrayList<FlowNewsinfo> fileList = takeFile(key, !nolistener);
                if (memList != null) {
                    // The copy matters when there is no listener and memory is not cleared;
                    // without it, addAll would append the file items onto the live memory list.
                    memList = new ArrayList<FlowNewsinfo>(memList);
                    if (fileList != null && fileList.size() > 0) {
                        memList.addAll(fileList);
                    }
                    fileList = memList;
                }
                int size = fileList != null && fileList.size() > 0 ? fileList
                        .size() : 0;
                if (!nolistener) {
                    // 判断缓存是否存在
                    if (size > 0) {
                        ArrayList<FlowNewsinfo> result = null;

                        if (size > count) {
                            result = new ArrayList(count);
                            for (int i = 0; i < count; ++i) {
                                result.add(fileList.get(i));
                            }
                            fileList.removeAll(result);
                        } else {
                            result = fileList;
                            fileList = null;
                        }
                        // The listener is called from inside the asyncTask runnable.
                        listener.onListLoaded(page, result);
                        channel.clearMemory();
                        channel.addToMemory(fileList);

                        remainCount = 0x8
                                - (fileList != null ? fileList.size() : 0);
                        if (trim) {
                            remainCount = 0x8;
                        }
                    } else {
                        fetchNetwork(trim, key, isVideo, count, page, listener);
                    }
                } else {
                    remainCount = 0x8 - size;
                    if (trim) {
                        remainCount = 0x8;
                    }
                }
                if (remainCount > 0) {
                    // 请求网络，放入内存缓存
                    fetchNetwork(trim, key, isVideo, remainCount, page, null);
                }
            }
        });
    }

    /**
     * Fetch with no load-state broadcast and no per-key duplicate check.
     */
    private void fetchNetwork(boolean trim, String key, boolean isVideo, int count, int page, LoadListener listener) {
        fetchPage(trim, key, isVideo, count, page, listener, false, false);
    }

    /**
     * Same as fetchNetwork but lets the caller request the ACTION_ON_GET_LIST broadcast; prefetch
     * is its only caller, with isPage1 true.
     */
    private void fetchNetworkChecked(boolean trim, String key, boolean isVideo, int count, int page, LoadListener listener, boolean isPage1) {
        fetchPage(trim, key, isVideo, count, page, listener, isPage1, false);
    }

    /**
     * 请求新数据
     *
     * @param loadPage1 是否手动拉取
     * @param isPage1 是否通知加载状态
     * @param checkLoading 同一key正在请求时不再重复请求
     */
    private void fetchPage(final boolean loadPage1, final String key, final boolean isVideo, final int count, final int page, final LoadListener listener, final boolean isPage1, final boolean checkLoading) {
        // loadPage1 receives the trim flag from read, load and the readers. With checkLoading, a
        // key that is already busy returns at once; otherwise the key is marked busy before the
        // request. PageLoader applies its own per-page check as well.
        if (checkLoading) {
            if (loadingKeys.contains(key)) {
                return;
            }
            loadingKeys.add(key);
        }

        final ChannelCache channel = getChannel(key);
        channel.loadPage(isVideo, count, page, listener,
                new ResultCallback<FlowNews>() {
                    @Override
                    public void onResult(FlowNews news) {
                        // The page's stored listener is released first, so a later request for the
                        // same page is not skipped by PageLoader.
                        channel.removePage(page);
                        //判断是否进行锁新
                        if ("0x0713ff".equals(key)) {
                            //是否手动拉取
                            if (loadPage1) {
                                // Both tiers are wiped so the fresh result replaces them, and
                                // ACTION_ON_LOCKNEWS_EXPIRED is sent to LockRecyclerActivity.
                                channel.clearMemory();
                                channel.clearFile();
                                //通知刷新最新
                                EventEye.notifyObservers("ACTION_ON_LOCKNEWS_EXPIRED", "LockRecyclerActivity", null);
                            }
                        }
                        // A listener gets the result as it is, empty or null included, and it is
                        // not cached; only listener-less fetches append results to memory.
                        if (listener != null) {
                            listener.onListLoaded(page, news.newsList);
                        } else if (news.newsList != null
                                && news.newsList.size() > 0) {
                            channel.addToMemory(news.newsList);

                            // 是否wifi下
                            if (NetWorkUtil
                                    .isWifiConnected(XZAplication.getInstance())) {

                                // Preloading covers only items with at least one listImages entry;
                                // twice the item count is just the starting capacity.
                                ArrayList<String> imageUrls = new ArrayList<String>(
                                        news.newsList.size() * 2);
                                for (FlowNewsinfo item : news.newsList) {
                                    if (item.listImages != null
                                            && item.listImages.size() > 0) {
                                        OfflineDownloadManager
                                                .collectChannelImageUrls(
                                                        imageUrls, item);
                                    }
                                }
                                imagePreloader.startDownload(imageUrls);

                            }
                        }
                        // Code 1 means a non-empty list arrived, and 2 means it was empty or
                        // missing.
                        if (isPage1) {
                            //通知加载状态
                            notifyListCount(
                                    key,
                                    page,
                                    count,
                                    (news != null && news.newsList != null && news.newsList.size() > 0) ? 1 : 2);
                        }
                        // After serving a listener, request runs with 8 and no listener, which
                        // refills memory for the next call.
                        if (listener != null) {
                            request(key, isVideo, 8, page);
                        }
                        if (checkLoading) {
                            loadingKeys.remove(key);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // As on success, the page is released first; the listener receives null
                        // and, with isPage1, code 3 is broadcast.
                        channel.removePage(page);
                        if (isPage1) {
                            //通知加载失败
                            notifyListCount(
                                    key,
                                    page,
                                    count,
                                    3);
                        }
                        if (listener != null) {
                            listener.onListLoaded(page, null);
                        }
                        if (checkLoading) {
                            loadingKeys.remove(key);
                        }
                    }
                });
    }


    /**
     * 刷新数据
     */
    public void saveList(String key, ArrayList<FlowNewsinfo> items) {
        // Appends to memory; a null or empty list is ignored, and a first non-empty list is kept
        // by reference by MemoryListCache.
        if (items != null && items.size() > 0) {
            ChannelCache channel = getChannel(key);
            channel.addToMemory(items);
        }
    }

    /**
     * 转储
     */
    private void trimAndSaveOffline(String key) {
        // getList drains memory and file. Only non-null items whose linkType is 2 are kept and
        // passed to OfflineNewsCache; every other item leaves the cache entirely.
        ArrayList<FlowNewsinfo> items = getList(key);
        if (items != null && items.size() > 0) {
            Iterator<FlowNewsinfo> itor = items.iterator();
            while (itor.hasNext()) {
                FlowNewsinfo news = itor.next();
                if (news == null || news.linkType != 0x2) {
                    itor.remove();
                }
            }
        }
        if (items != null && items.size() > 0) {
            OfflineNewsCache.getInstance(
                    XZAplication.getInstance()).cacheNewsWithImages(
                    key, items);
        }
    }

    /**
     * Empties memory and deletes the file of each channel created so far; the channel entries,
     * loadingKeys and lockedKeys stay as they are.
     */
    public void releaseAll() {
        Iterator<Map.Entry<String, ChannelCache>> itor = channels.entrySet()
                .iterator();
        while (itor.hasNext()) {
            Map.Entry<String, ChannelCache> entry = itor.next();
            String key = entry.getKey();

            ChannelCache channel = entry.getValue();
            if (channel != null) {
                channel.clearMemory();
                channel.clearFile();
            }
        }
    }

    public void lockChannel(String key) {
        if (!TextUtils.isEmpty(key)) {
            lockedKeys.add(key);
        }
    }

    /**
     * A null or empty key is never reported as locked.
     */
    public boolean isLocked(String key) {
        return !TextUtils.isEmpty(key) ? lockedKeys.contains(key) : false;
    }

}
