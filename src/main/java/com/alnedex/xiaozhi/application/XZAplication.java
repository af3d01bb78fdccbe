package com.alnedex.xiaozhi.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.utils.AppUtils;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.datasdk.ActivityLifecycleManager;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.language.LanguageManager;
import com.alnedex.xiaozhi.common.ForegroundReporter;
import com.alnedex.xiaozhi.service.InitiateService;
import com.alnedex.xiaozhi.splash.ad.SplashAdManager;
import com.misadex.malacca.AdSdk;
import com.misadex.offline.OfflineAds;
import com.misadex.setting.AdConfig;

/**
 * The application object: singleton access, the global day/night flag and the start-up state
 * (app ready, cold open by the user, splash and theme bookkeeping).
 */
public class XZAplication extends Application {

    private static XZAplication instance;

    public boolean nightMode;
    /** Same flag as nightMode, kept in step by setNightMode. */
    public boolean isNightMode;
    public boolean splashShown;
    public boolean themeApplied;
    /** versionCode of the first installed version. */
    public int installVersionCode;

    private boolean appReady;
    private boolean openStyle;
    private boolean deferredStarted;
    private Handler handler;

    public static XZAplication getInstance() {
        return instance;
    }

    public static XZAplication getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // 用户从桌面冷启动；退出或按 Home 键时置为 false
        openStyle = true;
        nightMode = isNightMode = SPUtils.getBoolean(this, "night_mode", false);
        installVersionCode = SPUtils.getInt(this, "install_version_code", -1);
        if (installVersionCode == -1) {
            installVersionCode = AppUtils.getVersionCode(this, getPackageName());
            SPUtils.putInt(this, "install_version_code", installVersionCode);
        }

        DataSdk.init(this, "mata", "gp", "1.0.0", "", "", "");
        AdSdk.init(this, "mata", "gp", getVersionName(), String.valueOf(AppUtils.getVersionCode(this, getPackageName())),
                LanguageManager.getLanguageCode(this), "", "");
        OfflineAds.init(this);

        LanguageManager.initLanguage(this);
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setNightMode(boolean night) {
        nightMode = isNightMode = night;
        SPUtils.putBoolean(this, "night_mode", night);
    }

    public boolean isAppReady() {
        return appReady;
    }

    public void setAppReady(boolean ready) {
        appReady = ready;
    }

    /** The home screen is running, so a detail page need not start it again. */
    public boolean isRestarting() {
        return appReady;
    }

    public boolean isOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(boolean openStyle) {
        this.openStyle = openStyle;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** The app was brought up from the background by a news push. */
    public void markPushStart() {
        openStyle = false;
        ForegroundReporter.reportGoForeground(this, "pushGoFor");
    }

    /** The app was brought up from the background by the quick-read notification. */
    public void markQuickReadStart() {
        openStyle = false;
        ForegroundReporter.reportGoForeground(this, "quickReadGoFor");
    }

    /**
     * Preloads the splash ad (position 20) while the process starts in the background, when the
     * ad config asks for it. LoadingActivity clears "application_preload_time" once shown.
     */
    public void preloadAd(String src) {
        if (AdConfig.getInstance(this).isAppCreatePreload("20")
                && SPUtils.getLong(this, "application_preload_time", 0L) == 0L) {
            SPUtils.putLong(this, "application_preload_time", System.currentTimeMillis());
            SplashAdManager.getInstance().preloadAd(this, src, "20", "0x0711ff");
        }
    }

    /**
     * Runs once, after the splash is up: hot splash when the app comes back from the background.
     */
    public void startDeferredServices() {
        if (deferredStarted) {
            return;
        }
        deferredStarted = true;
        ActivityLifecycleManager.requireInstance().addListener(new ActivityLifecycleManager.ActivityCallback() {
            @Override
            public void onLaunch(Activity activity, String launchType) {
                if ("warm".equals(launchType)) {
                    SplashAdManager.getInstance().launchHotSplash(activity);
                }
            }

            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onPause(Activity activity) {
            }

            @Override
            public void onBackground(Activity activity) {
                SplashAdManager.getInstance().saveWarmSplashTime(activity);
            }

            @Override
            public void onResume(Activity activity) {
            }
        });
    }

    /** Full start-up pass of InitiateService (no cmd). */
    public void startInitiateService() {
        startService(new Intent(this, InitiateService.class));
    }
}
