package com.alnedex.xiaozhi.subscription;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.subscription.channel.SubscriptionActivity;
import org.junit.Test;

/** A followed source shows in Me → subscriptions with its news; unfollow it there. */
public class SubscriptionListTest extends AppTestBase {
    @Test
    public void followedSourceListedWithItsNewsThenUnfollowed() {
        MainHomeActivity home = home();
        RadioButton me = home.findViewById(R.id.tab_rb_d);
        Activity detail = Subs.openArticle(home);
        Subs.shown(detail, R.id.subscriptionFollowTV).performClick();
        assertTrue(until(() -> server().count("follows") == 1));
        detail.finish();

        me.performClick();
        Subs.shown(home, R.id.user_subscription_rel).performClick();
        Activity list = Subs.shown();
        assertTrue(list instanceof SubscriptionActivity);
        RecyclerView rows = (RecyclerView) Subs.shown(list, R.id.subscriptionRV);
        assertTrue(until(() -> rows.getChildCount() == 1));
        assertEquals("Daily Globe", ((TextView) rows.getChildAt(0).findViewById(R.id.subscriptionSourceTV)).getText().toString());
        rows.getChildAt(0).performClick();
        Activity page = Subs.shown();
        ListView news = (ListView) Subs.shown(page, R.id.subscriptionContentLV);
        assertTrue(until(() -> news.getAdapter().getCount() > news.getHeaderViewsCount() + 5));
        Subs.shown(page, R.id.subscriptionFollowingTV).performClick();
        assertTrue(until(() -> server().count("follows") == 0));
        Subs.shown(page, R.id.subscriptionFollowTV);
    }
}
