package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.view.View;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.json.JSONObject;
import org.junit.Test;

public class PushReplyTest extends PushTestBase {
    @Test
    public void replyPushCountsAMessageForTheMeTab() throws Exception {
        MainHomeActivity home = home();
        home.findViewById(R.id.tab_rb_d).performClick();
        run(300);
        View dot = home.findViewById(R.id.user_msg_red_point);
        assertNotEquals(View.VISIBLE, dot.getVisibility());
        long t = System.currentTimeMillis();
        push(501, new JSONObject()
                .put("content", new JSONObject().put("contentId", "100003").put("display", "0x2").put("link", "").put("link_type", "0x2").put("title", "A story"))
                .put("comment", new JSONObject().put("commId", "c1").put("commContent", "My comment").put("userName", "me").put("uid", "u1").put("commInsertTime", t)
                        .put("replyComment", new JSONObject().put("commId", "c2").put("commContent", "I agree").put("userName", "Ana").put("uid", "u2").put("commInsertTime", t))));
        assertTrue(until(() -> dot.getVisibility() == View.VISIBLE));
        assertTrue(PushNotifier.hasUnreadMessages(app()));
        assertNotNull(notification("c1".hashCode()));
    }
}
