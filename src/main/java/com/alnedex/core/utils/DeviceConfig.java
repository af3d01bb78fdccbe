package com.alnedex.core.utils;

import android.content.res.Resources;

/**
 * 设备信息，无需 Context
 */
public class DeviceConfig {

    /** IMEI，未取得时为空 */
    public static String deviceId;

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
