package com.alnedex.xiaozhi.search;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import org.junit.Test;

/** A keyword nothing matches shows the no-result state. */
public class SearchNothingFoundTest extends AppTestBase {
    @Test
    public void searchWithoutResultsShowsNoResult() {
        Activity search = Searching.search("zebracorn");
        String none = search.getString(R.string.no_result);
        assertTrue(until(() -> find(search, TextView.class, t -> t.isShown() && none.contentEquals(t.getText())) != null));
    }
}
