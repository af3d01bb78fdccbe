/*
 * Static logging helpers controlled by two switches: when SdkConfig.debug is set, messages go
 * under the class-wide tag. Otherwise, if debugEnabled is set, verbose messages go under the
 * caller's tag with a prefix.
 */
package com.torrobex.sdk.log;

import android.util.Log;

import com.in2wow.sdk.config.SdkConfig;

public class SdkLog {
  private static String tag = "<tag unset>";
  private static boolean debugEnabled = false;

  public static void setDebugEnabled(boolean debugEnabled) {
    SdkLog.debugEnabled = debugEnabled;
  }

  public static void logError(Throwable t) {
    // Errors are logged only under SdkConfig.debug; debugEnabled has no effect on them.
    if(SdkConfig.debug) {
      Log.e(tag, t.toString(), t);
    }
  }

  public static void logVerbose(String tag, String format, Object... args) {
    if (SdkConfig.debug) {
      Log.v(SdkLog.tag, format(format, args));
    } else {
      if (SdkLog.debugEnabled) {
        Log.v(tag, "[Torrobex]" + tag + "@" + format(format, args));
      }
    }
  }

  private static final String format(String format, Object... args) {
    // Formatting runs only when args are given, so a message containing % with no args is logged
    // as written.
    if (args != null && args.length > 0) {
      format = String.format(format, args);
    }

    return format;
  }
}
