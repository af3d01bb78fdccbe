package com.alnedex.xiaozhi.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;

/**
 * Start-up environment: in a debuggable build the debug log follows the switch of
 * DebugSettingActivity.
 */
public class AppEnvironment {

    public static final String KEY_DEBUG_LOG = "debug_log";

    public static void init(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            CommonLog.isDebug = SPUtils.getBoolean(context, KEY_DEBUG_LOG, false);
        }
    }
}
