/*
 * Keeps a background service alive and drives periodic work from a self-rearming alarm. Each start
 * is decoded by handleCommand into one of three actions: a notification refresh, a lock-screen
 * receiver toggle, or the default periodic pass. The default pass checks offline downloads, sends
 * the alive report when due and refreshes the ongoing news notification when due. It then arms one
 * RTC alarm for the soonest of the three delays. The checks store the remaining times in
 * aliveIntervalMs and notificationIntervalMs, and scheduleAlarm reads them, so the checks must run
 * before rescheduling.
 */
package com.alnedex.xiaozhi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.ActivityLifecycleManager;
import com.alnedex.datasdk.UidManager;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ConfigNotificationBar;
import com.alnedex.model.config.ConfigReportAlive;
import com.alnedex.se.config.MustParam;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.PushActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.common.NotificationHelper;
import com.alnedex.xiaozhi.lock.receiver.LockBroadcastReceiver;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.report.RequestTimeReporter;

import java.util.ArrayList;
import java.util.Calendar;

public class KeepAliveService extends Service {

    public final static int CMD_FROM_ALARM = 1;  //An alarm trigger the KeepAliveService
    public final static int CMD_FROM_NET = 3;  //KeepAliveReceiver trigger the KeepAliveService
    public final static String CMD_START_FROM = "cmd_start_from";  //Extra key for the start source
    /**
     * handleCommand reads the command from this key. The values 4, 0x0008 and 0x0010 select
     * special branches; any other value, including the alarm's 1, or a missing key, runs the
     * default periodic pass.
     */
    public final static String START_EXTRA = "cmd";
    public static final int ACTION_LOCK_START_EXTRA = 0x0008;
    public static final int ACTION_LOCK_END_EXTRA = 0x0010;

    private final String TAG = KeepAliveService.class.getSimpleName();

    /**
     * Built once in onCreate and reused by scheduleAlarm and cancelAlarm; cancelAlarm does nothing
     * while it is still null.
     */
    private PendingIntent alarmIntent = null;

    /**
     * scheduleAlarm takes the minimum of these three delays. pollIntervalMs is reset to 15 minutes
     * on each command and never raised, so the alarm never waits longer than 15 minutes.
     */
    private long pollIntervalMs = 15 * 60000;
    private long aliveIntervalMs = 4 * 60 * 60000;
    private long notificationIntervalMs = 12 * 60 * 60 * 1000;

    /**
     * Per service instance: once a bind attempt passes its checks, bindToken does nothing until
     * the service is created again.
     */
    private boolean tokenBound = false;
    /**
     * Starts at service creation, so the first notification refresh comes only after a full
     * interval since the service was created.
     */
    private long lastNotificationTime = System.currentTimeMillis();


    /**
     * Screen on/off broadcasts reach only receivers registered at runtime, so this receiver is
     * registered in code. The flag stops a second registration when lock-start arrives twice.
     */
    private LockBroadcastReceiver lockReceiver;
    private boolean lockReceiverRegistered = false;

    /**
     * The source goes under CMD_START_FROM, while handleCommand reads START_EXTRA, so a start made
     * here runs the default periodic pass.
     */
    public static void startServiceFrom(Context context, int cmdFrom) {
        Intent serviceIntent = new Intent(context, KeepAliveService.class);
        serviceIntent.putExtra(CMD_START_FROM, cmdFrom);
        context.startService(serviceIntent);
    }

    /**
     * Static, sixteen slots of traffic samples, indexed by minutes since the last alive report
     * modulo 15, so recordMinuteSample fills only slots 0 to 14.
     */
    private static int[] minuteStats = new int[15 + 1];

    /**
     * With no earlier report (timestamp 0 or less) the sample goes to slot 0. A report 37 minutes
     * ago gives 37 % 15 = 7, so slot 7 is overwritten. If the clock is behind the stored time, the
     * remainder is negative and the range check drops the sample.
     */
    private static void recordMinuteSample(Context ctx, long lastReportTimestamp) {
        int min = 0;
        if (lastReportTimestamp > 0) {
            long ts = System.currentTimeMillis();
            min = (int) (((ts - lastReportTimestamp) / 60000) % 15);
        }
        if (min >= 0 && min < minuteStats.length) {
            minuteStats[min] = NetWorkUtil.getTrafficSample(ctx);
        }
    }

