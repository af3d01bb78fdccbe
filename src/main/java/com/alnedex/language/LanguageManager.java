/*
 * Decides the app's language code and applies it to resources and related settings. initLanguage
 * reads a stored display name from MustParam, or, if that is empty, derives a code from the
 * product and preferences and stores its display name, then calls applyLanguage with the code.
 * applyLanguage switches the resource locale, refreshes the TimeFormats relative-time strings, and
 * pushes a display name to DataSdk and MustParam. The setter methods apply a fixed code and
 * persist it to preferences and MustParam, and getLanguageCode reads the code back, with some
 * products fixed whatever the preferences hold.
 */
package com.alnedex.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alnedex.core.TimeFormats;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.resources.AppResources;
import com.alnedex.se.config.MustParam;

import java.util.Locale;

public class LanguageManager {

	/**
	 * 设置语言
	 */
	private static void applyLanguage(Context context, String lang) {
		// A null or empty lang falls back to "en" for the locale.
		String langCode = "en"; // 默认设置英文

		if (!TextUtils.isEmpty(lang)) {
			langCode = lang;
		}

		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// The country is always "IN" whatever the language; for example, "es" gives the locale
		// es_IN.
		config.locale = new Locale(langCode, "IN");
		// Strings must be read after the configuration update so that TimeFormats picks up text in
		// the new locale.
		resources.updateConfiguration(config, dm);
		TimeFormats.getInstance().setJustNow(context.getString(AppResources.StringRes.just));
		TimeFormats.getInstance().setMinutesAgo(context.getString(AppResources.StringRes.minutes_ago));
		TimeFormats.getInstance().setHoursAgo(context.getString(AppResources.StringRes.hours_ago));
		TimeFormats.getInstance().setHourAgo(context.getString(AppResources.StringRes.hour_ago));
		TimeFormats.getInstance().setWeeks(context.getResources().getStringArray(AppResources.DimenRes.week));

		LogFactory.createLog().i("language: " + lang);

		// The display name comes from the original lang, not langCode, so a null lang sets an
		// English locale but reports "Unknown".
		String language = toLanguageName(lang);
		DataSdk.setAppLanguage(language);
		MustParam.getInstance(context).setApp_lan(language);
	}

	/**
	 * 首先获取语言信息
	 */
	public static String getLanguageCode(Context context) {
		String language;
		// Some product values force "in" and several force "es"; any other product reads
		// "language" from preferences, which may be null or empty if no setter has run.
		if ("mata".equals(MustParam.getInstance(context).getProduct())) {
			language = "in";
		} else if ("noticias".equals(MustParam.getInstance(context).getProduct())) {
			language = "es";
		} else if ("noticiaspro".equals(MustParam.getInstance(context).getProduct())) {
			language = "es";
		} else if ("noticiasboom".equals(MustParam.getInstance(context).getProduct())) {
			language = "es";
		} else if ("noticiasboomchile".equals(MustParam.getInstance(context).getProduct())) {
			language = "es";
		} else if ("noticiasboomcolombia".equals(MustParam.getInstance(context).getProduct())) {
			language = "es";
		} else if ("noticiasusa".equals(MustParam.getInstance(context).getProduct())) {
			language = "es";
		} else {
			language = SPUtils.getString(context, "language");
		}
		return language;
	}

	public static String getLanguageName(Context context) {
		return toLanguageName(getLanguageCode(context));
	}

	/**
	 * Any code outside en, hi, in and es, including "zh", maps to "Unknown".
	 */
	private static String toLanguageName(String lang) {
		String name = "Unknown";
		if ("en".equals(lang)) {
			name = "English";
		} else if ("hi".equals(lang)) {
			name = "Hindi";
		} else if ("in".equals(lang)) {
			name = "Indonesian";
		} else if ("es".equals(lang)) {
			name = "Spanish";
		}
		return name;
	}

	/**
	 * 初始化APP内语言设置
	 */
	public static void initLanguage(Context context) {

		String lan = MustParam.getInstance(context).getLan();

		// 从用户安装类型初始化默认语言栏目
		if (TextUtils.isEmpty(lan)) {
			lan = getLanguageCode(context);
			if (!TextUtils.isEmpty(lan)) {
				// A code outside the four known ones leaves the stored display name unset.
				if ("en".equals(lan)) {
					MustParam.getInstance(context).setLan("English");
				} else if ("hi".equals(lan)) {
					MustParam.getInstance(context).setLan("Hindi");
				} else if ("in".equals(lan)) {
					MustParam.getInstance(context).setLan("Indonesian");
				} else if ("es".equals(lan)) {
					MustParam.getInstance(context).setLan("Spanish");
				}

			}
		} else {
			// Display names are turned back into codes. Any other stored value, such as the "zh"
			// or "in" written by setChinese or setIndonesian, passes through unchanged and is used
			// as the code directly.
			if ("English".equals(lan)) {
				lan = "en";
			} else if ("Hindi".equals(lan)) {
				lan = "hi";
			} else if ("Indonesian".equals(lan)) {
				lan = "in";
			} else if ("Spanish".equals(lan)) {
				lan = "es";
			}
		}

		applyLanguage(context, lan);
	}

	public static void setEnglish(Context context) {
		applyLanguage(context, "en");
		SPUtils.putString(context, "language", "en");
		MustParam.getInstance(context).setLan("English");
	}

	public static void setHindi(Context context) {
		applyLanguage(context, "hi");
		SPUtils.putString(context, "language", "hi");
		MustParam.getInstance(context).setLan("Hindi");
	}

	public static void setChinese(Context context) {
		applyLanguage(context, "zh");
		SPUtils.putString(context, "language", "zh");
		// MustParam gets the code "zh" rather than a display name, and initLanguage passes that
		// value through as the code.
		MustParam.getInstance(context).setLan("zh");
	}

	public static void setIndonesian(Context context) {
		applyLanguage(context, "in");
		SPUtils.putString(context, "language", "in");
		MustParam.getInstance(context).setLan("in");
	}

	public static void setSpanish(Context context) {
		applyLanguage(context, "es");
		SPUtils.putString(context, "language", "es");
		MustParam.getInstance(context).setLan("es");
	}

	/**
	 * 返回语言序号：0:en 1:hi 2:zh 3:in 4:es，其他返回 -1
	 */
	public static int getLanguageIndex(Context context) {
		// Any code not listed, including "" from empty preferences, stays at -1.
		int res = -1;
		String language = getLanguageCode(context);
		if (language.equals("en")) {
			res = 0;
		} else if (language.equals("hi")) {
			res = 1;
		} else if (language.equals("zh")) {
			res = 2;
		} else if (language.equals("in")) {
			res = 3;
		} else if (language.equals("es")) {
			res = 4;
		}
		return res;

	}

	public static String getLanguageOrDefault(Context context) {
		String ret = getLanguageCode(context);
		// A null or empty code becomes "en".
		return (ret == null || ret.length() == 0) ? "en" : ret;
	}

}
