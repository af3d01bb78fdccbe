package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Intent;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class PushNewsTest extends PushTestBase {
    static JSONObject news(String desc) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("content_id", "100003").put("scenario", "0x0308ff").put("content_type", "0x1").put("link_type", "0x2")
                .put("push_title", "Daily Globe").put("push_desc", desc).put("title", "Pushed story").put("publisher", "Daily Globe")
                .put("offline_time", now + 3600).put("push_time", now).put("scenario_target", "0x010102");
    }

    @Test
    public void newsPushNotifiesAndTapOpensArticleWhenAppIsNotReady() throws Exception {
        push(302, news("Read the pushed story"));
        assertTrue(until(() -> notifications().size() == 1));
        Notification n = notification(100003);
        assertEquals("Read the pushed story", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        n.contentIntent.send();
        run(200);
        List<Intent> s = started();
        Intent launcher = s.get(s.size() - 2), detail = s.get(s.size() - 1);
        assertEquals(MainHomeActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("100003", launcher.getAction());
        assertEquals(NewsDetailNativeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("extra_src", 0));
        assertEquals("100003", ((FlowNewsinfo) detail.getParcelableExtra("extra_info")).contentId);
    }

    @Test
    public void pushWithoutSummaryIsDropped() throws Exception {
        assertEquals(-1003, new PushMessageHandler().handleResponse(app(),
                new JSONObject().put("cmd", 302).put("ver", 1).put("data", news("")).toString()));
        push(302, news(""));
        assertTrue(notifications().isEmpty());
    }
}
