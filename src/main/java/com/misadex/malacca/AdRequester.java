/*
 * Sends ad requests and tracking pings through the shared Volley-based RequestManager. requestAd
 * starts from the common parameter map, adds the ad slot fields, picks the normal or lock-screen
 * host, makes sure a uid and bid are set, and posts the map. The JSON reply is handed to an
 * AdLoadCallback. trackUrl fires a GET whose outcome is only logged.
 */
package com.misadex.malacca;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.malacca.request.RequestManager;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnedex.datasdk.UidManager;
import com.alnedex.language.LanguageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdRequester {

    private static AdRequester instance;
    private RequestManager requestManager = null;
    private AdUrlConfig urlConfig;

    private AdRequester(Context context) {
        requestManager = RequestManager.getInstance(context.getApplicationContext());
        urlConfig = AdUrlConfig.getInstance();
    }

    /**
     * The first caller's application context backs the RequestManager, since the instance is never
     * reset.
     */
    public static synchronized AdRequester getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequester(context);
        }
        return instance;
    }

    public void requestAd(Context context, com.misadex.malacca.Ad.AdParams adParams, final AdLoadCallback callback) {
        // Without a context nothing is sent and the callback is never invoked.
        if (context == null) {
            return;
        }

        Map<String, Object> map = AdCommonParams.getInstance().buildRequestParams();

        map.put("adspace_id", adParams.adId);
        map.put("w", adParams.width);
        map.put("h", adParams.height);
        map.put("count", adParams.adCount);
        map.put("adspace_type", adParams.extraInfo);
        map.put("link_type", adParams.adTypeFlag);
        map.put("display", adParams.displayFlag);
        // Replaces any language from the common params with the app's current language code.
        map.put("language", LanguageManager.getLanguageCode(context.getApplicationContext()));
        // gaid is optional, so it is omitted until AdSdk's background lookup has stored one.
        AdCommonParams.putParam(map, "gaid", AdCommonParams.getInstance().getGaid(), false);

        // ad_id and offline_ad_types are sent only when set.
        if (adParams.extra != null) {
            map.put("ad_id", adParams.extra);
        }

        if (adParams.channel != null) {
            map.put("offline_ad_types", adParams.channel);
        }

        String url;
        // Lock-screen requests go to the offline host, all others to the normal ad host.
        if (adParams.fromLockScreen) {
            url = urlConfig.offlineAdHost;
        } else {
            url = urlConfig.adHost;
        }

        resolveUidAndLoad(context, url, map, callback);
    }

    private void resolveUidAndLoad(Context context, String url, Map<String, Object> map, final AdLoadCallback callback) {
        // When no uid is known yet, one is fetched now and written both into this map, replacing
        // the "" placeholders, and into AdCommonParams so later requests reuse it. The bid is an
        // MD5 of uid, package name and the current time.
        if (TextUtils.isEmpty(AdCommonParams.getInstance().getUid())) {
            String uid = UidManager.getInstance(context.getApplicationContext()).getUid();
            map.put("uid", uid);//uid
            map.put("bid", MD5Util.getMD5(uid + context.getPackageName() + System.currentTimeMillis()));//bid
            AdCommonParams.getInstance().setUid(uid);
            AdCommonParams.getInstance().setBid(MD5Util.getMD5(uid + context.getPackageName() + System.currentTimeMillis()));
        }
        LogFactory.createLog().i("load malacca url : " + url + " \tmap : " + map.toString());
        sendRequest(url, map, callback);
    }

    private void sendRequest(String url, Map<String, Object> params, final AdLoadCallback callback) {

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (callback != null){

                    // In both listeners onComplete fires before onSuccess or onError.
                    callback.onComplete();
                    if (response == null){
                        callback.onError("response is null");
                    }else if (response.optInt("code") == 0){
                        callback.onSuccess(response);
                        LogFactory.createLog().i("response : " + response.toString());
                    }else{
                        callback.onError(response.toString());
                    }

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                LogFactory.createLog().e(e.toString());

                if (callback != null){
                    //错误信息
                    String error = e.toString();
                    // When an HTTP reply exists, the message adds its status code and body,
                    // decoded with the platform default charset.
                    if (e.networkResponse != null){
                        error = "VolleyError: " + error + ", StatueCode: " + e.networkResponse.statusCode + ", Response: " + new String(e.networkResponse.data);
                    }

                    callback.onComplete();
                    callback.onError(error);
                }
            }
        };

        requestManager.sendJsonRequest(Request.Method.POST, url, params, responseListener,
                errorListener, false, false);
    }

    /**
     * GET with no parameters; success and failure are only logged and never reported to a caller.
     */
    public void trackUrl(String url) {
        requestManager.sendStringRequest(Request.Method.GET, url, new HashMap<String, Object>(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                LogFactory.createLog().i("response ok");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogFactory.createLog().i("response error");
            }
        }, false, false);
    }

}
