package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailContent;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.setting.SettingFontActivity;
import org.junit.Test;

/** The largest font picked in Me > Settings > Font size is the size of an article's text. */
public class MeFontSizeTest extends AppTestBase {
    @Test
    public void largestFontShowsOnArticle() {
        MainHomeActivity home = MeTab.open();
        Activity settings = MeTab.tap(home, R.id.user_setting_rel);
        Activity font = MeTab.tap(settings, R.id.font_size_layout);
        assertTrue(font instanceof SettingFontActivity);
        View picker = font.findViewById(R.id.setting_font_select_view);
        float x = picker.getWidth() - 1, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, font.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) font.findViewById(R.id.setting_font_news_content_tv)).getTextSize(), 0.01);
        font.finish();
        settings.finish();

        home.findViewById(R.id.tab_rb_a).performClick();
        Activity article = MeTab.article(home, 2);
        assertTrue(AppHarness.until(() -> AppHarness.find(article, NewsDetailContent.class, v -> v.getChildCount() > 0) != null));
        NewsDetailContent c = AppHarness.find(article, NewsDetailContent.class, v -> true);
        assertNotNull(AppHarness.find(c, TextView.class, v -> v.getText().length() > 20 && Math.abs(v.getTextSize() - px) < 0.01));
        assertNull(AppHarness.find(c, TextView.class, v -> v.getText().length() > 20 && Math.abs(v.getTextSize() - px) >= 0.01));
    }
}
