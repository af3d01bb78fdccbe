package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.history.HistoryNewsAdapter;
import com.alnedex.xiaozhi.history.UserHistoryActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.junit.Test;

/** An article read from the feed is in the Me tab's history; clearing the history empties it. */
public class MeHistoryTest extends AppTestBase {
    @Test
    public void readThenClearHistory() {
        MainHomeActivity home = AppHarness.home();
        View row = AppHarness.find(home, View.class, v -> v.isShown() && v.getTag(R.id.channel_item_tag) instanceof FlowNewsinfo);
        String title = ((FlowNewsinfo) row.getTag(R.id.channel_item_tag)).title;
        row.performClick();
        AppHarness.next().finish();
        home.findViewById(R.id.tab_rb_d).performClick();
        AppHarness.run(300);
        Activity history = MeTab.tap(home, R.id.user_history);
        assertTrue(history instanceof UserHistoryActivity);
        RecyclerView list = AppHarness.find(history, RecyclerView.class, v -> v.getAdapter() instanceof HistoryNewsAdapter);
        assertTrue(AppHarness.until(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertNotNull(AppHarness.find(list, android.widget.TextView.class, t -> title.equals(String.valueOf(t.getText()))));

        history.findViewById(R.id.right_btn).performClick();
        history.findViewById(R.id.user_center_delete_all).performClick();
        MeTab.confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        Activity again = MeTab.tap(home, R.id.user_history);
        RecyclerView list2 = AppHarness.find(again, RecyclerView.class, v -> v.getAdapter() instanceof HistoryNewsAdapter);
        AppHarness.run(1000);
        assertEquals(0, list2.getAdapter().getItemCount());
    }
}
