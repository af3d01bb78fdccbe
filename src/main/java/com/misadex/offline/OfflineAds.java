/*
 * Keeps a process-wide cache of offline ad objects (Ads). The cache is loaded lazily from a file
 * cache, drawn down as ads are shown and refilled from the MalaccaOffline provider. init must run
 * first so that disk access has an application context. hasOfflineAd and getOfflineAd reload the
 * cache if it is absent, then look up or take a matching entry, and start a refill when none is
 * left. Refills and disk writes share the static list, and the filling and saving flags limit each
 * to one at a time. A successful refill appends the new ads and writes the whole list back to
 * disk.
 */
package com.misadex.offline;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.FillListener;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdOnceLoader;
import com.misadex.loader.AdStatistics;
import com.misadex.adapter.malacca.MalaccaAdAdapter;
import com.misadex.malacca.Ad.AdParams;
import com.misadex.malacca.Ad.model.Ads;
import com.misadex.setting.AdProvider;
import com.bumptech.glide.Priority;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线广告
 * 处理：
 * <ul>
 *     <li>补仓</li>
 *     <li>备份</li>
 *     <li>加载</li>
 * </ul>
 */

public class OfflineAds {

    /**
     * Null until it is first loaded from disk or first refilled, and isCacheLoaded treats null as
     * not loaded. readCacheFromDisk never returns null, so after one reload the list stays
     * non-null.
     */
    private static ArrayList<Ads> offlineAds = null;
    // TODO 是不是应该根据网络环境过滤掉一些广告类型？
    private static ArrayList<String> fillTypes = null;
    /**
     * Set while a refill request is outstanding, so triggerFill starts at most one; both listener
     * branches clear it.
     */
    private static boolean filling = false;
    /**
     * Set while an async write is pending. It blocks a second write and makes readCacheFromDisk
     * skip reading until the write callback clears it.
     */
    private static boolean saving = false;
    private static Context appContext = null;

    /**
     * Stores the application context instead of the caller's context, because the static field
     * outlives any single caller.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Writes the current in-memory list to disk. It does nothing when the cache was never loaded,
     * init was not called or a write is already pending.
     */
    public static void flush() {
        saveCacheToDisk();
    }

    /**
     * Returns false with no network or with a placeholder that has no offline type. Otherwise it
     * only checks for a match without removing it, and a miss starts a refill for that type;
     * findMatchingAd still prunes invalid entries it passes.
     */
    public static boolean hasOfflineAd(String adPlaceholder) {
        if (!NetWorkUtil.isNetworkAvailable(appContext)) {
            return false;
        }
        String offlineAdType = toAdType(adPlaceholder);
        if (TextUtils.isEmpty(offlineAdType)) {
            return false;
        }

        if (!isCacheLoaded()) {
            reloadCache();
        }
        boolean result = findMatchingAd(offlineAdType) != null;

        if (!result) {
            triggerFill(appContext, offlineAdType);
        }
        return result;
    }

    /**
     * Returns null when offline or when no compatible ad is found. The ad is removed from the
     * cache before the compatibility check, so it is consumed even when the result is null. If no
     * further match remains after taking it, a refill starts for that type.
     */
    public static AdModel getOfflineAd(final Context context, String scenario, String adPlaceholder) {

        if (!NetWorkUtil.isNetworkAvailable(context)) {
            return null;
        }
        AdModel retAdModel = null;
        if (!isCacheLoaded()) {
            reloadCache();
        }

        String offlineAdType = toAdType(adPlaceholder);
        Ads ads = takeAd(offlineAdType);
        LogFactory.createLog().d("getOfflineAd: ads = " + ads);
        if (findMatchingAd(offlineAdType) == null) {
            // 广告耗尽时，补充一次广告
            triggerFill(context, offlineAdType);
        }
        // isCompatible compares the ad's own sizeType with the requested offline type. For
        // example, a cached ad of size type "3" serves requests for "2" or "3", and size type "1"
        // or "2" serves any request.
        if (ads != null && isCompatible(ads.sizeType, offlineAdType)) {
            // Display builds params with a null ad source, unlike fill, which passes the requested
            // types.
            AdParams adParams = buildAdParams(context, null);
            // This callback only reports shows to AdStatistics; every other event is ignored.
            MalaccaAdAdapter adAdapter = MalaccaAdAdapter.create(context, adParams,
                    adPlaceholder, new AdLoadCallback() {
                        @Override
                        public void onLoaderAttached(AdLoader adLoader) {

                        }

                        @Override
                        public void onAdLoaded(ArrayList<AdModel> adModel, String adPlaceholder) {

                        }

                        @Override
                        public void onAdFailed(String errMsg, String adPlaceholder) {

                        }

                        @Override
                        public void onAdClicked(AdModel adModel, String adPlaceholder) {

                        }

                        @Override
                        public void onAdShown(AdModel adModel, String adPlaceholder) {
                            if (adModel != null) {
                                AdStatistics.reportAdShown(context, adModel);
                            }
                        }
                    });
            retAdModel = adAdapter.buildOfflineAdModel(ads, scenario, adPlaceholder);
            LogFactory.createLog().d("getOfflineAd: retAdModel = " + retAdModel);
        }

        return retAdModel;
    }

