package com.alnedex.xiaozhi.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.common.ShareToMoreActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** On a native article: mood poll, collect/un-collect, share. */
public class ArticleActionsTest extends DetailTestBase {
    static String read(String path) {
        try {
            return new String(new java.net.URL(System.getProperty("mata.server") + path).openStream().readAllBytes());
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void moodVoteIsSentWhenThePageCloses() {
        Activity a = open(2);
        View v = scrollTo(a, "Surprised");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHarness.run(500);
        assertEquals(0, AppHarness.server().count("votes"));
        a.finish();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("votes") == 1));
        assertTrue(read("gateweb/comment/articleBallotStatistics?contentId=" + tapped.contentId).contains("\"abName\":\"Surprised\",\"abDescription\":\"I did not expect this\",\"abLanguage\":\"en\",\"abProductId\":\"mata\",\"absCount\":1"));
    }

    @Test
    public void collectAndUncollect() {
        Activity a = open(2);
        assertTrue(AppHarness.until(() -> a.findViewById(R.id.detail_footer_collect).isShown()));
        View collect = a.findViewById(R.id.detail_footer_collect);
        collect.performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("favourites") == 1));
        assertEquals(Boolean.TRUE, collect.getTag());
        AppHarness.run(3000); // past the quick-click window (real time) and the collect animation
        collect.performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("favourites") == 0));
        assertEquals(Boolean.FALSE, collect.getTag());
    }

    @Test
    public void shareThroughTheSystemShareSheet() {
        Activity a = open(2);
        assertTrue(AppHarness.until(() -> a.findViewById(R.id.detail_footer_share).isShown()));
        a.findViewById(R.id.detail_footer_share).performClick();
        GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        g.performItemClick(null, 5, 5);
        assertTrue(AppHarness.next() instanceof ShareToMoreActivity);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(tapped.url));
    }
}
