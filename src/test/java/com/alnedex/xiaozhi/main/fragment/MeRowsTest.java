package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.junit.Test;

/** The Me tab: every row a user sees says what it is, and the language row stays hidden in this flavor. */
public class MeRowsTest extends AppTestBase {
    @Test
    public void shownRowsHaveWordsAndLanguageRowIsHidden() {
        MainHomeActivity home = MeTab.open();
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.user_history).getParent();
        for (int i = 1; i < rows.getChildCount(); i++) { // after the user's own row
            View row = rows.getChildAt(i);
            assertTrue(row.getResources().getResourceEntryName(row.getId()), !row.isShown()
                    || AppHarness.find(row, TextView.class, t -> t.isShown() && t.getText().length() > 0) != null);
        }
        assertEquals(View.GONE, home.findViewById(R.id.languageLayout).getVisibility());
    }
}
