package com.alnedex.xiaozhi.offline;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.NativeArticleTest;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailContent;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** After an offline download, with the network gone the feed offers the downloaded news; open one. */
public class OfflineReadingTest extends AppTestBase {
    @Test
    public void readDownloadedNewsWithoutNetwork() {
        OfflineDownloadTest.wifiAt(12 * 60);
        MainHomeActivity home = home();
        OfflineDownloadTest.download(home).finish();
        home.findViewById(R.id.tab_rb_a).performClick();

        server().stop(); // the network is really gone: requests fail
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        View[] banner = new View[1];
        assertTrue(until(() -> (banner[0] = find(home, View.class, v -> v.getId() == R.id.offline_read_tv && v.isShown())) != null));
        ((View) banner[0].getParent()).performClick();
        View[] row = new View[1];
        assertTrue(until(() -> (row[0] = find(home, View.class, v -> v.isShown() && v.getTag(R.id.channel_item_tag) instanceof FlowNewsinfo
                && ((FlowNewsinfo) v.getTag(R.id.channel_item_tag)).offline && ((FlowNewsinfo) v.getTag(R.id.channel_item_tag)).linkType == 2)) != null));
        FlowNewsinfo news = (FlowNewsinfo) row[0].getTag(R.id.channel_item_tag);
        run(700);
        row[0].performClick();
        Activity detail = next();
        assertNotNull(detail);
        assertTrue(until(() -> find(detail, TextView.class, t -> t.isShown() && news.title.contentEquals(t.getText())) != null));
        assertTrue(until(() -> find(detail, TextView.class, t -> t.isShown() && t.getText().toString().contains("Lawmakers met on Monday")) != null));
        assertNotNull(find(detail, TextView.class, t -> t.isShown() && t.getText().toString().contains("Supporters say the plan")));
        assertTrue(until(() -> find(find(detail, NewsDetailContent.class, v -> true), ImageView.class, i -> NativeArticleTest.loaded(i.getDrawable())) != null));
    }
}
