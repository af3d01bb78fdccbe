/*
 * Fetches a GCM registration token on the IntentService worker thread, then registers it with the
 * app's backend and with topic subscriptions. The sender id comes from the restored config when it
 * has one, otherwise from the gcm_defaultSenderId resource. The token is stored in MustParam and
 * sent along with the news and comment push switches. The server's answer lands in
 * bind_token_status, while sentTokenToServer records whether the local steps finished without
 * throwing. A fetch failure is reported to analytics at most once per calendar day, and a
 * registrationComplete local broadcast follows in both cases.
 */
package com.alnedex.xiaozhi.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.GcmConfig;
import com.alnedex.se.config.MustParam;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService{

	/**
	 * Names the worker thread on which intents are handled one at a time.
	 */
	public RegistrationIntentService() {
		super("RegIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
        	String token = null;
        	String defaultSenderId = getString(R.string.gcm_defaultSenderId);
        	// Use the sender id from the config if one is set
            ConfigManager.getInstance(XZAplication.getInstance()).restoreIncrConfig(XZAplication.getInstance());
            GcmConfig gcmConfig = ConfigManager.getInstance(XZAplication.getInstance()).getGcmConfig();
            if(gcmConfig != null && !TextUtils.isEmpty(gcmConfig.senderId)){
            	defaultSenderId = gcmConfig.senderId;
            }
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocking network call. A failure throws into the catch below and skips binding,
            // subscription and the AppsFlyer report.
            token = instanceID.getToken(defaultSenderId, "GCM", null);
            Log.i("RegIntentService", "GCM Registration gcm_defaultSenderId: " + getString(R.string.gcm_defaultSenderId) + " authorizedEntity:" + defaultSenderId);
            Log.i("RegIntentService", "GCM Registration Token received");

            // The server's reply arrives later through the callback, so returning here only means
            // the request was started.
            bindTokenToServer(token);
            // Subscribe to topic channels
            subscribeToTopics(token);
            
            // Set before the bind callback has answered; bind_token_status holds the server's
            // result.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            
            // Report token
            if(token != null){
            	AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(),token);
            }
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            
            java.text.DateFormat dateFormat=new java.text.SimpleDateFormat("yyyy-MM-dd");  
            String pre_day = SPUtils.getString(XZAplication.getInstance(), "gcm_token_failed_fetch_exception");
            String yes_day = dateFormat.format(new Date(System.currentTimeMillis()));
            // The stored day string throttles the failure event: it fires only when today's
            // yyyy-MM-dd differs from the last recorded day, so two failures on the same day send
            // one event.
            if(!yes_day.equalsIgnoreCase(pre_day)){
            	AnalyticsReporter.trackEvent(XZAplication.getInstance(), "gcm_token_failed_fetch_exception");
            	SPUtils.putString(XZAplication.getInstance(), "gcm_token_failed_fetch_exception", yes_day);
            }
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after both success and failure, so listeners must read sentTokenToServer to learn
        // the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void bindTokenToServer(String token) {
		// Save the token in MustParam
        MustParam mustParam = MustParam.getInstance(getApplicationContext());
        // The token is saved in MustParam before the request, and both push switches are read at
        // call time and sent with it.
        mustParam.setCid(token);
		boolean comment = AppSettingsPrefs.isCommentPushEnabled(getApplicationContext());
		NewsApi.updateMessageSwitch(token, AppSettingsPrefs.isPushEnabled(getApplicationContext()), comment, new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				 Log.v("RegIntentService", "XZDataAgent.bindGcmToken sucess:" + response.toString());
		    	SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    	// bind_token_status becomes true only after the server has accepted the token.
		    	pref.edit().putBoolean("bind_token_status", true).apply();
			}
			
			@Override
			public void onFailed(int code, JSONObject response, String message) {
				Log.v("RegIntentService", "XZDataAgent.bindGcmToken error:" + message);
		    	SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    	pref.edit().putBoolean("bind_token_status", false).apply();
		    	// Bind failures are reported on every occurrence, unlike the daily-throttled fetch
		    	// failure.
		    	AnalyticsReporter.trackEvent(XZAplication.getInstance(), "gcm_token_failed_bind_failed");
				
			}
		});
	}
	
	/**
     * Subscribe to the GCM topics of this app and language.
     *
     * @param token GCM token
     */
    private void subscribeToTopics(String token){
    	// An exception from any subscribe call stops the remaining ones and is only printed, so
    	// registration still counts as finished.
    	try {
    		GcmPubSub pubSub = GcmPubSub.getInstance(this);
            List<String> mlist = new ArrayList<String>();
            if("mata".equals("mata")){
            	mlist.add("mata");
                for(String topic : mlist){
                    // Topic names carry the "/topics/" prefix, the same form onMessageReceived
                    // checks to recognise topic messages.
                    pubSub.subscribe(token, "/topics/"+topic, null);
                }
            }else if("noticias".equals("mata")){
                pubSub.subscribe(token, "/topics/noticias_Spanish", null);
            }else if("noticiasboom".equals("mata")){
                pubSub.subscribe(token, "/topics/noticiasboom_Spanish", null);
            }else{
            	int index = LanguageManager.getLanguageIndex(getApplicationContext());
				if(index == 0){
					pubSub.unsubscribe(token, "/topics/hotoday_India_Hindi");
				}else if(index == 1){
					pubSub.unsubscribe(token, "/topics/hotoday_India_English");
				}
				pubSub.subscribe(token, "/topics/hotoday_India", null);
				if(index == 0){
					pubSub.subscribe(token, "/topics/hotoday_India_English", null);
				}else if(index == 1){
					pubSub.subscribe(token, "/topics/hotoday_India_Hindi", null);
				}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

}
