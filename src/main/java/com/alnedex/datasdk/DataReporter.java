package com.alnedex.datasdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据上报Sdk
 */
public class DataReporter {


    /**
     * 进入列表
     */
    public static void enterList(@NonNull final String scenario) {
        // Same as enterListWithExtra with no extra map; the null is passed on to the dispatcher as
        // is.
        enterListWithExtra(scenario, null);
    }

    /**
     * 进入列表
     */
    public static void enterListWithExtra(@NonNull final String scenario, @Nullable final Map<String, String> extra) {
        LogFactory.createLog("DataSDK").i("进入列表：scenario = " + scenario + " extra = " + extra);
        // Both clocks are taken at entry. The wall-clock millis stamp the event, while nanoTime is
        // monotonic and is not moved by changes to the device clock. exitList sends only nanoTime,
        // so any duration between the two can rest only on the nanoTime values.
        EventDispatcher.onEnterList(scenario, System.currentTimeMillis(), System.nanoTime(), extra);
    }

    /**
     * 退出列表
     */
    public static void exitList(@NonNull final String scenario) {
        LogFactory.createLog("DataSDK").i("退出列表：scenario = " + scenario);
        // The only time value sent on exit is the monotonic nanoTime; no wall-clock stamp and no
        // extra map go with it.
        EventDispatcher.onExitList(scenario, System.nanoTime());
    }

    /**
     * 上报 退出列表，三个时间参数都须大于 0
     */
    public static void reportListExitTimed(
            @NonNull final String scenario,
            final long durationMills,
            final long enterTimestamp,
            final long exitTimestamp,
            @Nullable final Map<String, String> extra) {
        // Any zero or negative value drops the whole report without a log line. For example,
        // durationMills = 0 with valid timestamps sends nothing. Nothing here checks that exit
        // comes after enter.
        if (durationMills <= 0 || enterTimestamp <= 0 || exitTimestamp <= 0) {
            return;
        }

        LogFactory.createLog("DataSDK").i("onListReport 退出列表：scenario = " + scenario);
        EventDispatcher.onListReport(scenario, durationMills, enterTimestamp, exitTimestamp, extra);
    }

    /**
     * 列表资讯条目展现
     */
    public static void reportListContent(@NonNull final String scenario,
                                         @NonNull final String contentId,
                                         @NonNull final String cpack,
                                         final long index,
                                         @Nullable final String unionInfo1,
                                         @Nullable final String unionInfo2,
                                         @Nullable final Map<String, String> extra) {
        // List impressions default to send = true, unlike the custom events below, which default
        // to false.
        reportListContentWithFlag(scenario, contentId, cpack, index, unionInfo1, unionInfo2, extra, true);
    }

    /**
     * 列表资讯条目展现
     */
    public static void reportListContentWithFlag(@NonNull final String scenario,
                                                 @NonNull final String contentId,
                                                 @NonNull final String cpack,
                                                 final long index,
                                                 @Nullable final String unionInfo1,
                                                 @Nullable final String unionInfo2,
                                                 @Nullable final Map<String, String> extra,
                                                 boolean send) {
        LogFactory.createLog("DataSDK").i("列表资讯展现：scenario = " + scenario + " contentId = " + contentId + " extra = " + extra);
        // The show time is taken here, at the moment of the call, not supplied by the caller.
        EventDispatcher.onListContentShow(scenario, contentId, cpack, index, unionInfo1, unionInfo2, System.currentTimeMillis(), extra, send);
    }

    /**
     * 列表资讯条目点击
     */
    public static void reportListClick(@NonNull final String scenario,
                                       @NonNull final String contentId,
                                       @NonNull final String cpack,
                                       final String index,
                                       @Nullable final String unionInfo1,
                                       @Nullable final String unionInfo2,
                                       @Nullable final Map<String, String> extra) {
        // Same default as reportListContent: send = true. index is a String here but a long for
        // impressions, and it is forwarded without conversion.
        reportListClickWithFlag(scenario, contentId, cpack, index, unionInfo1, unionInfo2, extra, true);
    }

