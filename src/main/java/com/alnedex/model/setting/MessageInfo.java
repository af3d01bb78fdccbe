/*
 * Parses a JSON array of message records into a list of mutable beans, one per array element. It
 * copies id, message, sendtime and type from each element; status is not read from JSON.
 */
package com.alnedex.model.setting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageInfo {

    public long id;

    public long type;

    public String message;

    public long sendTime;

    public int status;

    public void setId(long id) {
        this.id = id;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public static ArrayList<MessageInfo> fromJsonArray(JSONArray itemArray) {
        // A null or empty array yields null rather than an empty list, so callers must handle both
        // cases.
        if (itemArray == null || itemArray.length() <= 0) {
            return null;
        }

        ArrayList<MessageInfo> dataInfos = new ArrayList<>();
        for (int i = 0; i < itemArray.length(); i++) {
            MessageInfo newsInfo = new MessageInfo();
            JSONObject jsonObject = itemArray.optJSONObject(i);

            // Missing keys fall back to optLong's 0 and optString's empty string. The send time is
            // read from the lowercase key "sendtime".
            newsInfo.setId(jsonObject.optLong("id"));
            newsInfo.setMessage(jsonObject.optString("message"));
            newsInfo.setSendTime(jsonObject.optLong("sendtime"));
            newsInfo.setType(jsonObject.optLong("type"));
            dataInfos.add(newsInfo);
        }

        return dataInfos;
    }
}
