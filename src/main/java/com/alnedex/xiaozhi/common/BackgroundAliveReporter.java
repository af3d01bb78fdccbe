/*
 * Collects a snapshot of the process's background state and returns it as a JSON string for
 * reporting. The snapshot holds Dalvik private dirty memory in MB, network bytes since the
 * previous report in KB, the push and lock-screen switches, the system notification setting and
 * KeepAliveService's minute stats. Traffic is a difference against a byte total stored in
 * preferences. Every call to buildAliveReportJson overwrites that total and the last report time,
 * so two calls in a row report near-zero traffic the second time. All values are stored as
 * strings, with booleans as "1" or "0".
 */
package com.alnedex.xiaozhi.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Debug;
import android.support.v4.app.NotificationManagerCompat;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.service.KeepAliveService;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundAliveReporter {
    private static final CommonLog log = new CommonLog("DataReportUtil");

    /**
     * Wraps one id under "content_id". A null id leaves the object empty, because JSONObject.put
     * removes a key whose value is null.
     */
    public static JSONObject createContentIdJson(String id) {
        JSONObject object = new JSONObject();
        try {
            object.put("content_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String buildAliveReportJson(Context context) {
        double memory = getDalvikMemoryMb(context);
        double traffic = getBackgroundTrafficKb(context);
        boolean isPushEnable = AppSettingsPrefs.isPushEnabled(context);
        boolean commentPushEnable = AppSettingsPrefs.isCommentPushEnabled(context);

        JSONObject bgAliveJSONValue = new JSONObject();
        try {
            bgAliveJSONValue.put("memory", String.valueOf(memory));
            bgAliveJSONValue.put("traffic", String.valueOf(traffic));
            bgAliveJSONValue.put("is_push_enable", String.valueOf(isPushEnable ? 1 : 0));
            bgAliveJSONValue.put("is_comment_push_enable", String.valueOf(commentPushEnable ? 1 : 0));

            String netStatus = KeepAliveService.dumpMinuteStats();
            bgAliveJSONValue.put("net_status", netStatus);

            // A lock-screen switch that was never written is reported as "0" instead of being read
            // with a default.
            if(SPUtils.contains(context.getApplicationContext(), "key_lock_news_switch")){
                boolean lock_screen = SPUtils.getBoolean(context.getApplicationContext(), "key_lock_news_switch");
                LogFactory.createLog().d("is_lockscreen_enable:"+lock_screen);
                bgAliveJSONValue.put("is_lockscreen_enable", lock_screen?"1":"0");
            }else{
                bgAliveJSONValue.put("is_lockscreen_enable", "0");
            }

            boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            String is_system_push_enable = isNotificationEnabled ? "1" : "0";
            bgAliveJSONValue.put("is_system_push_enable", is_system_push_enable);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The report time is updated even if a JSON put failed, so a partial report still counts
        // as sent.
        setLastAliveReportTime(context, System.currentTimeMillis());
        log.i("bgAliveJSONValue: " + bgAliveJSONValue);
        return bgAliveJSONValue.toString();
    }

    public static long getLastAliveReportTime(Context context) {
        return SPUtils.getLong(context, "BackgroundAliveReportTime");
    }


    public static void setLastAliveReportTime(Context context, long time) {
        SPUtils.putLong(context, "BackgroundAliveReportTime", time);
    }


    public static double getDalvikMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infoArray = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // Only the current process's pid is requested, so the array holds one entry.
        // dalvikPrivateDirty is in kB; for example 51200 kB becomes 50.0 MB.
        Debug.MemoryInfo info = infoArray[0];
        float dalvik = info.dalvikPrivateDirty / 1024.0f;
        return roundTwoDecimals(dalvik);
    }

    public static double getBackgroundTrafficKb(Context context) {
        double bgTraffic = 0;
        long lastTrafficBytes = getLastTrafficBytes(context);
        long totalTrafficBytes = getTotalTrafficBytes();

        // The new total is saved before the difference is computed, so this call also sets the
        // baseline for the next one.
        setLastTrafficBytes(context, totalTrafficBytes);

        long differBytes = 0;
        // With no baseline (0 on the first run) the result is 0. Normally the result is the plain
        // difference: last 2,048,000 and current 3,072,000 give 1,024,000 bytes, which is 1000.0
        // KB. If the counter went backwards, as after a reboot, the whole current total is used
        // instead: last 5,000 and current 3,000 report 3,000 bytes, about 2.93 KB.
        if (lastTrafficBytes > 0) {
            differBytes = totalTrafficBytes >= lastTrafficBytes ? totalTrafficBytes - lastTrafficBytes : totalTrafficBytes;
        }
        double differKb = differBytes / 1024.0;
        bgTraffic = roundTwoDecimals(differKb);
        return bgTraffic;
    }

    private static long getTotalTrafficBytes() {
        final int uid = android.os.Process.myUid();
        long uidReceived = TrafficStats.getUidRxBytes(uid);
        long uidTransmitted = TrafficStats.getUidTxBytes(uid);
        long sum = uidReceived + uidTransmitted;
        // TrafficStats returns a negative value when per-uid counts are unsupported, so the sum is
        // clamped to 0.
        return Math.max(sum, 0);
    }

    private static long getLastTrafficBytes(Context context) {
        return SPUtils.getLong(context, "BackgroundAliveReportTraffic");
    }

    private static void setLastTrafficBytes(Context context, long bytes) {
        SPUtils.putLong(context, "BackgroundAliveReportTraffic", bytes);
    }

    private static double roundTwoDecimals(double d) {
        // Rounds half up to two decimal places; for example 12.3456 becomes 12.35.
        BigDecimal bd = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
