package com.alnedex.core.config;

/**
 * 服务器地址配置. Every host comes from one setting, the system property "mata.server"
 * (default http://127.0.0.1:8080/), read once when this class loads. Paths are appended without a
 * leading slash, so the base always ends with "/".
 */
public class AppConfig {
    private static final String SERVER = base(System.getProperty("mata.server", "http://127.0.0.1:8080/"));

    public static final String APP_NAME = "mata";
    public static final String SMART_HOST = SERVER;
    public static final String PUSH_HOST = SERVER;
    /** Complete ad request URLs: AdRequester sends to them as they are. */
    public static final String AD_MALACCA_HOST = SERVER + "gate/getad";
    public static final String AD_OFFLINE_MALACCA_HOST = SERVER + "gate/getofflinead";
    /** YouTube player API key: the system property "mata.youtube.key". */
    public static final String YOUTUBE_KEY = System.getProperty("mata.youtube.key", "");

    private static String base(String s) {
        return s.endsWith("/") ? s : s + "/";
    }

    /** Account URLs by key: "xz_uda" updates the user's profile, "xz_logout" logs out; null for others. */
    public static String getURL(String key) {
        if ("xz_uda".equals(key)) {
            return SMART_HOST + "gateweb/usercenter/updateUserInfo";
        } else if ("xz_logout".equals(key)) {
            return SMART_HOST + "gateweb/usercenter/logout";
        }
        return null;
    }
}
