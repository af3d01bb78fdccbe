package com.alnedex.xiaozhi.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.PhotoLargeActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.GifView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** On Wi-Fi, GIFs play by themselves in the GIF channel; a tap opens the large view, which saves it. */
public class GifTest extends AppTestBase {
    @Test
    public void gifChannelAutoPlaysAndLargeViewSaves() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainHomeActivity home = AppHarness.home();
        GifView gif = (GifView) PhotosTest.channelRow(home, 6, n -> "0x010126".equals(n.scenario)).findViewById(R.id.news_gif_view);
        assertTrue(AppHarness.until(gif::isLoaded));
        gif.findViewById(R.id.gifIV).performClick();
        PhotosTest.save((PhotoLargeActivity) AppHarness.next());
    }
}
