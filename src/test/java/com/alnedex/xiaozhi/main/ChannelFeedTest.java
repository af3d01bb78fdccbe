package com.alnedex.xiaozhi.main;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import android.widget.TextView;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.ui.PagerSlidingTabStrip;
import com.alnedex.xiaozhi.widget.listview.IListViewHeader;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import org.junit.Test;

/** Switch channel tabs, pull to refresh and load more, all from the server. */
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

    /** A finger drag down over the list by dy px; shown runs before the finger lifts. */
    static void drag(IRecyclerView list, int dy, Runnable shown) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = 100;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
            AppHarness.run(16);
        }
        if (shown != null) shown.run();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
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
        IListViewHeader header = AppHarness.find(list, IListViewHeader.class, v -> true);
        drag(list, 60, null); // too short: the header folds back, nothing is asked
        AppHarness.run(1000);
        assertEquals(second, list.getDataCount());
        drag(list, 700, () -> assertTrue(header.getHeight() > 0));
        assertTrue(AppHarness.until(() -> list.getDataCount() > second && !top.equals(firstRow(list).contentId)));
    }
}
