/*
 * Collects JSON events in memory in arrival order, logging each one and passing it to DebugLog,
 * and calls EventTracker track(7) once the pool holds 30 entries. drainToJson returns every
 * buffered event as one JSON array string and empties the pool, so no event is returned by two
 * drains.
 */
package com.alnedex.datasdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alnedex.core.log.LogFactory;

class EventBuffer {

    private static EventBuffer instance;
    private List<JSONObject> events = new ArrayList<>();

    private EventBuffer() {}

    static synchronized EventBuffer getInstance() {
        if (instance == null) instance = new EventBuffer();
        return instance;
    }

    /**
     * Null events are dropped without logging. The size check runs after each add, so the add that
     * reaches 30, and each later add while the pool stays at 30 or more, calls track(7).
     */
    void addEvent(JSONObject eventJson) {
        if (eventJson == null) return;

        events.add(eventJson);
        LogFactory.createLog("DataSDK").i("加入事件池：" + eventJson.toString());
        DebugLog.dispatchLog(eventJson);

        // report once the pool holds 30 events
        if (events.size() >= 30) {
            EventTracker.getInstance().track(7);
        }
    }

    boolean isEmpty() { return events.isEmpty(); }

    /**
     * Returns null rather than an empty array when nothing is buffered. Otherwise it copies the
     * events in insertion order, then clears the list before returning the string.
     */
    String drainToJson() {
        if (isEmpty()) return null;

        JSONArray array = new JSONArray();
        for (JSONObject e : events) array.put(e);
        events.clear();
        LogFactory.createLog("DataSDK").i(array);
        return array.toString();
    }
}
