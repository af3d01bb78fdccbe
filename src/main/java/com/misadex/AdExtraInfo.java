package com.misadex;

import org.json.JSONObject;

/**
 * Per-placeholder extras of the ad config (the "extra" object of an ad position). Missing keys leave the
 * values AdConfig treats as defaults.
 */
public class AdExtraInfo {
    public int adAge;
    public int adAgeEnable = 1;
    public int loadingTime;
    public int appCreatePreload;
    public long hotStartInterval = Integer.MAX_VALUE * 1000L;

    /**
     * Returns null for null input, like the other config parsers.
     */
    public static AdExtraInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdExtraInfo info = new AdExtraInfo();
        info.adAge = json.optInt("adAge", info.adAge);
        info.adAgeEnable = json.optInt("adAgeEnable", info.adAgeEnable);
        info.loadingTime = json.optInt("loadingTime", info.loadingTime);
        info.appCreatePreload = json.optInt("appCreatePreload", info.appCreatePreload);
        info.hotStartInterval = json.optLong("hotStartInterval", info.hotStartInterval);
        return info;
    }

    @Override
    public String toString() {
        return "AdExtraInfo{adAge=" + adAge + ", adAgeEnable=" + adAgeEnable + ", loadingTime=" + loadingTime
                + ", appCreatePreload=" + appCreatePreload + ", hotStartInterval=" + hotStartInterval + '}';
    }
}
