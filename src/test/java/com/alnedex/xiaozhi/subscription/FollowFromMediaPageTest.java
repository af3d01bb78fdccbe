package com.alnedex.xiaozhi.subscription;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.subscription.mediapage.SubscriptionMediaPageActivity;
import org.junit.Test;

/** Open an article's source page from its header, see the source's news there and follow it. */
public class FollowFromMediaPageTest extends AppTestBase {
    @Test
    public void followFromMediaPage() {
        Activity detail = Subs.openArticle(home());
        Subs.shown(detail, R.id.subscribeLayout).performClick();
        Activity page = Subs.shown();
        assertTrue(page instanceof SubscriptionMediaPageActivity);
        TextView source = (TextView) Subs.shown(page, R.id.subscriptionSourceTV);
        assertTrue(until(() -> "Daily Globe".equals(source.getText().toString())));
        Subs.shown(page, R.id.subscriptionFollowTV).performClick();
        assertTrue(until(() -> server().count("follows") == 1));
        Subs.shown(page, R.id.subscriptionFollowingTV);
    }
}
