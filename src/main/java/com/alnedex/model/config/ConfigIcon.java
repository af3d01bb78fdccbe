/*
 * Reads a switchData array into the images list inherited from ConfigSplash, one ConfigImageInfo
 * per element with its effective time, invalid time and picture URL. It also maps a picture URL to
 * a local file path.
 */
package com.alnedex.model.config;

import android.content.Context;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *         图标配置
 */
public class ConfigIcon extends ConfigSplash {

    public static String getConfigPath(Context context, String url) {
        // Uses the same path rule as ConfigFlag.getConfigPath: files/config plus the value
        // MD5Util.getMD5 returns for the URL.
        return context.getFilesDir().getPath() + "/config/" + MD5Util.getMD5(url);
    }

    public static final class Parser {
        /**
         * 解析图标配置
         */
        public static ConfigIcon parse(JSONObject data) {
            if (data == null) return null;
            ConfigIcon cfg = new ConfigIcon();
            try {
                JSONArray array = data.optJSONArray("switchData");
                if (array != null) {
                    int count = array.length();
                    if (count > 0) {
                     // images is assigned only when switchData holds at least one element. optLong
                     // gives 0 for a missing time, and picurl defaults to "".
                     cfg.images = new ArrayList<ConfigImageInfo>(count);
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            ConfigImageInfo imageInfo = new ConfigImageInfo();
                            imageInfo.effectiveTime = obj.optLong("effectiveTime");
                            imageInfo.invalidTime = obj.optLong("invalidTime");
                            imageInfo.picUrl = obj.optString("picurl", "");

                            cfg.images.add(imageInfo);
                        }
                    }
                }
            } catch (Exception e)  {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
