package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ReportTest extends PushTestBase {
    @Test
    public void pushEventsReachTheServersReportStore() throws Exception {
        home();
        int events = server().count("events");
        push(401, new org.json.JSONObject());
        assertTrue(until(() -> server().reported("push_arrive_all") && server().count("events") > events));
    }
}
