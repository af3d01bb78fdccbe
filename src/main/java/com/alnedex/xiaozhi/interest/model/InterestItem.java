package com.alnedex.xiaozhi.interest.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣关键词：服务器 interestconfig 返回的 {feedbackId, feedbackName}
 */
public class InterestItem {
    public String feedbackId;
    public String feedbackName;

    public static List<InterestItem> fromJsonArray(JSONArray array) throws JSONException {
        List<InterestItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            InterestItem item = new InterestItem();
            item.feedbackId = json.optString("feedbackId");
            item.feedbackName = json.optString("feedbackName");
            items.add(item);
        }
        return items;
    }
}
