package com.alnedex.xiaozhi.offline;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.offline.activity.OfflineDownloadActivity;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Me → offline reading → download; the downloaded news are listed there. */
public class OfflineDownloadTest extends AppTestBase {
    /** Wi-Fi, storage to spare, and the device clock at the given minute of the day (auto download runs 6-9 and 15-18). */
    static void wifiAt(int minuteOfDay) {
        int off = (minuteOfDay - (int) (System.currentTimeMillis() / 60000 % 1440) + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", off / 60, off % 60)));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Me → offline reading → download, until the downloaded news are listed there. */
    static Activity download(MainHomeActivity home) {
        home.findViewById(R.id.tab_rb_d).performClick();
        run(500);
        home.findViewById(R.id.user_offline_layout).performClick();
        Activity offline = next();
        assertTrue(offline instanceof OfflineDownloadActivity);
        offline.findViewById(R.id.download_btn).performClick();
        RecyclerView list = offline.findViewById(R.id.offline_recycler_view);
        assertTrue(until(() -> list.isShown() && list.getAdapter().getItemCount() > 10));
        return offline;
    }

    @Test
    public void downloadChannelsForOffline() {
        wifiAt(12 * 60);
        Activity offline = download(home());
        assertTrue(until(() -> offline.findViewById(R.id.download_btn).getVisibility() == View.VISIBLE));
    }
}
