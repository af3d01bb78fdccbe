/*
 * Runs the launch screen: it picks a splash background and wait time, preloads ads, collects
 * deep-link data, then hands off to the language guide, the home screen or a splash ad fragment.
 * onCreate fills the fields from the intent and config, and scheduleJump posts delayed messages to
 * the shared handler, whose switch drives every later step. showSplashAd cancels the pending jump
 * message so the ad fragment, not the timer, decides when to leave. Deep-link fields set by
 * handleDeepLinks are read only when a jump builds its intent, so values that arrive later are not
 * carried. Pending messages are cleared on back press and in onDestroy.
 */
package com.alnedex.xiaozhi.main;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.offline.OfflineAds;
import com.misadex.setting.AdConfig;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.UidManager;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.config.AdAnimation;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ConfigSplash;
import com.alnedex.model.config.GcmConfig;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.AppEnvironment;
import com.alnedex.xiaozhi.common.AppShareHelper;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.service.InitiateService;
import com.alnedex.xiaozhi.splash.ad.SplashAdFragment;
import com.alnedex.xiaozhi.splash.ad.SplashAdManager;
import com.alnedex.xiaozhi.widget.FloatWindowManager;

import java.util.List;

import deeplink.InboundLinks;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    /**
     * Filled from intent extras; readIntentExtras supplies defaults when they are missing.
     */
    private String adPosition;
    private String adScenario;
    private String startType;

    /**
     * Milliseconds before the jump message fires. setupSplashBackground sets it to 3000 when a
     * configured image is shown, otherwise to the configured loading time raised to at least 1000.
     */
    private int splashDelayMs = 1000;
    /**
     * True when deep-link values came from a deferred app link or a stored referer rather than the
     * launching intent; passed on as the isDeffer extra.
     */
    private boolean fromDeferredLink;
    private String deepLinkType;
    private String deepLinkPath;
    private String newsId;
    /**
     * Kept when no deep link supplies a link type; case 105 parses it in base 16.
     */
    private String linkType = String.valueOf(2);
    private long launchStartNanos;
    private EventEye.IObserver backAdObserver;
    /**
     * adShowing stops the ad-back observer from opening a second fragment. adCompleted is set when
     * the ad is dismissed and stops onStop from closing the activity.
     */
    private boolean adShowing;
    private boolean adCompleted;
    private boolean jumpStarted;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 102:
                // Shows the splash ad only when the position has providers configured and either a
                // loaded ad or an offline ad exists; otherwise goes straight to the home jump.
                boolean hasSplashAd = AdConfig.getInstance(getApplicationContext()).hasAdProviders(adPosition)
                        && (SplashAdManager.getInstance().isAdReady(getApplicationContext(), adPosition)
                        || OfflineAds.hasOfflineAd(adPosition));
                if (hasSplashAd){
                    showSplashAd();
                } else {
                    jumpToHome();
                }
                break;
            case 103:
                Intent guideIntent = new Intent(LoadingActivity.this, MainGuideActivity.class);
                // Deep-link extras go along only as a set, and only when both the type and the
                // content id are non-empty.
                if (StringUtils.isNotEmpty(deepLinkType) && StringUtils.isNotEmpty(newsId)) {
                    guideIntent.putExtra("type", deepLinkType);
                    guideIntent.putExtra("newsId", newsId);
                    guideIntent.putExtra("linkType", linkType);
                    guideIntent.putExtra("isDeffer", fromDeferredLink);
                }
                startActivity(guideIntent);
                finish();
                break;
            case 104:
                handleDeepLinks();
                break;
            case 105:
                FlowNewsinfo info = new FlowNewsinfo();
                info.contentId = newsId;
                info.linkType = 2;
                if(StringUtils.isNotEmpty(linkType)){
                    try {
                        // Radix 16, so "2" gives 2, "a" gives 10 and "10" gives 16; a value that
                        // fails to parse leaves the default of 2.
                        info.linkType = Integer.parseInt(linkType, 16);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                DetailNavigator.openDetailSimple(LoadingActivity.this, info);
                finish();
                break;
            case 106:
                applyTheme();
                break;
            case 107:
                reportAdDisplay();
                break;
            default:
                break;
            }
        }

        ;
    };


    /**
     * On an ad click, each configured animation that is enabled, matches the ad source ignoring
     * case and contains the clicked position opens a floating window with its own duration and
     * delay. Several matches each call show.
     */
    private EventEye.IObserver adClickObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(EventEye.CustomObservable self, Bundle arg) {
            String adSource = arg.getString("ad_source");
            String adspaceId = arg.getString("adspace_id");
            LogFactory.createLog("AdLog").i("AlnedexAdConfig.AD_SOURCE : " + adSource);
            LogFactory.createLog("AdLog").i("AlnedexAdConfig.ADSPACE_ID : " + adspaceId);
            List<AdAnimation> adAnimations = ConfigManager.getInstance(LoadingActivity.this.getApplicationContext()).getAdAnimations();

            if (null == adAnimations || adAnimations.size() <= 0)
                return;

            for (AdAnimation a : adAnimations) {
                if ((null != a)) {
                    if (!TextUtils.isEmpty(adSource) && adSource.equalsIgnoreCase(a.adSource) && a.enabled && AdAnimation.containsPosition(adspaceId, a)) {
                        FloatWindowManager.show(a.duration, a.delay);
                        LogFactory.createLog("AdLog").i("createLogWindow");
                    } else {
                        LogFactory.createLog("AdLog").i("create not LogWindow");
                    }
                }
            }
        }
    };

    @Override
    protected void applyWindowBackground() {
    }

    /**
     * Runs one second into the wait when the delay exceeds a second. It shows the splash ad at
     * once if it is loaded; otherwise it registers for this scenario's ad-back event so an ad that
     * loads later can still be shown.
     */
    private void applyTheme() {

        if (SplashAdManager.getInstance().isAdReady(getApplicationContext(), adPosition)) {
            showSplashAd();
        } else {
            backAdObserver = new EventEye.IObserver() {
                @Override
                public void onUpdate(EventEye.CustomObservable self, Bundle arg) {
                    // Ignores the event when a fragment is already up or the activity is closing;
                    // unregistering before showing keeps repeated events from opening the ad
                    // twice.
                    if (!adShowing && !isFinishing()) {
                        if (SplashAdManager.getInstance().isAdReady(getApplicationContext(), adPosition)) {
                            unregisterBackAdObserver();
                            showSplashAd();
                        }
                    }
                }
            };
            EventEye.registerObserver("ACTION_ON_AD_BACK", adScenario, backAdObserver);
        }
    }

    private void showSplashAd() {
        // Dropping the queued 102 message stops the timed jump from running while the ad is on
        // screen.
        handler.removeMessages(102);
        showAdFragment();
    }

    @Override
    protected boolean shouldSkipTheme() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launcher start into a task that already holds other activities closes at once, so the
        // launch flow is not run again.
        if (!isTaskRoot()
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        DataReporter.reportCustomIntEventWithFlag("loading_activity_create", 0, null, true);
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Order matters: readIntentExtras sets adPosition before recordAdImpression and
        // setupSplashBackground use it, and the background step fixes splashDelayMs before
        // scheduleJump reads it.
        AppEnvironment.init(getApplicationContext());
        readIntentExtras();
        recordAdImpression();
        setupSplashBackground();
        setContentView(R.layout.activity_loading);
        handler.sendEmptyMessage(107);

        InitiateService.start(XZAplication.getInstance());
        scheduleJump();

        EventEye.registerObserver("ACTION_ON_AD_CLICK", "LoadingActivity", adClickObserver);
    }

    /**
     * Starts preloads for the splash position and several fixed positions; if the first call for
     * position 5 returns false, the general preload for that position runs instead.
     */
    private void reportAdDisplay() {
        final XZAplication app = XZAplication.getInstance();
        SplashAdManager.getInstance().preloadAd(app, "LOADING_PAGE_3", adPosition, adScenario);
        AdManager.getInstance().preLoadAd(app, "LOADING_PAGE_3", "21", "");
        AdManager.getInstance().preLoadInterstitialAd(app, "LOADING_PAGE_3", "9", "");
        if (!AdManager.getInstance().preloadTorrobexAd(app, "5", 1)) {
            AdManager.getInstance().preLoadAd(app, "LOADING_PAGE_3", "5", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsReporter.onResume(this);
        // Reset on every resume, so the dwell time covers only the span since the latest resume.
        launchStartNanos = System.nanoTime();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 120 ms after resume and resets the stored application preload time to 0
                // when the ad config marks position 20 for preloading at app creation.
                XZAplication app = XZAplication.getInstance();
                app.startDeferredServices();
                if (AdConfig.getInstance(app).isAppCreatePreload("20")) {
                    SPUtils.put(app, "application_preload_time", 0L);
                }
            }
        }, 120);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms after resume and bumps the stored launch count; splashShown becomes
                // true only on the first launch, in open style, with no uid yet.
                int launchCount = SPUtils.getInt(XZAplication.getInstance(), "launchCount") + 1;
                SPUtils.put(XZAplication.getInstance(), "launchCount", launchCount);
                UidManager uidManager = UidManager.getInstance(XZAplication.getInstance());
                XZAplication.getInstance().splashShown = XZAplication.getInstance().isOpenStyle()
                        && TextUtils.isEmpty(uidManager.getUid()) && launchCount == 1;
            }
        }, 150);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsReporter.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (XZAplication.getInstance().splashShown) {
            // Nanoseconds divided by one million give milliseconds: 2,500,000,000 ns is reported
            // as "2500".
            long dwellTime = (System.nanoTime() - launchStartNanos) / (1000 * 1000);
            AnalyticsReporter.trackEventWithLabel(this, "first_loading_dwelltime", String.valueOf(dwellTime));
        }

        // Unless the splash ad was dismissed, the activity closes itself 200 ms after leaving the
        // screen.
        if (!adCompleted) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                adPosition = intent.getStringExtra("splash_ad_position");
                adScenario = intent.getStringExtra("splash_ad_scenario");
                startType = intent.getStringExtra("start_type");
            } catch (Exception e) {
                log.w(e);
            }
        }

        // A missing position falls back to "20" when providers exist for it, else "4". The
        // scenario falls back to the value jumpToHome treats as the home flow, and any start type
        // other than "hot", null included, becomes "cold".
        if (adPosition == null) {
            if (AdConfig.getInstance(getApplicationContext()).hasAdProviders("20")) {
                adPosition = "20";
            } else {
                adPosition = "4";
            }

        }

        if (adScenario == null) {
            adScenario = "0x0711ff";
        }

        if (!"hot".equals(startType)) {
            startType = "cold";
        }
    }

    private void recordAdImpression() {
        // Impression and demand reports go out only when a splash ad exists for the position, with
        // -1 passed when building the ad id.
        if (SplashAdManager.getInstance().hasSplashAd(getApplicationContext(), adPosition)) {
            AdStatistics.reportImpressionWithStart(adPosition, 0, startType);

            String adId = AdStatistics.buildAdId(adPosition, adScenario, -1);
            AdStatistics.reportOriginalDemandB(adPosition, adScenario, adId);
        }
    }

    /**
     * Called from finish; reports a fill timeout of 1 for the same ad id whenever a splash ad
     * exists for the position.
     */
    private void recordAdExit() {
        if (SplashAdManager.getInstance().hasSplashAd(getApplicationContext(), adPosition)) {
            String adId = AdStatistics.buildAdId(adPosition, adScenario, -1);
            AdStatistics.reportFillTimeout(adPosition, adScenario, 1L, adId);
        }
    }


    private void setupSplashBackground() {
        Bitmap bitmap = null;
        try {
            ConfigManager cm = ConfigManager.getInstance(XZAplication.getInstance());
            ConfigSplash configSplash = cm.getSplash();
            if (configSplash != null && configSplash.images != null && configSplash.images.size() > 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                // The first image whose time window holds the current time in seconds wins. Both
                // comparisons are strict, so a window that starts or ends exactly now is skipped.
                for (int i = 0; i < configSplash.images.size(); i++) {
                    ConfigSplash.ConfigImageInfo configImageSource = configSplash.images.get(i);

                    if (configImageSource.effectiveTime < currentTime && currentTime < configImageSource.invalidTime) {
                        String imageName = configSplash.images.get(i).picUrl;
                        String path = ConfigSplash.getCachePath(XZAplication.getInstance(), imageName);
                        bitmap = BitmapFactory.decodeFile(path);
                        AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "launchpage_load", imageName);
                        // decodeFile returns null for a missing or unreadable file, which is
                        // reported as a display failure; the loop still stops here and the default
                        // background is used.
                        AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), bitmap != null ?"launchpage_display_success":"launchpage_display_fail", imageName);

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            splashDelayMs = 3000;
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            // Configured loading times at or below 1000 become 1000: 800 gives 1000, while 2500
            // stays 2500.
            splashDelayMs = AdConfig.getInstance(XZAplication.getInstance()).getLoadingTime(adPosition);
            if (splashDelayMs <= 1000) {
                splashDelayMs = 1000;
            }
            getWindow().setBackgroundDrawableResource(R.drawable.loading_page);
        }

    }

    /**
     * Deep-link handling is posted 10 ms out while startJump queues its messages now; every jump
     * waits at least 1000 ms, so the synchronously read link fields are set before a jump reads
     * them.
     */
    private void scheduleJump() {
        handler.sendEmptyMessageDelayed(104, 10);
        startJump();
    }

    private void handleDeepLinks() {

        try {
            // sdkInitialize runs before fetchDeferredAppLinkData below; a failure is only logged
            // and the rest of the method still runs.
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {
            log.d("FacebookSdk init error!");
        }

        // Sources are read in order and each overwrites the fields: the inbound link target, then
        // the app's own scheme with page, contentid and linktype query parameters, then a stored
        // H5 referer. The deferred app link result arrives through a callback.
        if (InboundLinks.getTargetUrl(LoadingActivity.this, getIntent()) != null && getIntent().getData() != null) {
            AnalyticsReporter.trackEvent(getApplicationContext(), "deep_link_normal");
            deepLinkType = getIntent().getData().getAuthority();
            deepLinkPath = getIntent().getData().getPath();
            parseDeepLinkPath(deepLinkPath);
        }

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (getString(R.string.scheme_name).equals(intent.getScheme())) {
                Uri data = intent.getData();
                if (data != null) {
                    deepLinkType = data.getQueryParameter("page");
                    newsId = data.getQueryParameter("contentid");
                    // A link without a linktype parameter sets linkType to null, replacing the "2"
                    // default.
                    linkType = data.getQueryParameter("linktype");
                }
            }
        }

        // The callback fires when the fetch completes, so its values reach only jumps that run
        // afterwards; a null result or null target URI leaves the fields unchanged.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    AnalyticsReporter.trackEvent(getApplicationContext(), "deep_link_deferred");
                    deepLinkType = appLinkData.getTargetUri().getAuthority();
                    deepLinkPath = appLinkData.getTargetUri().getPath();
                    fromDeferredLink = true;
                    parseDeepLinkPath(deepLinkPath);
                }
            }
        });


        String referer_contentId = SPUtils.getString(this, "referer_contentid");
        String referer_linkType = SPUtils.getString(this, "referer_linktype");
        // Stored referer values are removed once read, so they drive a single launch; a referer
        // string that fails to parse still logs the event, with a null payload.
        if (StringUtils.isNotEmpty(referer_contentId)) {
            String referer_str = SPUtils.getString(this, "referer");
            JSONObject referer = null;
            try {
                referer = new JSONObject(referer_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsReporter.trackEventJson(getApplicationContext(), "deep_link_deferred_h5", referer);

            SPUtils.remove(this, "referer_contentid");
            SPUtils.remove(this, "referer_linktype");

            deepLinkType = "h5share";
            newsId = referer_contentId;
            linkType = referer_linkType;
            fromDeferredLink = true;
        }

        // The sender id from resources is replaced by the config's sender id when that one is
        // non-empty.
        String senderId = getString(R.string.gcm_defaultSenderId);
        ConfigManager.getInstance(XZAplication.getInstance()).restoreIncrConfig(XZAplication.getInstance());
        GcmConfig gcmConfig = ConfigManager.getInstance(XZAplication.getInstance()).getGcmConfig();
        if (null != gcmConfig) {
            if (!TextUtils.isEmpty(gcmConfig.senderId)) {
                senderId = gcmConfig.senderId;
            }
        }

        Log.i("LoadingActivity", "GCM Registration gcm_defaultSenderId: "+getString(R.string.gcm_defaultSenderId)+ " authorizedEntity:" + senderId);

        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(id);
        com.appsflyer.AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appsflyer_sdk_key));
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(getApplication(), AnalyticsKeys.LAUNCH_EVENT, null);
        com.appsflyer.AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * Drops the first character of the path and splits the rest on '&': "/12345&3" gives newsId
     * "12345" and linkType "3". Further parts are ignored, and a path of "/" changes nothing.
     */
    private void parseDeepLinkPath(String path) {
        if (StringUtils.isNotEmpty(path) && path.length() > 1) {
            String param = path.substring(1);
            String[] split = param.split("&");

            // Needed because split drops trailing empty strings: "/&" leaves "&", which splits to
            // an empty array.
            if (split.length > 0) {
                newsId = split[0];
            }

            if (split.length > 1) {
                linkType = split[1];
            }
        }

        log.d("type:" + deepLinkType);
        log.d("newsId:" + newsId);
        log.d("linkType:" + linkType);
    }

    private void showAdFragment() {
        // Set before the fragment is added so the ad-back observer cannot open a second one.
        adShowing = true;
        SplashAdFragment adFragment = SplashAdFragment.newInstance(adPosition, adScenario, startType);
        adFragment.handler = handler;
        adFragment.setListener(new SplashAdFragment.SplashAdListener() {
            @Override
            public void onAdDismissed() {
                adCompleted = true;
            }

            @Override
            public void onFinished(boolean isClickToEnd) {
                log.i("onAdEndDisplay() - isClickToEnd = " + isClickToEnd);
                // A click-to-end finish or a hot start only closes this screen; any other ending
                // goes to the home jump.
                if (isClickToEnd || "hot".equals(startType)) {
                    finish();
                } else {
                    jumpToHome();
                }
            }
        });
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_layout, adFragment);
        // commitAllowingStateLoss lets the transaction through when it runs from a delayed message
        // after the activity state was saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    /**
     * Flavors other than the one isHotodayFlavor checks always take the main jump. That flavor
     * sends users with no saved language to the guide screen after the splash delay instead.
     */
    private void startJump() {
        log.i("startJump()");
        jumpStarted = true;

        if (!AppShareHelper.isHotodayFlavor()) {
            scheduleMainJump();
        } else {
            String language = SPUtils.getString(getApplicationContext(), "language");
            if (language == null || language.isEmpty()) {
                handler.sendEmptyMessageDelayed(103, splashDelayMs);
            } else {
                scheduleMainJump();
            }
        }
    }

    /**
     * With a 3000 ms delay, message 106 fires at 1000 ms and 102 at 3000 ms; with exactly 1000 ms,
     * only 102 is sent.
     */
    private void scheduleMainJump() {
        if (splashDelayMs > 1000) {
            handler.sendEmptyMessageDelayed(106, 1000);
        }
        handler.sendEmptyMessageDelayed(102, splashDelayMs);
    }

    private void jumpToHome() {
        // Only the default scenario opens the home screen; any other scenario just closes this
        // screen.
        if (!"0x0711ff".equalsIgnoreCase(adScenario)) {
            finish();
        } else {
            Intent intent = new Intent(this, MainHomeActivity.class);
            putDeepLinkExtras(intent);
            startActivity(intent);
            finish();
        }
    }

    private void putDeepLinkExtras(Intent intent) {
        if (StringUtils.isNotEmpty(deepLinkType) && StringUtils.isNotEmpty(newsId)) {
            intent.putExtra("type", deepLinkType);
            intent.putExtra("newsId", newsId);
            intent.putExtra("linkType", linkType);
            intent.putExtra("isDeffer", fromDeferredLink);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels every pending launch message and calls super.finish directly, which skips this
        // class's finish override, so no exit report or custom transition happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handler.removeCallbacksAndMessages(null);
            super.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish to apply to this close.
        recordAdExit();
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.none_animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops delayed messages from running against a destroyed activity;
        // both observers are removed too.
        handler.removeCallbacksAndMessages(null);
        EventEye.unRegisterrObserver("ACTION_ON_AD_CLICK", "LoadingActivity", adClickObserver);
        unregisterBackAdObserver();
    }

    private void unregisterBackAdObserver() {
        if (backAdObserver != null) {
            EventEye.unRegisterrObserver("ACTION_ON_AD_BACK", adScenario, backAdObserver);
        }
    }

}
