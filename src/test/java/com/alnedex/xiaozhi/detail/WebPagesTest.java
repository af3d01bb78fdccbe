package com.alnedex.xiaozhi.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import com.alnedex.xiaozhi.common.WebAppInterface;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.detail.ui.NewsDetailH5Activity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailSmartActivity;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailSmartViewSwitchButton;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Web (H5) pages, the topic page and the smart page opened from feed rows. */
public class WebPagesTest extends DetailTestBase {
    @Test
    public void h5PageLoadsUrlWithBridgeAndMenuReloads() {
        Activity a = open(16);
        assertTrue(a instanceof NewsDetailH5Activity);
        WebView w = AppHarness.find(a, WebView.class, v -> true);
        assertEquals(tapped.url, shadowOf(w).getLastLoadedUrl());
        assertFalse(((WebAppInterface) shadowOf(w).getJavascriptInterface("Android")).getUid().isEmpty());
        a.findViewById(R.id.right_btn).performClick();
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.other_grid);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertTrue(AppHarness.until(() -> shadowOf(w).getReloadInvocations() > 0));
    }

    @Test
    public void topicPageOpensOnceFromAnH5PageBridge() throws Exception {
        Activity h5 = open(16);
        WebAppInterface js = (WebAppInterface) shadowOf(AppHarness.find(h5, WebView.class, v -> true)).getJavascriptInterface("Android");
        String topic = new String(new java.net.URL(System.getProperty("mata.server") + "gate/info/detail?contentId=950000").openStream().readAllBytes());
        js.startOtherDetail(topic);
        Activity a = nextPage();
        assertTrue(a instanceof NewsDetailH5Activity);
        assertTrue(shadowOf(AppHarness.find(a, WebView.class, v -> true)).getLastLoadedUrl().endsWith("page/950000.html"));
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(NewsDetailH5Activity.class.getName(), String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
    }

    @Test
    public void smartPageSwitchesBetweenWebAndNative() throws Exception {
        Activity a = open(4096);
        assertTrue(a instanceof NewsDetailSmartActivity);
        ViewPager pager = a.findViewById(R.id.news_detail_smart_viewpager);
        NewsDetailSmartViewSwitchButton b = AppHarness.find(a, NewsDetailSmartViewSwitchButton.class, v -> true);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(tapped.url, shadowOf(AppHarness.find(a, WebView.class, View::isShown)).getLastLoadedUrl());
        b.performClick();
        AppHarness.run(600);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppHarness.until(() -> text(a, "The match started slowly") != null));
        Thread.sleep(500); // a user's taps are more than the button's quick-click window (real time) apart
        b.performClick();
        AppHarness.run(600);
        assertEquals(0, pager.getCurrentItem());
    }
}
