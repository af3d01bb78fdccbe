package com.alnedex.core;

/**
 * 相对时间用语（刚刚、x分钟前…），切换语言时由 LanguageManager 刷新
 */
public class TimeFormats {

    private static final TimeFormats instance = new TimeFormats();

    private String justNow;
    private String minutesAgo;
    private String hoursAgo;
    private String hourAgo;
    private String[] weeks;

    public static TimeFormats getInstance() {
        return instance;
    }

    public String getJustNow() {
        return justNow;
    }

    public void setJustNow(String justNow) {
        this.justNow = justNow;
    }

    /** 含一个 %d，如 "%d minutes ago" */
    public String getMinutesAgo() {
        return minutesAgo;
    }

    public void setMinutesAgo(String minutesAgo) {
        this.minutesAgo = minutesAgo;
    }

    /** 含一个 %d */
    public String getHoursAgo() {
        return hoursAgo;
    }

    public void setHoursAgo(String hoursAgo) {
        this.hoursAgo = hoursAgo;
    }

    /** 1 小时，可含 %d */
    public String getHourAgo() {
        return hourAgo;
    }

    public void setHourAgo(String hourAgo) {
        this.hourAgo = hourAgo;
    }

    /** 周日到周六，共 7 项 */
    public String[] getWeeks() {
        return weeks;
    }

    public void setWeeks(String[] weeks) {
        this.weeks = weeks;
    }
}