    /**
     * Joins all sixteen slots with "|" and zeroes each one as it is read, so a second call shows
     * only samples recorded in between.
     */
    public static String dumpMinuteStats() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < minuteStats.length; i++) {
            sb.append(minuteStats[i]);
            if (i != minuteStats.length - 1) {
                sb.append("|");
            }
            minuteStats[i] = 0;
        }
        return sb.toString();
    }

    /**
     * Shows the ongoing notification for the item after the cache's current page, wrapping to the
     * start: page 4 in a list of 5 gives 5, which wraps to 0. Does nothing when the cache holds no
     * news.
     */
    public static void refreshPushNews() {
        ArrayList<FlowNewsinfo> mPushList = FlowNewsCache.getInstance().getNewsList();
        if (mPushList == null || mPushList.size() == 0) {
            return;
        }
        int index = FlowNewsCache.getInstance().getPage();
        index++;
        if (index >= mPushList.size()) {
            index = 0;
        }
        NotificationHelper.showOngoingNotification(XZAplication.getInstance(), mPushList, index);
    }

    /**
     * Command 4 routes the intent to handleRefresh. The two extra keys must match those
     * refreshPushData checks, or the refresh is skipped.
     */
    public static Intent buildRefreshIntent(Context context, ArrayList<FlowNewsinfo> list, int  currentIndex) {
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra(KeepAliveService.START_EXTRA, 4);
        intent.putParcelableArrayListExtra("push_refresh_data", list);
        intent.putExtra("push_refresh_data_index", currentIndex);
        return intent;
    }

    /**
     * Sends 0x0008 to register or 0x0010 to unregister the screen on/off receiver through
     * handleCommand.
     */
    public static void setLockMonitor(Context context, boolean on) {
        Intent serviceIntent = new Intent(context, KeepAliveService.class);
        serviceIntent.putExtra(START_EXTRA, on ? ACTION_LOCK_START_EXTRA : ACTION_LOCK_END_EXTRA);
        context.startService(serviceIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The alarm intent is matched by an action equal to the class name and carries command 1,
        // so each alarm runs the default pass. FLAG_CANCEL_CURRENT replaces any matching pending
        // intent left from earlier.
        Intent alarmServiceIntent = new Intent(KeepAliveService.class.getName());
        alarmServiceIntent.putExtra(START_EXTRA, CMD_FROM_ALARM);
        alarmIntent = PendingIntent.getService(getApplicationContext(),
                0, alarmServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        scheduleAlarm();
        XZAplication.getInstance().preloadAd(MustParam.getInstance(XZAplication.getInstance()).getSrc());
        InitiateService.startOfflinePush(XZAplication.getInstance());

        // Restores the lock receiver on creation when the lock news switch is on, since onDestroy
        // unregisters it.
        if (SPUtils.getBoolean(getApplicationContext(), "key_lock_news_switch")) {
            registerLockReceiver();
        }
    }

    @Override
    public void onStart(Intent intent , int startId) {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // START_STICKY makes the system recreate the service after it is killed, possibly with a
        // null intent, which handleCommand treats as the default pass.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterLockReceiver();
        // Rearms the alarm on destroy so the service is started again later even when nothing else
        // starts it.
        scheduleAlarm();
        super.onDestroy();
    }

    private void handleCommand(Intent intent) {
        int startFrom = -1;
        pollIntervalMs = 15 * 60000;
        if (intent != null) {
            startFrom = intent.getIntExtra(START_EXTRA, -1);
        }

        // Only the default branch rearms the alarm; refresh and lock commands leave the pending
        // alarm as it is.
        if (startFrom == 4) {
            handleRefresh(intent);
        } else if (startFrom == ACTION_LOCK_START_EXTRA) {
            registerLockReceiver();
        } else if (startFrom == ACTION_LOCK_END_EXTRA) {
            unregisterLockReceiver();
        } else {
            OfflineDownloadManager.getInstance().checkAutoDownload();
            checkAliveReport();
            checkNotificationBar();
            // Runs after both checks so the remaining times they just stored decide the delay.
            scheduleAlarm();
        }
    }

    private void scheduleAlarm() {
        // Takes the smallest delay: poll 15 min, alive 3 h left and notification 10 h left give 15
        // min. The old alarm is cancelled first. RTC does not wake a sleeping device, so the alarm
        // fires at the next wake after the trigger time.
        long tick = Math.min(pollIntervalMs, aliveIntervalMs);
        tick = Math.min(tick, notificationIntervalMs);
        cancelAlarm();

        long triggerAt = System.currentTimeMillis() + tick;
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, triggerAt, alarmIntent);
    }

    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(alarmIntent);
        }
    }

    private void checkAliveReport() {
        long lastReportTime = BackgroundAliveReporter.getLastAliveReportTime(getApplicationContext());
        // The traffic sample is recorded on every pass, whether or not a report is due.
        recordMinuteSample(getApplicationContext(), lastReportTime);

        long interval = 4 * 60 * 60000;
        ConfigReportAlive configReportAlive = ConfigManager.getInstance(XZAplication.getInstance()).getReportAlive();
        // aliveTime is in seconds; a missing config or a value of 0 or less keeps the 4 hour
        // default. For example, 3600 gives 3,600,000 ms.
        if (configReportAlive != null && configReportAlive.aliveTime > 0) {
            interval = configReportAlive.aliveTime * 1000L;
        }
        // A stored time of 0 makes the elapsed time huge, so a device with no earlier report
        // reports at once.
        boolean needReport = (System.currentTimeMillis() - lastReportTime > interval);
        if (needReport) {
            AnalyticsReporter.reportKey(BackgroundAliveReporter.buildAliveReportJson(getApplicationContext()));

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // From 08:00 through 23:59 local time, a push activity is started with the current
            // time as its argument. This happens only when a report was made before and the app is
            // in the background.
            if (hour >= 8 && hour <= 23) {
                if (lastReportTime > 0 && ActivityLifecycleManager.requireInstance().isBackground()) {
                    PushActivity.startPushIntent(getApplicationContext(), String.valueOf(System.currentTimeMillis()));
                }
            }

            RequestTimeReporter.reportPing(getApplicationContext());
            bindToken();
        }
        if (!needReport) {
            // Stores the time left until the next report. A report 1 h ago with a 4 h interval
            // stores 3 h.
            aliveIntervalMs = interval - (System.currentTimeMillis() - lastReportTime);
        } else {
            // After a report, the full interval becomes the wait until the next check.
            aliveIntervalMs = interval;
        }
    }

    /**
     * 绑定token
     */
    private void bindToken() {
        // Binding needs a network and a known uid. Once these hold, tokenBound is set even if the
        // preference already says bound, so the preference is read at most once per service
        // instance.
        if (!tokenBound && NetWorkUtil.isNetworkAvailable(getApplicationContext())
                && UidManager.getInstance(getApplicationContext()).getUid() != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean isTokenBind = sp.getBoolean("bind_token_status", false);
            if (!isTokenBind) {
                InitiateService.startKeepAliveAndPush(XZAplication.getInstance());
            }
            tokenBound = true;
        }
    }

    public void checkNotificationBar() {
        // When ongoing push is disabled, it returns early and leaves notificationIntervalMs at its
        // last value.
        if (!AppSettingsPrefs.isOngoingPushEnabled(XZAplication.getInstance())) {
            return;
        }
        long interval = 12 * 60 * 60 * 1000;
        ConfigNotificationBar notifBarData = ConfigManager.getInstance(XZAplication.getInstance()).getNotificationBar();
        // intervalTime is in seconds; no config or a value of 0 keeps the 12 hour default.
        if (notifBarData != null && notifBarData.intervalTime != 0) {
            interval = notifBarData.intervalTime * 1000L;
        }
        long currTime = System.currentTimeMillis();
        boolean needUpdate = currTime - lastNotificationTime > interval;
        if (needUpdate) {
            // The time is stored before refreshing so the next pass measures from this refresh.
            lastNotificationTime = currTime;
            refreshPushNews();
        }
        if (!needUpdate) {
            // Time left until the next refresh. A refresh 2 h ago with a 12 h interval stores 10 h.
            notificationIntervalMs = interval - (currTime - lastNotificationTime);
        } else {
            notificationIntervalMs = interval;
        }
    }

    public void handleRefresh(Intent intent) {
        // Always allows a news reload when the list wraps, then records the switch event.
        refreshPushData(intent,true);
        AnalyticsReporter.trackEvent(XZAplication.getInstance(), "quickread_click_change");
    }

    public void refreshPushData(Intent intent, Boolean requestNewData) {
        if (intent == null || !intent.hasExtra("push_refresh_data") || !intent.hasExtra("push_refresh_data_index")) {
            return;
        }
        ArrayList<FlowNewsinfo> mPushList = intent.getParcelableArrayListExtra("push_refresh_data");
        int index = intent.getIntExtra("push_refresh_data_index", 0);
        index = index + 1;
        // Index 4 in a list of 5 becomes 5, which equals the size, so news is reloaded into the
        // cache while the notification wraps to item 0. The reload happens only on exact equality.
        if (index == mPushList.size() && requestNewData) {
            FlowNewsCache.getInstance().loadNews();
        }
        if (index >= mPushList.size()) {
            index = 0;
        }
        NotificationHelper.showOngoingNotification(XZAplication.getInstance(), mPushList, index);
    }

    private void registerLockReceiver() {
        LogFactory.createLog("LockRecyclerActivity").i("注册锁屏监听");
        // The log line is written on every call, even when the receiver is already registered.
        if (!lockReceiverRegistered) {
            lockReceiver = new LockBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(lockReceiver, filter);
            lockReceiverRegistered = true;
        }
    }

    private void unregisterLockReceiver() {
        LogFactory.createLog("LockRecyclerActivity").i("注销锁屏监听");
        // Errors from unregistering are logged and swallowed, so onDestroy still reaches
        // scheduleAlarm. The flag is cleared only on success.
        try {
            if (null != lockReceiver && lockReceiverRegistered) {
                unregisterReceiver(lockReceiver);
                lockReceiverRegistered = false;
            }
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }
    }
}
