/*
 * Tracks in the static callActive flag whether a phone call is ringing or off hook. Each broadcast
 * registers a new CallStateListener with TelephonyManager for call-state changes. The listener
 * sets the flag true for ringing or off hook and false for idle or any other state, so readers see
 * the last state reported.
 */
package com.alnedex.xiaozhi.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alnedex.core.log.LogFactory;

public class LockPhoneStateReceiver extends BroadcastReceiver {
    // True while a call is ringing or in progress
    public  static Boolean callActive =false;

    private TelephonyManager telephonyManager;
    private CallStateListener stateListener;


    @Override
    public void onReceive(Context context,  Intent intent){
        stateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registering with LISTEN_CALL_STATE makes TelephonyManager report the current state at
        // once, so callActive is refreshed on every broadcast.
        telephonyManager.listen(stateListener, CallStateListener.LISTEN_CALL_STATE);
    }

    private class CallStateListener extends  PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LogFactory.createLog().i("CALL_STATE_RINGING...");
                    callActive =true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogFactory.createLog().i("CALL_STATE_OFFHOOK...");
                    callActive=true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    LogFactory.createLog().i("CALL_STATE_IDLE...");
                    callActive =false;
                    break;
                // Any state outside the three known ones counts as no call.
                default:
                    LogFactory.createLog().i("************************************************************************default");
                    callActive=false;
                    break;
            }
        }
    }
}
