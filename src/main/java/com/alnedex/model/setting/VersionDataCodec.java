/*
 * Converts VersionData to and from JSON using these keys: target_version, desc, md5, size, url and
 * title map directly, action maps to updateType, target_vercode to versionCode and thru_store to
 * updateChannel. Both directions use the same key names, so a string written by toJson can be
 * parsed back by fromJson.
 */
package com.alnedex.model.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataCodec {

    public static VersionData fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            // A null object is rejected with an unchecked exception rather than a JSONException.
            throw new RuntimeException(" version jsonObject don't be null");
        }
        VersionData versionData = new VersionData();
        // Each field is set only when its key exists and otherwise keeps VersionData's default.
        // getString and getInt still throw JSONException if a present value cannot be converted,
        // for example "action":"abc".
        if (jsonObject.has("target_version")) {
            versionData.targetVersion = jsonObject.getString("target_version");
        }

        if (jsonObject.has("desc")) {
            versionData.desc = jsonObject.getString("desc");
        }

        if (jsonObject.has("action")) {
            versionData.updateType = jsonObject.getInt("action");
        }

        if (jsonObject.has("md5")) {
            versionData.md5 = jsonObject.getString("md5");
        }

        if (jsonObject.has("size")) {
            versionData.size = jsonObject.getString("size");
        }

        if (jsonObject.has("url")) {
            versionData.url = jsonObject.getString("url");
        }
        if (jsonObject.has("target_vercode")) {
            versionData.versionCode = jsonObject.getInt("target_vercode");
        }
        if (jsonObject.has("thru_store")) {
            versionData.updateChannel = jsonObject.getInt("thru_store");
        }
        // Unlike the other fields, title is read with optString, so a missing title becomes an
        // empty string instead of keeping its default.
        versionData.title = jsonObject.optString("title");

        return versionData;
    }

    public static String toJson(VersionData versionData) {
        JSONObject result = new JSONObject();
        try {
            // org.json's put with a null value leaves the key out. Null fields are therefore
            // omitted, and fromJson later keeps their defaults.
            result.put("target_version", versionData.targetVersion);
            result.put("desc", versionData.desc);
            result.put("action", versionData.updateType);
            result.put("md5", versionData.md5);
            result.put("size", versionData.size);
            result.put("url", versionData.url);
            result.put("target_vercode", versionData.versionCode);
            result.put("thru_store", versionData.updateChannel);
            result.put("title", versionData.title);
        } catch (JSONException e) {
        }
        return result.toString();
    }
}
