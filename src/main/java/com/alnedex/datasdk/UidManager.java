/*
 * Supplies a uid from a preferences cache, from a local JSON file, or from a server request, and
 * hands it to waiting callbacks. getInstance starts a local load whenever no uid is held and no
 * request is in flight. loadUid copies a uid found in the file into the cache, and calls
 * requestUid when nothing is found or when the uid equals one fixed value. Callbacks added while
 * no uid is known are queued. A successful response stores the uid and then calls and clears the
 * queue, while repeated failures retry before the queue is told.
 */
package com.alnedex.datasdk;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UidManager {
    private static UidManager instance;
    private CommonLog log = LogFactory.createLog();

    private Context context;
    private boolean requesting = false;
    /**
     * Held statically and shared by every getInstance caller. Null or empty means no uid is known
     * yet.
     */
    private static String uid;

    private final List<UidCallback> callbacks = new ArrayList<>();
    private int requestCount;

    private UidManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized UidManager getInstance(Context context) {
        if (instance == null) {
            instance = new UidManager(context);
        }

        if (!instance.requesting && TextUtils.isEmpty(uid)) {
            instance.loadUid();
        }
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void addCallback(UidCallback callback) {
        addCallback(callback, true);
    }

    /**
     * 添加 UID 监听器
     */
    public void addCallback(UidCallback callback, boolean useCache) {
        if (callback == null) {
            log.i("UidManger callback is null, add fail !!!");
            return;
        }

        // With useCache false the callback is always queued, even when a uid is already known, so
        // it waits for the next successful request.
        if (useCache && !TextUtils.isEmpty(uid)) {
            callback.getUidOk(uid);
        } else {
            callbacks.add(callback);
        }
    }

    /**
     * 本地加载 UID
     */
    private void loadUid() {
        // The preferences cache is tried first. The file is read only when the cache is empty, and
        // a uid found there is written back to the cache and reported once as a migration event.
        uid = SharedPreferenceHelp.getStringFromSharedPreference(context, "data_sdk", "uid_cache");

        if (TextUtils.isEmpty(uid)) {
            try {
                String filePath = getLocalUidFile();
                String uidJsonString = StringUtils.getJsonString(filePath);
                JSONObject jsonObject = new JSONObject(uidJsonString);
                uid = jsonObject.getString("uid");

                SdkConfig.getInstance().setUid(uid);
                log.i("UidManger----success1--saveFileName:" + filePath + " \n uid:" + uid);
            } catch (Exception e) {
                log.e("获取本地uid失败, Exception e: " + e.toString());
            }

            if (!TextUtils.isEmpty(uid)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(
                        context, "data_sdk", "uid_cache", uid);
                DataReporter.reportCustomIntEvent("uid_cache_migrated", 1, null);
            }
        } else {
            SdkConfig.getInstance().setUid(uid);
        }

        // 本地没有uid则取网络请求
        if (TextUtils.isEmpty(uid) || "01011609220804275201000045748202".equals(uid)) {
            // A loaded uid equal to the fixed value in the condition is handled like a missing
            // one, so a request is made anyway.
            requestUid();
        }
    }

    private String getLocalUidFile() {
        // The path is config/abc_ plus the MD5 of AppConfig.SMART_HOST plus .txt, under the disk
        // cache directory, so the file name depends on the host.
        return SDCardUtils.getDiskCacheDir(context,
                "config" + File.separator + "abc_" + MD5Util.getMD5(AppConfig.SMART_HOST) + ".txt");
    }

    /**
     * 请求服务器获取 UID
     */
    public void requestUid() {
        // A call made while a request is pending returns at once. The pending request's outcome is
        // what reaches the queued callbacks.
        if (requesting) {
            log.i("UidManger Uid is getting !!!");
            return;
        }

        DataReporter.reportCustomIntEventWithFlag("get_uid_start", 1, null, true);
        // Counts the attempts in the current retry run. onRequestFailed resets it once retrying
        // stops.
        requestCount++;
        requesting = true;
        Map<String, Object> map = SdkConfig.getInstance().getCommonParams();

        ApiDispatcher.dispatch(ApiUrls.getInstance().uidUrl, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                log.i("UidManger Uid response: " + response.toString());
                // requesting is cleared before any failure handling, so a retry through
                // onRequestFailed is not rejected as already running.
                requesting = false;

                int code = response.optInt("code");
                int what = 0;

                // Success needs both code 200 and a non-empty uid. An empty uid sets what to -2
                // and any other code sets -3, and either one goes to onRequestFailed with the code
                // in the message.
                if (code == 200) {
                    String uidValue = response.optString("uid");
                    if (!TextUtils.isEmpty(uidValue)) {
                        uid = uidValue;
                        SdkConfig.getInstance().setUid(uid);
                        SharedPreferenceHelp.saveStringToSharedPreferenceApply(
                                context, "data_sdk", "uid_cache", uid);
                        notifyUidOk(uid);
                    } else {
                        what = -2;
                    }
                } else {
                    log.i("UidManger get uid fail, the code is: " + code);
                    what = -3;
                }

                if (what != 0) {
                    onRequestFailed("response code = " + code);
                }
            }

            @Override
            public void onFailed(int code, JSONObject response, String msg) {
                // requesting is cleared before onRequestFailed for the same reason as in
                // onSuccess: the retry must be allowed to start.
                requesting = false;
                log.e("UidManger 获取 Uid 失败, " + msg);
                onRequestFailed(msg);
            }
        });
    }

    private void notifyUidOk(String uid) {
        DataReporter.reportCustomIntEventWithFlag("get_uid_success", 1, null, true);

        // Callbacks run in the order they were added, and the queue is then emptied, so each one
        // is called once per success.
        if (!TextUtils.isEmpty(uid)) {
            for (UidCallback callback : callbacks) {
                if (callback != null) {
                    callback.getUidOk(uid);
                }
            }
            callbacks.clear();
        }
    }

    private void onRequestFailed(String msg) {
        DataReporter.reportCustomIntEventWithFlag("get_uid_failed", 1, null, true);

        // Retries while requestCount is 5 or less and a network is available. A failure at counts
        // 1 through 5 triggers another attempt, so at most six attempts run before the callbacks
        // hear of the failure. With no network the failure is passed on at once.
        if (requestCount <= 5 && NetWorkUtil.isNetworkAvailable(context)) {
            requestUid();
        } else {
            // The reset lets a later requestUid start a fresh run. Queued callbacks get onFailed
            // but remain queued, so a later success still calls them.
            requestCount = 0;
            for (UidCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        }
    }
}
