package com.alnedex.model.config;

import static org.junit.Assert.*;

import android.content.Context;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start-up sync fetches the server's full and incremental config documents; ConfigManager parses, stores and restores them. */
public class ServerConfigTest extends AppTestBase {
    @Test
    public void startUpConfigDocumentsAreParsedAndRestored() {
        Context app = RuntimeEnvironment.getApplication();
        AppHarness.home();
        ConfigManager cm = ConfigManager.getInstance(app);
        assertTrue(AppHarness.until(() -> cm.fullConfig != null && cm.getDuplicateRemoval() != null && cm.getLockScreenSourceCard() != null));
        assertEquals("5", cm.fullConfig.ver);
        assertEquals(4, cm.getFeedBack().items.size());
        assertEquals(1, cm.getFeedBack().items.get(3).req);
        assertEquals(3, cm.getFeedBackSecondary().items.size());
        assertEquals(600, cm.getReportAlive().aliveTime);
        assertEquals(10, cm.getReportListTime().refreshTime);
        assertTrue(cm.getSplash().images.get(0).invalidTime > System.currentTimeMillis() / 1000);
        assertEquals("New", cm.getFlag().items.get(2).text);
        assertEquals("100000000001", cm.getGcmConfig().senderId);
        assertTrue(cm.getScreenSaverConfig().screenSaverEnabled);
        assertEquals(200, cm.getDuplicateRemoval().duplicateCount);
        assertEquals(500, cm.getAdAnimations().get(0).duration);

        // a new instance restores both from what was stored
        ConfigManager.reset();
        ConfigManager again = ConfigManager.getInstance(app);
        again.restoreIncrConfig(app);
        assertEquals("5", again.fullConfig.ver);
        assertEquals("100000000001", again.getGcmConfig().senderId);
        assertEquals("Daily Globe", again.getLockScreenSourceCard().sourceCards.get(0).sourceName);
        assertEquals(200, again.getDuplicateRemoval().duplicateCount);
    }
}
