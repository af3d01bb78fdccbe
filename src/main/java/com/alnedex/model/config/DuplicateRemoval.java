/*
 * Holds the duplicateCount setting parsed from configData in an incremental config entry; parse
 * expects non-null json and yields 0 when configData or the key is absent.
 */
package com.alnedex.model.config;

import org.json.JSONObject;

/**
 * 去重配置
 *
 */
public class DuplicateRemoval {

    public int duplicateCount = 0;

    public final static class DuplicateRemovalParser {

        public static DuplicateRemoval parse(JSONObject json) {
            DuplicateRemoval method = new DuplicateRemoval();
            JSONObject configData = json.optJSONObject("configData");
            if (configData != null) {
                method.duplicateCount = configData.optInt("duplicateCount", 0);
            }
            return method;
        }
    }
}
