/*
 * Holds one ad placement: its position key, spacing values, buffer size, arrangement, providers
 * and an optional extra block. AdPositionParser gives absent keys these defaults: 0 for freq,
 * offset and useHighEcpmSwitch, -1 for adBufferSize and 1 for adArrangement. AdConfig's getters
 * rely on those defaults. Providers that parse to null are dropped. If adProviderList is not an
 * array, or one of its items is not an object, the whole position parses to null.
 */
package com.misadex.setting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.misadex.AdExtraInfo;

public class AdPosition {
    public String position;
    public int freq;
    public int offset;
    public int adBufferSize; //广告Buffer Size，默认1，支持配置
    public int adArrangement; //广告排列方式，默认1，支持配置
    public int useHighEcpmSwitch; //是否使用高ECPM，默认0，不使用
    public ArrayList<AdProvider> adProviderList;
    public AdExtraInfo adExtra;

    @Override
    public String toString() {
        return "AdPosition{" +
                "position='" + position + '\'' +
                ", freq=" + freq +
                ", offset=" + offset +
                ", adBufferSize=" + adBufferSize +
                ", adArrangement=" + adArrangement +
                ", adProviderList=" + adProviderList +
                ", adExtra=" + adExtra +
                '}';
    }

    public static final class AdPositionParser {

        public static AdPosition parse(JSONObject json) {
            if (json != null) {
                try {
                    AdPosition position = new AdPosition();
                    position.position = json.optString("position", "");
                    position.freq = json.optInt("freq");
                    position.offset = json.optInt("offset");
                    // -1 marks "not set", so AdConfig.getBufferSize can turn it into 1 while a
                    // configured 0 stays 0.
                    position.adBufferSize = json.optInt("adBufferSize", -1);
                    position.adArrangement = json.optInt("adArrangement", 1);
                    position.useHighEcpmSwitch = json.optInt("useHighEcpmSwitch", 0);

                    if (json.has("adProviderList")) {
                        JSONArray providersArr = json.getJSONArray("adProviderList");
                        // Capacity matches the array length, but skipped providers can leave the
                        // list shorter.
                        position.adProviderList = new ArrayList<AdProvider>(providersArr.length());
                        for(int i = 0; i < providersArr.length(); i++) {
                            AdProvider p = AdProvider.AdProviderParser.parse(providersArr.getJSONObject(i));
                            if(p != null) {
                                position.adProviderList.add(p);
                            }
                        }
                    }

                    if (json.has("extra")) {
                        // An extra key whose value is not an object is passed on as null.
                        position.adExtra = AdExtraInfo.parse(json.optJSONObject("extra"));
                    }
                    return position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
