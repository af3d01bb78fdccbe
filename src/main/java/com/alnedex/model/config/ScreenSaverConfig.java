/*
 * Holds two lockscreen flags parsed from an incremental config entry. parse returns null for null
 * json; each flag is true only when its configData value is exactly 1, and both stay false when
 * configData is absent. The default-switch value is read from the key settingSwtichDefault.
 */
package com.alnedex.model.config;

import org.json.JSONObject;

/**
 * 关于 Lockscreen 的功能的设置
 *
 */
public class ScreenSaverConfig {

    /* 是否开启 Lockscreen 功能 */
    public boolean screenSaverEnabled;
    /* 设置页面的Lockscreen开关的默认值 */
    public boolean settingSwitchDefault;

    public final static class ScreenSaverConfigParser {

        public static ScreenSaverConfig parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            ScreenSaverConfig conf = new ScreenSaverConfig();
            try {
                JSONObject obj = json.optJSONObject("configData");
                if (obj != null) {
                    conf.screenSaverEnabled = (obj.optInt("screenSaver", 0) == 1);
                    conf.settingSwitchDefault = obj.optInt("settingSwtichDefault", 0) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return conf;
        }
    }
}
