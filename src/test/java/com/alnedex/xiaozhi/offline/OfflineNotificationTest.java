package com.alnedex.xiaozhi.offline;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.offline.activity.OfflineDownloadActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** In a download window on Wi-Fi the app downloads by itself; off Wi-Fi the next check notifies, and the notification opens the downloads. */
public class OfflineNotificationTest extends AppTestBase {
    @Test
    public void autoDownloadThenNotificationOpensOfflineNews() throws Exception {
        OfflineDownloadTest.wifiAt(16 * 60 + 30);
        home();
        assertTrue(until(() -> OfflineDownloadManager.getInstance().getCachedCount() > 10 && OfflineDownloadManager.getInstance().status == 0));

        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // the alarm fires: the system starts the service its (implicit) intent names
        app.startService(new Intent(shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent()).setPackage(app.getPackageName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(until(() -> shadowOf(nm).getNotification(2017) != null));
        shadowOf(nm).getNotification(2017).contentIntent.send();
        Activity[] shown = new Activity[1];
        assertTrue(until(() -> (shown[0] = next()) instanceof OfflineDownloadActivity));
        RecyclerView list = shown[0].findViewById(R.id.offline_recycler_view);
        assertTrue(until(() -> list.isShown() && list.getAdapter().getItemCount() > 10));
    }
}
