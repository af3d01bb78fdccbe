/*
 * Refills the per-space ad cache held by AdManager when preload commands arrive, until each
 * space's buffer of ads that are not about to expire is full. preloadSpace ignores a space that is
 * disabled, already loading, waiting on a retry or already full. loadAds fetches from the model's
 * providers, trims soon-to-expire entries, caches the result and loads again until the buffer is
 * full. Failures are retried on the main-thread handler after the configured interval, up to the
 * model's retry count, with per-space state kept in three collections.
 */
package com.misadex.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdManager;
import com.misadex.setting.AdConfig;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 负责广告预加载业务的执行
 */

public class AdPreloader {

    /**
     * Eager singleton, so every caller shares the same loading and retry state.
     */
    private static final AdPreloader instance = new AdPreloader();

    /**
     * Space ids with a request in flight; loadAds adds an id and either result callback removes
     * it.
     */
    private List<String> loadingSpaces;
    /**
     * 当广告预加载失败时，需要按指定间隔给此项任务重试，此为任务的句柄
     */
    private HashMap<String, Runnable> pendingTasks;
    /**
     * 广告位重试次数标记
     */
    private HashMap<String, Integer> retryCounts;

    /**
     * Bound to the main looper, so retry tasks run on the main thread.
     */
    private Handler mainHandler;

