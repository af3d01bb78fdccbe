/*
 * Forwards app analytics to two sinks: the plain and labelled events go to both MobclickAgent and
 * DataReporter, the lifecycle and page hooks go to MobclickAgent only, and the news-feed reports
 * go to DataReporter only. Each news method first checks the FlowNewsinfo, logs an error and
 * returns when it is null, and otherwise passes its scenario and contentId, plus cpack for show,
 * click and read-end, straight to DataReporter. Show, click and read-start also send a parameter
 * map from buildParams. That map always carries view_mode, followed by the caller's extras. Every
 * member is static and no state is kept between calls.
 */
package com.alnedex.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.DataReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计的接口
 */
public class AnalyticsReporter {

	public static void trackEvent(Context context,String eventId) {

		MobclickAgent.onEvent(context, eventId);
		// DataReporter receives the event as an integer value of 1, so each call counts as one
		// occurrence.
		DataReporter.reportCustomIntEvent(eventId, 1, null);
	}

	public static void trackEventWithLabel(Context context,String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
		DataReporter.reportCustomStringEvent(eventId, label, null);
	}


	public static void trackEventJson(Context context,String eventId,JSONObject jsonObject){
		// trackEvent and trackEventWithLabel do no checks, but this variant returns silently on a
		// null context, an empty or null event id, or null JSON. In those cases neither sink sees
		// the event.
		if (context == null || TextUtils.isEmpty(eventId) || jsonObject == null) {
			return;
		}
		// MobclickAgent records only the event id; the JSON body reaches DataReporter alone.
		MobclickAgent.onEvent(context, eventId);
		DataReporter.reportCustomJsonEvent(eventId, jsonObject, null);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	public static void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	public static void reportKey(String userId) {
		DataReporter.reportScenario(userId);
	}

	/**
	 * 资讯展示
     */
    public static void reportNewsShow(@NonNull FlowNewsinfo flowNewsInfo, String action, String time){
        // Passing null extras means buildParams returns a map holding only view_mode.
        reportNewsShow(flowNewsInfo, action, time, (Map<String, String>) null);
    }

	/**
	 * 资讯展示
	 *
	 * @param extra 额外信息
	 */
	public static void reportNewsShow(FlowNewsinfo flowNewsInfo, String action, String time, Map<String, String> extra){
        if(null == flowNewsInfo){
			LogFactory.createLog().e("数据上报 -- 资讯展示：flowNewsInfo 为 Null !!!");
			return;
		}
		// serverTime comes from the item, while action and time are taken from the caller
		// unchanged.
		DataReporter.reportListContent( flowNewsInfo.scenario
				, flowNewsInfo.contentId
				, flowNewsInfo.cpack
				, flowNewsInfo.serverTime
				, action
				, time
				, buildParams(flowNewsInfo, extra));
	}

	/**
	 * 资讯点击
	 */
	public static void reportNewsClick(@NonNull FlowNewsinfo flowNewsInfo, String clickType, String headClickType, String tailClickType){
		reportNewsClick(flowNewsInfo, clickType, headClickType, tailClickType, null);
	}

	/**
	 * 资讯点击
	 *
     * @param extra 额外信息
     */
	public static void reportNewsClick(FlowNewsinfo flowNewsInfo, String clickType, String headClickType, String tailClickType, Map<String, String> extra){
		if(null == flowNewsInfo){
			LogFactory.createLog().e("数据上报 -- 资讯点击：flowNewsInfo 为 Null !!!");
			return;
		}
		DataReporter.reportListClick( flowNewsInfo.scenario
				, flowNewsInfo.contentId
				, flowNewsInfo.cpack
				, clickType
				, headClickType
				, tailClickType
				, buildParams(flowNewsInfo, extra));
	}

	/**
	 * 资讯阅读开始
	 */
	public static void reportNewsReadStart(FlowNewsinfo flowNewsInfo, int contentType, Map<String, String> extra){
		if(null == flowNewsInfo){
			LogFactory.createLog().e("数据上报 -- 资讯阅读开始：flowNewsInfo 为 Null !!!");
			return;
		}
		// The content type is supplied by the caller rather than read from flowNewsInfo.
		DataReporter.startContentReadingWithExtra(flowNewsInfo.scenario, flowNewsInfo.contentId, contentType, buildParams(flowNewsInfo, extra));
	}

	/**
	 * 资讯阅读时长
	 */
	public static void reportNewsRead(FlowNewsinfo flowNewsInfo, int infoPlayDuration){
		if(null == flowNewsInfo){
			LogFactory.createLog().e("数据上报 -- 资讯阅读：flowNewsInfo 为 Null !!!");
			return;
		}
		// No buildParams here, so read-duration reports carry no view_mode.
		DataReporter.reportContentPlayDuration(flowNewsInfo.scenario, flowNewsInfo.contentId, infoPlayDuration);
	}

	/**
	 * 资讯阅读进度
	 */
	public static void reportNewsReadDepth(FlowNewsinfo flowNewsInfo, int readPro){
		if(null == flowNewsInfo){
			LogFactory.createLog().e("数据上报 -- 资讯阅读度：flowNewsInfo 为 Null !!!");
			return;
		}
		// readPro is forwarded as given, with no range check in this method.
		DataReporter.reportContentReadProgress(flowNewsInfo.scenario, flowNewsInfo.contentId, readPro);
	}

	/**
	 * 资讯阅读结束
	 *
	 * @param exitSource 退出来源
	 */
	public static void reportNewsReadEnd(FlowNewsinfo flowNewsInfo, String sorting, String exitSource){
		if(null == flowNewsInfo){
			LogFactory.createLog().e("数据上报 -- 资讯阅读结束：flowNewsInfo 为 Null !!!");
			return;
		}
		// Read-end adds cpack, but like the duration and progress reports it sends no extra map.
		DataReporter.reportContentReadEnd(flowNewsInfo.scenario, flowNewsInfo.contentId, flowNewsInfo.cpack, sorting, exitSource);
	}

    /**
     * 数据上报时，提供一些项目中的常用的额外信息
     *
	 * @param params 额外信息
	 * @return 构造好的额外信息
     */
	private static Map<String, String> buildParams(FlowNewsinfo flowNewsInfo, Map<String, String> params){
		Map<String, String> extra = new HashMap<>();
		// An offline item gives view_mode "2" and any other item gives "1".
		extra.put("view_mode", flowNewsInfo.offline ? "2" : "1");
		if(null != params){
			// The caller's entries are added after view_mode, so an extra that holds the key
			// view_mode replaces the computed value. For example, {view_mode=3} on an offline item
			// sends "3", not "2".
			extra.putAll(params);
		}
		return extra;
	}



}
