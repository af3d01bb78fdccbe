package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailContent;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's text-only switch, on mobile data, keeps an article's pictures from loading. */
public class MeTextOnlyTest extends AppTestBase {
    @Test
    public void textOnlyArticleLoadsNoPictures() {
        MainHomeActivity home = MeTab.open();
        home.findViewById(R.id.user_text_only_layout).performClick();
        assertTrue(((SwitchCompat) home.findViewById(R.id.user_text_only_switch)).isChecked());
        assertEquals(home.getString(R.string.home_no_img_turn_on_prompt), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.tab_rb_a).performClick();
        Activity article = MeTab.article(home, 2);
        assertTrue(AppHarness.until(() -> AppHarness.find(article, NewsDetailContent.class, v -> v.getChildCount() > 1) != null));
        AppHarness.run(3000);
        NewsDetailContent c = AppHarness.find(article, NewsDetailContent.class, v -> true);
        assertNull(AppHarness.find(c, ImageView.class, i -> i.getDrawable() instanceof GlideDrawable || i.getDrawable() instanceof TransitionDrawable));
    }
}