    private AdPreloader() {
        loadingSpaces = new ArrayList<>();
        pendingTasks = new HashMap<>();
        retryCounts = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AdPreloader getInstance() {
        return instance;
    }

    public void preloadSpaces(Context context, List<AdPreloadModel> preloadModels) {
        if (preloadModels == null || preloadModels.size() == 0) {
            return;
        }
        for (final AdPreloadModel model : preloadModels) {
            preloadSpace(context, model);
        }
    }

    /**
     * 重入问题：有可能在广告回调期间收到新的广告预加载通知，以及重试通知。
     * 做了下面两个排重动作：
     * 1.在通道加载开始前进行广告缓存量评估，已满时直接退出；
     * 2.在回调期间再进行评估，已满时跳过再加载，
     * 这样可能会错失补仓机会。
     */
    private void preloadSpace(final Context context, final AdPreloadModel preloadModel) {
        // The checks run in this order: invalid model, space without providers, load or retry
        // pending, then buffer full. A load starts only after all four pass.
        if (preloadModel == null || !preloadModel.isValid()) {
            return;
        }
        final String spaceId = preloadModel.getAdSpaceId();
        if (!AdConfig.getInstance(context).hasAdProviders(spaceId)) {
            LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位未开启，忽略指令");
            return;
        }
        if (isLoading(spaceId) || hasScheduledRetry(spaceId)) {
            LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位正在加载或正在等待，忽略指令");
            return;
        }
        if (isBufferFull(context, preloadModel)) {
            LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位缓存已满，忽略指令");
            return;
        }

        loadAds(context, preloadModel);
    }

    private boolean isLoading(String spaceId) {
        return loadingSpaces.contains(spaceId);
    }

    private boolean hasScheduledRetry(String spaceId) {
        return pendingTasks.containsKey(spaceId);
    }

    /**
     * The buffer counts as full only when the cache reaches bufferSize after discounting ads that
     * expire within ttlLeft. For example, with bufferSize 3, four cached ads and two expiring
     * soon, 4 - 2 = 2, so it is not full. A null cache, or one with fewer than bufferSize entries,
     * is not full without any counting.
     */
    private boolean isBufferFull(Context context, AdPreloadModel preloadModel) {
        boolean bufferFull = false;
        String adSpaceId = preloadModel.getAdSpaceId();
        // 评估缓存量，判断是否需要执行加载
        List<AdModel> spaceCache = AdManager.getInstance().getAdModels(adSpaceId);
        int bufferSize = AdConfig.getInstance(context).getBufferSize(adSpaceId);
        LogFactory.createLog("PUSH_AD_PRELOAD").d(adSpaceId + " 广告位bufferSize = " + bufferSize
                + " 缓存数 = " + (spaceCache == null ? 0 : spaceCache.size()));
        if (spaceCache != null && spaceCache.size() >= bufferSize) {
            // 估算过期广告的数量
            int expiredCount = 0;
            for (final AdModel cache : spaceCache) {
                if (cache.willExpireIn(preloadModel.getTtlLeft())) {
                    expiredCount++;
                }
            }
            bufferFull = spaceCache.size() - expiredCount >= bufferSize;
            LogFactory.createLog("PUSH_AD_PRELOAD").d(adSpaceId + " 缓存数：" + spaceCache.size()
                    + " 将过期缓存数 " + expiredCount + " 有效缓存是否已满：" + bufferFull);
        }
        else {
            LogFactory.createLog("PUSH_AD_PRELOAD").d(adSpaceId + " 广告位缓存未满");
        }
        return bufferFull;
    }

    private void loadAds(final Context context, final AdPreloadModel preloadModel) {
        final String spaceId = preloadModel.getAdSpaceId();
        // Marked before the request, so repeated commands for this space are ignored until a
        // callback clears the mark.
        loadingSpaces.add(spaceId);
        LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位开始加载");
        AdLoadCallback callback = new AdLoadCallback() {
            @Override
            public void onLoaderAttached(AdLoader adLoader) {
            }

            @Override
            public void onAdLoaded(ArrayList<AdModel> adModel, String adPlaceholder) {
                // An empty result goes through onAdFailed, so it removes the loading mark and
                // counts toward retries like any other failure.
                if (adModel == null || adModel.size() == 0) {
                    onAdFailed("No fill!", adPlaceholder);
                    return;
                }
                // Cleared before the recursive loadAds below, which marks the space again.
                removeLoading(spaceId);
                LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位加载到"+ adModel.size() + "个广告");
                cacheLoaded(adModel);
                // 重新评估缓存量，如果未满则再次进行加载
                if (isBufferFull(context, preloadModel)) {
                    LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位缓存已满，预加载完成，（如果有）清除重试标记");
                    clearRetryCount(spaceId);
                }
                else {
                    LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位缓存未满，继续加载");
                    loadAds(context, preloadModel);
                }
            }

            @Override
            public void onAdFailed(String errMsg, String adPlaceholder) {
                removeLoading(spaceId);
                LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 广告位加载失败");
                // 预加载补仓失败，需要定时重试
                int count = retryCounts.containsKey(spaceId) ? retryCounts.get(spaceId) : 0;
                if (count < preloadModel.getRetryTimes()) {
                    LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 开始延时任务");
                    scheduleRetry(context, preloadModel);
                    retryCounts.put(spaceId, count + 1);
                }
                else {
                    LogFactory.createLog("PUSH_AD_PRELOAD").d(spaceId + " 重试次数已用尽，清除重试标记");
                    clearRetryCount(spaceId);
                }
            }

            @Override
            public void onAdClicked(AdModel adModel, String adPlaceholder) {
            }

            @Override
            public void onAdShown(AdModel adModel, String adPlaceholder) {
            }

            // Makes room before caching. The overflow is new plus existing minus bufferSize, so 2
            // new ads, 3 cached and bufferSize 4 give 1. Up to that many cached ads that expire
            // within ttlLeft, and that AdManager actually removes, are dropped. If too few
            // qualify, the cache grows past bufferSize.
            private void cacheLoaded(ArrayList<AdModel> tobeCaches) {
                final List<AdModel> spaceCache = AdManager.getInstance().getAdModels(spaceId);
                if (spaceCache != null) {
                    // 缓存超出bufferSize时，移除部分即将过期的缓存
                    int bufferSize = AdConfig.getInstance(context).getBufferSize(spaceId);
                    int overflow = tobeCaches.size() + spaceCache.size() - bufferSize;
                    if (overflow > 0) {
                        int removed = 0;
                        for (final AdModel cache : spaceCache) {
                            if (cache.willExpireIn(preloadModel.getTtlLeft())
                                    && AdManager.getInstance().removeAdIfMatch(spaceId, cache.adId, false)) {
                                if (++removed >= overflow) {
                                    break;
                                }
                            }
                        }
                    }
                }
                AdManager.getInstance().cacheAds(spaceId, tobeCaches);
            }
        };

        AdManager.getInstance().loadAdFromProvider(context, "PUSH_ARRIVE",
                0, spaceId,
                preloadModel.getProviders(), 0L, callback);
    }

    /**
     * 按重试间隔延时重新预加载该广告位
     */
    private void scheduleRetry(final Context context, final AdPreloadModel preloadModel) {
        // The task removes its own entry before calling preloadSpace; otherwise hasScheduledRetry
        // would make preloadSpace ignore it.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LogFactory.createLog("PUSH_AD_PRELOAD").d(preloadModel.getAdSpaceId() + " 定时到");
                pendingTasks.remove(preloadModel.getAdSpaceId());
                preloadSpace(context, preloadModel);
            }
        };
        // Stored under the space id, so preloadSpace ignores new commands for that space while the
        // retry waits.
        pendingTasks.put(preloadModel.getAdSpaceId(), task);
        mainHandler.postDelayed(task, preloadModel.getRetryInterval());
    }

    private void removeLoading(String spaceId) {
        loadingSpaces.remove(spaceId);
    }

    private void clearRetryCount(String spaceId) {
        retryCounts.remove(spaceId);
    }

}
