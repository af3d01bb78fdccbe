/*
 * Runs the app's background start-up and upkeep tasks as an IntentService. Each start intent may
 * carry an int command in the "cmd" extra, and onHandleIntent sends it to one task on the
 * service's worker thread; a missing or unknown command runs the full start-up sequence instead.
 * The tasks issue NewsApi requests for ad, switch, incremental and version config, interest
 * channels, weather and offline pushes. Their callbacks save results to shared preferences or
 * config singletons and broadcast them through EventEye or NotificationMgr. Several requests send
 * version "0" while isVersionChanged finds the per-language marker is not 726, and within this
 * class only requestLaunchConfig writes 726 back. prepareConfigFiles syncs config images to local
 * files on its own thread.
 */
package com.alnedex.xiaozhi.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.misadex.loader.AdManager;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdConfigInfo.AdConfigInfoParser;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.UidCallback;
import com.alnedex.datasdk.UidManager;
import com.alnedex.language.LanguageManager;
import com.alnedex.model.config.ConfigFlag;
import com.alnedex.model.config.ConfigIcon;
import com.alnedex.model.config.ConfigLockScreenSourceCard;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ConfigResponse;
import com.alnedex.model.config.ConfigResponse.ConfigResponseParser;
import com.alnedex.model.config.ConfigSplash;
import com.alnedex.model.config.ScreenSaverConfig;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.InterestChannelManager.InterestCallback;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.model.news.NewsItem.NewsItemParser;
import com.alnedex.model.setting.VersionData;
import com.alnedex.model.setting.VersionDataCodec;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.model.weather.WeatherInfo.WeatherInfoParser;
import com.alnedex.se.config.Const;
import com.alnedex.se.config.Result;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.ResubmitCache;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.DebugLog;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.lock.biz.LockAlarmScheduler;
import com.alnedex.xiaozhi.push.gcm.PushMessageHandler;
import com.alnedex.xiaozhi.push.gcm.RegistrationIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 统一下发指令  
 *
 */
public class InitiateService extends IntentService {
    
    /**
     * Intent extra key whose int value picks the task; a missing extra reads as -1, and -1 or any
     * value not matched in onHandleIntent runs the full start-up sequence.
     */
    private static final String COMMAND = "cmd";
    
    /**
     * The command codes are distinct single bits (1, 2, 4, 8, 16, 32), but onHandleIntent matches
     * them with a switch, so a combined value such as 3 (keep-alive plus weather) hits no single
     * case and falls to the default full run instead.
     */
    private static final int CMD_KEEPALIVE = 1;          // 保活服务
    private static final int CMD_WEATHER = 1 << 1;       // 天气
    private static final int CMD_ADCONFIG = 1 << 2;      // 广告配置
    private static final int CMD_CONFIG_UPDATE = 1 << 3; // 配置更新
    private static final int CMD_PUSH_OFFLINE = 1 << 4;  // 离线push推送
    private static final int CMD_RESUBMIT = 1 << 5;      // 补充提交
    /**
     * Instance logger used for dispatch and ad-config traces; the interest syncs create their own
     * logger through LogFactory for their version-reset messages.
     */
    private CommonLog log = LogFactory.createLog();

    /**
     * The name given to the IntentService superclass names the worker thread on which
     * onHandleIntent runs.
     */
    public InitiateService() {
        super("InitiateService");
    }
    
    /**
     * Starts the service with no command extra, which onHandleIntent reads as -1 and turns into
     * the full start-up sequence.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, InitiateService.class));
    }

    /**
     * Queues only the pass over stored pending feedback and collect requests, without the rest of
     * the start-up work.
     */
    public static void startResubmitRequests(Context context) {
        Intent intent = new Intent(context, InitiateService.class);
        intent.putExtra(COMMAND, CMD_RESUBMIT);
        context.startService(intent);
    }


    /**
     * Queues only the ad-config fetch; it still sends version "0" while the version marker differs
     * from 726.
     */
    public static void startAdConfigRequest(Context context) {
        Intent intent = new Intent(context, InitiateService.class);
        intent.putExtra(COMMAND, CMD_ADCONFIG);
        context.startService(intent);
    }

    /**
     * Queues only the offline-push poll, which still does nothing when push is disabled in app
     * settings or the stored poll interval has not yet passed.
     */
    public static void startOfflinePush(Context context) {
        Intent intent = new Intent(context, InitiateService.class);
        intent.putExtra(COMMAND, CMD_PUSH_OFFLINE);
        context.startService(intent);
    }

