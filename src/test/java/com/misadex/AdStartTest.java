package com.misadex;

import static org.junit.Assert.*;

import android.content.Context;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.misadex.loader.AdManager;
import com.misadex.setting.AdConfig;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** From the app's start: the server's ad config is fetched and parsed, the offline placement's (-1) request goes through the ad layer to the server and ends in no fill. */
public class AdStartTest extends AppTestBase {
    @Test
    public void adConfigFromServerAndOfflinePlacementEndsInNoFill() {
        Context app = RuntimeEnvironment.getApplication();
        AppHarness.home();
        AdConfig c = AdConfig.getInstance(app);
        assertTrue(AppHarness.until(() -> c.configInfo != null && AppHarness.server().count("ads") > 0));
        assertEquals("4", c.configInfo.ver);
        assertEquals(6, c.getFrequency("4"));
        assertEquals(3, c.getOffset("4"));
        assertEquals(1_800_000L, c.getProviderTtl("4", "malacca"));
        assertArrayEquals(new int[]{16, 9}, c.parseWidthRatio(c.getProvider("4", 0)));
        assertEquals(10, c.getBufferSize("-1"));
        assertEquals(3000, c.getLoadingTime("-1"));
        assertFalse(c.isAdAgeEnabled("-1"));
        assertFalse(c.hasAdProviders("1"));
        assertEquals(0, AdManager.getInstance().getCacheSize("-1"));
    }
}
