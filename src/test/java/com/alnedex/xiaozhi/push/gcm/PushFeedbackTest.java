package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import com.alnedex.xiaozhi.setting.UserFeedbackNewActivity;
import org.json.JSONObject;
import org.junit.Test;

public class PushFeedbackTest extends PushTestBase {
    @Test
    public void feedbackPushOpensSupportFeedback() throws Exception {
        push(601, new JSONObject().put("custData", new JSONObject().put("action", "1001").put("title", "Support").put("content", "We answered you")));
        assertEquals(1, notifications().size());
        notifications().get(0).contentIntent.send();
        Activity a = next();
        assertTrue(a instanceof UserFeedbackNewActivity);
        assertTrue(a.getIntent().getBooleanExtra("isPush", false));
    }
}
