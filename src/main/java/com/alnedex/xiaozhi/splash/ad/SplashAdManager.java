/*
 * Holds app-wide splash ad helpers: a hot-start splash for position 20, plus preloading and
 * readiness checks. saveWarmSplashTime stores when the app was left, and launchHotSplash compares
 * that time with the configured interval, then opens LoadingActivity with start_type "hot". The
 * other methods ask AdConfig about a position's first provider and AdManager about its cache. A
 * leave time has to be saved before launchHotSplash can fire.
 */
package com.alnedex.xiaozhi.splash.ad;

import android.content.Context;
import android.content.Intent;

import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.main.LoadingActivity;

public class SplashAdManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private final static SplashAdManager instance = new SplashAdManager();

    private SplashAdManager() {

    }

    public static SplashAdManager getInstance() {
        return instance;
    }

    /**
     * 离开后台超过配置的间隔时，启动热启动闪屏
     */
    public void launchHotSplash(Context context) {
        if (context == null || !AdConfig.getInstance(context).hasAdProviders("20")) {
            return;
        }

        // 大于间隔
        long lastRedirect = System.currentTimeMillis();
        long hotInterval = AdConfig.getInstance(context).getHotStartInterval("20");
        // For example, if the app was left at 1,000,000 ms, it is now 1,040,000 and the interval
        // is 30,000, then 40,000 > 30,000 and the splash opens. With no saved time, the
        // Long.MAX_VALUE default makes the difference hugely negative, so nothing is launched.
        if (lastRedirect - SPUtils.getLong(context, "warm_splash_time", Long.MAX_VALUE) > hotInterval) {
            Intent intentSplash = new Intent(context.getApplicationContext(), LoadingActivity.class);
            // NEW_TASK is required to start an activity from a context that may not be an
            // activity.
            intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentSplash.putExtra("start_type", "hot");
            context.startActivity(intentSplash);
        }
    }

    /**
     * 保存离开时间
     */
    public void saveWarmSplashTime(Context context) {
        if (context != null && AdConfig.getInstance(context).hasAdProviders("20")) {
            SPUtils.putLong(context, "warm_splash_time", System.currentTimeMillis());
        }
    }

    // 预加载闪屏广告
    public void preloadAd(Context context, String adType, String adPosition, String adScenario) {
        Context appContext = context.getApplicationContext();
        // Only the provider at index 0 is checked; without one, no load is attempted.
        AdProvider adProvider = AdConfig.getInstance(appContext).getProvider(adPosition, 0);
        if (adProvider != null) {
            String adId = AdStatistics.buildAdId(adPosition, adScenario, -1);
            AdManager.getInstance().loadAdIfEmpty(appContext, adType, adPosition, adScenario, adId);
        }
    }

    public boolean hasSplashAd(Context context, String adPosition) {
        Context appContext = context.getApplicationContext();
        AdProvider ap = AdConfig.getInstance(appContext).getProvider(adPosition, 0);
        // A first provider named Malacca does not count as a splash ad.
        if (ap != null && !"Malacca".equals(ap.adProviderName)) {
            return true;
        }
        return false;
    }

    public boolean isAdReady(Context context, String adPosition) {
        Context appContext = context.getApplicationContext();
        AdProvider ap = AdConfig.getInstance(appContext).getProvider(adPosition, 0);
        if (ap != null) {
            return hasCachedAd(adPosition);
        }
        return false;
    }

    // 判断是否有缓存的广告
    private boolean hasCachedAd(String adPosition) {
        int size = AdManager.getInstance().getCacheSize(adPosition);
        return size > 0;
    }
}
