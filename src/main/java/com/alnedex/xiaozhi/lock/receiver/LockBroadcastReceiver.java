/*
 * Passes the action of each received broadcast, which may be null, to LockRecyclerActivity.launch
 * along with the context.
 */
package com.alnedex.xiaozhi.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.lock.LockRecyclerActivity;

public class LockBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFactory.createLog().i("LockBroadcastReceiver onReceive intent : " + intent);
        String action = intent.getAction();
        LockRecyclerActivity.launch(context, action);
    }

}
