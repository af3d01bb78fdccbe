package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.message.CommentInteractionActivity;
import com.alnedex.xiaozhi.setting.UserMessageActivity;
import com.google.android.gms.gcm.GcmListenerService;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Another reader replies to this device's comment; the server's push brings the reply to the Me tab's messages. */
public class MeMessagesTest extends AppTestBase {
    @Test
    public void replyToMyCommentShowsInMessages() throws Exception {
        MainHomeActivity home = MeTab.open();
        long mine = new JSONObject(MeTab.post("gateweb/comment/addComment", MeTab.uid(), "contentId=100001&commContent=Good+read"))
                .getJSONObject("data").getLong("commId");
        MeTab.post("gateweb/comment/addComment", "other-reader", "contentId=100001&commContent=I+agree&commParentId=" + mine);
        List<String> pushes = AppHarness.server().pushes(MeTab.uid());
        assertEquals(1, pushes.size());
        Bundle b = new Bundle();
        b.putString("message", pushes.get(0));
        GcmListenerService.deliver(RuntimeEnvironment.getApplication(), "sender", b);
        assertTrue(AppHarness.until(() -> MeTab.shown(home, R.id.user_msg_red_point)));

        Activity messages = MeTab.tap(home, R.id.user_msg_rel);
        assertTrue(messages instanceof UserMessageActivity);
        ListView list = AppHarness.find(messages, ListView.class, v -> v.getId() == R.id.comment_listView);
        assertTrue(AppHarness.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertNotNull(AppHarness.find(list, TextView.class, t -> String.valueOf(t.getText()).contains("I agree")));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(AppHarness.next() instanceof CommentInteractionActivity);
        assertNotNull(AppHarness.next());
    }
}
