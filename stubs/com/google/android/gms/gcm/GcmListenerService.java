// Stand-in for Google Play services' GcmListenerService. There is no GCM server here: a test (or tool) sends
// a push with GcmListenerService.deliver(context, from, data), which creates each service of the app that the
// manifest registers for "com.google.android.c2dm.intent.RECEIVE" and calls its onMessageReceived(from, data)
// on the calling thread. A topic message (from "/topics/<name>") is dropped unless the app subscribed to the
// topic through GcmPubSub.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void deliver(Context context, String from, Bundle data) throws ReflectiveOperationException {
        if (from != null && from.startsWith("/topics/") && !GcmPubSub.getInstance(context).topics.contains(from)) {
            return;
        }
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(receive, 0)) {
            GcmListenerService service = (GcmListenerService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            service.attachBaseContext(context.getApplicationContext());
            service.onMessageReceived(from, data);
        }
    }
}
