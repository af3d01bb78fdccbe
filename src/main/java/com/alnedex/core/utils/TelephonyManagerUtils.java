package com.alnedex.core.utils;

import android.content.Context;
import android.provider.Settings;

public class TelephonyManagerUtils {

    /** Android ID，作为没有 IMEI 时的设备标识 */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
