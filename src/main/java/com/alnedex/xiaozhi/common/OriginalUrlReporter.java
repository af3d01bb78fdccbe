/*
 * Sends an original_url_request_success analytics event carrying a news item's content id, link
 * type, source and the given original URL.
 */
package com.alnedex.xiaozhi.common;

import android.content.Context;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;

import org.json.JSONObject;

public class OriginalUrlReporter {

    /**
     * Returns without reporting when info is null. A JSON put failure is only logged, and the
     * event is still sent with the fields added before the failure. linkType goes through
     * StringUtils.intToHexString with 8 as the second argument.
     */
    public static void reportOriginalUrl(Context context, FlowNewsinfo info, String originalUrl) {
        if (info == null)
            return;

        JSONObject json = new JSONObject();
        try {
            json.put("content_id", info.contentId);
            json.put("link_type", StringUtils.intToHexString(info.linkType, 8));
            json.put("source", info.source);
            json.put("original_url", originalUrl);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }

        AnalyticsReporter.trackEventJson(context, "original_url_request_success", json);
    }

}
