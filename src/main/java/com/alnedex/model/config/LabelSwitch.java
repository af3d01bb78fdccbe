/*
 * Decides which label value a news item gets, from a configured map keyed by scenario and display
 * type, then one keyed by scenario alone, then fixed defaults, and writes it to news.labelSwitch.
 * The maps come from the labelSwitch incremental config parsed here and read through
 * ConfigManager.
 */
package com.alnedex.model.config;

import android.content.Context;

import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 标签是否显示配置
 *
 */
public class LabelSwitch {

    public HashMap<String, Integer> displayTypes;
    public HashMap<String, Integer> scenarios;

    /**
     * A match in displayTypes wins over scenarios; with no config match, channel news or scenario
     * 0x01010b gets 61, scenarios 0x010125 and 0x010126 get 60, and anything else 35. Map keys are
     * matched case-sensitively, while the default scenario checks ignore case.
     */
    public static void applyLabelSwitch(Context ctx, FlowNewsinfo news, boolean isChannelNews) {
        if (news == null) {
            return;
        }

        int label = 0;
        boolean labelExist = false;
        LabelSwitch c = ConfigManager.getInstance(ctx).getLabelSwitch();

        if (c != null) {
            if (c.displayTypes != null) {
                Integer t = 0;
                // The key joins scenario and displayStr with an underscore, so scenario "s" and
                // displayStr "d" look up "s_d".
                String displayType = news.scenario + "_" + news.displayStr;
                t = c.displayTypes.get(displayType);
                if (t != null) {
                    label = t;
                    labelExist = true;
                }
            }
            if (!labelExist && c.scenarios != null) {
                Integer t = 0;
                t = c.scenarios.get(news.scenario);
                if (t != null) {
                    label = t;
                    labelExist = true;
                }
            }
        }

        // 当无配置的时候
        if (!labelExist) {
            if (isChannelNews || "0x01010b".equalsIgnoreCase(news.scenario)) {
                label = 61;
            } else if ("0x010125".equalsIgnoreCase(news.scenario)
                    || "0x010126".equalsIgnoreCase(news.scenario)) {
                label = 60;
            } else {
                label = 35;
            }
        }

        news.labelSwitch = label;
    }

    public final static class LabelSwitchParser {

        /**
         * Returns null for null json; otherwise each map stays null when its object is missing or
         * empty.
         */
        public static LabelSwitch parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            LabelSwitch retValue = new LabelSwitch();
            try {
                JSONObject obj = json.optJSONObject("configData");
                if (obj != null) {
                    JSONObject keys = obj.optJSONObject("scenarioDisplayType");
                    if (keys != null && keys.length() > 0) {
                        retValue.displayTypes = new HashMap<String, Integer>(keys.length());
                        Iterator<String> iter = keys.keys();
                        while (iter.hasNext()) {
                            String k = iter.next();
                            // Integer.decode accepts decimal or hex text, so "61" and "0x3d" both
                            // give 61; a value it cannot decode throws, and the catch returns
                            // whatever was put into the maps before that.
                            Integer v = Integer.decode(keys.getString(k));
                            retValue.displayTypes.put(k, v);
                        }
                    }

                    keys = obj.optJSONObject("scenario");
                    if (keys != null && keys.length() > 0) {
                        retValue.scenarios = new HashMap<String, Integer>(keys.length());
                        Iterator<String> iter = keys.keys();
                        while (iter.hasNext()) {
                            String k = iter.next();
                            Integer v = Integer.decode(keys.getString(k));
                            retValue.scenarios.put(k, v);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retValue;
        }
    }
}
