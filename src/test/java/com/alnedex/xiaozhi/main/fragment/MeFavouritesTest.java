package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.user.biz.ui.UserCollectActivity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The favourites the server keeps for this device, listed from the Me tab, one opened, some deleted. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the server stops in the last one
public class MeFavouritesTest extends AppTestBase {
    @Test
    public void listOpenAndDeleteFavourites() throws Exception {
        MainHomeActivity home = MeTab.open();
        for (String id : new String[]{"100001", "100002", "100003"}) MeTab.post("gateweb/usercenter/collect", MeTab.uid(), "content_id=" + id);
        Activity favs = MeTab.tap(home, R.id.user_collect_rel);
        assertTrue(favs instanceof UserCollectActivity);
        ListView list = (ListView) favs.findViewById(R.id.collect_listView);
        assertTrue(AppHarness.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));
        assertEquals(View.VISIBLE, list.getVisibility());
        int h = list.getHeaderViewsCount();
        list.performItemClick(null, h, 0);
        Activity article = AppHarness.next();
        assertNotNull(article);

        favs.findViewById(R.id.right_btn).performClick();
        list.performItemClick(null, h, 0);
        list.performItemClick(null, h + 1, 0);
        favs.findViewById(R.id.user_center_delete_btn).performClick();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("favourites") == 1));
        assertTrue(AppHarness.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
    }

    @Test
    public void serverDownShowsLoadingError() {
        MainHomeActivity home = MeTab.open();
        AppHarness.server().stop();
        Activity favs = MeTab.tap(home, R.id.user_collect_rel);
        String error = favs.getString(R.string.loading_error_text);
        assertTrue(AppHarness.until(() -> AppHarness.find(favs, TextView.class, t -> t.isShown() && error.contentEquals(t.getText())) != null));
    }
}
