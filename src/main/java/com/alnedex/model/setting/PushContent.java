/*
 * Holds a push message's title, content and action as public strings. The nested parser fills them
 * from a JSON object.
 */
package com.alnedex.model.setting;

import org.json.JSONObject;

public class PushContent {

    /**
     * title
     */
    public String title;

    /**
     * content
     */
    public String content;

    /**
     * action
     */
    public String action;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public static final class PushContentParser {
        /**
         * 解析json
         */
        public static PushContent fromJson(JSONObject jsonObject) {
            // Stays null when the input is null, so the parser returns null rather than an empty
            // object.
            PushContent push = null;

            if (jsonObject != null) {
                push = new PushContent();
                // Absent keys become empty strings through optString, so any non-null input object
                // yields non-null fields.
                push.setContent(jsonObject.optString("content"));
                push.setAction(jsonObject.optString("action"));
                push.setTitle(jsonObject.optString("title"));
            }
            return push;
        }
    }
}
