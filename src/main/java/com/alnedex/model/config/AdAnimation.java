/*
 * Holds per-source ad animation settings and parses them from a config JSON whose
 * configData.adAnimationList array gives one entry each. ConfigManager stores the resulting list,
 * and containsPosition lets callers ask whether a given entry applies at a position.
 */
package com.alnedex.model.config;

import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告动画相关配置
 *
 */
public class AdAnimation {

    /* 动画持续时间 */
    public long duration;
    /* 动画延迟 */
    public long delay;
    /* 广告来源 */
    public String adSource;
    /* 动画应用的位置 */
    public String[] positions;
    /* 是否开启动画 */
    public boolean enabled;

    /**
     * Returns true only when position exactly equals one of anim.positions, compared
     * case-sensitively; a null anim, an empty or null position, or a null positions array all give
     * false.
     */
    public static boolean containsPosition(String position, AdAnimation anim) {
        boolean retValue = false;
        if (anim == null || TextUtils.isEmpty(position) || anim.positions == null) {
            return retValue;
        }

        for (int i = 0; i < anim.positions.length; i++) {
            if (position.equals(anim.positions[i])) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    public final static class AdAnimationParser {

        /**
         * Returns null when obj is null or the adAnimationList array is absent or empty; a missing
         * configData makes the chained optJSONArray call throw, which is logged and also yields
         * null. Array entries that are not objects are skipped.
         */
        public static List<AdAnimation> parse(JSONObject obj) {
            List<AdAnimation> retVal = null;
            if (obj != null) {
                try {
                    JSONArray arr = obj.optJSONObject("configData").optJSONArray("adAnimationList");
                    if (arr != null) {
                        int length = arr.length();
                        if (length > 0) {
                            retVal = new ArrayList<AdAnimation>();
                            for (int i = 0; i < length; i++) {
                                JSONObject o = arr.optJSONObject(i);
                                if (o != null) {
                                    AdAnimation anim = new AdAnimation();
                                    anim.adSource = o.optString("adSource");
                                    // Only a switch value of exactly 1 enables the animation; 0, 2
                                    // or a missing key all disable it.
                                    anim.enabled = (o.optInt("switch") != 1) ? false : true;
                                    anim.duration = o.optLong("duration");
                                    anim.delay = o.optLong("delay");
                                    JSONArray arr1 = o.optJSONArray("position");
                                    // positions stays null when the position array is absent or
                                    // empty, which containsPosition treats as matching no
                                    // position.
                                    if (arr1 != null && arr1.length() > 0) {
                                        anim.positions = new String[arr1.length()];
                                        for (int j = 0; j < arr1.length(); j++) {
                                            anim.positions[j] = arr1.getString(j);
                                        }
                                    }
                                    retVal.add(anim);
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
}
