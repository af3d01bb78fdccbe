/*
 * Parses preload commands from a JSON array into fixed per-ad-space settings: space id, retry
 * count, retry interval, expiry margin and provider list. parseAll builds one model per element
 * and keeps only those with a non-empty space id. AdPreloader reads the settings through the
 * getters.
 */
package com.misadex.preload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.misadex.setting.AdProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预加载广告的配置模型，代表了一个广告位的一组配置
 */

public class AdPreloadModel {
    private final String adSpaceId;
    private final int retryTimes;
    private final long retryInterval;
    private final long ttlLeft;
    private final ArrayList<AdProvider> adProviders;

    /**
     * Returns an empty list for null or empty input. A null element produces a model with an empty
     * id, which is dropped.
     */
    public static List<AdPreloadModel> parseAll(JSONArray preloads) {
        List<AdPreloadModel> models = new ArrayList<>();
        if (preloads == null || preloads.length() == 0) {
            return models;
        }

        for (int i = 0, length = preloads.length(); i < length; i++) {
            AdPreloadModel model = new AdPreloadModel(preloads.optJSONObject(i));
            if (model.isValid()) {
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Missing keys fall back to the opt defaults of an empty id, zero values and no providers.
     */
    private AdPreloadModel(JSONObject preloadData) {
        if (preloadData == null) {
            adSpaceId = "";
            retryTimes = 0;
            retryInterval = 0;
            ttlLeft = 0;
            adProviders = new ArrayList<>();
        }
        else {
            adSpaceId = preloadData.optString("adspace_id");
            retryTimes = preloadData.optInt("retry_times");
            // 统一转换成毫秒
            retryInterval = preloadData.optLong("retry_interval") * 1000;
            // Also given in seconds, so a ttl_left of 60 becomes 60000 ms.
            ttlLeft = preloadData.optLong("ttl_left") * 1000;
            adProviders = parseProviders(preloadData);
        }
    }

    @NonNull
    private ArrayList<AdProvider> parseProviders(@NonNull JSONObject preloadData) {
        if (!preloadData.has("adProviderList")) {
            return new ArrayList<>();
        }

        JSONArray providers = preloadData.optJSONArray("adProviderList");
        if (providers == null) {
            return new ArrayList<>();
        }
        int size = providers.length();
        final ArrayList<AdProvider> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            AdProvider adProvider = AdProvider.AdProviderParser.parse(providers.optJSONObject(i));
            if (adProvider != null) {
                result.add(adProvider);
            }
        }
        return result;
    }

    /**
     * A non-empty space id is the only requirement, so a model with zero retries or no providers
     * is still valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(adSpaceId);
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public Long getRetryInterval() {
        return retryInterval;
    }

    public long getTtlLeft() {
        return ttlLeft;
    }

    public ArrayList<AdProvider> getProviders() {
        return adProviders;
    }

    @Override
    public String toString() {
        return "AdPreloadModel{" +
                "adSpaceId='" + adSpaceId + '\'' +
                ", retryTimes=" + retryTimes +
                ", retryInterval=" + retryInterval +
                ", ttlLeft=" + ttlLeft +
                '}';
    }
}
