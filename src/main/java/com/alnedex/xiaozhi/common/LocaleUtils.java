/*
 * Switches the app's resource locale to a language code, either the one saved through
 * LanguageManager or the JVM default. It updates only when the current resource language differs,
 * ignoring case.
 */
package com.alnedex.xiaozhi.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alnedex.language.LanguageManager;

import java.util.Locale;

public class LocaleUtils {

	public static void setLocale(Context context, String language) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Changes this context's Resources configuration in place, so later resource lookups
		// through it use the new language.
		config.locale = new Locale(language);
		resources.updateConfiguration(config,
				resources.getDisplayMetrics());
	}

	public static void applySavedLocale(Context context) {
		if (!LanguageManager.getLanguageOrDefault(context)
				.equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage()))
			setLocale(context, LanguageManager.getLanguageOrDefault(context));
	}
	
	public static void applySystemLocale(Context context) {
		if (!Locale.getDefault().getLanguage()
				.equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage()))
			setLocale(context, Locale.getDefault().getLanguage());
	}
}
