/*
 * Holds the updateUID value from an incremental config entry; parse returns null for null json and
 * leaves the value 0 when configData or the key is absent. ConfigManager sets its update bit only
 * when the value is 1.
 */
package com.alnedex.model.config;

import org.json.JSONObject;

/**
 * UID 相关配置
 *
 */
public class UpdateUid {
    /**
     * 是否需要更新 UID
     */
    public int updateUid;

    public UpdateUid() {

    }

    public static final class UpdateUidParser {

        public static UpdateUid parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            UpdateUid update = new UpdateUid();
            try {
                JSONObject obj = json.optJSONObject("configData");
                if (obj != null) {
                    update.updateUid = obj.optInt("updateUID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return update;
        }
    }
}
