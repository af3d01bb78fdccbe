/*
 * Keeps the lock screen's weather current. requestWeatherIfStale asks InitiateService for a
 * refresh when the stored request time is more than an hour from now. setWeather passes the given
 * weather to the LockCallback, or, when given null, the weather parsed from the JSON cached in
 * shared preferences.
 */
package com.alnedex.xiaozhi.lock.presenter;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.lock.LockCallback;
import com.alnedex.xiaozhi.service.InitiateService;

import org.json.JSONObject;

public class LockWeatherLoader {
    private Context context;
    private LockCallback listener;
    private WeatherInfo weather;

    public LockWeatherLoader(Context context, LockCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestWeatherIfStale() {
        long requestTime = SPUtils.getLong(XZAplication.getInstance(), "request_weather_time_ms");
        // 如果天气更新超过一个小时了，就更新一次
        if (Math.abs(requestTime - System.currentTimeMillis()) > AlarmManager.INTERVAL_HOUR) {
            Intent cmdInitiateService = new Intent(context, InitiateService.class);
            cmdInitiateService.putExtra("cmd", 2);
            context.startService(cmdInitiateService);
        }
    }

    public void setWeather(WeatherInfo info) {
        weather = info;
        // A null argument falls back to the cached JSON; a parse error is printed and leaves
        // weather null, so no callback is made.
        if (weather == null) {
            final String weatherCache = SPUtils.getString(XZAplication.getInstance(), "request_weather_cache");
            if (!TextUtils.isEmpty(weatherCache)) {
                try {
                    weather = WeatherInfo.WeatherInfoParser.fromJson(new JSONObject(weatherCache));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (weather != null)
            listener.onWeatherLoaded(weather);
    }
}
