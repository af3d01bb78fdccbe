/*
 * Sends ad lifecycle events to the data reporter as custom JSON events, logging each one first.
 * Demand, fill, timeout and no-fill events can be tied to a request id: reportOriginalDemandB
 * records the id as pending for its placeholder, and the fill, timeout and no-fill reporters emit
 * only when they can remove that id, so each registration yields one outcome. Shown and click
 * reports go through the list-content API, with a payload and a request id from AdReportUtil.
 * Click timing is kept in shared preferences: notifyAdClick stores the placeholder and the click
 * time, and reportClickToBack later turns that into an elapsed-time event.
 */
package com.misadex.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.UidManager;
import com.alnedex.se.event.EventEye;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatistics {

    
    /**
     * Pending request ids per placeholder, static and shared process-wide; a list is created on
     * first use and stays until clearPending empties the map.
     */
    public static HashMap<String, ArrayList<String>> pendingFills = new HashMap<String, ArrayList<String>>();
    /**
     * Counter for generated ad ids, starting at 0; AtomicInteger gives concurrent callers distinct
     * values.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private static int nextSequence() {
        return sequence.getAndIncrement();
    }

    /**
     * Drops every pending id, so later outcome reports for those ids send nothing.
     */
    public static void clearPending() {
        pendingFills.clear();
    }

    /**
     * Only placeholders 1 and 15 get a unique id; the rest return the placeholder itself. With
     * sequence -1 the next counter value is used, e.g. (1, home, -1) with the counter at 4 gives
     * 1_home_4 and moves the counter to 5. An explicit sequence 9 gives 1_home_9 and leaves the
     * counter alone.
     */
    public static String buildAdId(String adPlaceholder, String scenario, int sequence) {
        String adId = adPlaceholder;
        if ("1".equals(adPlaceholder) ||
                "15".equals(adPlaceholder)) {
            adId = adPlaceholder + "_" + scenario + "_" + (sequence == -1 ? nextSequence() : sequence);
        }

        return adId;
    }

    private static void addPending(String adPlaceHolder, String requestId) {
        ArrayList<String> list = pendingFills.get(adPlaceHolder);
        if (list == null) {
            list = new ArrayList<String>();
            pendingFills.put(adPlaceHolder, list);
        }
        // Duplicates are allowed; an id added twice must be removed twice.
        list.add(requestId);
    }

    private static boolean removePending(String adPlaceHolder, String requestId) {
        boolean remove = false;
        ArrayList<String> list = pendingFills.get(adPlaceHolder);
        if (list!=null) {
            // ArrayList.remove drops only the first equal entry and reports whether one was found;
            // that flag gates every outcome report.
            remove = list.remove(requestId);
        }
        return remove;
    }

    /**
     * Read-only check; it removes nothing.
     */
    public static boolean hasPending(String adPlaceholder, String requestId) {
        boolean isExists = false;
        ArrayList<String> list = pendingFills.get(adPlaceholder);
        if (list != null) {
            for (String item : list) {
                // Matches ignoring case and stops at the first hit.
                if (item.equalsIgnoreCase(requestId)) {
                    isExists = true;
                    break;
                }
            }
        }
        return isExists;
    }

    /**
     * Untracked demand event; unlike reportOriginalDemandB, it registers nothing as pending.
     */
    public static void reportOriginalDemand(String placeholder, String scenario) {
        try {
            LogFactory.createLog().i("AdStatistics original_ad_demand adPlaceholder " + placeholder + " scenario " + scenario);
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            json.put("scenario", scenario);
            DataReporter.reportCustomJsonEvent("original_ad_demand", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * The fill event is reported unconditionally; the ad is identified by its title and by an MD5
     * of its description followed by its title.
     */
    public static void reportFillSuccess(AdModel model, String placeholder, String scenario, long interval) {
        try {
            LogFactory.createLog().i(String.format("AdStatistics ad_demand_fill_success adspace_id %s adtitle %s md5 %s scenario %s duration_time %d",
                    placeholder, model.title, MD5Util.getMD5(model.desc + model.title), scenario, interval));
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            json.put("scenario", scenario);
            json.put("duration_time", interval);
            json.put("ad_title", model.title);
            json.put("ad_md5", MD5Util.getMD5(model.desc + model.title));
            DataReporter.reportCustomJsonEvent("ad_demand_fill_success", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportOriginalDemandB(String placeholder, String scenario, String requestId) {
        // The id is registered before sending, so a later outcome call for it will find it even if
        // building the JSON fails.
        addPending(placeholder, requestId);
        try {
            LogFactory.createLog().i("AdStatistics original_ad_demand B adPlaceholder " + placeholder + " scenario " + scenario);
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            json.put("scenario", scenario);
            DataReporter.reportCustomJsonEvent("original_ad_demand", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportFillSuccessPending(AdModel model, String placeholder, String scenario, long interval, String requestId) {
        // Reports only if the id is still pending, so a fill arriving after a timeout or no-fill
        // for the same id is dropped.
        if (removePending(placeholder, requestId)) {
            try {
                LogFactory.createLog().i(String.format("AdStatistics ad_demand_fill_success B adspace_id %s adtitle %s md5 %s scenario %s duration_time %d",
                        placeholder, model.title, MD5Util.getMD5(model.desc + model.title), scenario, interval));
                JSONObject json = new JSONObject();
                json.put("adspace_id", placeholder);
                json.put("scenario", scenario);
                json.put("duration_time", interval);
                json.put("ad_title", model.title);
                json.put("ad_md5", MD5Util.getMD5(model.desc + model.title));
                DataReporter.reportCustomJsonEvent("ad_demand_fill_success", json, null);
            } catch (JSONException e) {
                LogFactory.createLog().e(e.toString());
            }
        }
    }

    public static void reportFillTimeout(String placeholder, String scenario, long interval, String requestId) {
        // Removing the id here also cancels any later fill or no-fill report for it.
        if (removePending(placeholder, requestId)) {
            try {
                LogFactory.createLog().i("AdStatistics ad_demand_fill_timeout adPlaceholder " + placeholder + " scenario " + scenario +
                        " duration_time " + interval);
                JSONObject json = new JSONObject();
                json.put("adspace_id", placeholder);
                json.put("scenario", scenario);
                json.put("duration_time", interval);
                DataReporter.reportCustomJsonEvent("ad_demand_fill_timeout", json, null);
            } catch (JSONException e) {
                LogFactory.createLog().e(e.toString());
            }
        }
    }

    /**
     * Sent only while the id is pending; FallbackAdLoader calls this once the attempt count
     * reaches the placeholder's provider count.
     */
    public static void reportNoFill(String placeholder, String scenario, long interval, String requestId) {
        if (removePending(placeholder, requestId)) {
            try {
                LogFactory.createLog().i("AdStatistics ad_demand_nofill adPlaceholder " + placeholder + " scenario " + scenario +
                    " duration_time " + interval);
                JSONObject json = new JSONObject();
                json.put("adspace_id", placeholder);
                json.put("scenario", scenario);
                json.put("duration_time", interval);
                DataReporter.reportCustomJsonEvent("ad_demand_nofill", json, null);
            } catch (JSONException e) {
                LogFactory.createLog().e(e.toString());
            }
        }
    }

    public static void reportAdRequest(String placeholder) {
        try {
            LogFactory.createLog().i("AdStatistics ad_request adPlaceholder " + placeholder);
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            DataReporter.reportCustomJsonEvent("ad_request", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportRequestFill(String placeholder, long interval) {
        try {
            LogFactory.createLog().i("AdStatistics ad_request_fill adPlaceholder " + placeholder+" duration_time "+interval);
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            json.put("duration_time", interval);
            DataReporter.reportCustomJsonEvent("ad_request_fill", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportRequestResponse(String adspaceId_in, int requestCount_in, int responseCount_in, String adSource_in, String adspaceId_out, long duration_time) {
        // Passes a null error, so the ad_request_error key is left out of the event.
        reportRequestResponseError(adspaceId_in, requestCount_in, responseCount_in, adSource_in, adspaceId_out, null, duration_time);
    }

    public static void reportRequestResponseError(String adspaceId_in, int requestCount_in, int responseCount_in, String adSource_in,
                                              String adspaceId_out, String errMsg, long duration_time) {
        try {
            LogFactory.createLog().i("AdStatistics ad_request_response："
                    + "adspace_id=" + adspaceId_in
                    + " request_count=" + requestCount_in
                    + " response_count=" + responseCount_in
                    + " ad_source=" + adSource_in
                    + " t_adspace_id=" + adspaceId_out
                    + " error=" + errMsg
                    + " duration_time=" + duration_time);
            JSONObject json = new JSONObject();
            json.put("adspace_id", adspaceId_in);
            json.put("request_count", requestCount_in);
            json.put("response_count", responseCount_in);
            json.put("ad_source", adSource_in);
            // FallbackAdLoader passes the provider's ad unit id here.
            json.put("t_adspace_id", adspaceId_out);
            json.put("duration_time", duration_time);
            if (errMsg!=null) {
                json.put("ad_request_error", errMsg);
            }
            DataReporter.reportCustomJsonEvent("ad_request_response", json, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportImpression(String placeholder, int position) {
        try {
            LogFactory.createLog().i("AdStatistics adspace_impression adPlaceholder " + placeholder + " adspace_position " + position);
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            // The position is sent as a string, e.g. 3 becomes "3".
            json.put("adspace_position", position + "");
            DataReporter.reportCustomJsonEvent("adspace_impression", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Same event as reportImpression plus start_type, sent without a log line.
     */
    public static void reportImpressionWithStart(String placeholder, int position, String startType) {
        try {
            JSONObject json = new JSONObject();
            json.put("adspace_id", placeholder);
            json.put("adspace_position", position + "");
            json.put("start_type", startType);
            DataReporter.reportCustomJsonEvent("adspace_impression", json, null);
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportAdShown(Context context, AdModel model) {
        LogFactory.createLog().i(String.format("AdStatistics onAdShowed scenario %s server_time %d adId %s adOriginSource %s adspace_id %s " +
                 "t_adspace_id %s adtitle %s ad_md5 %s adspace_position %d",
                 model.scenario, Long.valueOf(model.serverTime), model.adId, model.adOriginSource, model.adspaceId, model.tAdspaceId, model.title,
                MD5Util.getMD5(model.desc + model.title), model.adspacePosition));

        // The extra map carries the placeholder, the third-party placeholder id, the title, the
        // MD5 of description plus title, and the position as text.
        Map data = new HashMap<String, String>();
        data.put("adspace_id", model.adspaceId);
        data.put("t_adspace_id", model.tAdspaceId);
        data.put("ad_title", model.title);
        data.put("ad_md5", MD5Util.getMD5(model.desc + model.title));
        data.put("adspace_position", model.adspacePosition+"");

        try {
            // The origin source wins when set; otherwise the ad's own source goes into the
            // payload.
            String adSource = TextUtils.isEmpty(model.adOriginSource)?model.adSource:model.adOriginSource;
            // The request id falls back to uid plus the current milliseconds when the ad id is
            // missing; the server time is divided by 1000 before sending.
            DataReporter.reportListContentWithFlag(model.scenario, AdReportUtil.ensureRequestId(model.adId, UidManager.getInstance(context).getUid()),
                    AdReportUtil.buildReportPayload(adSource), Long.valueOf(model.serverTime)/1000, null,null, data, false);
        } catch (NumberFormatException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportAdClicked(Context context, AdModel model) {
        LogFactory.createLog().i(String.format("AdStatistics onAdClick scenario %s server_time %d adId %s adOriginSource %s adspace_id %s " +
                "t_adspace_id %s adtitle %s ad_md5 %s",
                model.scenario, Long.valueOf(model.serverTime), model.adId, model.adOriginSource, model.adspaceId, model.tAdspaceId, model.title,
                MD5Util.getMD5(model.desc + model.title)));

        // Beyond the fields sent for a shown ad, a click also sends the description and the image
        // and icon URLs.
        Map data = new HashMap<String, String>();
        data.put("adspace_id", model.adspaceId);
        data.put("t_adspace_id", model.tAdspaceId);
        data.put("ad_title", model.title);
        data.put("ad_md5", MD5Util.getMD5(model.desc + model.title));
        data.put("adspace_position", model.adspacePosition+"");
        data.put("ad_desc", model.desc);
        data.put("ad_img_url", model.imageUrl);
        data.put("ad_icon_url", model.iconUrl);
        
        // Same source and request-id rules as reportAdShown, but with no exception handling around
        // the report call.
        String adSource = TextUtils.isEmpty(model.adOriginSource) ? model.adSource : model.adOriginSource;
        String requestId = AdReportUtil.ensureRequestId(model.adId, UidManager.getInstance(context).getUid());
        DataReporter.reportListClickWithFlag(model.scenario, requestId, AdReportUtil.buildReportPayload(adSource), "3",
                null, null, data, false);
    }
    
    public static void notifyAdClick(Context context,String adPlaceholder, String adProviderName) {
        // Placeholder 7 is ignored entirely: nothing is stored or broadcast.
        if (!"7".equals(adPlaceholder)){
            // The stored value has the form placeholder_millis, e.g. 3_1000 for a click on
            // placeholder 3 at 1000 ms; reportClickToBack parses this format.
            SPUtils.putString(context,"ad_during_click_to_back_time",adPlaceholder+"_"+System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("ad_source", adProviderName);
            bundle.putString("adspace_id", adPlaceholder);
            // Placeholder 20 notifies LoadingActivity observers; every other placeholder notifies
            // MainHomeActivity.
            if("20".equals(adPlaceholder)){
                EventEye.notifyObservers("ACTION_ON_AD_CLICK","LoadingActivity",bundle);
            }else{
                EventEye.notifyObservers("ACTION_ON_AD_CLICK","MainHomeActivity",bundle);
            }
            LogFactory.createLog().i("notifyAdClickad_source"+adProviderName + "\tadspace_id"+adPlaceholder);
        }
    }
    
    public static void reportClickToBack(Context context, String adspace_id) {
        // The preference key is passed in; the value read is expected in the placeholder_millis
        // form written by notifyAdClick.
        String data = SPUtils.getString(context,adspace_id);
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("_");
            // A value with fewer than two parts returns here, before the remove at the end, so it
            // stays stored.
            if (split.length < 2) {
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("adspace_id", split[0]);
                // Elapsed time is sent as text: stored 3_1000 read at 4500 ms gives 3500. A
                // non-numeric time is caught below.
                json.put("duration_time",""+(System.currentTimeMillis() - Long.valueOf(split[1])));
                DataReporter.reportCustomJsonEvent("ad_during_click_to_back_time", json, null);

            }catch (Exception e){
                LogFactory.createLog().e(e.toString());
            }

        }
        // The key is cleared after a report, after a parse failure, or when nothing was stored.
        SPUtils.remove(context,adspace_id);
    }
}
