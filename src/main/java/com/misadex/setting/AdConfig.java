/*
 * Holds one process-wide ad configuration and answers questions about it per ad placeholder.
 * getInstance creates the instance once and calls loadConfig, which parses the JSON stored in
 * preferences file "sdk_ad_cfg" under key "cfg" into configInfo. saveConfig writes that preference
 * without parsing it, so new JSON takes effect only on the next loadConfig. The getters look up
 * the placeholder through getAdPosition, which returns null when the placeholder is empty or
 * nothing is loaded, and each getter then falls back to its own default. The preload helpers
 * combine frequency, offset and buffer size into a count of ads to keep ready.
 */
package com.misadex.setting;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdExtraInfo;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SPUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class AdConfig {
    /**
     * Assigned once inside getInstance's lock and read without locking on later calls.
     */
    private static AdConfig config = null;

    // the local test config stays off whatever the flag says
    public boolean isLocalConfigEnabled() {
    	if(!AdConfig.useLocalConfig) {
    		return false;
    	}
        return false;
    }

    /**
     * Stays empty unless isLocalConfigEnabled returns true when the constructor runs.
     */
    public String localConfigJson = "";

    private AdConfig() {
        if (isLocalConfigEnabled()) {
        	localConfigJson = "{\n" +
                    "    \"code\": \"200\",\n" +
                    "    \"msg\": \"ok\",\n" +
                    "    \"ver\": \"26\",\n" +
                    "    \"adPositionList\": [\n" +
                    "        {\n" +
                    "            \"position\": \"7\",\n" +
                    "            \"freq\": 5,\n" +
                    "            \"offset\": 1,\n" +
                    "            \"adBufferSize\": \"1\",\n" +
                    "            \"adProviderList\": [\n" +
                    "                {\n" +
                    "                    \"adProviderName\": \"Google\",\n" +
                    "                    \"adUnitId\": \"YOUR_GOOGLE_AD_UNIT_ID\",\n" +
                    "                    \"adType\": \"1\",\n" +
                    "                    \"display\": \"2\",\n" +
                    "                    \"adTtl\": \"-1\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"adProviderName\": \"Twitter\",\n" +
                    "                    \"adUnitId\": \"YOUR_TWITTER_AD_UNIT_ID\",\n" +
                    "                    \"adType\": \"1\",\n" +
                    "                    \"display\": \"2\",\n" +
                    "                    \"adTtl\": \"-1\"\n" +
                    "                },\n" +
                    "               {\n" +
                    "                   \"adProviderName\": \"Rubicon\",\n" +
                    "                   \"adUnitId\": \"YOUR_RUBICON_AD_UNIT_ID\",\n" +
                    "                   \"adType\": \"2\",\n" +
                    "                   \"display\": \"1\"\n" +
                    "                   },\n" +
                    "               {\n" +
                    "                   \"adProviderName\": \"AltaMobile\",\n" +
                    "                   \"adUnitId\": \"YOUR_ALTAMOBILE_AD_UNIT_ID\",\n" +
                    "                  \"adType\": \"1\",\n" +
                    "                   \"display\": \"1\"\n" +
                    "               }\n" +
                    "            ]\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
        }
    }

    public static AdConfig getInstance(Context context) {
        if (config == null) {
            synchronized (AdConfig.class) {
                if (config == null) {
                    config = new AdConfig();
                    // The context matters only on this first call; later calls return the existing
                    // instance whatever context they pass.
                    config.loadConfig(context);
                }
            }
        }
        return config;
    }

    public boolean hasAdProviders(String adPlaceholder) {
        ArrayList<AdProvider> providers = getProviders(adPlaceholder);
        // True only when the placeholder exists and its provider list is non-null and non-empty.
        if(providers != null && providers.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean useLocalConfig = false;

    /**
     * Null until loadConfig parses stored JSON that is not empty, which is why getAdPosition
     * checks it first.
     */
    public AdConfigInfo configInfo;

    private AdPosition getAdPosition(String adPlaceholder) {
        AdPosition info = null;
        if (TextUtils.isEmpty(adPlaceholder)) {
            LogFactory.createLog().i("getAdPosition() - adPlaceholder is null");
        } else if (configInfo != null && configInfo.adPositionList != null) {
            // The key is the position string from the JSON, so placeholder "7" finds the entry
            // with "position": "7"; an unknown key gives null.
            info = configInfo.adPositionList.get(adPlaceholder);
        } else {
            LogFactory.createLog().i("getAdPosition() - mAdConfigInfo or mAdConfigInfo.adPositionList is null");
        }
        return info;
    }

    private AdExtraInfo getAdExtra(String adPlaceholder) {
        AdPosition position = getAdPosition(adPlaceholder);
        return position == null ? null : position.adExtra;
    }

    public int getFrequency(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        // 0 for an unknown placeholder, which makes calcPreloadCount return 0.
        int frequency = adPosition == null ? 0 : adPosition.freq;

        LogFactory.createLog().i("adPlaceholder: " + adPlaceholder + ", frequency: " + frequency);
        return frequency;
    }

    public int getOffset(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        int offset = adPosition == null ? 0 : adPosition.offset;

        LogFactory.createLog().i("adPlaceholder: " + adPlaceholder + ", offset: " + offset);
        return offset;
    }

    public int getBufferSize(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        // The parser stores -1 when adBufferSize is absent. That value and an unknown placeholder
        // both become 1, and every other value, including 0, passes through unchanged.
        int bufferSize = adPosition == null ? -1 : adPosition.adBufferSize;
        if(bufferSize == -1) {
            bufferSize = 1;
        }

        LogFactory.createLog().i("adPlaceholder: " + adPlaceholder + ", buffer_size: " + bufferSize);
        return bufferSize;
    }

    public int getArrangement(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        // An unknown placeholder gives 1, the same default the parser uses when adArrangement is
        // missing.
        int arrangement = adPosition == null ? 1 : adPosition.adArrangement;

        LogFactory.createLog().i("adPlaceholder: " + adPlaceholder + ", adArrangement: " + arrangement);
        return arrangement;
    }

    public int getHighEcpmSwitch(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        int highEcpmSwitch = adPosition == null ? 0 : adPosition.useHighEcpmSwitch;

        LogFactory.createLog().i("adPlaceholder: " + adPlaceholder + ", adArrangement: " + highEcpmSwitch);
        return highEcpmSwitch;
    }

    public long getProviderTtl(String adPlaceholder, String sdkName) {
        AdProvider p = findProvider(adPlaceholder, sdkName);
        // ttl is already in milliseconds. An unknown provider, or an adTtl of 0, negative or
        // missing (e.g. "-1" stored as -1000), gives the one-hour default of 3,600,000 ms.
        long ttl = p != null? p.ttl : 0;
        if(ttl <= 0) {
            ttl = 1000 * 60 * 60; //default value
        }
        return ttl;
    }

    public int[] parseWidthRatio(AdProvider provider) {
        if(provider != null && !TextUtils.isEmpty(provider.adWidthRatioHeight)) {
            // Expects "width:height", e.g. "320:50" gives {320, 50}. Parts after the second are
            // ignored.
            String[] widthRatio = provider.adWidthRatioHeight.split(":");
            if (widthRatio != null && widthRatio.length >= 2) {
                try {
                    int width = Integer.valueOf(widthRatio[0]);
                    int height = Integer.valueOf(widthRatio[1]);
                    if (width > 0 && height > 0) {
                        return new int[]{width, height};
                    }
                } catch (Exception e) {
                    // A part such as "16.5" makes Integer.valueOf throw NumberFormatException,
                    // which is logged before the method returns null.
                    LogFactory.createLog().w(e);
                }
            }
        }
        return null;
    }

    public int getAdAge(String adPlaceholder) {
        AdExtraInfo extra = getAdExtra(adPlaceholder);
        // A placement with no extra block gives age 0.
        int age = extra == null ? 0 : extra.adAge;
        LogFactory.createLog().d("getAdAge() - adPlaceholder: " + adPlaceholder + ", adAge: " + age);
        return age;
    }

    public boolean isAdAgeEnabled(String adPlaceholder) {
        AdExtraInfo extra = getAdExtra(adPlaceholder);
        // On by default: only an extra block whose adAgeEnable is 0 turns it off.
        boolean enable = extra == null || extra.adAgeEnable != 0;
        LogFactory.createLog().d("getAdAgeEnable() - adPlaceholder: " + adPlaceholder + ", adAgeEnable: " + enable);
        return enable;
    }

    public int getLoadingTime(String adPlaceholder) {
        AdExtraInfo extra = getAdExtra(adPlaceholder);
        int loadingTime = extra == null ? 0 : extra.loadingTime;
        LogFactory.createLog().d("getLoadingTime() - adPlaceholder: " + adPlaceholder + ", loadingTime: " + loadingTime);
        return loadingTime;
    }

    public boolean isAppCreatePreload(String adPlaceholder) {
        AdExtraInfo extra = getAdExtra(adPlaceholder);
        // The opposite default to isAdAgeEnabled: off unless an extra block exists and
        // appCreatePreload is exactly 1.
        boolean isAppCreatePreload = extra != null && extra.appCreatePreload == 1;
        LogFactory.createLog().d("isAppCreatePreload() - adPlaceholder: " + adPlaceholder + ", isAppCreatePreload: " + isAppCreatePreload);
        return isAppCreatePreload;
    }

    public long getHotStartInterval(String adPlaceholder) {
        AdExtraInfo extra = getAdExtra(adPlaceholder);
        // The fallback is Integer.MAX_VALUE times 1000 = 2,147,483,647,000. The 1000L makes this a
        // long multiply, which an int multiply would overflow.
        long hotStartInterval = extra == null ? Integer.MAX_VALUE * 1000L : extra.hotStartInterval;
        LogFactory.createLog().d("getHotStartInterval() - adPlaceholder: " + adPlaceholder + ", hotStartInterval: " + hotStartInterval);
        return hotStartInterval;
    }

    private AdProvider findProvider(String adPlaceholder, String sdkName) {
        AdPosition p = getAdPosition(adPlaceholder);
        AdProvider adProvider = null;
        if(p != null) {
            ArrayList<AdProvider> providers = p.adProviderList;
            if (providers != null && providers.size() > 0) {
                for (AdProvider provider : providers) {
                    // sdkName is the receiver, so it must not be null. Matching ignores case, and
                    // the first provider with that name wins.
                    if (sdkName.equalsIgnoreCase(provider.adProviderName)) {
                        adProvider = provider;
                        break;
                    }
                }
            }
        }

        return adProvider;
    }

    public ArrayList<AdProvider> getProviders(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        // Returns the position's own list, so changes a caller makes to it change the loaded
        // configuration.
        return adPosition == null ? null : adPosition.adProviderList;
    }

    public int getProviderCount(String adPlaceholder) {
        ArrayList<AdProvider> providers = getProviders(adPlaceholder);
        return providers != null? providers.size() : 0;
    }

    public AdProvider getProvider(String adPlaceholder, int providerIndex) {
        ArrayList<AdProvider> providers = getProviders(adPlaceholder);
        // Any index outside 0 to size-1 gives null instead of throwing.
        return (providers != null) && (providers.size() > providerIndex) && (providerIndex >= 0) ? providers.get(providerIndex) : null;
    }

    public void saveConfig(Context context, String config) {
        String ret = null;

        // With local config on, the supplied JSON is dropped and the built-in JSON is stored
        // instead.
        if (isLocalConfigEnabled()) {
            ret = localConfigJson;
        } else {
            ret = config;
        }
        
        // Stored as raw text and not parsed here, so configInfo changes only on a later
        // loadConfig.
        SPUtils.put(context, "sdk_ad_cfg", "cfg", ret);
        LogFactory.createLog().i("AD sConfig : " + ret);
    }

    public void loadConfig(Context context) {
        try {
            // Defaults to "" when nothing was saved, which skips parsing and leaves configInfo as
            // it was.
            String ret = (String) SPUtils.get(context, "sdk_ad_cfg", "cfg", "");

            if (isLocalConfigEnabled()) {
                ret = localConfigJson;
            }

            LogFactory.createLog().i("AD ret : " + ret);

            if (!TextUtils.isEmpty(ret)) {
                JSONObject sConfig = new JSONObject(ret);

                // If the JSONObject constructor throws, this assignment is skipped and the
                // previous configInfo stays; if parse returns null, configInfo becomes null.
                configInfo = AdConfigInfo.AdConfigInfoParser.parse(sConfig);
                LogFactory.createLog().i("AD mAdConfigInfo : " + configInfo.toString());
            }

            LogFactory.createLog().i("AD config ret : " + ret);
        } catch (Exception e) {
            // Failures are printed and not rethrown, so getInstance still returns an instance.
            e.printStackTrace();
        }

    }
    
    /**
     * Only placeholder "15" can preload. A bufferSize above 1 caps the count directly
     * (cacheSize < bufferSize), otherwise the cap comes from calcPreloadCount.
     */
    public boolean shouldPreload(int cacheSize, int bufferSize, String adPlaceholder) {
        boolean preload = false;
        if ("15".equals(adPlaceholder)) {
        	if(bufferSize > 1) {
        		// e.g. bufferSize 3 with 2 cached gives true, and with 3 cached gives false.
        		preload = cacheSize < bufferSize;
        	}
        	else {
        		// The bufferSize argument comes from the caller, while calcPreloadCount reads the
        		// configured buffer size, so a configured size above 1 becomes the cap here.
        		preload = cacheSize < calcPreloadCount(adPlaceholder);
        	}
        }
        return preload;
    }

    /**
     * With a buffer size of 1 or less, offset must be 1 to 5 and freq positive: offset 1 and freq
     * 2 give (5 - 1) / 2 + 1 = 3, and anything else gives 0. A larger buffer size is returned
     * directly.
     */
    public int calcPreloadCount(String adPlaceholder) {
        int count = 0;
        int freq = getFrequency(adPlaceholder);
        int offset = getOffset(adPlaceholder);
        // getBufferSize turns a missing value into 1, so an absent adBufferSize takes the freq and
        // offset branch.
        int bufferSize = getBufferSize(adPlaceholder);

        if (bufferSize <= 1) {
            if (freq > 0 && offset > 0 && 5 >= offset) {
                // Integer division rounds down: offset 2 and freq 2 give 3 / 2 + 1 = 2.
                count = (5 - offset) / freq + 1;
            }
        } else {
            count = bufferSize;
        }

        return count;
    }
}
