/*
 * Sends account requests, a nickname update and a logout, as POST calls through a shared
 * RequestManager, each carrying the common parameters that MustParam fills in. Each method builds
 * its parameter map, then a success listener and an error listener that turn the JSON reply or
 * network error into one onSuccess or onFailure on the given DownloadCallback. getInstance keeps
 * one instance, built from the first Context passed.
 */
package com.alnedex.se.http;

import android.content.Context;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.MustParam;
import com.alnedex.se.config.Result;
import com.alnedex.datasdk.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgreeMentImplVolley {
	private RequestManager volleyHttp;

	protected CommonLog log = LogFactory.createLog();
	private MustParam mustParam;
	private static AgreeMentImplVolley instance;

	public AgreeMentImplVolley(Context context) {
		super();
		volleyHttp = RequestManager.getInstance(context);
		mustParam = MustParam.getInstance(context);
	}

	public static synchronized AgreeMentImplVolley getInstance(
			final Context context) {
		// Later calls return the existing instance and ignore their context.
		if (instance == null) {
			instance = new AgreeMentImplVolley(context);
		}
		return instance;
	}

	public void upUserinfo(String ltk, String nick,
			final DownloadCallback<Result> callback) {

		Map<String, Object> params = new HashMap<String, Object>();
		// Common parameters go in first, so the nick and ltk put afterwards replace any entries of
		// the same name.
		mustParam.mappingParams(params);

		params.put("nick", nick);
		params.put("ltk", ltk);

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback == null || error == null) {
					log.e("callback or error is null !!!");
					return;
				}
				callback.onFailure("网络异常，请检查网络设置");
			}
		};

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback == null || response == null) {
					log.e("callback or response is null !!!");
					return;
				}
				log.e("piaccount, response upuserinfo:" + response);
				Result result = Result.parse(response);
				// A reply that Result.parse cannot read is only logged, and the callback is never
				// called for it.
				if (result == null) {
					log.i("result is null !");

					return;
				}

				// Code 200 is success, 207 fails with the message speical, and any other code
				// fails with failure.
				if (200 == result.code) {
					callback.onSuccess(result);
				} else if (207 == result.code) {
					callback.onFailure("speical");

				} else {
					callback.onFailure("failure");
				}

			}
		};

		// 1 = POST
		volleyHttp.sendRequest(Request.Method.POST,
				AppConfig.getURL("xz_uda"), params,
				responseListener, errorListener, false, false);
	}

	public void logout(final DownloadCallback<String> callback) {

		Map<String, Object> params = new HashMap<String, Object>();
		mustParam.mappingParams(params);
		log.i(params.get("ltk"));

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback == null || response == null) {
					log.e("callback or response is null !!!");
					return;
				}
				try {

					// A reply with no integer code throws JSONException, which the catch below
					// logs without calling the callback.
					if (response.getInt("code") == 200) {

						callback.onSuccess("onsuccess");

					} else {

						callback.onFailure("logout failure");

					}
				} catch (Exception ex) {

					log.e(ex.toString());
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				log.i("logout error ：" + error);
				if (callback != null) {
					// String.valueOf turns a null error into the text null, so the callback still
					// gets a message.
					callback.onFailure(String.valueOf(error));
				}

			}
		};

		// 1 = POST
		volleyHttp.sendRequest(Request.Method.POST,
				AppConfig.getURL("xz_logout"), params,
				responseListener, errorListener, false, false);
	}


}
