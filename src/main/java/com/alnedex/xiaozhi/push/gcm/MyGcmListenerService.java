package com.alnedex.xiaozhi.push.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.alnedex.xiaozhi.application.XZAplication;

public class MyGcmListenerService extends GcmListenerService{

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);

        if (from != null && from.startsWith("/topics/")) {
            // message received from some topic.
        } 
        
        scheduleMessage(message);
	}
    
    /**
     * A null message, such as a push without a "message" extra, is dropped. Otherwise a new
     * PushMessageHandler handles it 50 ms later, posted through XZAplication.getInstance().
     */
    private void scheduleMessage(final String message){
		 if(message != null){
			 XZAplication.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					PushMessageHandler handler = new PushMessageHandler();
					handler.handleResponse(getApplicationContext(), message);
				}
			}, 50);
		 }
	 }

}
