package com.alnedex.xiaozhi.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.alnedex.mata.R;
import com.alnedex.se.config.MustParam;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainGuideActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The language screen (its row is hidden in the mata flavor, so opened by the intent the row sends) restarts home in the chosen language. */
public class LanguageTest extends AppTestBase {
    @Test
    public void chooseLanguageRestartsHomeInThatLanguage() {
        MainHomeActivity home = AppHarness.home();
        LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class, new Intent(home, LanguageActivity.class)).setup().get();
        ListView list = lang.findViewById(R.id.setting_language_listview);
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertTrue(lang.findViewById(R.id.setting_language_done).isEnabled());
        lang.findViewById(R.id.setting_language_done).performClick();
        assertTrue(lang.isFinishing());
        Activity[] shown = new Activity[1];
        assertTrue(AppHarness.until(() -> (shown[0] = AppHarness.next()) instanceof MainHomeActivity));
        assertEquals("es", shown[0].getResources().getConfiguration().locale.getLanguage());
        assertEquals("es", MustParam.getInstance(shown[0]).getLan());
        assertTrue(AppHarness.until(() -> AppHarness.find(shown[0], IRecyclerView.class, v -> v.isShown() && v.getAdapter().getItemCount() > 1) != null));
    }

    /** The first-run guide (shown only in the hotoday flavor, so opened by LoadingActivity's intent) saves the language and opens home. */
    @Test
    public void guidePicksLanguageAndOpensHome() {
        MainGuideActivity guide = Robolectric.buildActivity(MainGuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainGuideActivity.class)).setup().get();
        guide.findViewById(R.id.btn_select_hindi).performClick();
        assertTrue(guide.isFinishing());
        Activity home = AppHarness.next();
        assertTrue(home instanceof MainHomeActivity && home.getIntent().getBooleanExtra("isFromGuide", false));
        assertEquals("hi", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Hindi", MustParam.getInstance(home).getLan());
    }
}
