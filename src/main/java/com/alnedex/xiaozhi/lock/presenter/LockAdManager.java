/*
 * Fetches ads for the lock-screen feed and splices them into a news list at a configured frequency
 * and offset. insertAdsAt reads those values from AdConfig through refreshConfig, then loops
 * calling loadAd. loadAd uses fetchAd, which takes a live ad and falls back to an offline one, and
 * convertAdToNews, which builds the FlowNewsinfo. lastAdPosition persists between calls so later
 * insertions keep the same spacing. localOffset overrides the configured first offset, is adjusted
 * by decreaseLocalOffset and resetLocalOffset, and is written to shared preferences by
 * saveLocalOffset.
 */
package com.alnedex.xiaozhi.lock.presenter;

import android.content.Context;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadListener;
import com.misadex.loader.AdManager;
import com.misadex.offline.OfflineAds;
import com.misadex.malacca.Ad.model.Ads;
import com.misadex.setting.AdConfig;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.helper.LockNewsTypeHelper;

import java.util.List;

public class LockAdManager {
    private Context context;
    private CommonLog log = LogFactory.createLog();
    private int normalFrq;
    private int normalOffset;
    private int lastAdPosition;
    /**
     * -1 means no override is stored, so the configured offset applies.
     */
    private int localOffset = -1;

    public LockAdManager(Context context) {
        this.context = context;
        if (SPUtils.contains(XZAplication.getInstance(), "key_local_offset")) {
            localOffset = SPUtils.getInt(XZAplication.getInstance(), "key_local_offset");
            LogFactory.createLog("LockRecyclerActivity").d("localOffset:" + localOffset);
        }
    }

    public static boolean isMalacca(FlowNewsinfo item) {
        // A Malacca source alone is not enough; the flag must also be 29.
        return item != null && ("Malacca".equals(item.source) || "MalaccaOffline".equals(item.source)) && item.flag == 29;
    }

    public static boolean isGoogle(FlowNewsinfo item) {
        return item != null && "Google".equals(item.source);
    }

    public static int getAdSlotId(FlowNewsinfo item) {
        return item.adSlotId;
    }

    public static boolean matchesAd(FlowNewsinfo item, AdModel ad) {
        // Items match on flag; for Malacca items the slot id must also equal the slotId of the raw
        // Ads object.
        boolean result = (item.flag == ad.flag);
        if (isMalacca(item))
            result = result && item.adSlotId == ((Ads) ad.getRawAd()).slotId;
        return result;
    }

