/*
 * Holds the common response fields and one parsed configuration per known switch from a server
 * configuration response. ConfigResponseParser walks the data array and picks a parser for each
 * entry by its switchName, compared without regard to case. Entries with any other name are
 * skipped.
 */
package com.alnedex.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponse {

    public String code;
    public String msg;
    public String ver;

    public ConfigFeedBack      feedBack;
    public ConfigFeedBack      detailPageFeedBack;
    public ConfigReportAlive   reportAlive;
    public ConfigSplash        splash;
    public ConfigIcon          icon;
    public ConfigReportListTime reportListTime;
    public ConfigNotificationBar notificationBar;
    public ConfigFlag          flagMapping;


    public static final class ConfigResponseParser{

        /**
         * Returns null only for a null input; otherwise it always returns a ConfigResponse, with
         * code, msg and ver defaulting to empty strings and each config field left null when its
         * switch is absent.
         */
        public static ConfigResponse parse(JSONObject jo){
            if (jo == null) return null;
            ConfigResponse configResponse = new ConfigResponse();
            try {
                configResponse.code = jo.optString("code", "");
                configResponse.msg = jo.optString("msg", "");
                configResponse.ver = jo.optString("ver", "");
                JSONArray dataArray = jo.optJSONArray("data");
                if (dataArray != null) {
                    int length = dataArray.length();
                    if (length > 0) {
                        JSONObject jsonObject;
                        String switchName;
                        for (int i = 0; i<length; i++){
                            // getJSONObject throws when an entry is not an object, and the catch
                            // below then ends the whole loop, so later entries are lost while
                            // earlier results stay set.
                            jsonObject = dataArray.getJSONObject(i);
                            switchName = jsonObject.optString("switchName", "");
                            // A repeated switchName overwrites the earlier result, so the last
                            // matching entry wins; feedback and detailPageFeedback use the same
                            // parser but fill separate fields.
                            if ("feedback".equalsIgnoreCase(switchName)) {
                                configResponse.feedBack = ConfigFeedBack.Parser.parse(jsonObject);
                            } else if ("reportalive".equalsIgnoreCase(switchName)) {
                                configResponse.reportAlive = ConfigReportAlive.Parser.parse(jsonObject);
                            } else if ("indexPic".equalsIgnoreCase(switchName)) {
                                configResponse.splash = ConfigSplash.SplashParser.parse(jsonObject);
                            } else if ("icon".equalsIgnoreCase(switchName)) {
                                configResponse.icon = ConfigIcon.Parser.parse(jsonObject);
                            } else if ("detailPageFeedback".equalsIgnoreCase(switchName)) {
                                configResponse.detailPageFeedBack = ConfigFeedBack.Parser.parse(jsonObject);
                            } else if ("refreshtime".equalsIgnoreCase(switchName)) {
                                configResponse.reportListTime = ConfigReportListTime.Parser.parse(jsonObject);
                            } else if ("notificationBar".equalsIgnoreCase(switchName)) {
                                configResponse.notificationBar = ConfigNotificationBar.Parser.parse(jsonObject);
                            } else if ("flagMapping".equalsIgnoreCase(switchName)) {
                                configResponse.flagMapping = ConfigFlag.Parser.parse(jsonObject);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are only printed, and the partly filled response is still returned
                // below.
                e.printStackTrace();
            }
            return configResponse;
        }
    }
}
