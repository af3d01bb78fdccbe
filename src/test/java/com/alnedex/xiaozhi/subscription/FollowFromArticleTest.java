package com.alnedex.xiaozhi.subscription;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.junit.Test;

/** Follow an article's source from its header; the Following tab is added to the home. */
public class FollowFromArticleTest extends AppTestBase {
    @Test
    public void followFromArticleHeader() {
        MainHomeActivity home = home();
        Activity detail = Subs.openArticle(home);
        Subs.shown(detail, R.id.subscriptionFollowTV).performClick();
        assertTrue(until(() -> server().count("follows") == 1));
        Subs.shown(detail, R.id.subscriptionFollowingTV);
        assertTrue(until(() -> find(home, TextView.class, t -> "Following".contentEquals(t.getText())) != null));
    }
}
