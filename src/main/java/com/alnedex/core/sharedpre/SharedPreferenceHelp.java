package com.alnedex.core.sharedpre;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

/**
 * 指定配置文件名的 SharedPreferences 读写；不带 Apply 的保存方法同步提交（commit），带 Apply 的异步提交
 */
public class SharedPreferenceHelp {

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getStringFromSharedPreference(Context context, String fileName, String key) {
        return getStringFromSharedPreference(context, fileName, key, "");
    }

    public static String getStringFromSharedPreference(Context context, String fileName, String key, String defValue) {
        return sp(context, fileName).getString(key, defValue);
    }

    public static int getIntFromSharedPreference(Context context, String fileName, String key) {
        return sp(context, fileName).getInt(key, 0);
    }

    public static long getLongFromSharedPreference(Context context, String fileName, String key) {
        return sp(context, fileName).getLong(key, 0L);
    }

    public static Map<String, ?> getAllFromSharedPreference(Context context, String fileName) {
        return sp(context, fileName).getAll();
    }

    public static void saveStringToSharedPreference(Context context, String fileName, String key, String value) {
        sp(context, fileName).edit().putString(key, value).commit();
    }

    public static void saveStringToSharedPreferenceApply(Context context, String fileName, String key, String value) {
        sp(context, fileName).edit().putString(key, value).apply();
    }

    public static void saveIntToSharedPreference(Context context, String fileName, String key, int value) {
        sp(context, fileName).edit().putInt(key, value).commit();
    }

    public static void saveIntToSharedPreferenceApply(Context context, String fileName, String key, int value) {
        sp(context, fileName).edit().putInt(key, value).apply();
    }

    public static void saveLongToSharedPreference(Context context, String fileName, String key, long value) {
        sp(context, fileName).edit().putLong(key, value).commit();
    }

    public static void saveLongToSharedPreferenceApply(Context context, String fileName, String key, long value) {
        sp(context, fileName).edit().putLong(key, value).apply();
    }

    public static void removeValueToSharedPreference(Context context, String fileName, String key) {
        sp(context, fileName).edit().remove(key).apply();
    }

    public static void removeValueToSharedPreference(Context context, String fileName, List<String> keys) {
        SharedPreferences.Editor editor = sp(context, fileName).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void clearToSharedPreferenceApply(Context context, String fileName) {
        sp(context, fileName).edit().clear().apply();
    }
}
