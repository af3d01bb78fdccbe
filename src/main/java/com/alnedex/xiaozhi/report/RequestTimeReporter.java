/*
 * Measures how long news list and detail requests take and sends sampled timings to analytics
 * under the "request_success_timeexpend" event. List loads go through requestListDown or
 * requestListUp, which wrap the caller's callback in ReportingCallback to time each successful
 * response. Counters report one in every refreshTime results, taken from the remote config, and a
 * missing config or a value of 0 turns this reporting off. Separately, countRequest and
 * reportListDisplay share static flags to label the first list shown after startup, after a return
 * from background, or after a channel switch. resetCounters clears those flags and the per-channel
 * counts.
 */
package com.alnedex.xiaozhi.report;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ConfigReportListTime;
import com.alnedex.xiaozhi.application.XZAplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestTimeReporter {
    /**
     * Sampling counters for successful list loads. resetCounters leaves these alone, so sampling
     * continues across resets.
     */
    private static int listDownCount = 0;
    private static int listUpCount = 0;
    private static boolean firstBootReported = false;
    private static boolean coldBootReported = false;
    private static boolean hotBootReported = false;
    /**
     * Number of list requests per channel since the last reset. Its size is the number of distinct
     * channels requested.
     */
    private static HashMap<String, Integer> requestCounts = new HashMap<>(5);
    /**
     * Set by setPushBackPending and cleared once the next first-request display is reported. While
     * set, it takes priority over every boot case.
     */
    private static boolean pushBackPending = false;

    // 详情页各请求的计数
    private static int detailTextCount = 0;
    private static int detailImageCount = 0;
    private static int relevantRecommendCount = 0;
    private static int hotCommentCount = 0;
    private static int allCommentCount = 0;
    private static int mobileDetailCount = 0;

    /**
     * Sends one key and value under the shared event. A JSON failure is printed and swallowed, so
     * callers never see an exception.
     */
    public static void reportTimeExpend(String name, long time) {
        try {
            JSONObject object = new JSONObject();
            object.put(name, time);
            AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "request_success_timeexpend", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestListDown(String language, int num, int time, int sort, int i, ResultCallback<FlowNews> result) {
        NewsApi.loadFlowNews(language, num, time, sort, i, false, new ReportingCallback(result, new TimeListener() {
            @Override
            public void onElapsed(long time) {
                 ConfigReportListTime configReportListTime = ConfigManager.getInstance(XZAplication.getInstance()).getReportListTime();
                 int scale = (configReportListTime != null) ? configReportListTime.refreshTime : 0;
                 // Counting starts only when scale is positive, which also keeps the modulo from
                 // dividing by zero. With scale 3, the 3rd, 6th and 9th successful loads are
                 // reported, each under its own key and under "timeexpend". The config is read on
                 // every result, so a new refreshTime applies at once while the count carries
                 // over.
                 if (scale > 0) {
                     listDownCount++;
                     if (listDownCount % scale == 0) {
                         reportTimeExpend("refresh_list_down", time);
                         reportTimeExpend("timeexpend", time);
                     }
                 }
             }
        }));
    }

    /**
     * Uses the same sampling as requestListDown, with its own counter, but for the refresh call
     * and under "refresh_list_up".
     */
    public static void requestListUp(String language, int num, int time, int sort, int i, ResultCallback<FlowNews> result) {
        NewsApi.loadFlowNewsRefresh(language, num, time, sort, i, false,new ReportingCallback(result, new TimeListener() {
            @Override
            public void onElapsed(long time) {
                ConfigReportListTime configReportListTime = ConfigManager.getInstance(XZAplication.getInstance()).getReportListTime();
                int scale = (configReportListTime != null) ? configReportListTime.refreshTime : 0;

                if (scale > 0) {
                    listUpCount++;
                    if (listUpCount % scale == 0) {
                        reportTimeExpend("refresh_list_up", time);
                        reportTimeExpend("timeexpend", time);
                    }
                }
            }
        }));
    }

    /**
     * Does not touch the list or detail sampling counters. After a reset, the next first-request
     * display can again be reported as a boot display.
     */
    public static void resetCounters() {
        firstBootReported = false;
        coldBootReported = false;
        hotBootReported = false;
        pushBackPending = false;
        requestCounts.clear();
    }

    /**
     * Must run before reportListDisplay for the same channel, because that check fires only while
     * the channel's count is exactly 1. Empty or null channels are ignored.
     */
    public static void countRequest(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        if (requestCounts.containsKey(channel)) {
            requestCounts.put(channel, requestCounts.get(channel) + 1);
        } else {
            requestCounts.put(channel, 1);
        }
    }

    /**
     * Checks the cases in order and reports at most one: a pending return from background, first
     * boot when the splash was shown, cold boot when isOpenStyle is true, then hot boot, and
     * otherwise a channel change once two or more channels have been counted. After a reset, with
     * no splash and no open style, the first load of channel "a" reports hot boot. A first load of
     * "b" then reports a channel change, and a second load of "a" reports nothing.
     */
    public static void reportListDisplay(String channel, long time) {
        if (isFirstRequest(channel)) {
            if (pushBackPending) {
                reportPushBackRefresh(time);
            } else if (!firstBootReported && XZAplication.getInstance().splashShown) {
                reportFirstBootDisplay(time);
            } else if (!coldBootReported && XZAplication.getInstance().isOpenStyle()) {
                reportColdBootDisplay(time);
            } else if (!hotBootReported) {
                reportHotBootDisplay(time);
            } else if (getRequestKindCount() > 1) {
                reportChannelChange(time);
            }
        }
    }

    private static boolean isFirstRequest(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        if (requestCounts.containsKey(channel)) {
            return requestCounts.get(channel) == 1;
        }
        return false;
    }

    private static int getRequestKindCount() {
        return requestCounts.size();
    }

    /**
     * Sets all three boot flags, so a later display cannot also count as a cold or hot boot before
     * the next reset.
     */
    private static void reportFirstBootDisplay(long time) {
        firstBootReported = true;
        coldBootReported = true;
        hotBootReported = true;
        reportTimeExpend("firstboot_list_display", time);
    }

    /**
     * Also sets the hot flag for the same reason, but leaves the first-boot flag unset, so first
     * boot can still fire later if splashShown becomes true.
     */
    private static void reportColdBootDisplay(long time) {
        coldBootReported = true;
        hotBootReported = true;
        reportTimeExpend("coldboot_list_display", time);
    }

    private static void reportHotBootDisplay(long time) {
        hotBootReported = true;
        reportTimeExpend("hotboot_list_display", time);
    }

    private static void reportChannelChange(long time) {
        reportTimeExpend("loaded_list_change_channel", time);
    }

    // 设置回到前台刷新的状态
    public static void setPushBackPending(boolean pending) {
        pushBackPending = pending;
    }

    private static void reportPushBackRefresh(long time) {
        pushBackPending = false;
        reportTimeExpend("refresh_list_pushback", time);
    }

    /**
     * Counts only the six known keys, each with its own counter, and reports every scale-th call
     * of that key; other keys are ignored. With scale 2, the 2nd and 4th "request_hot_comment"
     * calls are reported, regardless of calls for other keys.
     */
    public static void reportRequestTime(Context context, String apiKey, long time) {
        ConfigReportListTime configReportListTime = ConfigManager.getInstance(context).getReportListTime();
        int scale = (configReportListTime != null) ? configReportListTime.refreshTime : 0;
        if (scale > 0) {
            switch (apiKey) {
                case "request_detailpage_text":
                    detailTextCount++;
                    if (detailTextCount % scale == 0) {
                        logAndReportTime(context, apiKey, time);
                    }
                    break;
                case "download_detailpage_firstimg":
                    detailImageCount++;
                    if (detailImageCount % scale == 0) {
                        logAndReportTime(context, apiKey, time);
                    }
                    break;
                case "request_relevant_recommendation":
                    relevantRecommendCount++;
                    if (relevantRecommendCount % scale == 0) {
                        logAndReportTime(context, apiKey, time);
                    }
                    break;
                case "request_hot_comment":
                    hotCommentCount++;
                    if (hotCommentCount % scale == 0) {
                        logAndReportTime(context, apiKey, time);
                    }
                    break;
                case "request_all_comment":
                    allCommentCount++;
                    if (allCommentCount % scale == 0) {
                        logAndReportTime(context, apiKey, time);
                    }
                    break;
                case "loaded_detailpage_mobilenetwork":
                    mobileDetailCount++;
                    if (mobileDetailCount % scale == 0) {
                        logAndReportTime(context, apiKey, time);
                    }
                    break;
            }
        }
    }

    /**
     * Works like reportTimeExpend but uses the caller's context, and it also logs the time.
     */
    public static void logAndReportTime(Context context, String name, long time) {
        try {
            JSONObject object = new JSONObject();
            object.put(name, time);
            AnalyticsReporter.trackEventJson(context, "request_success_timeexpend", object);
            LogFactory.createLog().i("news detail response time : " + time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when a network is available and refreshTime is positive. The ping runs on a new
     * thread because reading its output to the end blocks for as long as ping sends its four
     * packets.
     */
    public static void reportPing(Context context){
        ConfigReportListTime configReportListTime = ConfigManager.getInstance(context).getReportListTime();
        if(NetWorkUtil.isNetworkAvailable(context)&&(configReportListTime!=null&&configReportListTime.refreshTime>0)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String lossPing = null;
                    String avgPing = null;
                    try {
                        String url = "https://api.example/".substring(8,"https://api.example/".length()-1);
                        Process process = Runtime.getRuntime().exec("/system/bin/ping -c 4 "+ url);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line = null;
                        // 从 ping 输出中解析丢包率和平均耗时
                        while((line = bufferedReader.readLine()) != null){
                            // Takes the text from 10 characters after "received" up to "%", which
                            // skips "received, ". For "4 packets transmitted, 4 received, 0%
                            // packet loss" it yields "0".
                            if(line.contains("packet loss"))
                                lossPing = line.substring(line.indexOf("received")+10,line.indexOf("%"));
                            if(line.contains("avg")){
                                // Searches for "/" from index 20 onward and keeps the digits
                                // before the next ".". For "rtt min/avg/max/mdev =
                                // 10.1/12.3/15.0/1.2 ms" that slash is the one after 10.1, so
                                // avgPing is "12", the whole-number part of the average.
                                int slashIndex = line.indexOf("/",20);
                                avgPing = line.substring(slashIndex+1,line.indexOf(".",slashIndex));
                            }
                        }
                        // Nothing is sent unless both lines were found and parsed. Exceptions from
                        // parsing or from starting the process are printed and dropped.
                        if(lossPing!=null&&avgPing!=null){
                            JSONObject object = new JSONObject();
                            object.put("ping_time", avgPing);
                            object.put("ping_lost", lossPing);
                            AnalyticsReporter.trackEventJson(context, "request_success_timeexpend", object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    interface TimeListener {
        void onElapsed(long elapsedMillis);
    }

    /**
     * Wraps the caller's callback. It counts every request when constructed, times successful
     * results from that moment, and passes results and errors through unchanged.
     */
    private static class ReportingCallback implements ResultCallback<FlowNews> {
        ResultCallback<FlowNews> callback;
        /**
         * Set when the wrapper is built, which happens while the request call's arguments are
         * evaluated, so the timing covers the whole request up to onResult.
         */
        long startTime = System.currentTimeMillis();
        TimeListener timeListener;

        public ReportingCallback(ResultCallback<FlowNews> callback, TimeListener listener) {
            this.callback = callback;
            timeListener = listener;
            AnalyticsReporter.trackEvent(XZAplication.getInstance(), "index_request_all");
        }

        @Override
        public void onResult(FlowNews result) {
            // Timing runs before the caller's callback, so the time the callback takes is not
            // included in the measurement.
            if (timeListener != null) {
                long time = System.currentTimeMillis() - startTime;
                timeListener.onElapsed(time);
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        public void onError(String error) {
            // Failures are counted but not timed, so they never advance the sampling counters.
            AnalyticsReporter.trackEvent(XZAplication.getInstance(), "index_request_failed");
            if (callback != null) {
                callback.onError(error);
            }
        }
    }
}
