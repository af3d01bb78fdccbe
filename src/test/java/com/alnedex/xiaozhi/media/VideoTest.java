package com.alnedex.xiaozhi.media;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.detail.DetailTestBase;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailYoutubePlayerActivity;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailWebParent;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.fragment.BaseStaticYouTubePlayerFragment;
import com.alnedex.xiaozhi.widget.IYouTubuRelativeLayout;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Watch video from the video tab. */
public class VideoTest extends DetailTestBase {
    static IYouTubuRelativeLayout videoRow(MainHomeActivity home) {
        ((RadioButton) home.findViewById(R.id.tab_rb_b)).performClick();
        IYouTubuRelativeLayout[] v = new IYouTubuRelativeLayout[1];
        assertTrue(AppHarness.until(() -> (v[0] = AppHarness.find(home, IYouTubuRelativeLayout.class, View::isShown)) != null));
        return v[0];
    }

    @Test
    public void videoArticleInitialisesPlayerAndTakesCommentAndCollect() {
        MainHomeActivity home = AppHarness.home();
        ((View) videoRow(home).getParent()).performClick();
        NewsDetailYoutubePlayerActivity page = (NewsDetailYoutubePlayerActivity) AppHarness.next();
        assertTrue(AppHarness.until(page::isPlayerReady));
        int comments = AppHarness.server().count("comments"), favs = AppHarness.server().count("favourites");
        page.findViewById(R.id.detail_footer_comment_edittext).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment_edit)).setText("Nice clip");
        d.findViewById(R.id.comment_dialog_submit).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("comments") == comments + 1));
        assertNotNull(scrollTo(page, "Nice clip"));
        page.findViewById(R.id.detail_footer_collect).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("favourites") == favs + 1));
    }

    @Test
    public void videoTabPlaysInlineInTheRow() {
        MainHomeActivity home = AppHarness.home();
        IYouTubuRelativeLayout row = videoRow(home);
        row.performClick();
        assertTrue(AppHarness.until(() -> {
            View player = BaseStaticYouTubePlayerFragment.getCurrentInstance().getPlayerView();
            return player != null && player.getParent() == row.findViewWithTag("YouTuBeFragmentContainer") && player.isShown();
        }));
        assertNull(AppHarness.next());
    }

    @Test
    public void withoutThePlayerServiceAVideoOpensItsOriginalPage() {
        System.setProperty("mata.youtube.service", "missing");
        try {
            MainHomeActivity home = AppHarness.home();
            ((View) videoRow(home).getParent()).performClick();
            Activity page = AppHarness.next();
            assertTrue(page instanceof NewsDetailNativeActivity && page.getIntent().getBooleanExtra("from_open_original", false));
            assertTrue(AppHarness.until(() -> AppHarness.find(page, NewsDetailWebParent.class, View::isShown) != null));
        } finally {
            System.clearProperty("mata.youtube.service");
        }
    }
}
