package com.alnedex.xiaozhi.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.alnedex.mata.R;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.junit.Test;

/** The home screen's add button opens the channel editor; a moved and an added channel are saved on the server and shown as tabs. */
public class ChannelEditTest extends AppTestBase {
    @Test
    public void moveAndAddChannelsSavedAndShownAsTabs() {
        MainHomeActivity home = AppHarness.home();
        View add = home.findViewById(R.id.main_channel_add);
        assertTrue(add.isShown() && add.getWidth() > 0);
        add.performClick();
        ChannelActivity ch = (ChannelActivity) AppHarness.next();
        GridView mine = ch.findViewById(R.id.userGridView), other = ch.findViewById(R.id.otherGridView);
        assertTrue(AppHarness.until(() -> mine.getChildCount() > 2 && other.getChildCount() > 0));
        UserInterest first = (UserInterest) mine.getAdapter().getItem(0);
        // move: long press the first channel and drag it onto the third
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), 0, 0);
        View to = mine.getChildAt(2);
        touch(mine, MotionEvent.ACTION_MOVE, to);
        touch(mine, MotionEvent.ACTION_UP, to);
        assertSame(first, mine.getAdapter().getItem(2));
        // add: tap the first channel offered
        UserInterest added = (UserInterest) other.getAdapter().getItem(0);
        other.performItemClick(other.getChildAt(0), 0, 0);
        AppHarness.run(1000);
        ch.findViewById(R.id.channel_edit_bar_back).performClick();
        assertTrue(ch.isFinishing());
        shadowOf(home).receiveResult(ch.getIntent(), shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
        assertTrue(AppHarness.until(() -> AppHarness.server().saved("channels").contains(added.name)));
        String saved = AppHarness.server().saved("channels");
        assertTrue(saved.indexOf(first.name) > saved.indexOf(((UserInterest) mine.getAdapter().getItem(1)).name));
        ViewPager pager = home.findViewById(R.id.main_channel_viewpager);
        AppHarness.run(500);
        int n = pager.getAdapter().getCount();
        assertEquals(added.name, pager.getAdapter().getPageTitle(n - 1).toString());
        assertEquals(n - 1, pager.getCurrentItem());
        assertEquals(first.name, pager.getAdapter().getPageTitle(3).toString());
    }

    private static void touch(View v, int action, View at) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }
}
