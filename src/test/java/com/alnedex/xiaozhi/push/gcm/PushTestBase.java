package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.alnedex.testing.AppTestBase;
import com.google.android.gms.gcm.GcmListenerService;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Push and the quick-read notification: pushes through the GCM stand-in, notifications as shown. */
public abstract class PushTestBase extends AppTestBase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends {cmd, ver, data} through the push stand-in, as GCM hands it to the app. */
    static void push(int cmd, Object data) throws Exception {
        Bundle b = new Bundle();
        b.putString("message", new JSONObject().put("cmd", cmd).put("ver", 1).put("data", data).toString());
        GcmListenerService.deliver(app(), "sender", b);
        run(200);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The activity intents the app has started so far, in order. */
    static List<Intent> started() {
        List<Intent> l = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) l.add(0, i);
        return l;
    }
}
