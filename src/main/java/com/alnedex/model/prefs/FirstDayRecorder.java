/*
 * Saves the current epoch milliseconds through SPUtils under the key "key_first_day_time" each
 * time it is called.
 */
package com.alnedex.model.prefs;

import android.content.Context;

import com.alnedex.core.utils.SPUtils;

public class FirstDayRecorder {
    public static void recordFirstDay(Context context) {
        SPUtils.putLong(context, "key_first_day_time", System.currentTimeMillis());
    }
}
