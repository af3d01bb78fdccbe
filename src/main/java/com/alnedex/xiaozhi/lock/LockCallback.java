/*
 * Callbacks LockActivity implements to receive news batches, news load failure, weather and
 * formatted time and date strings.
 */
package com.alnedex.xiaozhi.lock;

import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;

import java.util.ArrayList;

public interface LockCallback {
	void onNewsLoaded(ArrayList<LockFlowNewsInfo> newsData);
	void onNewsLoadFailed();
	void onWeatherLoaded(WeatherInfo weatherData);
	void onTimeChanged(String timeString, String dateString);
}
