/*
 * Static entry point that wires the SDK together once: it stores the app keys, initialises the
 * config, loads cached reports, schedules the heartbeat, waits for a uid if none exists yet, and
 * registers the lifecycle manager. Named Listener callbacks are kept in a map and fired on a
 * language change. A debug session counter opens the log window after seven counted sessions.
 */
package com.alnedex.datasdk;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnedex.core.log.CommonLog;

import java.util.HashMap;

public class DataSdk {
    /**
     * Makes init run once; later calls are ignored.
     */
    private static boolean initialized;

    /**
     * Set by init; LogWindow reads it, so init must run before a window is built.
     */
    public static Context appContext;

    /**
     * Keys are held strongly. An entry stays until it is removed with unregisterCallback.
     */
    private static HashMap<String, Listener> callbacks = new HashMap<>();

    /**
     * Counts sessions only while debug is enabled and the window is hidden.
     */
    private static int sessionCounter = 0;

    public static void init(@NonNull Context context, @NonNull String productId, @NonNull String channelId, @NonNull String sdkVersion,
                            @NonNull String region, @NonNull String appKey, @NonNull String appSecret) {
        // A repeated call does nothing, even with different arguments.
        if (!initialized) {
            initialized = true;
            appContext = context.getApplicationContext();

            AppKeys.appKey = appKey;
            AppKeys.appSecret = appSecret;

            SdkConfig.getInstance().init(context, productId, channelId, sdkVersion, region);
            ReportCacheManager.getInstance().loadFromPreferences();

            HeartbeatTimer.getInstance().scheduleNext();

            UidManager manager = UidManager.getInstance(context);
            // Only when no uid exists yet, a callback is added that signals EventTracker with
            // state 0 once the uid arrives; a failure is ignored.
            if (manager.getUid() == null) {
                manager.addCallback(new UidCallback() {

                    @Override
                    public void onFailed(String reason) {

                    }

                    @Override
                    public void getUidOk(String uid) {
                        EventTracker.getInstance().onStateChanged(0);
                    }
                });
            }

            // Creates the lifecycle manager and registers it with the Application as the last
            // step.
            ActivityLifecycleManager.getInstance(context);
        }
    }

    public static void setAppLanguage(String appLan) {
        // Does nothing for null or an unchanged language. Otherwise it notifies every callback and
        // resets the null-event expiry to 0.
        if (appLan == null || appLan.equals(SdkConfig.getInstance().getAppLan())) {
            return;
        }
        SdkConfig.getInstance().setAppLan(appLan);
        fireCallbacks(null);
        setScenarioExpiry(null, 0);
    }

    public static void setTag(String tag) {
        SdkConfig.getInstance().setTag(tag);
    }

    public static void setLtk(String ltk) {
        SdkConfig.getInstance().setLtk(ltk);
    }

    public static void setLocation(String latitude, String longitude) {
        SdkConfig.getInstance().setLatitude(latitude);
        SdkConfig.getInstance().setLongitude(longitude);
    }

    public static void setAppVersion(String appVersion) {
        SdkConfig.getInstance().setAppVersion(appVersion);
    }

    public static void registerCallback(String name, @NonNull Listener callback) {
        // Replaces any callback already stored under the same name.
        callbacks.put(name, callback);
    }

    public static void unregisterCallback(String name) {
        callbacks.remove(name);
    }

    static void setUpack(String upack) {
        SdkConfig.getInstance().setUpack(upack);
    }

    public static void setRegion(String region) {
        SdkConfig.getInstance().setRegion(region);
    }

    static void setScenarioExpiry(String scenario, long expireSeconds) {
        ScenarioExpiry.getInstance().setExpire(scenario, expireSeconds);
    }

    public static void setMode(int mode) {
        SdkConfig.getInstance().setMode(mode);
    }

    // A null name notifies every registered callback, otherwise only the named one
    static void fireCallbacks(@Nullable String name) {
        if (name == null) {
            for (Listener cb : callbacks.values()) {
                if (cb != null) {
                    cb.onComplete();
                }
            }
            // State 5 is sent only in the notify-all case, after every callback has run.
            EventTracker.getInstance().onStateChanged(5);
        } else {
            Listener cb = callbacks.get(name);
            if (cb != null) {
                cb.onComplete();
            }
        }
    }

    public static boolean isDebugEnabled() {
        // Requires both the CommonLog debug flag and API level KITKAT or higher.
        return CommonLog.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void resetSessionCounter() {
        sessionCounter = 0;
    }

    public static void countSession() {
        // For example, on the seventh counted call the counter goes from 6 to 7, reaches the
        // limit, shows the window and resets to 0.
        if (isDebugEnabled() && !LogWindowManager.isShowing()) {
            sessionCounter += 1;
            if (sessionCounter >= 7) {
                LogWindowManager.show();
                sessionCounter = 0;
            }
        }
    }
}
