/*
 * Restarts the keep-alive service on every broadcast it receives, and on a connectivity change
 * with a network available it also asks InitiateService to resubmit requests.
 */
package com.alnedex.xiaozhi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.alnedex.core.utils.NetWorkUtil;

public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v("KeepAliveReceiver", "action:" + action);
        // Runs before the action check, so any delivered action wakes the service, not only
        // connectivity changes.
        KeepAliveService.startServiceFrom(context, KeepAliveService.CMD_FROM_NET);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (NetWorkUtil.isNetworkAvailable(context.getApplicationContext())) {
                InitiateService.startResubmitRequests(context);
            }
        }
    }

}