    /**
     * Queues CMD_KEEPALIVE, which runs ensureServices and so both starts the keep-alive service if
     * this process lacks it and requests push registration.
     */
    public static void startKeepAliveAndPush(Context context) {
        Intent intent = new Intent(context, InitiateService.class);
        intent.putExtra(COMMAND, CMD_KEEPALIVE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles queued intents one at a time in arrival order on its worker
        // thread; a null intent keeps -1 here and so takes the default branch.
        int command = -1;
        if (intent != null) {
            command = intent.getIntExtra(COMMAND, -1);
        }
        log.i("onHandleIntent() cmd " + command);
        switch (command) {
            case CMD_KEEPALIVE:
                ensureServices();
                break;
            case CMD_WEATHER:
                requestWeather();
                break;
            case CMD_ADCONFIG:
                requestAdConfig();
                break;
            case CMD_CONFIG_UPDATE:
                requestConfigUpdate();
                break;
            case CMD_PUSH_OFFLINE:
                requestOfflinePush();
                break;
            case CMD_RESUBMIT:
                resubmitPendingRequests();
                break;
            // requestAdConfig and the three interest syncs all read isVersionChanged before
            // requestLaunchConfig can write the 726 marker, so on a first run or after a language
            // change each of them requests from version "0" and resets its stored version.
            default:
                ensureServices();
                syncInterestChannels();
                syncInterestAll();
                syncInterestVideo();
                checkVersion();
                requestAdConfig();
                requestLaunchConfig();
                resubmitPendingRequests();
                checkInterestConfig();
                requestConfigUpdate();
                requestWeather();
                break;
        }
    }
    
    /**
     * Called for CMD_KEEPALIVE, in the default run, and when the incremental config result has bit
     * 1 set; the keep-alive check runs before push registration.
     */
    private void ensureServices() {
        startKeepAliveIfNeeded();
        startPushRegistration();
    }
    
    private void startKeepAliveIfNeeded() {
        if (!isKeepAliveRunning()) {
            // The argument 2 is passed to KeepAliveService.startServiceFrom as given; the start
            // happens only when no KeepAliveService entry in this process was found.
            KeepAliveService.startServiceFrom(getApplicationContext(), 2);
        }
    }
    
    private void startPushRegistration() {
        // Registration starts only when Google Play services report SUCCESS; otherwise only the
        // "gcm_token_failed_gps_invalid" analytics event is logged, and no token request is made
        // on that run.
        if (isGcmAvailable()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }else{
            AnalyticsReporter.trackEvent(XZAplication.getInstance(), "gcm_token_failed_gps_invalid");
        }
    }
    
    /**
     * Scans the running-service list from ActivityManager for an entry whose class name equals the
     * fully qualified KeepAliveService name and whose pid is this process's pid, so a match in
     * another process does not count. Null entries, null components and empty class names are
     * skipped, and a null list yields false.
     */
    private boolean isKeepAliveRunning() {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) XZAplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the system will report rather
        // than a capped count.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList != null) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i) == null) {
                    continue;
                }
                if (serviceList.get(i).service == null) {
                    continue;
                }
                if (serviceList.get(i).service.getClassName() != null && !TextUtils.isEmpty(serviceList.get(i).service.getClassName().toString())) {
                    if (serviceList.get(i).pid == android.os.Process.myPid()) {
                        // The class name is matched as a literal string, so moving or renaming
                        // KeepAliveService would make this check false every time and start the
                        // service on each call.
                        if ("com.alnedex.xiaozhi.service.KeepAliveService".equals(serviceList.get(i).service.getClassName().toString())) {
                            isRunning = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRunning;
    }
    
    private boolean isGcmAvailable() {
        // True only for ConnectionResult.SUCCESS; any other status, such as an outdated or
        // disabled Play services install, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
    
    //广告业务设置
    private void requestAdConfig() {
        log.i("**********************************************getAdConfig....");
        // The version sent is "0" when isVersionChanged is true or no ad config with a non-empty
        // ver is held; otherwise it is the held ver. For example, with the marker at 726 and a
        // held ver of "12", "12" is sent; with the marker unset, "0" is sent even though "12" is
        // held.
        String version = isVersionChanged() ? "0" : ((AdConfig.getInstance(XZAplication.getInstance()).configInfo == null || TextUtils.isEmpty(AdConfig.getInstance(XZAplication.getInstance()).configInfo.ver)) ? "0" : AdConfig.getInstance(XZAplication.getInstance()).configInfo.ver);
        NewsApi.getAdConfig(version, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject nObject) {
                log.i("getAdConfig onSuccess " + nObject.toString());
                // While the ad config reports local config enabled, server replies are logged and
                // dropped, so the local config is never replaced here.
                if (!AdConfig.getInstance(XZAplication.getInstance()).isLocalConfigEnabled()) {
                    AdConfigInfo configInfo = AdConfigInfoParser.parse(nObject);
                    // Only a parsed config with a non-empty ver replaces the in-memory config and
                    // is saved as the raw response JSON; a null parse result or an empty ver keeps
                    // the previous config.
                    if (configInfo != null && !TextUtils.isEmpty(configInfo.ver)) {
                        AdConfig.getInstance(XZAplication.getInstance()).configInfo = configInfo;
                        AdConfig.getInstance(XZAplication.getInstance()).saveConfig(XZAplication.getInstance(), nObject.toString());
                    }
                }
            }
            @Override
            public void onFailed(int errorCode, JSONObject nObject, String msg) {
                // Failure only logs; the held config and its ver stay as they were, so the next
                // call sends the same version again.
                log.i("getAdConfig onFailed " + msg);
            }
        });
    }


    private void syncInterestChannels() {
        // When the user-channel flag is off and the stored user-channel time is from today, the
        // channels are refreshed through updateUserChannel with no network request; otherwise they
        // are fetched from the network. Unlike syncInterestAll and syncInterestVideo, which simply
        // skip in that case, this sync always does one of the two.
        if (!InterestChannelManager.userChannelEnabled && DatesUtils.areSameDayMill(
                System.currentTimeMillis(), SPUtils.getLong(XZAplication
                        .getInstance(), InterestChannelManager.getUserChannelTimeKey(XZAplication.getInstance())))) {
            InterestChannelManager.updateUserChannel(XZAplication.getInstance());
        } else {
            DebugLog.logInfo(XZAplication.getInstance(), "LoadChannelNet");
            // A changed version marker resets the stored user-channel version to "0", and this is
            // done before the fetch is issued.
            if (isVersionChanged()) {
                SPUtils.putString(
                        XZAplication.getInstance(), InterestChannelManager.getUserChannelVersionKey(XZAplication.getInstance()), "0");
                LogFactory.createLog().i("saveStringCommonPreferenceApply user version");
            }
            InterestChannelManager.fetchUserInterestsFromNet(XZAplication.getInstance(), new InterestCallback() {
                
                // Only the user-interest result matters for this fetch, so the video and
                // all-interest callbacks are left empty.
                @Override
                public void onVideoInterestsLoaded(ArrayList<UserInterest> list2) {
                    
                }
                
                @Override
                public void onUserInterestsLoaded(ArrayList<UserInterest> list) {
                    // Observers of ACTION_UPDATE_INTEREST_USER get the loaded list under "data2"
                    // and the action name again under "data".
                    DebugLog.logWarn(XZAplication.getInstance(), "LoadChannelNet");
                    Bundle b = new Bundle();
                    b.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    b.putParcelableArrayList("data2", list);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, b);
                }
                
                @Override
                public void onAllInterestsLoaded(ArrayList<UserInterest> list2) {
                    
                }
            });
            // The flag is cleared as soon as the fetch is issued, whatever its outcome, so a later
            // run fetches again only if the stored time is not from today.
            InterestChannelManager.userChannelEnabled = false;
        }
    }
    
