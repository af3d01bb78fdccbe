package com.alnedex.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.TimeFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatesUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean areSameDayMill(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @param time 秒级时间戳文本；不是数字时原样返回
     * @return 刚刚 / x分钟前 / x小时前 / 一周内为星期几 / 更早为日期
     */
    public static String getTimeSytle(Context context, String lan, String time) {
        long millis;
        try {
            millis = Long.parseLong(time.trim()) * 1000;
        } catch (Exception e) {
            return time;
        }
        TimeFormats formats = TimeFormats.getInstance();
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return formats.getJustNow();
        } else if (diff < HOUR) {
            return String.format(formats.getMinutesAgo(), diff / MINUTE);
        } else if (diff < DAY) {
            long hours = diff / HOUR;
            return String.format(hours == 1 ? formats.getHourAgo() : formats.getHoursAgo(), hours);
        } else if (diff < 7 * DAY && formats.getWeeks() != null && formats.getWeeks().length == 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            return formats.getWeeks()[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }
        Locale locale = TextUtils.isEmpty(lan) ? Locale.getDefault() : new Locale(lan);
        return new SimpleDateFormat("yyyy-MM-dd", locale).format(new Date(millis));
    }
}
