package com.alnedex.xiaozhi.main;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import android.widget.TextView;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.ui.PagerSlidingTabStrip;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import org.junit.Test;

/** Jobs 3 and 4: switch channel tabs, pull to refresh and load more, all from the server. */
public class ChannelFeedTest extends AppTestBase {
    /** The channel page the user sees. */
    static Fragment shownFragment(MainHomeActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.isVisible())
                for (Fragment g : f.getChildFragmentManager().getFragments())
                    if (g.getUserVisibleHint() && g.getView() != null) return g;
        return null;
    }

    static IRecyclerView shownList(MainHomeActivity a) {
        return AppHarness.find(shownFragment(a).getView(), IRecyclerView.class, v -> true);
    }

    /** Content ids of the rows the list shows. */
    static List<String> rows(IRecyclerView list) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object t = list.getChildAt(i).getTag(R.id.channel_item_tag);
            if (t instanceof FlowNewsinfo) r.add(((FlowNewsinfo) t).contentId);
        }
        return r;
    }

    static FlowNewsinfo firstRow(IRecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object t = list.getChildAt(i).getTag(R.id.channel_item_tag);
            if (t instanceof FlowNewsinfo) return (FlowNewsinfo) t;
        }
        return null;
    }

    @Test
    public void tappingAnotherChannelTabLoadsItsFeed() {
        MainHomeActivity home = AppHarness.home();
        PagerSlidingTabStrip strip = AppHarness.find(home, PagerSlidingTabStrip.class, v -> true);
        List<TextView> tabs = new ArrayList<>();
        AppHarness.find(strip, TextView.class, t -> !tabs.add(t));
        tabs.get(2).performClick(); // the sports channel, 0x010103
        assertTrue(AppHarness.until(() -> {
            IRecyclerView l = shownList(home);
            FlowNewsinfo f = l == null ? null : firstRow(l);
            return f != null && "Sport Arena".equals(f.source);
        }));
    }

    @Test
    public void pullToRefreshAndLoadMoreBringServerPages() {
        MainHomeActivity home = AppHarness.home();
        IRecyclerView list = shownList(home);
        int first = list.getDataCount();
        list.triggerLoadMore();
        assertTrue(AppHarness.until(() -> list.getDataCount() > first));
        int second = list.getDataCount();
        String top = firstRow(list).contentId;
        list.startRefresh();
        assertTrue(AppHarness.until(() -> list.getDataCount() > second && !top.equals(firstRow(list).contentId)));
    }
}
