/*
 * Holds the parsed form of the whole ad configuration. The parser reads code, msg and ver with
 * lenient opt getters, then indexes each adPositionList entry by its position string, so a later
 * entry with the same position replaces an earlier one. adPositionList stays null when the key is
 * absent. If the value is not an array or an item is not an object, the exception is caught and
 * parse returns null instead of a partial object.
 */
package com.misadex.setting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alnedex.core.log.LogFactory;

public class AdConfigInfo {
    public int code;
    public String msg;
    public String ver;
    public Map<String, AdPosition> adPositionList;

    @Override
    public String toString() {
        return "AdConfigInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", ver='" + ver + '\'' +
                ", adPositionList=" + adPositionList +
                '}';
    }

    public static final class AdConfigInfoParser {

        public static AdConfigInfo parse(JSONObject json) {
            LogFactory.createLog("PUSH_AD_PRELOAD").i(json);

            if(json != null) {
                try {
                    AdConfigInfo adConf = new AdConfigInfo();
                    // optInt gives 0 for a missing code, and converts a string such as "200" to
                    // 200.
                    adConf.code = json.optInt("code");
                    adConf.msg = json.optString("msg", "");
                    adConf.ver = json.optString("ver");

                    if(json.has("adPositionList")) {
                        JSONArray adList = json.getJSONArray("adPositionList");
                        adConf.adPositionList = new HashMap<>();

                        for (int i = 0; i < adList.length(); i++) {
                            AdPosition position = AdPosition.AdPositionParser.parse(adList.getJSONObject(i));
                            // Entries that AdPositionParser returns as null are skipped, not
                            // stored.
                            if(position != null && position.position != null) {
                                adConf.adPositionList.put(position.position, position);
                            }
                        }
                    }
                    return adConf;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }
}