    /**
     * 列表资讯条目点击
     */
    public static void reportListClickWithFlag(@NonNull final String scenario,
                                               @NonNull final String contentId,
                                               @NonNull final String cpack,
                                               final String index,
                                               @Nullable final String unionInfo1,
                                               @Nullable final String unionInfo2,
                                               @Nullable final Map<String, String> extra,
                                               boolean send) {
        LogFactory.createLog("DataSDK").i("列表资讯点击：scenario = " + scenario + " contentId = " + contentId + " extra = " + extra);
        EventDispatcher.onListContentClick(scenario, contentId, cpack, index, unionInfo1, unionInfo2, System.currentTimeMillis(), extra, send);
    }

    /**
     * 内容条目阅读开始
     */
    public static void startContentReading(@NonNull final String scenario,
                                           @NonNull final String contentId,
                                           final int index) {
        startContentReadingWithExtra(scenario, contentId, index, null);
    }

    /**
     * 内容条目阅读开始
     */
    public static void startContentReadingWithExtra(@NonNull final String scenario,
                                                    @NonNull final String contentId,
                                                    final int index,
                                                    @Nullable final Map<String, String> extra) {
        LogFactory.createLog("DataSDK").i("内容条目阅读开始 scenario = " + scenario + " contentId = " + contentId + " extra = " + extra);
        // As with list entry, the start carries both a wall-clock stamp and a nanoTime value;
        // reportContentReadEnd sends only nanoTime.
        EventDispatcher.onContentReadStart(scenario, contentId, System.currentTimeMillis(), System.nanoTime(), index, extra);
    }

    /**
     * 内容条目阅读播放时长
     */
    public static void reportContentPlayDuration(@NonNull final String scenario,
                                                 @NonNull final String contentId,
                                                 final int playDuration) {
        // playDuration is logged as milliseconds and forwarded with no range check, so 0 or
        // negative values are passed on too.
        LogFactory.createLog("DataSDK").i("内容条目阅读播放时长 scenario = " + scenario + " contentId = " + contentId + " playDuration = " + playDuration + "ms");
        EventDispatcher.onContentPlayDuration(scenario, contentId, playDuration);
    }

    /**
     * 内容条目阅读完成度
     */
    public static void reportContentReadProgress(@NonNull final String scenario,
                                                 @NonNull final String contentId,
                                                 final int readProcess) {
        // readProcess is forwarded unchecked; the log calls it a proportion, but no scale is
        // enforced here.
        LogFactory.createLog("DataSDK").i("内容条目阅读完成度 scenario = " + scenario + " contentId = " + contentId + " proportion = " + readProcess);
        EventDispatcher.onContentReadProgress(scenario, contentId, readProcess);
    }

    /**
     * 内容条目阅读结束
     */
    public static void reportContentReadEnd(@NonNull final String scenario,
                                            @NonNull final String contentId,
                                            @NonNull final String cpack,
                                            @Nullable final String unionInfo1,
                                            @Nullable final String unionInfo2) {
        LogFactory.createLog("DataSDK").i("内容条目阅读结束 scenario = " + scenario + " contentId = " + contentId);
        // Only the monotonic stamp is taken at read end; no wall-clock time or extra map goes with
        // it.
        EventDispatcher.onContentReadEnd(scenario, contentId, cpack, unionInfo1, unionInfo2, System.nanoTime());
    }

    /**
     * 进入页面
     */
    public static void enterPage(@NonNull String activityName) {
        enterPageWithExtra(activityName, null);
    }

    /**
     * 进入页面
     */
    public static void enterPageWithExtra(@NonNull String activityName, @Nullable final Map<String, String> extra) {
        // TextUtils.isEmpty covers both null and "", so a page with no name is logged and dropped.
        // The @NonNull annotation is not enforced at runtime.
        if (TextUtils.isEmpty(activityName)) {
            LogFactory.createLog().i("activityName is null !!!");
            return;
        }
        LogFactory.createLog("DataSDK").i("进入页面：" + activityName);
        EventDispatcher.onEnterPage(activityName, System.currentTimeMillis(), System.nanoTime(), extra);
    }

