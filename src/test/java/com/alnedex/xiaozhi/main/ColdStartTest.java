package com.alnedex.xiaozhi.main;

import static org.junit.Assert.*;

import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import org.junit.Test;

/** Job 1 and 35: a cold start from the launcher runs the start-up sync against the server and shows the home feed. */
public class ColdStartTest extends AppTestBase {
    @Test
    public void launcherReachesHomeFeedAndSyncsWithServer() {
        assertNotNull(AppHarness.home());
        assertTrue(AppHarness.until(() -> AppHarness.server().count("reports") > 0));
    }
}