    public void preloadAd() {
        log.i("预加载广告");
        AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "SWIPE_5", "7", "");
    }


    public void insertAds(List<LockFlowNewsInfo> targetList) {
        // An index of -1 skips re-seeding, so insertion continues from the stored lastAdPosition.
        insertAdsAt(targetList, -1);
    }

    public void insertAdsAt(List<LockFlowNewsInfo> targetList, int index) {
        refreshConfig();
        // With a zero frequency a failed load would never move lastAdPosition forward, so
        // insertion is disabled.
        if (normalFrq == 0) {
            log.i("normalFrq equal 0 !!!!");
            return;
        }

        // An offset larger than the frequency is treated as unusable configuration, and nothing is
        // inserted.
        if (normalOffset > normalFrq) {
            log.i("normalOffset > normalFrq !!!!");
            return;
        }

        if (index >= 0) {
            // The stored override takes precedence over the configured offset.
            int offset = localOffset >= 0 ? localOffset : normalOffset;
            lastAdPosition = index + offset;
        }
        // Trace with frequency 5, offset 2, index 0 and 12 items: an ad goes in at 2 (13 items)
        // and the position moves to 3+5=8; an ad goes in at 8 (14 items) and the position moves to
        // 14; the loop stops because 14 is not below 14, leaving 5 news items between the two ads.
        while (lastAdPosition < targetList.size() && lastAdPosition >= 0) {
            if (normalFrq == 0) {
                log.i("normalFrq == 0");
                break;
            }
            FlowNewsinfo lockFlowNewsinfo = loadAd("7");
            if (lockFlowNewsinfo != null) {
                LockFlowNewsInfo lockFlowNewsInfo = new LockFlowNewsInfo(lockFlowNewsinfo);
                LockNewsTypeHelper.setNewsType(lockFlowNewsInfo);
                targetList.add(lastAdPosition, lockFlowNewsInfo);
                LogFactory.createLog().i("insertAd success, lastAdPosition: " + lastAdPosition);
                lastAdPosition += 1;
            } else
                log.i("create Lock Ad fail !!!");
            // The frequency step applies whether or not an ad loaded, so a failed load leaves a
            // gap rather than retrying at the same spot.
            lastAdPosition = lastAdPosition + normalFrq;
        }
    }

    public void decreaseLocalOffset() {
        // Loads the configuration only if it has not been read yet, so normalOffset is valid
        // below.
        if (normalFrq == 0)
            refreshConfig();

        // The first decrease starts from the configured offset; the value never drops below 1,
        // e.g. 3, then 2, then 1, then 1.
        if (localOffset == -1)
            localOffset = normalOffset;
        localOffset -= 1;
        if (localOffset < 1)
            localOffset = 1;
        LogFactory.createLog("LockRecyclerActivity").d("localOffset:" + localOffset);
    }

    public void resetLocalOffset() {
        if (normalFrq == 0)
            refreshConfig();

        // With frequency 5 the override becomes 6.
        localOffset = normalFrq + 1;
        LogFactory.createLog("LockRecyclerActivity").d("localOffset:" + localOffset);
    }

    public void saveLocalOffset() {
        // Read back by the constructor; -1 is written if no override was ever set.
        SPUtils.putInt(XZAplication.getInstance(), "key_local_offset", localOffset);
    }


    public FlowNewsinfo loadAd(String channelId) {
        AdLoadListener listener = null;
        return loadAd(channelId, listener, true);
    }

    public FlowNewsinfo loadAd(String channelId, AdLoadListener listener, boolean needReturnCache) {
        LogFactory.createLog().i("crteLockAd : adHolder :" + channelId);
        // channelId is passed to fetchAd as the block id, and the scenario string is passed as the
        // channel.
        FlowNewsinfo item = fetchAd(channelId, "0x0713ff", listener, needReturnCache);
        if (item != null) {
            // Malacca ads without a label URL are discarded and the caller gets null.
            if (isMalacca(item) && StringUtils.isEmpty(item.labelUrl)) {
                log.i("The malacaAd param of labelUrl is null !!!");
                item = null;
            } else {
                item.scenario = "0x0713ff";
                item.adHolder = channelId;
            }
        } else {
            log.i("get ad fail !!!");
        }
        return item;
    }

    public FlowNewsinfo fetchAd(String blockID, String channelId, AdLoadListener adListener, boolean needReturnCache) {
        // Returns null without querying AdManager when no providers are configured for the block.
        if (!AdConfig.getInstance(context).hasAdProviders(blockID)) {
            return null;
        }
        String partnerId = "";
        AdModel ad = AdManager.getInstance().getAdWithCallback(partnerId, blockID, channelId, needReturnCache, true, adListener);
        if (ad != null) {
            log.i("adModel is not null, putAdToUnreadCache...");
        } else if (OfflineAds.hasOfflineAd(blockID)) {
            log.i("adModel is null, use offline ad");
            ad = OfflineAds.getOfflineAd(context, channelId, blockID);
        } else
            log.i("adModel and offline ad is null...");

        if (ad == null) {
            return null;
        }

        // Both live and offline ads are cached under the block id before conversion.
        AdManager.getInstance().cacheAd(blockID, ad);
        return convertAdToNews(null, ad, blockID);
    }

    public static FlowNewsinfo convertAdToNews(FlowNewsinfo item, AdModel ad, String AdHolder) {
        // fetchAd passes null, so a fresh item is built there.
        if (item == null)
            item = new FlowNewsinfo();

        // Defaults are filled first, so any field not copied below keeps its default value.
        FlowNewsinfo.FlowNewsinfoJsonParser.fillDefaults(item);
        item.adData = ad.adData;
        item.title = ad.title;
        item.summary = ad.description;
        item.labelUrl = ad.labelUrl;
        item.imageUrl = ad.imageUrl;
        item.clickUrl = ad.clickUrl;
        item.contentId = ad.adId;
        item.source = ad.source;
        item.link = ad.linkUrl;
        item.adBindTime = System.currentTimeMillis();
        item.adHolder = AdHolder;
        item.flag = ad.flag;
        // The flag is replaced by googleStyleType, which is the value LockNewsTypeHelper compares
        // with 33 and 35.
        if (isGoogle(item)) {
            item.flag = ad.googleStyleType;
            LogFactory.createLog().i("googleStyleType : " + ad.googleStyleType);
        }

        if (isMalacca(item))
            item.adSlotId = ((Ads) ad.getRawAd()).slotId;
        LogFactory.createLog().i("get a ad ");
        return item;
    }

    private void refreshConfig() {
        normalFrq = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("7");
        normalOffset = AdConfig.getInstance(XZAplication.getInstance()).getOffset("7");
        // lastAdPosition is seeded only while it is still 0, so later calls keep their spacing; an
        // explicit index in insertAdsAt re-seeds it anyway.
        if (lastAdPosition == 0)
            lastAdPosition = localOffset >= 0 ? localOffset : normalOffset;
    }

}
