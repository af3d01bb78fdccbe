/*
 * Caps how many times each ad, keyed by an md5 string, may be shown per day, with the cap read
 * from the duplicate-removal config. The single instance restores today's counts from shared
 * preferences when it is built. shouldShowAd then counts requests in memory, and release writes
 * the counts back and drops the instance so the next getInstance reloads.
 */
package com.misadex.limit;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.DuplicateRemoval;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日限制广告展示次数
 */


public class DailyAdLimiter {
	private static DailyAdLimiter instance = null;
	private Context context;
	/**
	 * Maximum shows per md5 per day; zero or less disables the limit, and it stays 0 when the
	 * config has no duplicate-removal entry.
	 */
	public int limitCount = 0;
	/**
	 * Day the counts belong to; saved as "time" so the next load can tell whether they are from
	 * today.
	 */
	public long lastResetTime;
	public List<AdCountEntry> md5List = new ArrayList<>();

	private DailyAdLimiter() {
	}

	private DailyAdLimiter(Context context) {
		this.context = context;
		loadState();
	}

	public static DailyAdLimiter getInstance(Context context) {
		if (instance == null) {
			synchronized (DailyAdLimiter.class) {
				if (instance == null) {
					instance = new DailyAdLimiter(context);
				}
			}
		}
		return instance;
	}

	private void loadState() {
		LogFactory.createLog().i("current thread : " + Thread.currentThread().getName());

		refreshLimitCount();

		String str = SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data",
				"DuplicateRemovalStr", "");
		if (TextUtils.isEmpty(str)) {
			LogFactory.createLog().i("str is null");
			return;
		}

		LogFactory.createLog().i("str is : " + str);

		try {
			JSONObject obj = new JSONObject(str);
			// A missing time reads as 0, which is not today, so the stored list is ignored.
			Long time = obj.optLong("time", 0);
			LogFactory.createLog().i("time : " + time);

			//判断是否是同一天
			boolean areSameDayMill = DatesUtils.areSameDayMill(time, System.currentTimeMillis());
			if (areSameDayMill) {
				LogFactory.createLog().i("areSameDayMill");
				// Same day: keep the stored timestamp and rebuild the entries; an absent or empty
				// array leaves md5List as the empty list it started as.
				lastResetTime = time;
				JSONArray jSONArray = obj.optJSONArray("md5List");
				if (jSONArray != null && jSONArray.length() > 0) {
					List<AdCountEntry> items = new ArrayList<>();
					for (int i = 0; i < jSONArray.length(); i ++) {
						JSONObject json = jSONArray.optJSONObject(i);

						AdCountEntry model = new AdCountEntry();
						model.md5 = json.optString("md5");
						model.count = json.optInt("count");
						items.add(model);
					}

					md5List = items;
				}

			} else {
				// Older data starts a new day now and leaves md5List empty, dropping the stale
				// counts.
				lastResetTime = System.currentTimeMillis();
				LogFactory.createLog().i("areSameDayMill not");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null config leaves limitCount unchanged.
	 */
	public void refreshLimitCount() {
		DuplicateRemoval param = ConfigManager.getInstance(context.getApplicationContext()).getDuplicateRemoval();
		if (param != null) {
			limitCount = param.duplicateCount;
			LogFactory.createLog().i("mLimitCount: " + limitCount);
		}
	}

	private void saveState() {
		// With the limit off nothing is written, so the previously stored string stays as it was.
		if (limitCount > 0) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("time", lastResetTime);
				JSONArray jSONArray = new JSONArray();

				if (md5List != null && md5List.size() > 0) {
					for (AdCountEntry model: md5List) {
						JSONObject json = new JSONObject();
						json.put("md5", model.md5);
						json.put("count", model.count);
						jSONArray.put(json);
					}
				}

				obj.put("md5List", jSONArray);

				SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "common_data",
						"DuplicateRemovalStr", obj.toString());

				LogFactory.createLog().i("obj toString : " + obj.toString());
			} catch (JSONException e) {
				LogFactory.createLog().e(e);
			}
		} else {
			LogFactory.createLog().i("mLimitCount == 0");
		}
	}

	/**
	 * 广告的去重，某些广告在一天之内只在展示一定次数后隐藏
	 */
	public boolean shouldShowAd(String md5) {
		LogFactory.createLog().i("isShowAdByMd5 md5: " + md5);

		// Ads without an md5, or any ad while the limit is off, are allowed and never counted.
		if (TextUtils.isEmpty(md5)) {
			return true;
		}

		if (limitCount <= 0) {
			return true;
		}

		//是否为同一次广告
		if (md5List != null && md5List.size() > 0) {
			// Matching ignores case, and the count rises on every call, even past the cap. With
			// limitCount 3, a new md5 starts at 1, the next two calls make it 2 and 3 and return
			// true, and the fourth makes it 4 and returns false.
			for (AdCountEntry model : md5List) {
				if (md5.equalsIgnoreCase(model.md5)) {
					model.count ++;

					if (model.count <= limitCount) {
						LogFactory.createLog().i("model.count ： " + model.count);
					} else {
						LogFactory.createLog().i("mLimitCount ： " + limitCount);
						return false;
					}

					return true;
				}
			}
		}

		AdCountEntry model = new AdCountEntry();
		model.md5 = md5;
		model.count = 1;
		md5List.add(model);
		LogFactory.createLog().i("isShowAdByMd5 md5List size : " + md5List.size());
		return true;
	}

	/**
	 * Persists the counts, then clears the singleton so the next getInstance builds a new one from
	 * preferences.
	 */
	public void release() {
		saveState();

		instance = null;
	}

}
