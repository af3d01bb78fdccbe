package com.alnedex.datasdk;

/**
 * Keys of the data SDK. appKey/appSecret are set by DataSdk.init; key is the XXTEA key shared
 * with the news server (hex text, turned into bytes by StringUtils.asBin) for the login profile.
 */
public class AppKeys {
    public static String appKey;
    public static String appSecret;
    public static final String key = "3f8a1c52e07b4d96a1c53e7f08b2d461";
}
