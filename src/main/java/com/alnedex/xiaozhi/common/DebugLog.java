/*
 * Static logging entry points that take a Context and a message: verbose, debug, info and warn
 * levels, plus markers for entering and exiting.
 */
package com.alnedex.xiaozhi.common;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;

public class DebugLog {

	/**
	 * The timestamp pattern gives year, month, day, 24-hour time and milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss.SSS");

	public static void logVerbose(Context context, String log) {
	}

	public static void logDebug(Context context, String log) {
	}

	public static void logInfo(Context context, String log) {
	}

	public static void logWarn(Context context, String log) {
	}

	public static void logEnter(Context context, String log) {
	}

	public static void logExit(Context context, String log) {
	}
}