    /**
     * Removes and returns the first valid ad that supports the type, or returns null. It needs
     * offlineAds to be non-null, which both public callers ensure before calling it.
     */
    private static Ads takeAd(String offlineAdType) {
        if (offlineAds.size() == 0) {
            return null;
        }
        final Ads ads = findMatchingAd(offlineAdType);
        offlineAds.remove(ads);

        return ads;
    }

    /**
     * A null type means all fill types joined together, so ["2","3","5"] becomes "2,3,5". A call
     * made while a refill is outstanding is dropped, even when it asks for a different type.
     */
    private static void triggerFill(final Context context, String offlineAdType) {
        if (!filling) {
            filling = true;
            String adSource = offlineAdType;
            if (adSource == null) {
                // 未指定类型时补全所有类型
                adSource = joinTypes(getFillTypes());
            }
            LogFactory.createLog().d("triggerFillAds: 离线广告开始补仓");

            fill(context, adSource, new FillListener() {
                @Override
                public void onFillSuccess(ArrayList<AdModel> adModels) {
                    LogFactory.createLog().d("triggerFillAds: 离线广告补仓成功");
                    // The list can still be null if a refill finishes before any disk load, so it
                    // is created here.
                    if (offlineAds == null) {
                        offlineAds = new ArrayList<>(adModels.size());
                    }
                    for (AdModel adModel : adModels) {
                        Object adData = adModel.getAdObject();
                        // Only models whose payload is an Ads object are cached; any other payload
                        // is skipped, and its image is not preloaded.
                        if (adData instanceof Ads) {
                            offlineAds.add((Ads) adData);
                            // 预加载广告主图
                            GlideImageLoader.preload(context, adModel.imageUrl, Priority.IMMEDIATE);
                        }
                    }
                    // Persists the enlarged list. If a write is already pending, this write is
                    // skipped.
                    saveCacheToDisk();
                    filling = false;
                }

                @Override
                public void onFillFailed() {
                    LogFactory.createLog().d("triggerFillAds: 离线广告补仓失败");
                    filling = false;
                }
            });
        }
    }

    /**
     * Returns the first valid ad that supports the type, or null. Invalid entries are collected
     * and removed after the loop, because removing from an ArrayList inside a for-each loop throws
     * ConcurrentModificationException. Only invalid entries seen before the match are pruned.
     */
    private static Ads findMatchingAd(String offlineAdType) {
        List<Ads> invalidAds = null;
        Ads ads = null;
        for (Ads tempAds : offlineAds) {
            if (!isValidAd(tempAds)) {
                // 加载到无效及过期的缓存，作删除标记
                if (invalidAds == null) {
                    invalidAds = new ArrayList<>();
                }
                invalidAds.add(tempAds);
                continue;
            }

            // 加载到符合条件的缓存则直接退出循环
            if (tempAds.supportsOfflineType(offlineAdType)) {
                ads = tempAds;
                break;
            }
        }
        if (invalidAds != null) {
            // 删除失效、过期广告
            offlineAds.removeAll(invalidAds);
        }
        return ads;
    }

    /**
     * Built once and reused; the same list drives both full refills and isValidAd.
     */
    private static List<String> getFillTypes() {
        if (fillTypes == null) {
            fillTypes = new ArrayList<>();
            fillTypes.add("2");
            fillTypes.add("3");
            fillTypes.add("5");
        }
        return fillTypes;
    }

    // 将广告位类型映射为离线广告类型
    private static String toAdType(String adPlaceholder) {
        switch (adPlaceholder) {
            case "4":
            case "18":
            case "19":
            case "20":
                return "2";
            case "8":
            case "9":
            case "17":
            case "10":
            case "12":
            case "11":
                return "3";
            case "6":
            case "7":
                return "5";
        }

        return null;
    }

    /**
     * Returns null for a null or empty list. Otherwise the elements are joined with commas and no
     * trailing separator.
     */
    private static String joinTypes(List<String> typeList) {
        if (typeList == null || typeList.size() == 0) {
            return null;
        }
        StringBuilder types = new StringBuilder(typeList.size());
        types.append(typeList.get(0));
        for (int i = 1, size = typeList.size(); i < size; i++) {
            types.append(",");
            types.append(typeList.get(i));
        }
        return types.toString();
    }

    private static boolean isCacheLoaded() {
        return offlineAds != null;
    }

