/*
 * Receives the alarm set by LockAlarmScheduler. On each delivery it starts InitiateService with
 * the integer extra "cmd" set to 8.
 */
package com.alnedex.xiaozhi.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.service.InitiateService;

public class LockSourceCardBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFactory.createLog("LockRecyclerActivity").i("LockBroadcastReceiver onReceive intent : " + intent );
        Intent intent2 = new Intent(context, InitiateService.class);
        intent2.putExtra("cmd", 8);
        context.startService(intent2);
    }

}
