/*
 * Reads a push configuration whose "config" array holds entries of pushName and pushData into up
 * to two PushItem fields. Only the names openScreenAd and lockScreenConfig are used, and each
 * fills a different field of its PushItem; other names and entries without a pushData object are
 * skipped.
 */
package com.alnedex.model.news;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushConfig {
    public PushItem openScreenAd;
    public PushItem lockScreenConfig;

    public static class PushItem {
        public int operation;
        public int delayRequestTime;        // 延迟请求时间，默认为0
    }

    public static final class ConfigParser {
        public static PushConfig fromString(String source) {
            PushConfig ret = null;
            try {
                // Null text gives null; text that is not a JSON object throws inside, is caught,
                // and also gives null.
                ret = source == null ? null : fromJson(new JSONObject(source));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        public static PushConfig fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            PushConfig ret = new PushConfig();
            try {
                JSONArray configs = jsonObject.optJSONArray("config");
                for (int i = 0; i < configs.length(); i++) {
                    JSONObject subConfig = configs.getJSONObject(i);
                    String pushName = subConfig.optString("pushName", "");
                    JSONObject pushData = subConfig.optJSONObject("pushData");
                    if (pushData == null) {
                        continue;
                    }
                    // When a name repeats, the later entry replaces the earlier item.
                    switch (pushName) {
                        case "openScreenAd":
                            ret.openScreenAd = new PushItem();
                            ret.openScreenAd.operation = pushData.optInt("operation");
                            break;
                        case "lockScreenConfig":
                            ret.lockScreenConfig = new PushItem();
                            ret.lockScreenConfig.delayRequestTime = pushData.optInt("delayRequestTime", 0);
                            break;
                    }
                }
            } catch (Exception e) {
            }

            return ret;
        }
    }
}
