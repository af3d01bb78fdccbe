package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import org.junit.Test;

/** The video tab shows the server's video channels as tabs and the first one's feed. */
public class VideoTabTest extends AppTestBase {
    @Test
    public void videoTabShowsServerVideoChannelsAndFeed() {
        MainHomeActivity home = AppHarness.home();
        home.findViewById(R.id.tab_rb_b).performClick();
        View tab = home.findViewById(R.id.video_viewpager);
        assertNotNull(tab);
        ViewPager pager = (ViewPager) tab;
        assertTrue(AppHarness.until(() -> pager.getAdapter().getCount() == 3 && "Music".equals(String.valueOf(pager.getAdapter().getPageTitle(1)))));
        assertTrue(AppHarness.until(() -> AppHarness.find(pager, IRecyclerView.class, v -> v.isShown() && v.getAdapter().getItemCount() > 1) != null));
        assertFalse(AppHarness.find(home, View.class, v -> v.getId() == R.id.main_channel_viewpager).isShown());
    }
}
