package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.setting.UserFeedbackNewActivity;
import org.junit.Test;

/** Feedback to support from the Me tab; empty feedback is not sent; the first send gets the server's auto-reply, read again later. */
public class MeFeedbackTest extends AppTestBase {
    @Test
    public void sendFeedbackAndReadTheReply() {
        MainHomeActivity home = MeTab.open();
        Activity fb = MeTab.tap(home, R.id.user_feedback_rel);
        assertTrue(fb instanceof UserFeedbackNewActivity);
        ListView list = (ListView) fb.findViewById(R.id.fb_reply_list);
        fb.findViewById(R.id.fb_send_btn).performClick();
        AppHarness.run(1000);
        assertEquals(0, AppHarness.server().count("feedback"));
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) fb.findViewById(R.id.fb_send_content)).setText("The font is too small");
        fb.findViewById(R.id.fb_send_btn).performClick();
        assertTrue(AppHarness.until(() -> list.getAdapter().getCount() == 2));
        assertEquals(2, AppHarness.server().count("feedback"));
        fb.finish();

        Activity again = MeTab.tap(home, R.id.user_feedback_rel);
        ListView list2 = (ListView) again.findViewById(R.id.fb_reply_list);
        assertTrue(AppHarness.until(() -> list2.getAdapter().getCount() == 2));
        assertEquals("Thanks for writing to us! Our team reads every message and will answer soon.",
                ((com.alnedex.model.setting.MessageInfo) list2.getAdapter().getItem(1)).getMessage());
    }
}
