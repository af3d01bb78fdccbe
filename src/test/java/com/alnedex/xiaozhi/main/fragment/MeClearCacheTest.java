package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.user.biz.model.HistoryNews;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** After reading an article, Me > Settings > Clear cache empties the picture cache and the reading records. */
public class MeClearCacheTest extends AppTestBase {
    @Test
    public void clearCacheEmptiesPicturesAndRecords() {
        MainHomeActivity home = AppHarness.home();
        Activity article = MeTab.article(home, 2);
        assertTrue(AppHarness.until(() -> GlideImageLoader.getImgCacheSize(home) > 0));
        article.finish();
        home.findViewById(R.id.tab_rb_d).performClick();
        AppHarness.run(300);
        Activity settings = MeTab.tap(home, R.id.user_setting_rel);
        settings.findViewById(R.id.clear_cache_layout).performClick();
        MeTab.confirm();
        assertEquals(settings.getString(R.string.the_cleared_cache), MeTab.text(settings, R.id.cache_size_id));
        assertTrue(AppHarness.until(() -> GlideImageLoader.getImgCacheSize(home) == 0));
        List<HistoryNews> h = new ArrayList<>();
        boolean[] done = new boolean[1];
        AppHarness.run(500);
        HistoryNewsManager.getInstance().loadNews(false, l -> { h.addAll(l); done[0] = true; });
        assertTrue(AppHarness.until(() -> done[0]));
        assertTrue(h.isEmpty());
    }
}
