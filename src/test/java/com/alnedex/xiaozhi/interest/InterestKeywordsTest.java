package com.alnedex.xiaozhi.interest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.interest.activity.InterestKeywordSelectActivity;
import com.alnedex.xiaozhi.interest.widget.CheckedFlowLayout;
import com.alnedex.xiaozhi.interest.widget.FlowLayout;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import org.junit.Test;

/** The interest card shows in the feed after refreshes; picked keywords are saved on the server and the feed refreshes. */
public class InterestKeywordsTest extends AppTestBase {
    @Test
    public void pickKeywordsFromFeedCardSavedAndFeedRefreshed() {
        MainHomeActivity home = AppHarness.home();
        assertTrue(AppHarness.until(() -> InterestManager.getInstance().hasInterests(home)));
        FlowLayout[] card = new FlowLayout[1];
        for (int i = 0; i < 5 && card[0] == null; i++) {
            home.findViewById(R.id.tab_rb_a).performClick();
            AppHarness.run(2500);
            card[0] = AppHarness.find(home, FlowLayout.class, v -> v.isShown() && v.getChildCount() > 0);
        }
        assertNotNull("no interest card in the feed", card[0]);
        View row = card[0];
        while (!(row.getParent() instanceof IRecyclerView) && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        InterestKeywordSelectActivity pick = (InterestKeywordSelectActivity) AppHarness.next();
        CheckedFlowLayout tags = pick.findViewById(R.id.interestsFlowLayout);
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        pick.findViewById(R.id.interestDoneLayout).performClick();
        assertTrue(AppHarness.until(pick::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        String saved = AppHarness.server().saved("interests");
        assertTrue(saved, saved.contains(((android.widget.TextView) tags.getChildAt(2)).getText().toString()));
        IRecyclerView feed = AppHarness.find(home, IRecyclerView.class, View::isShown);
        int before = feed.getAdapter().getItemCount();
        shadowOf(home).receiveResult(pick.getIntent(), Activity.RESULT_OK, null);
        assertTrue(AppHarness.until(() -> feed.getAdapter().getItemCount() > before));
    }
}
