package com.alnedex.datasdk;

import com.alnedex.core.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 DataReporter 的每次调用转成一条事件放入事件池。进入/开始时记下 nanoTime，退出/结束时据此算出时长（毫秒）。
 */
class EventDispatcher {
    /**
     * 进入列表、页面、阅读开始时的 nanoTime
     */
    private static final Map<String, Long> startNanos = new ConcurrentHashMap<>();

    static void onEnterList(String scenario, long wallMs, long nanoTime, Map<String, String> extra) {
        startNanos.put("list_" + scenario, nanoTime);
        dispatch(newEvent("enter_list", wallMs, extra, "scenario", scenario), false);
    }

    static void onExitList(String scenario, long nano) {
        dispatch(withDuration(newEvent("exit_list", System.currentTimeMillis(), null, "scenario", scenario), "list_" + scenario, nano), false);
    }

    static void onListReport(String scenario, long durationMs, long enterTs, long exitTs, Map<String, String> extra) {
        JSONObject event = newEvent("list_time", exitTs, extra, "scenario", scenario);
        put(event, "duration", durationMs);
        put(event, "enter_time", enterTs);
        put(event, "exit_time", exitTs);
        dispatch(event, false);
    }

    /**
     * 同一场景下的同一资讯只上报首次展现，并记入已展示列表（用于资讯流去重）
     */
    static void onListContentShow(String scenario, String contentId, String cpack, long index, String union1, String union2,
                                  long ts, Map<String, String> extra, boolean send) {
        ReportCacheManager cache = ReportCacheManager.getInstance();
        if (cache.isShown(scenario, contentId)) {
            return;
        }
        cache.addShown(scenario, contentId);
        cache.removeUnshown(scenario, contentId);
        dispatch(contentEvent("show", scenario, contentId, cpack, String.valueOf(index), union1, union2, ts, extra), send);
    }

    static void onListContentClick(String scenario, String contentId, String cpack, String index, String union1, String union2,
                                   long ts, Map<String, String> extra, boolean send) {
        ReportCacheManager cache = ReportCacheManager.getInstance();
        if (!cache.isClicked(scenario, contentId)) {
            cache.addClicked(scenario, contentId);
        }
        dispatch(contentEvent("click", scenario, contentId, cpack, index, union1, union2, ts, extra), send);
    }

    static void onContentReadStart(String scenario, String contentId, long ts, long nano, int index, Map<String, String> extra) {
        startNanos.put("read_" + scenario + "_" + contentId, nano);
        JSONObject event = newEvent("read_start", ts, extra, "scenario", scenario);
        put(event, "content_id", contentId);
        put(event, "index", index);
        dispatch(event, false);
    }

    static void onContentPlayDuration(String scenario, String contentId, int duration) {
        JSONObject event = newEvent("play_duration", System.currentTimeMillis(), null, "scenario", scenario);
        put(event, "content_id", contentId);
        put(event, "duration", duration);
        dispatch(event, false);
    }

    static void onContentReadProgress(String scenario, String contentId, int progress) {
        JSONObject event = newEvent("read_progress", System.currentTimeMillis(), null, "scenario", scenario);
        put(event, "content_id", contentId);
        put(event, "progress", progress);
        dispatch(event, false);
    }

    static void onContentReadEnd(String scenario, String contentId, String cpack, String union1, String union2, long nano) {
        JSONObject event = contentEvent("read_end", scenario, contentId, cpack, null, union1, union2, System.currentTimeMillis(), null);
        dispatch(withDuration(event, "read_" + scenario + "_" + contentId, nano), false);
    }

    static void onEnterPage(String page, long ts, long nano, Map<String, String> extra) {
        startNanos.put("page_" + page, nano);
        dispatch(newEvent("enter_page", ts, extra, "page", page), false);
    }

    static void onExitPage(String page, long nano) {
        dispatch(withDuration(newEvent("exit_page", System.currentTimeMillis(), null, "page", page), "page_" + page, nano), false);
    }

    /**
     * @param valueType 0 整数（字符串形式），1 字符串，2 JSON
     */
    static void onCustomEvent(String name, String value, JSONObject json, int valueType, long ts, Map<String, String> extra, boolean send) {
        JSONObject event = newEvent("custom", ts, extra, "name", name);
        put(event, "value_type", valueType);
        put(event, "value", valueType == 2 ? json : value);
        dispatch(event, send);
    }

    static void onScenario(String scenario, Map<String, String> extra) {
        dispatch(newEvent("scenario", System.currentTimeMillis(), extra, "scenario", scenario), false);
    }

    private static JSONObject contentEvent(String type, String scenario, String contentId, String cpack, String index,
                                           String union1, String union2, long ts, Map<String, String> extra) {
        JSONObject event = newEvent(type, ts, extra, "scenario", scenario);
        put(event, "content_id", contentId);
        put(event, "cpack", cpack);
        put(event, "index", index);
        put(event, "union1", union1);
        put(event, "union2", union2);
        return event;
    }

    private static JSONObject newEvent(String type, long ts, Map<String, String> extra, String key, String value) {
        JSONObject event = new JSONObject();
        put(event, "event", type);
        put(event, "time", ts);
        put(event, key, value);
        if (extra != null) {
            put(event, "extra", new JSONObject(extra));
        }
        return event;
    }

    /**
     * 没有对应的开始记录时不带 duration
     */
    private static JSONObject withDuration(JSONObject event, String key, long endNano) {
        Long start = startNanos.remove(key);
        if (start != null) {
            put(event, "duration", (endNano - start) / 1000000L);
        }
        return event;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * 加上会话 id 与序号后放入事件池；send 为 true 时立即上报
     */
    private static synchronized void dispatch(JSONObject event, boolean send) {
        SessionManager session = SessionManager.getInstance();
        session.renewIfExpired();
        put(event, "sid", session.getSessionId());
        put(event, "seq", session.nextSeq());
        if (DataSdk.appContext != null) {
            session.touch(DataSdk.appContext);
        }
        EventBuffer buffer = EventBuffer.getInstance();
        synchronized (buffer) {
            buffer.addEvent(event);
        }
        if (send) {
            EventTracker.getInstance().track(1);
        }
    }
}
