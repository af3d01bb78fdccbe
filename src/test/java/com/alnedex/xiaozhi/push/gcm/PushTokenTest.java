package com.alnedex.xiaozhi.push.gcm;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PushTokenTest extends PushTestBase {
    @Test
    public void startBindsThePushTokenOnThePushHost() {
        home();
        assertTrue(until(() -> server().count("pushTokens") == 1));
    }
}