    private void syncInterestAll() {
        // The double negation reduces to: go on only when the all-channel flag is set or the
        // stored all-channel time is not from today. For example, a time stored earlier today with
        // the flag off returns at once without any request.
        if (!(InterestChannelManager.allChannelEnabled || !DatesUtils.areSameDayMill(
                System.currentTimeMillis(), SPUtils.getLong(XZAplication
                        .getInstance(), InterestChannelManager.getAllChannelTimeKey(XZAplication.getInstance()))))) {
            return;
        }
        // As with the user channels, a changed version marker resets the stored all-channel
        // version to "0" before the fetch is issued.
        if (isVersionChanged()) {
            SPUtils.putString(
                    XZAplication.getInstance(), InterestChannelManager.getAllChannelVersionKey(XZAplication.getInstance()), "0");
            LogFactory.createLog().i("saveStringCommonPreferenceApply all version");
        }
        InterestChannelManager.fetchAllInterestsFromNet(XZAplication.getInstance(), new InterestCallback() {
            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> list2) {
            }
            
            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> list) {
            }
            
            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> list2) {
                // Only the action name is broadcast; unlike the user and video syncs, the loaded
                // list is not put in the Bundle.
                Bundle b = new Bundle();
                b.putString("data", "ACTION_UPDATE_INTEREST_ALL");
                EventEye.notifyObservers("ACTION_UPDATE_INTEREST_ALL", null, b);
            }
        });
        // Cleared right after the fetch is issued, so the next same-day run skips this sync
        // whether or not the fetch succeeded.
        InterestChannelManager.allChannelEnabled = false;
    }
    
    private void syncInterestVideo() {
        // Fetches when the video flag is set or the stored video time is not from today; unlike
        // the other two syncs, this one does not reset a stored version when the version marker
        // changes.
        if (InterestChannelManager.videoChannelEnabled || !DatesUtils.areSameDayMill(
                System.currentTimeMillis(), SPUtils.getLong(XZAplication
                        .getInstance(), InterestChannelManager.getVideoChannelTimeKey(XZAplication.getInstance())))) {
            InterestChannelManager.fetchVideoInterestsFromNet(XZAplication.getInstance(), new InterestCallback() {
                @Override
                public void onVideoInterestsLoaded(ArrayList<UserInterest> list2) {
                    // Observers of ACTION_UPDATE_INTEREST_VIDEO get the video list under "data2".
                    Bundle b = new Bundle();
                    b.putString("data", "ACTION_UPDATE_INTEREST_VIDEO");
                    b.putParcelableArrayList("data2", list2);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_VIDEO", null, b);
                }
                
                @Override
                public void onUserInterestsLoaded(ArrayList<UserInterest> list) {
                }
                
                @Override
                public void onAllInterestsLoaded(ArrayList<UserInterest> list2) {
                }
            });
            InterestChannelManager.videoChannelEnabled = false;
        }
    }
    
    private void checkVersion() {
        // Sends Const.VERSION to the upgrade check; only a parsed Result with code 200 and a body
        // that VersionDataCodec can decode reaches observers, as ACTION_CHECK_VERSION with the
        // VersionData under "data".
        NewsApi.checkUpgrade(Const.VERSION, new ResponseCallback() {
            void showVersion(final VersionData data) {
                Bundle b = new Bundle();
                b.putParcelable("data", data);
                EventEye.notifyObservers("ACTION_CHECK_VERSION", null, b);
            }
            
            // Errors are routed here but discarded, so a failed, rejected or timed-out check
            // produces no event.
            void showError(String msg) {
            }
            
            @Override
            public void onSuccess(JSONObject nObject) {
                Result result = Result.parse(nObject);
                // A null Result drops the response without even calling showError.
                if (result != null) {
                    if (200 == result.code) {
                        try {
                            showVersion(VersionDataCodec.fromJson(nObject));
                        } catch (JSONException e) {
                            showError("check version json exception:" + e.getMessage());
                        }
                    } else {
                        showError("check version fail");
                    }
                }
            }
            
            @Override
            public void onFailed(int errorCode, JSONObject nObject, String msg) {
                // Every failure, whatever its error code, is passed to showError as "time out".
                showError("time out");
            }
            
        });
    }
    
    /**
     * 卡图配置
     */
    private void requestLaunchConfig() {
        // The language code scopes both the saved config and the version marker key: a code "xx"
        // gives the key "xx_versionCode", so switching language reads another marker and makes
        // isVersionChanged true until a config for that language is saved.
        final String languageCode = LanguageManager.getLanguageCode(XZAplication.getInstance());
        final String key = languageCode + "_versionCode";
        // Same choice as in requestAdConfig but from fullConfig.ver: "0" while the marker is not
        // 726 or no full config with a non-empty ver is held.
        String v = isVersionChanged() ? "0" : ((ConfigManager.getInstance(XZAplication.getInstance()).fullConfig == null || TextUtils.isEmpty(ConfigManager.getInstance(XZAplication.getInstance()).fullConfig.ver)) ? "0" : ConfigManager.getInstance(XZAplication.getInstance()).fullConfig.ver);
        NewsApi.getSwitchConfig(v, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject nObject) {
                // MutableBoolean carries "a new config was saved" into the anonymous callback
                // below, which can read only effectively final locals; a fresh one is made for
                // each response.
                MutableBoolean mb = new MutableBoolean(false);
                final ConfigResponse configResponse = ConfigResponseParser.parse(nObject);
                // A response that parses to a config with a non-empty ver replaces fullConfig, is
                // saved for this language and sets the marker to 726, after which isVersionChanged
                // returns false for this language.
                if (configResponse != null && !TextUtils.isEmpty(configResponse.ver)) {
                    mb.value = true;
                    ConfigManager.getInstance(XZAplication.getInstance()).fullConfig = configResponse;
                    ConfigManager.getInstance(XZAplication.getInstance()).saveCfgs(XZAplication.getInstance(), languageCode, nObject.toString());
                    SPUtils.putInt(XZAplication.getInstance(), key, 726);
                }
              // The file sync runs even when nothing new was saved, so images are checked against
              // whatever splash, icon and flag config ConfigManager returns at that moment.
              prepareConfigFiles(XZAplication.getInstance(), new ResultCallback() {
                  @Override
                  public void onResult(boolean isRefresh) {
                      // The flag cache is cleared when a new config was saved or when any image
                      // file was missing; with no new config and every file present, it is kept.
                      // This runs on the prepareConfigFiles thread.
                      if (mb.value) {
                          ConfigFlag.clearCache();
                      } else {
                          if (isRefresh) {
                              ConfigFlag.clearCache();
                          }
                      }
                  }
              });
            }
            // Failure leaves fullConfig, the saved config and the marker untouched, so the next
            // run asks again with the same version.
            @Override
            public void onFailed(int errorCode, JSONObject nObject, String msg) {
            }
        });
    }

    private void resubmitPendingRequests() {
        // Every entry of the "resubmit_request" preference file is sorted by key prefix: "fb_"
        // keys map a content id to one feedback id, "fb2_" keys hold a JSON array of feedback
        // objects, and "co_" keys hold an Integer collect state. All feedback goes out in one
        // submitFeedback call, each collect state of 1 in its own collect call, and the other
        // collect ids in one cancelCollectBatch call.
        final Map<String, ?> resubmitRequests = SharedPreferenceHelp.getAllFromSharedPreference(XZAplication.getInstance(), "resubmit_request");
        // A null or empty map means nothing is pending, and no request of any kind is sent.
        if (resubmitRequests != null && resubmitRequests.size() > 0) {
            ArrayList<String> removeKeys = new ArrayList<>();
            JSONArray arr = new JSONArray();
            final ArrayList<String> collectIdsToCheck = new ArrayList<>();
            final ArrayList<String> submitCollect = new ArrayList<>();
            for (Map.Entry<String, ?> item : resubmitRequests.entrySet() ) {
                final String requestKey = item.getKey();
                // The prefixes do not overlap: "fb2_x" does not start with "fb_", so each key
                // lands in at most one branch.
                if (requestKey.startsWith("fb_")) {
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject();
                        // For a key "fb_123" with value 7, this adds
                        // {"contentId":"123","feedbackId":"7"} to the batch.
                        jb.put("contentId", requestKey.substring("fb_".length()));
                        jb.put("feedbackId", item.getValue().toString());
                        arr.put(jb);
                        removeKeys.add(requestKey.substring("fb_".length()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (requestKey.startsWith("fb2_")) {
                    JSONArray tmpArr;
                    try {
                        // A value that is not a JSON array of objects throws, and its objects are
                        // left out of the batch; its key is still passed to removeFeedbackRequest
                        // if the batch succeeds.
                        tmpArr = new JSONArray(item.getValue().toString());
                        for (int i = 0; i < tmpArr.length(); i++) {
                            arr.put(tmpArr.getJSONObject(i));
                        }
                        removeKeys.add(requestKey.substring("fb2_".length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (requestKey.startsWith("co_")) {
                    // A value of 1 means the content is re-sent with collect; any other Integer
                    // puts the id on the cancel list. Every "co_" value must be stored as an
                    // Integer for this cast.
                    if ((Integer)item.getValue() == 1) {
                        collectIdsToCheck.add(requestKey.substring("co_".length()));
                    } else {
                        submitCollect.add(requestKey.substring("co_".length()));
                    }
                }
            }
            // Feedback is sent only if at least one object was collected above.
            if (arr.length() > 0) {
                NewsApi.submitFeedback(arr.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject nObject) {
                        // On success every "fb_" and "fb2_" key of the snapshot read above is
                        // passed by full key to ResubmitCache.removeFeedbackRequest; keys written
                        // after the snapshot are not touched, and a failure keeps them all for a
                        // later pass.
                        for (Map.Entry<String, ?> item : resubmitRequests.entrySet() ) {
                            String requestKey = item.getKey();
                            if (requestKey.startsWith("fb_") || requestKey.startsWith("fb2_")) {
                                ResubmitCache.removeFeedbackRequest(requestKey);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, JSONObject nObject, String msg) {

                    }
                });
            }
            // One collect request per id; the id is dropped from the cache on success, or when the
            // failure message contains "Repeated collection", which is treated as done.
            for(int i = 0; i < collectIdsToCheck.size(); i++) {
                final String contentId = collectIdsToCheck.get(i);
                NewsApi.collect(contentId, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ResubmitCache.removeCollectedNews(contentId);
                    }

                    @Override
                    public void onFailed(int errorCode, JSONObject nObject, String msg) {
                        if (null != msg && msg.contains("Repeated collection")) {
                            ResubmitCache.removeCollectedNews(contentId);
                        }
                    }
                });
            }
            // Called even when submitCollect is empty, so a batch request goes out whenever any
            // pending entry exists, for example one holding only feedback.
            NewsApi.cancelCollectBatch(submitCollect, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject nObject) {
                    // On success the preference entries are removed using the bare content ids in
                    // submitCollect, and each id is also passed to
                    // ResubmitCache.removeCollectedNews; failure leaves everything for the next
                    // pass.
                    SharedPreferenceHelp.removeValueToSharedPreference(XZAplication.getInstance(), "resubmit_request", submitCollect);
                    for(String contentId:submitCollect ) {
                        ResubmitCache.removeCollectedNews(contentId);
                    }
                }
                @Override
                public void onFailed(int errorCode, JSONObject nObject, String msg) {

                }
            });
        }
    }

    private void requestConfigUpdate() {
        // restoreIncrConfig runs first so that the incrConfig code read below comes from whatever
        // it loads.
        ConfigManager.getInstance(XZAplication.getInstance()).restoreIncrConfig(XZAplication.getInstance());
        String v;
        // Version "0" is sent while the marker is not 726 or no incremental config with a
        // non-empty code is held; otherwise its code is sent, and the same value is kept in
        // incrVersion for the uid failure path.
        if (isVersionChanged()) {
            v = "0";
        } else {
            v = ((ConfigManager.getInstance(XZAplication.getInstance()).incrConfig == null || TextUtils.isEmpty(ConfigManager.getInstance(XZAplication.getInstance()).incrConfig.code)) ? "0" : ConfigManager.getInstance(XZAplication.getInstance()).incrConfig.code);
        }
        final String incrVersion = v;
        NewsApi.getCardStyleConfig(incrVersion,
                "6",
                String.valueOf(ScreenUtils.getScreenWidth(XZAplication.getInstance())),
                String.valueOf(ScreenUtils.getScreenHeight(XZAplication.getInstance())),
                "3",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject nObject) {
                        if (nObject != null) {
                            // applyIncrConfig returns a bit mask, and each set bit triggers its
                            // own follow-up below, so several can fire in one response. For
                            // example 5 (binary 101) runs ensureServices through bit 1 and updates
                            // lock-screen state through bit 4, with no uid request.
                            int cmd = ConfigManager.getInstance(XZAplication.getInstance()).applyIncrConfig(XZAplication.getInstance(), nObject);
                            // The H5 native style download runs after every non-null response,
                            // whatever the mask.
                            ConfigManager.getInstance(XZAplication.getInstance()).downloadH5NativeStyles();
                            if ((cmd & 1) > 0) {
                                ensureServices();
                            }
                            if ((cmd & 2) > 0) {
                                // Bit 2 requests a uid; only the failure callback acts, saving the
                                // version sent in this request as "ver" under the per-language
                                // "_incrConfig" preference key.
                                UidManager uidManager = UidManager.getInstance(XZAplication.getInstance());
                                uidManager.addCallback(new UidCallback() {
                                    
                                    @Override
                                    public void getUidOk(String uid) {
                                        
                                    }
                                    
                                    @Override
                                    public void onFailed(String msg) {
                                        final String key = LanguageManager.getLanguageCode(XZAplication.getInstance()) + "_incrConfig";
                                        SharedPreferenceHelp.saveStringToSharedPreferenceApply(XZAplication.getInstance(),key, "ver", incrVersion);
                                    }
                                }, false);
                                uidManager.requestUid();
                            }
                            if ((cmd & 4) > 0) {
                                ScreenSaverConfig cfg = ConfigManager.getInstance(XZAplication.getInstance()).getScreenSaverConfig();
                                if (cfg != null) {
                                    // Bit 4: when the screensaver is enabled and switched on by
                                    // default, the lock monitor is turned on and the switch stored
                                    // as true unless it already reads true; otherwise the monitor
                                    // is turned off and the stored switch removed. A null config
                                    // changes nothing, but ACTION_ON_LOCKNEWS_STATE is still sent.
                                    if (cfg.screenSaverEnabled && cfg.settingSwitchDefault) {
                                        if (!SPUtils.getBoolean(XZAplication.getInstance(), "key_lock_news_switch")) {
                                            KeepAliveService.setLockMonitor(XZAplication.getInstance(), true);
                                            SPUtils.putBoolean(getApplicationContext(), "key_lock_news_switch", true);
                                        }
                                    } else {
                                        KeepAliveService.setLockMonitor(XZAplication.getInstance(), false);
                                        SPUtils.remove(getApplicationContext(), "key_lock_news_switch");
                                    }
                                }
                                NotificationMgr.getInstance().notify("ACTION_ON_LOCKNEWS_STATE", null);
                            }
                            if ((cmd & 8) > 0) {
                                 ConfigLockScreenSourceCard cfg = ConfigManager.getInstance(XZAplication.getInstance()).getLockScreenSourceCard();
                                // Bit 8 hands the current lock-screen source card config to
                                // LockAlarmScheduler so its images are preloaded.
                                LockAlarmScheduler.preloadImages(XZAplication.getInstance(), cfg);
                            }
                            if ((cmd & 0x10) > 0) {
                                // Bit 16 (0x10) only tells observers that the label switch
                                // changed; nothing is stored here.
                                EventEye.notifyObservers("ACTION_ON_LABELSWITCH_CHANGED", null, null);
                            }
                        }
                        // Ad preloading runs on every success callback, including one with a null
                        // response object.
                        AdManager.getInstance().preLoadAll(XZAplication.getInstance());
                    }
                    @Override
                    public void onFailed(int errorCode, JSONObject nObject, String msg) {
                    }
                });
        // This call sits outside the callback, so the alarm is cancelled on every call whatever
        // the response.
        LockAlarmScheduler.cancelAlarm(XZAplication.getInstance());
    }


    /**
     * Receives the prepareConfigFiles result on its worker thread; isRefresh is true when at least
     * one expected image file was missing. It is not called if an exception escapes that thread's
     * body.
     */
    public interface ResultCallback {
        void onResult(boolean isRefresh);
    }


    /**
     * Guards against overlapping weather requests from this service instance; both callbacks reset
     * it, and each new instance starts with false.
     */
    private boolean weatherRequesting = false;

    private void requestWeather() {
        // Requests only when the stored successful-fetch time is more than an hour (3,600,000 ms)
        // away; the absolute value makes a stored time in the future, for example after the clock
        // was set back, count too once it is over an hour off.
        if (Math.abs(SPUtils.getLong(XZAplication.getInstance(), "request_weather_time_ms") - System.currentTimeMillis()) > 60 * 60 * 1000 && !weatherRequesting) {
            weatherRequesting = true;
            NewsApi.getWeather(new ResponseCallback() {
                @Override
                public void onSuccess(org.json.JSONObject nObject) {
                    weatherRequesting = false;
                    // Only code 200 updates the stored time and cached JSON, so a rejected reply
                    // is retried on the next call instead of waiting an hour.
                    if (nObject.optInt("code") == 200) {
                        SPUtils.putLong(XZAplication.getInstance(), "request_weather_time_ms", System.currentTimeMillis());
                        SPUtils.putString(XZAplication.getInstance(), "request_weather_cache", nObject.toString());
                        WeatherInfo info = WeatherInfoParser.fromJson(nObject);
                        if (info != null) {
                            final String icon = info.icon;
                            Glide.with(XZAplication.getInstance())
                                    .load(icon);
                            Bundle b = new Bundle();
                            b.putParcelable("data", info);
                            // Observers of ACTION_ON_WEATHER_BACK get the parsed WeatherInfo under
                            // "data"; if parsing gives null, the cache and time stay updated but
                            // no event is sent.
                            EventEye.notifyObservers("ACTION_ON_WEATHER_BACK", null, b);
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode, JSONObject nObject, String msg) {
                    weatherRequesting = false;
                }
            });
        }
    }


    private void requestOfflinePush() {
        // Does nothing at all when push is disabled in app settings.
        if (AppSettingsPrefs.isPushEnabled(XZAplication.getInstance())) {
            long lastPushTime = SPUtils.getLong(XZAplication.getInstance(), "req_offline_push_timestamp", 0l);
            // The interval is stored in seconds, default 600, while the last poll time is in
            // milliseconds; with the default, a call 9 minutes (540,000 ms) after the last poll is
            // skipped and one at 10 minutes (600,000 ms) goes out.
            long intervalSecond = SPUtils.getLong(XZAplication.getInstance(), "req_offline_push_interval", 600);
            if (Math.abs(System.currentTimeMillis() - lastPushTime) >= intervalSecond * 1000) {
                StringBuilder sb = new StringBuilder();
                // Each entry of "sdk_push_record_file" maps a content id to a string whose second
                // "_"-separated part is a time in milliseconds. Ids pushed within the last 24
                // hours are joined to send, and entries that are older, blank, malformed or
                // unparseable are removed.
                SharedPreferences prefs = this.getSharedPreferences("sdk_push_record_file", 0);
                Map<String, ?> all = prefs.getAll();
                if (all != null && all.size() > 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    for (Map.Entry<String, ?> item : all.entrySet()) {
                        String contentId = item.getKey();
                        String timestamp = prefs.getString(contentId, "");
                        if (!TextUtils.isEmpty(timestamp)) {
                            // For a value "x_5000" the time part is 5000; a value with no "_"
                            // splits into one part and is removed.
                            String[] tmpStr = timestamp.split("_");
                            if (tmpStr != null && tmpStr.length >= 2) {
                                try {
                                    long pushTime = Long.valueOf(tmpStr[1]);
                                    if (Math.abs(System.currentTimeMillis() - pushTime) > 24 * 60 * 60 * 1000) {
                                        editor.remove(contentId);
                                        continue;
                                    }
                                    // A comma goes only between ids, so ids a and b give "a,b".
                                    if (sb.length() != 0) {
                                        sb.append(",");
                                    }
                                    sb.append(contentId);
                                    continue;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    editor.remove(contentId);
                                }
                            } else {
                                editor.remove(contentId);
                                continue;
                            }
                        } else {
                            editor.remove(contentId);
                            continue;
                        }
                    }
                    // All removals queued in the loop are committed together with apply after it
                    // ends.
                    editor.apply();
                }
                // The poll is sent even when the id list is empty, for example when the record
                // file has no entries.
                NewsApi.getOfflinePush(sb.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject nObject) {
                        if (null != nObject) {
                            // The poll time is updated on any non-null success, whatever the reply
                            // holds, which starts the next interval.
                            SPUtils.putLong(XZAplication.getInstance(), "req_offline_push_timestamp", System.currentTimeMillis());
                            int newInterval = nObject.optInt("request_interval", 0);
                            // A positive request_interval from the server replaces the stored
                            // interval in seconds; 0 or a missing field keeps the old one.
                            if (newInterval > 0) {
                                SPUtils.putLong(XZAplication.getInstance(), "req_offline_push_interval", newInterval);
                            }
                            int status = nObject.optInt("token_status", 0);
                            // A token_status of 0, including a missing field, starts push
                            // registration again, which still needs Play services to be available.
                            if (status == 0) {
                                InitiateService.this.startPushRegistration();
                            }
                            ArrayList<String> newsIdList = NewsItemParser.listFromJson(nObject);
                            if (newsIdList != null && newsIdList.size() > 0) {
                                PushMessageHandler handler = new PushMessageHandler();
                                for (String contentId : newsIdList) {
                                    // Each returned id is handed to PushMessageHandler with the
                                    // fixed arguments 302 and 1, one call per id, in the order the
                                    // list gives.
                                    handler.handlePush(XZAplication.getInstance(), 302, 1, contentId);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, JSONObject jsonObject, String s) {

                    }
                });
            }
        }
    }

    private boolean isVersionChanged() {
        final String key = LanguageManager.getLanguageCode(XZAplication.getInstance()) + "_versionCode";
        // True whenever the value under "<language>_versionCode" is not exactly 726; within this
        // class only requestLaunchConfig writes 726 there, after saving a full config for the
        // current language.
        int ver = SPUtils.getInt(XZAplication.getInstance(),key);
        if (ver != 726) {
            return true;
        }
        return false;
    }

    public void prepareConfigFiles(final Context mContext, final ResultCallback recallback) {
        // Starts a new thread that gathers the image URLs of the current splash, icon and flag
        // configs and deletes files in files/config whose names match no URL's MD5. It then
        // downloads each image whose file is missing through Glide, copies it to its path and
        // reports through recallback on that thread; any exception escaping the body is printed
        // and recallback is then not called.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> md5NameList;
                    List<String> urlList;
                    List<String> filePathList;

                    boolean isRefresh = false;
                    ConfigSplash splash = ConfigManager.getInstance(XZAplication.getInstance()).getSplash();
                    ConfigIcon icon = ConfigManager.getInstance(XZAplication.getInstance()).getIcon();
                    ConfigFlag flag = ConfigManager.getInstance(XZAplication.getInstance()).getFlag();
                    // The capacity is the total image count of the three configs, so the three
                    // parallel lists are sized once; index i in each list refers to the same
                    // image.
                    int capacity = (splash == null||splash.images == null ? 0 : splash.images.size())
                            + (icon == null || icon.images == null ? 0 : icon.images.size())
                            + (flag == null || flag.items == null ? 0 : flag.items.size());
                    md5NameList = new ArrayList<>(capacity);
                    urlList = new ArrayList<>(capacity);
                    filePathList = new ArrayList<>(capacity);

                    if (splash != null&&splash.images != null && splash.images.size() > 0) {
                        for (int i = 0; i < splash.images.size(); i++) {
                            String url = splash.images.get(i).picUrl;
                            String absPath = ConfigSplash.getCachePath(XZAplication.getInstance(), url);
                            // The MD5 of the URL is the file name that the cleanup below keeps.
                            String md5Name = MD5Util.getMD5(url);
                            md5NameList.add(md5Name);
                            urlList.add(url);
                            filePathList.add(absPath);
                        }
                    }

                    if (icon != null && icon.images != null && icon.images.size() > 0) {
                        for (int i = 0; i < icon.images.size(); i++) {
                            String url = icon.images.get(i).picUrl;
                            String absPath = ConfigIcon.getConfigPath(XZAplication.getInstance(), url);
                            String md5Name = MD5Util.getMD5(url);
                            md5NameList.add(md5Name);
                            urlList.add(url);
                            filePathList.add(absPath);
                        }
                    }

                    if (flag != null && flag.items != null && flag.items.size() > 0) {
                        for (int i = 0; i < flag.items.size(); i++) {
                            String url = flag.items.valueAt(i).imgUrl;
                            String absPath = ConfigFlag.getConfigPath(XZAplication.getInstance(), url);
                            String md5Name = MD5Util.getMD5(url);
                            md5NameList.add(md5Name);
                            urlList.add(url);
                            filePathList.add(absPath);
                        }
                    }

                    String dir = XZAplication.getInstance().getFilesDir().getPath() + "/config";
                    File rootFile = new File(dir);
                    // listFiles returns null when the directory does not exist or cannot be read,
                    // and the cleanup is then skipped.
                    File[] files = rootFile.listFiles();

                    if (files != null) {
                        // drop every cached file whose name matches no current config url
                        for (int i = 0; i < md5NameList.size(); i++) {
                            for (int j = 0; j < files.length; j++) {
                                if (files[j] != null && md5NameList.get(i).equals(files[j].getName())) {
                                    // Matched files are nulled in the array so the next pass
                                    // deletes only the rest; the break stops at the first match
                                    // for each name.
                                    files[j] = null;
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] != null) {
                                files[i].delete();
                            }
                        }
                    }

                    for (int i = 0; i < urlList.size(); i++) {
                        // Downloads only when the target path has no file; Integer.MIN_VALUE for
                        // width and height is Glide's original-size request, and get() blocks this
                        // thread until the file is ready or fails.
                        if (!FileUtil.fileIsExist(filePathList.get(i))) {
                            try {
                                if (!TextUtils.isEmpty(urlList.get(i))) {
                                    File ff = Glide.with(mContext)
                                            .load(urlList.get(i))
                                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                            .get();
                                    FileUtil.copyFile(ff, filePathList.get(i));
                                }
                                // isRefresh becomes true for any missing file, whether the
                                // download succeeded, failed or was skipped for an empty URL, so
                                // one failed image makes the caller clear the flag cache.
                                isRefresh = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                isRefresh = true;
                            }

                        }
                    }

                    if (recallback != null) {
                        recallback.onResult(isRefresh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        thread.start();
    }

    private void checkInterestConfig() {
        // Interests are fetched from the server only while no interest feedback is recorded as
        // submitted; once it is, this step does nothing.
        if (!InterestManager.getInstance().isFeedbackSubmitted(XZAplication.getInstance())) {
            InterestManager.getInstance().fetchInterestsFromServer();
        }
    }
}
