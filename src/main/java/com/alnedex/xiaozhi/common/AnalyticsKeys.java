package com.alnedex.xiaozhi.common;

/**
 * AppsFlyer in-app event names.
 */
public class AnalyticsKeys {
    public static final String LAUNCH_EVENT = "launch";
    public static final String GUIDE_SHOW_EVENT = "guide_show";
    public static final String SELECT_HINDI_EVENT = "select_hindi";
    public static final String SELECT_ENGLISH_EVENT = "select_english";
    public static final String SHARE_EVENT = "af_share";
    public static final String APPSFLYER_SHARE = "af_share";
    public static final String RELATED_ARTICLES_CLICK = "related_articles_click";
    public static final String PUSH_ARRIVE = "push_arrive";
    public static final String EVENT_PUSH_OPEN = "push_open";
}
