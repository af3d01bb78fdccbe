/*
 * Holds the push sender ID from an incremental config entry: parse returns null for null json, an
 * empty senderId when configData lacks the key, and leaves senderId null when configData itself is
 * absent.
 */
package com.alnedex.model.config;

import org.json.JSONObject;

/**
 * 推送配置
 *
 */
public class GcmConfig {

    public String senderId;

    public final static class GcmConfigParser {

        public static GcmConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            GcmConfig gcm = new GcmConfig();
            try {
                JSONObject obj = json.optJSONObject("configData");
                if (obj != null) {
                    gcm.senderId = obj.optString("senderId", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return gcm;
        }
    }
}
