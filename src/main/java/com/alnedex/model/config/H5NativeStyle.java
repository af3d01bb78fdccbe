/*
 * Describes one CSS or JS file for H5 pages: its style, expected MD5, download URL and local file
 * name. The parser builds a list from configData.styleList, and
 * ConfigManager.downloadH5NativeStyles uses each entry to place and check the file.
 */
package com.alnedex.model.config;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5NativeStyle {

    public final static class H5NativeStyleParser {

        /**
         * Returns null for null obj or a missing or empty styleList; a missing configData throws
         * in the chained call and is logged, also giving null. Non-object entries are skipped, and
         * absent fields become empty strings.
         */
        public static List<H5NativeStyle> parse(JSONObject obj) {
            List<H5NativeStyle> retVal = null;
            if (obj != null) {
                try {
                    JSONArray arr = obj.optJSONObject("configData").optJSONArray("styleList");
                    if (arr != null) {
                        int length = arr.length();
                        if (length > 0) {
                            retVal = new ArrayList<H5NativeStyle>();
                            for (int i = 0; i < length; i++) {
                                JSONObject o = arr.optJSONObject(i);
                                if (o != null) {
                                    H5NativeStyle h5ns = new H5NativeStyle();
                                    h5ns.style = o.optString("style");
                                    h5ns.md5 = o.optString("md5");
                                    h5ns.url = o.optString("url");
                                    h5ns.fileName = o.optString("fileName");
                                    retVal.add(h5ns);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogFactory.createLog().e(e.toString());
                }
            }

            return retVal;
        }
    }

    /*css or js*/
    public String style;
    public String md5;
    public String url;
    public String fileName;

    @Override
    public String toString() {
        // This text is written to the log by downloadH5NativeStyles for each entry it handles.
        return "ConfigH5NativeStyle{" +
                "style='" + style + '\'' +
                ", md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
