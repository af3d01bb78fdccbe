package com.alnedex.xiaozhi.search;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import org.junit.Test;

/** Search a keyword, see matching news and open one. */
public class SearchTest extends AppTestBase {
    @Test
    public void searchKeywordAndOpenResult() {
        Activity search = Searching.search("budget");
        View[] row = new View[1];
        assertTrue(until(() -> (row[0] = find(search, View.class, v -> v.isShown()
                && v.getTag(R.id.channel_item_tag) instanceof FlowNewsinfo)) != null));
        assertTrue(((FlowNewsinfo) row[0].getTag(R.id.channel_item_tag)).title.contains("budget"));
        row[0].performClick();
        assertTrue(next() instanceof NewsDetailNativeActivity);
    }
}
