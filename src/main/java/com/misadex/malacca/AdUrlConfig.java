/*
 * Lazily created holder of the ad server hosts from AppConfig; AdRequester posts to adHost
 * normally and to offlineAdHost for lock-screen requests.
 */
package com.misadex.malacca;

import com.alnedex.core.config.AppConfig;

public class AdUrlConfig {
    static AdUrlConfig instance;

    String adHost = AppConfig.AD_MALACCA_HOST;//正常分发广告host
    String offlineAdHost = AppConfig.AD_OFFLINE_MALACCA_HOST; //锁页广告_离线广告
    String adPath = "gate/getad"; //广告根目录

    String adUrl = "http://adserver.example/ads?";

    private AdUrlConfig() {
    }

    public static AdUrlConfig getInstance() {
        if (instance == null) {
            instance = new AdUrlConfig();
        }

        return instance;
    }

}
