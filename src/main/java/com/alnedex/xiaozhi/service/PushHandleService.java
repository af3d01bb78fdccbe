/*
 * Handles taps on push notifications: each start is routed by the first matching extra to an app
 * update prompt, a news article, or the offline download screen. For news, it reports analytics,
 * warms the feed cache and ads when the app is not ready, and opens the article. It may also start
 * a splash ad screen when the tap arrives while the app is in the background on its first
 * activity. When the ongoing flag extra is 5, it also advances the ongoing notification and saves
 * the article to history.
 */
package com.alnedex.xiaozhi.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.misadex.loader.AdManager;
import com.misadex.setting.AdConfig;
import com.appsflyer.AppsFlyerLib;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.ActivityLifecycleManager;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.AppInstallChecker;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.alnedex.xiaozhi.main.c.NewsLauncher;
import com.alnedex.xiaozhi.main.feed.cache.CacheManager;
import com.alnedex.xiaozhi.offline.activity.OfflineDownloadActivity;
import com.alnedex.xiaozhi.splash.ad.SplashAdManager;
import com.alnedex.xiaozhi.update.PushUpdateData;

import org.json.JSONObject;

public class PushHandleService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base class's return value, computed before the intent is handled.
        int result = super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        return result;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The checks are exclusive and ordered: an intent carrying update data is never
            // handled as news, even if it also has news extras.
            if (intent.hasExtra("push_update_data")) {
                PushUpdateData data = intent.getParcelableExtra("push_update_data");
                handleUpdatePush(data);
            } else if (intent.hasExtra("FlowNewsinfo")) {
                FlowNewsinfo flowNewsinfo = intent.getParcelableExtra("FlowNewsinfo");
                FlowNewsinfo.FlowNewsinfoJsonParser.fillDefaults(flowNewsinfo);
                handleNewsPush(flowNewsinfo);

                int type = intent.getIntExtra("extra_news_notification_ongoing_flag", 0);
                // The notification advance and the history save run after the news handling above.
                if (type == 5) {
                    KeepAliveService.refreshPushNews();
                    HistoryNewsManager.getInstance().saveNews(flowNewsinfo, false, null);
                }
            } else if(intent.hasExtra("push_offline_download_aci")){
                try {
                    Intent offlineDownloadActivity = new Intent(this, OfflineDownloadActivity.class);
                    // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK. A failure
                    // is printed, and the click is still tracked.
                    offlineDownloadActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(offlineDownloadActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnalyticsReporter.trackEvent(this, "offlinereading_push_click");
            }
        }
    }

    private void handleUpdatePush(PushUpdateData data) {
        if (data != null && data.isValid()) {
            String packageName = data.packageName;
            Intent intent;
            // The Play Store route needs promotion "gp", a package name and the store app
            // installed. It targets the store's URL handler with a market URI; every other case
            // opens the web store page through ACTION_VIEW.
            if ("gp".equals(data.targetPromotion)
                    && !TextUtils.isEmpty(packageName)
                    && AppInstallChecker.isInstalled(this, "com.android.vending")) {
                intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                intent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                intent.setData(Uri.parse("market://details?id=" + packageName));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            }
            try {
                // A failing launch is printed, and the open event is still tracked.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject eventValue = new JSONObject();
            try {
                eventValue.put("target_version", data.targetVersionName);
                eventValue.put("target_promotion", data.targetPromotion);
                AnalyticsReporter.trackEventJson(this, "update_push_open", eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理新闻推送
     *
     * @param flowNewsinfo 新闻
     */
    private void handleNewsPush(FlowNewsinfo flowNewsinfo) {
        // Sent before the null check, so it fires even when no article is attached.
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AnalyticsKeys.EVENT_PUSH_OPEN, null);

        if (flowNewsinfo != null) {
            AnalyticsReporter.trackEventWithLabel(getApplicationContext(), "push_open", flowNewsinfo.title + "+" + "0");
            AnalyticsReporter.reportNewsClick(flowNewsinfo, "2", null, null);

            LogFactory.createLog().i("flowNewsinfo.loading_list_page : " + flowNewsinfo.loadingListPage);
            // When the app is not ready and loadingListPage is 1, the article's target channel is
            // locked and its feed is requested ahead of launch.
            if (!XZAplication.getInstance().isAppReady() && flowNewsinfo.loadingListPage == 1) {
                CacheManager.getInstance().lockChannel(flowNewsinfo.scenarioTarget);
                CacheManager.getInstance().request(flowNewsinfo.scenarioTarget, false,
                        8, 1);
            }
            ActivityLifecycleManager lifecycleManager = ActivityLifecycleManager.requireInstance();

            // Both flags require the app to be in the background; isBackground is just that state.
            boolean isFirstActivity = lifecycleManager.isBackground() && lifecycleManager.isFirstActivity();
            boolean isBackground = lifecycleManager.isBackground() && lifecycleManager.isBackground();
            boolean isPushScenario = "0x0308ff".equalsIgnoreCase(flowNewsinfo.scenario);
            boolean isQuickReadScenario = "0x0712ff".equalsIgnoreCase(flowNewsinfo.scenario);

            if (isBackground) {
                if (isPushScenario) {
                    XZAplication.getInstance().markPushStart();
                } else if (isQuickReadScenario) {
                    XZAplication.getInstance().markQuickReadStart();
                }
            }

            boolean isNeedShowAd = false;
            String position = null;
            if (isFirstActivity) {
                AdConfig config = AdConfig.getInstance(getApplicationContext());
                // Splash position priority: "20" whenever it has providers, otherwise "18" for the
                // push scenario or "19" for quick-read. A push tap with no "20" providers but some
                // "18" ones picks "18". With no match, no ad is preloaded or shown.
                if (config.hasAdProviders("20")) {
                    position = "20";
                } else if (isPushScenario && config.hasAdProviders("18")) {
                    position = "18";
                } else if (isQuickReadScenario && config.hasAdProviders("19")) {
                    position = "19";
                }
                isNeedShowAd = !TextUtils.isEmpty(position);
            }
            if (isNeedShowAd) {
                SplashAdManager.getInstance().preloadAd(getApplicationContext(), "LOADING_PAGE_3",
                        position, flowNewsinfo.scenario);
            }

            boolean isAppReady = XZAplication.getInstance().isAppReady();
            LogFactory.createLog("@@").i("isMainHomeActivityCreated = " + isAppReady);
            // If the app is not ready, two ads are preloaded and the news launcher is started
            // before the detail screen.
            if (!isAppReady) {
                AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "PUSH_CLICK_2",
                        "1", "");
                AdManager.getInstance().preLoadInterstitialAd(XZAplication.getInstance(),
                        "PUSH_CLICK_2", "17", "");

                NewsLauncher.launch(getApplicationContext(), flowNewsinfo);
            }

            // The detail screen opens for every non-null article.
            DetailNavigator.openDetailByAction(this, flowNewsinfo);

            if (isNeedShowAd) {
                // The splash screen is started last, after the detail, and carries the chosen
                // position and scenario.
                Intent splashIntent = new Intent(getApplicationContext(), LoadingActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                splashIntent.putExtra("splash_ad_position", position);
                splashIntent.putExtra("splash_ad_scenario", flowNewsinfo.scenario);
                startActivity(splashIntent);
            }
        } else {
            // Without an article, only the plain open event is recorded.
            AnalyticsReporter.trackEvent(getApplicationContext(), "push_open");
        }
    }
}
