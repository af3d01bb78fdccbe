/*
 * Builds the Base64-encoded report payload attached to shown and click reports, and supplies a
 * request id when an ad has none.
 */
package com.misadex.loader;

import android.text.TextUtils;
import android.util.Base64;

import com.alnedex.core.log.LogFactory;

public class AdReportUtil {

    
    public static String buildReportPayload(String adSource) {
        return encodeReport("11", "0x00000800", adSource);
    }

    /**
     * The JSON text is made by joining strings, then Base64-encoded with NO_WRAP so the result is
     * a single line.
     */
    public static String encodeReport(String strategy, String contentType, String adSource) {
        String inputString = "{" +
                "\"strategy\":\"" + strategy + "\"," +
                "\"content_type\":\"" + contentType + "\"," +
                "\"ad_source\":\"" + adSource + "\"" +
                "}";
        String cpack  = new String(Base64.encode(inputString.getBytes(), Base64.NO_WRAP));
        LogFactory.createLog().d("Ad report：inputString = " + inputString + "  cpack:" + cpack);
        return cpack;
    }

    public static String ensureRequestId(String requestId, String adProviderId) {
        // Null, empty, -1 and 0 all count as missing; e.g. provider id u1 gives u1_ followed by
        // the current epoch milliseconds.
        if (TextUtils.isEmpty(requestId)||requestId.equals("-1")||requestId.equals("0")) {
            return adProviderId + "_" + System.currentTimeMillis();
        }
        return requestId;
    }
}
