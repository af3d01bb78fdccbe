package com.alnedex.xiaozhi.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailContent;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** A native article opened from the feed shows its text and images and is written to history. */
public class NativeArticleTest extends DetailTestBase {
    public static boolean loaded(Drawable d) {
        return d instanceof GlideDrawable || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
    }

    @Test
    public void nativeArticleShowsTextImagesAndGoesToHistory() {
        Activity a = open(2);
        assertTrue(a instanceof NewsDetailNativeActivity);
        assertTrue(AppHarness.until(() -> text(a, "Lawmakers met on Monday") != null));
        assertNotNull(text(a, "Supporters say the plan will help families"));
        NewsDetailContent c = AppHarness.find(a, NewsDetailContent.class, v -> true);
        assertTrue(AppHarness.until(() -> AppHarness.find(c, ImageView.class, i -> loaded(i.getDrawable())) != null));
        List<com.alnedex.xiaozhi.user.biz.model.HistoryNews> h = new ArrayList<>();
        HistoryNewsManager.getInstance().loadNews(false, l -> h.addAll(l));
        assertTrue(AppHarness.until(() -> h.stream().anyMatch(n -> n.newsInfo != null && tapped.contentId.equals(n.newsInfo.contentId))));
    }
}