    /**
     * An ad is valid when it has a type list, supports at least one fill type and is not expired.
     * An ad that supports no fill type is invalid whether or not it has expired.
     */
    private static boolean isValidAd(Ads ads) {
        if (ads == null || TextUtils.isEmpty(ads.offlineAdTypes)) {
            return false;
        }
        for (String offlineType : getFillTypes()) {
            if (ads.supportsOfflineType(offlineType)) {
                return !ads.isExpired();
            }
        }

        return false;
    }

    /**
     * Any other existing type, including null, is incompatible with every request.
     */
    private static boolean isCompatible(String existType, String requestType) {
        if ("3".equalsIgnoreCase(existType)) {
            return "3".equalsIgnoreCase(requestType)
                    || "2".equalsIgnoreCase(requestType);
        } else if ("2".equalsIgnoreCase(existType)
                || "1".equalsIgnoreCase(existType)) {
            return true;
        }

        return false;
    }

    private static void reloadCache() {
        offlineAds = readCacheFromDisk();
    }

    /**
     * Never returns null. The list is empty when init was not called, when a write is pending,
     * when nothing is stored, or when the stored object is not an ArrayList and the cast fails.
     */
    private static ArrayList<Ads> readCacheFromDisk() {
        LogFactory.createLog().d("loadOfflineAdFromDisk");
        if (appContext == null) {
            LogFactory.createLog().d("离线广告模块未初始化，加载磁盘数据失败");
            return new ArrayList<>();
        }
        Object data = null;
        if (!saving) {
            data = ObjectSaveUtils.readFromFileCache(appContext, "OfflineAdCache");
        }
        ArrayList<Ads> cachedAds = null;
        try {
            // The cast checks only that the object is an ArrayList, not the element type, so only
            // a non-list object makes it throw here.
            cachedAds = data != null ? (ArrayList<Ads>) data : null;
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }
        return cachedAds != null ? cachedAds : new ArrayList<Ads>();
    }

    /**
     * The saving flag is checked and set inside the class lock, so two callers cannot both start a
     * write. The callback clears the flag whatever result code it receives.
     */
    private static void saveCacheToDisk() {
        LogFactory.createLog().d("saveCacheToDisk");
        if (offlineAds != null && appContext != null) {
            synchronized (OfflineAds.class) {
                if (!saving) {
                    saving = true;
                    ObjectSaveUtils.asyncWriteToFileCache(appContext,
                            "OfflineAdCache", offlineAds, new ObjectSaveUtils.IFileCache() {
                                @Override
                                public void onCacheReponse(int resultCode, Object data) {
                                    saving = false;
                                    LogFactory.createLog().d("asyncWriteToFileCache: resultCode = " + resultCode);
                                }
                            });
                }
            }
        }
    }

    /**
     * Builds a one-shot loader for the offline provider and forwards its result to fillListener.
     * The load callback also reports the request, the response count and the fill time to
     * AdStatistics.
     */
    private static void fill(Context context, String adSource, FillListener fillListener) {
        AdProvider offlineProvider = createOfflineProvider();
        AdParams adParams = buildAdParams(context, adSource);
        MalaccaAdAdapter adAdapter = new MalaccaAdAdapter(context, adParams, "-1");
        AdOnceLoader adLoader = new AdOnceLoader("-1", "OFFLINE_AD", offlineProvider, adAdapter);
        adLoader.loadAd(context, 0, new AdLoadCallback() {
            // Captured when the callback is created, just before loadAd runs, so the elapsed times
            // cover the whole request.
            private long startTime = System.currentTimeMillis();

            @Override
            public void onLoaderAttached(AdLoader adLoader) {
                AdStatistics.reportAdRequest("-1");
            }

            @Override
            public void onAdLoaded(ArrayList<AdModel> adModels, String adPlaceholder) {
                long elapsedMs = System.currentTimeMillis() - startTime;
                AdStatistics.reportRequestResponse(adPlaceholder, 10, adModels.size(), "MalaccaOffline", "-1", elapsedMs);
                AdStatistics.reportRequestFill("-1", elapsedMs);
                if (fillListener != null) {
                    fillListener.onFillSuccess(adModels);
                }
            }

            @Override
            public void onAdFailed(String errMsg, String adPlaceholder) {
                AdStatistics.reportRequestResponse(adPlaceholder, 10, 0, "MalaccaOffline", "-1", System.currentTimeMillis() - startTime);
                if (fillListener != null) {
                    fillListener.onFillFailed();
                }
            }

            @Override
            public void onAdClicked(AdModel adModel, String adPlaceholder) {

            }

            @Override
            public void onAdShown(AdModel adModel, String adPlaceholder) {

            }
        });
    }

    private static AdProvider createOfflineProvider() {
        AdProvider adProvider = new AdProvider();
        adProvider.adUnitId = "-1";
        adProvider.adProviderName = "MalaccaOffline";
        return adProvider;
    }

    private static AdParams buildAdParams(Context context, String adSource) {
        return new AdParams(context,
                "-1",
                10,
                true,
                adSource,
                "-1");
    }
}
