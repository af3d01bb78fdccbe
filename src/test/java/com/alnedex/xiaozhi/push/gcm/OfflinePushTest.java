package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class OfflinePushTest extends PushTestBase {
    @Test
    public void keepAlivePullsOfflinePushesAndNotifiesEach() {
        home();
        assertTrue(until(() -> notification(100003) != null && notification(300001) != null && notification(950000) != null));
    }
}
