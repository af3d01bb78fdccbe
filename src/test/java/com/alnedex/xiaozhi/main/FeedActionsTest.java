package com.alnedex.xiaozhi.main;

import static org.junit.Assert.*;

import android.support.v4.app.DialogFragment;
import android.view.View;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import org.junit.Test;

/** Like a feed item, and "not interested" on a feed item. */
public class FeedActionsTest extends AppTestBase {
    static View shownButton(IRecyclerView list, int id) {
        return AppHarness.find(list, View.class, v -> v.getId() == id && v.isShown());
    }

    @Test
    public void likingAFeedItemMovesTheServersCount() {
        IRecyclerView list = ChannelFeedTest.shownList(AppHarness.home());
        int before = AppHarness.server().count("likes");
        shownButton(list, R.id.news_praise).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("likes") == before + 1));
    }

    @Test
    public void notInterestedRemovesTheRowAndReachesTheServer() {
        MainHomeActivity home = AppHarness.home();
        IRecyclerView list = ChannelFeedTest.shownList(home);
        View delete = shownButton(list, R.id.news_delete);
        FlowNewsinfo row = (FlowNewsinfo) delete.getTag(R.id.channel_item_tag);
        delete.performClick();
        DialogFragment dialog = (DialogFragment) ChannelFeedTest.shownFragment(home).getFragmentManager().findFragmentByTag("FeedBackDialogFragment");
        dialog.getDialog().findViewById(R.id.feedback_submit).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("negatives") == 1 && !ChannelFeedTest.rows(list).contains(row.contentId)));
    }
}
