package com.alnedex.mata;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.FrameLayout;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every layout of src/main/res/layout inflates in an Activity under the app's theme from the manifest. */
public class LayoutsInflateTest extends AppTestBase {
    @Test
    public void everyLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).create().get(); // some views take their context as the Activity
        host.setTheme(app.getApplicationInfo().theme);
        LayoutInflater inf = LayoutInflater.from(host);
        List<String> failed = new ArrayList<>();
        int n = 0;
        for (Field f : R.layout.class.getFields()) {
            File src = new File("src/main/res/layout/" + f.getName() + ".xml");
            if (!src.exists()) continue;
            n++;
            try {
                FrameLayout parent = new FrameLayout(inf.getContext());
                boolean merge = new String(Files.readAllBytes(src.toPath()), "UTF-8").contains("<merge");
                inf.inflate(f.getInt(null), parent, merge);
            } catch (Throwable t) {
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        assertEquals(new File("src/main/res/layout").list().length, n);
        assertTrue(failed.size() + " failed:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /** The search history's clear row, the comment-like popup and the pull guide show their words and shapes. */
    @Test
    public void clearRowPraisePopupAndPullGuideShowWordsAndShapes() {
        LayoutInflater inf = LayoutInflater.from(Robolectric.buildActivity(Activity.class).create().get());
        for (int id : new int[] {R.layout.search_history_clear, R.layout.news_comment_praise_pop, R.layout.guide_pull}) {
            View v = inf.inflate(id, null);
            assertNull(AppHarness.find(v, TextView.class, t -> t.getText().length() == 0));
            assertNull(AppHarness.find(v, ImageView.class, i -> i.getDrawable() == null));
        }
    }
}