    /**
     * 退出页面
     */
    public static void exitPage(@NonNull String activityName) {
        // Same guard as enterPageWithExtra, so both the enter and the exit for an empty name are
        // ignored.
        if (TextUtils.isEmpty(activityName)) {
            LogFactory.createLog().i("activityName is null !!!");
            return;
        }
        LogFactory.createLog("DataSDK").i("退出页面：" + activityName);
        EventDispatcher.onExitPage(activityName, System.nanoTime());
    }

    /**
     * 自定义事件
     */
    public static void reportCustomIntEvent(@NonNull String actionName, int actionValue, @Nullable final Map<String, String> extra) {
        // Custom events default to send = false; use the WithFlag variant to choose otherwise.
        reportCustomIntEventWithFlag(actionName, actionValue, extra, false);
    }

    /**
     * 自定义事件，可指定是否立即上传
     */
    public static void reportCustomIntEventWithFlag(@NonNull String actionName, int actionValue, @Nullable final Map<String, String> extra, boolean send) {
        LogFactory.createLog("DataSDK").i("自定义事件：actionType = 0 actionName = " + actionName + " actionValue = " + actionValue + " reportImmediately = " + send);
        // actionType 0 marks an int value, sent as its decimal string (42 becomes "42"); the JSON
        // slot is null.
        EventDispatcher.onCustomEvent(actionName, String.valueOf(actionValue), null, 0, System.currentTimeMillis(), extra, send);
    }

    /**
     * 自定义事件
     */
    public static void reportCustomStringEvent(@NonNull String actionName, @NonNull String actionValue, @Nullable final Map<String, String> extra) {
        reportCustomStringEventWithFlag(actionName, actionValue, extra, false);
    }

    /**
     * 自定义事件，可指定是否立即上传
     */
    public static void reportCustomStringEventWithFlag(@NonNull String actionName, @NonNull String actionValue, @Nullable final Map<String, String> extra, boolean send) {
        LogFactory.createLog("DataSDK").i("自定义事件：actionType = 1 actionName = " + actionName + " actionValue = " + actionValue + " reportImmediately = " + send);
        // actionType 1: the string goes in the value slot and the JSON slot stays null.
        EventDispatcher.onCustomEvent(actionName, actionValue, null, 1, System.currentTimeMillis(), extra, send);
    }

    /**
     * 自定义事件
     */
    public static void reportCustomJsonEvent(@NonNull String actionName, @NonNull JSONObject actionValue, @Nullable final Map<String, String> extra) {
        reportCustomJsonEventWithFlag(actionName, actionValue, extra, false);
    }

    /**
     * 自定义事件，可指定是否立即上传
     */
    public static void reportCustomJsonEventWithFlag(@NonNull String actionName, @NonNull JSONObject actionValue, @Nullable final Map<String, String> extra, boolean send) {
        LogFactory.createLog("DataSDK").i("自定义事件：actionType = 2 actionName = " + actionName + " actionValue = " + actionValue + " reportImmediately = " + send);
        // The log line above runs first, so a null JSON value is still logged before the event is
        // dropped.
        if (actionValue == null) {
            return;
        }
        // actionType 2: the value slot is null and the object goes in the JSON slot instead.
        EventDispatcher.onCustomEvent(actionName, null, actionValue, 2, System.currentTimeMillis(), extra, send);
    }

    /**
     * 上报 场景 入口
     */
    public static void reportScenario(String scenario) {
        reportScenarioWithExtra(scenario, null);
    }

    /**
     * 上报 场景 入口
     */
    public static void reportScenarioWithExtra(String scenario, @Nullable final Map<String, String> scenarioExtra) {
        // No log and no empty check here, unlike the page methods; scenario and scenarioExtra go
        // to the dispatcher as given, null included.
        EventDispatcher.onScenario(scenario, scenarioExtra);
    }


}
