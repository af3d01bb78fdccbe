/*
 * Declares the string names for the app's events and actions as public static final constants,
 * with no behaviour of its own. Each is a compile-time constant String, so its value is inlined
 * into callers, and any map keyed by these strings matches on the value, not on the constant's
 * name.
 */
package com.alnedex.se.event;

/**
 * Holds only constants, so there is no state and nothing to construct. Changing a value changes
 * the key that every sender and listener must agree on.
 */
public class Event {
	public static final String NEW_MESSAGE = "NEW_MESSAGE";
	public static final String UPDATE_MESSAGE = "UPDATE_MESSAGE";
	public static final String LABEL_UPDATE_MESSAGE = "LABEL_UPDATE_MESSAGE";
	public static final String INSTALL_MESSAGE = "INSTALL_MESSAGE";
	public static final String LOGIN_STATE_CHANGE = "LOGIN_STATE_CHANGE";

	public static final String ACTION_CHECK_VERSION = "ACTION_CHECK_VERSION";
	
	public static final String SUBSCRIPTION_INFO = "SUBSCRIPTION_INFO";
	public static final String SUBSCRIPTION_BOTTOM_STATUS = "SUBSCRIPTION_BOTTOM_STATUS";
	public static final String USER_INFO_CHANGE = "USER_INFO_CHANGE";
	public static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";

	/**
	 * The value here is not the same text as the field name, and code that compares event strings
	 * sees only the value.
	 */
	public static final String LOGIN_SUC="LOGIN_SUC_STATU";
	public static final String SUBSCRIPTION_CHANGED = "SUBSCRIPTION_CHANGED";

	public static final String ACTION_COLLECT = "ACTION_COLLECT";

	public static final String UPDATE_LANGUAGE = "UPDATE_LANGUAGE";

	public static final String ACTION_ON_AD_CLICK = "ACTION_ON_AD_CLICK";

	public static final String ACTION_ON_LOCKNEWS_EXPIRED = "ACTION_ON_LOCKNEWS_EXPIRED";
	public static final String ACTION_ON_HISTORY_ITEM_EDIT_STATE = "ACTION_ON_HISTORY_ITEM_EDIT_STATE";
	public static final String ACTION_ON_HISTORY_ITEM_SELECT = "ACTION_ON_HISTORY_ITEM_SELECT";
	/**
	 * The values of this constant and the next spell COMIC, not COMICS, and the next one ends in
	 * LOCATION. Anything matching by string must use these values.
	 */
	public static final String ACTION_ON_COMICS_COLLECTION = "ACTION_ON_COMIC_COLLECTION";
	public static final String ACTION_ON_COMICS_READ_LOCATIO = "ACTION_ON_COMIC_READ_LOCATION";
	public static final String ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE = "ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE";
	public static final String ACTION_ON_COMICS_CHAPTER_LOADING_MORE = "ACTION_ON_COMICS_CHAPTER_LOADING_MORE";

	public static final String ACTION_ON_DEEPLINK_BACK = "ACTION_ON_DEEPLINK_BACK";
	public static final String ACTION_ON_NEGATIVE_FEEDBACK = "ACTION_ON_NEGATIVE_FEEDBACK";
	public static final String ACTION_ON_WEATHER_BACK = "ACTION_ON_WEATHER_BACK";
	public static final String ACTION_ON_PUSHNEWS_BACK = "ACTION_ON_PUSHNEWS_BACK";
	public static final String ACTION_ON_LOCKNEWS_STATE = "ACTION_ON_LOCKNEWS_STATE";
	public static final String ACTION_ON_LOCKNEWS_REFRESH = "ACTION_ON_LOCKNEWS_REFRESH";
	public static final String ACTION_ON_LABELSWITCH_CHANGED = "ACTION_ON_LABELSWITCH_CHANGED";
	public static final String ACTION_ON_FLOWNEWS_CHANGED = "ACTION_ON_FLOWNEWS_CHANGED";
	public static final String ACTION_ON_LOADING_ORIGINIMAGE = "ACTION_ON_LOADING_ORIGINIMAGE";
	public static final String ACTION_ON_GET_LIST = "ACTION_ON_GET_LIST";
	public static final String ACTION_ON_OFFLINE_MODE_CHANGED = "ACTION_ON_OFFLINE_MODE_CHANGED";
	public static final String ACTION_ON_AD_BACK = "ACTION_ON_AD_BACK";
	/**
	 * This constant and the next use a dotted, package-style value instead of repeating their
	 * field name like the rest.
	 */
	public static final String ACTION_GET_PICS_DATA = "com.hotoday.news.get.pics.data";
	public static final String ACTION_ITEM_READ = "com.hotoday.news.item.read";
	

 	public static final String TARGET_SCENARIO = "TARGET_SCENARIO";
	public static final String ACTION_UPDATE_TARGET_SCENARIO = "ACTION_UPDATE_TARGET_SCENARIO";
	public static final String ACTION_UPDATE_INTEREST_ALL = "ACTION_UPDATE_INTEREST_ALL";
	public static final String ACTION_UPDATE_INTEREST_VIDEO = "ACTION_UPDATE_INTEREST_VIDEO";
	public static final String ACTION_UPDATE_INTEREST_USER="ACTION_UPDATE_INTEREST_USER";

	
}
