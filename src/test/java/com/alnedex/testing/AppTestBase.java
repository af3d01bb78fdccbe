package com.alnedex.testing;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests of the running app: the replacement server is up and the app's host setting points at it before the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }
}
