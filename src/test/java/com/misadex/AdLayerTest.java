package com.misadex;

import static org.junit.Assert.*;

import android.content.Context;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.misadex.limit.DailyAdLimiter;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.preload.AdPreloadModel;
import com.misadex.preload.AdPreloader;
import com.misadex.setting.AdConfig;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The ad layer's rules: provider fallback on no fill (SDK stand-ins, then this server), the daily per-ad limit, preload buffer expiry. */
public class AdLayerTest extends AppTestBase {
    private static final String P = "15", Q = "10";
    private Context app;

    @Before
    public void chainConfig() {
        app = RuntimeEnvironment.getApplication();
        String prov = "{\"adProviderName\":\"%s\",\"adUnitId\":\"u\",\"adType\":1,\"adTtl\":600}";
        AdConfig.getInstance(app).saveConfig(app, "{\"ver\":\"t\",\"adPositionList\":[{\"position\":\"" + P + "\",\"adBufferSize\":1,\"adProviderList\":["
                + String.format(prov, "Google") + "," + String.format(prov, "Facebook") + "," + String.format(prov, "Malacca") + "]},"
                + "{\"position\":\"" + Q + "\",\"adBufferSize\":1,\"adProviderList\":[" + String.format(prov, "Malacca") + "]}]}");
        AdConfig.getInstance(app).loadConfig(app);
    }

    private static int ads() {
        return AppHarness.server().count("ads");
    }

    @Test
    public void noFillMovesToNextProviderUntilTheLastThenReportsNoFill() {
        int before = ads();
        String[] first = new String[1];
        AdStatistics.reportOriginalDemandB(P, "0x050cff", "req1");
        AdManager.getInstance().loadAdInternal(app, "DETAIL", P, 0, -1L, "req1", "0x050cff", new AdLoadCallback() {
            public void onAdLoaded(ArrayList<AdModel> l, String p) { fail("filled"); }
            public void onAdFailed(String e, String p) { if (first[0] == null) first[0] = e; }
            public void onAdClicked(AdModel m, String p) { }
            public void onAdShown(AdModel m, String p) { }
            public void onLoaderAttached(AdLoader l) { }
        });
        assertTrue(AppHarness.until(() -> ads() == before + 1 && !AdStatistics.hasPending(P, "req1")));
        assertNotNull(first[0]);
        AppHarness.run(500);
        assertEquals(before + 1, ads());
        assertEquals(0, AdManager.getInstance().getCacheSize(P));
    }

    @Test
    public void dailyLimiterHidesAnAdShownMoreThanTheLimitToday() throws Exception {
        ConfigManager.getInstance(app).applyIncrConfig(app, new JSONObject("{\"data\":[{\"configName\":\"duplicateRemoval\",\"configData\":{\"duplicateCount\":2}}]}"));
        DailyAdLimiter.getInstance(app).release();
        DailyAdLimiter l = DailyAdLimiter.getInstance(app);
        assertTrue(l.shouldShowAd("a"));
        assertTrue(l.shouldShowAd("A"));
        assertFalse(l.shouldShowAd("a"));
        assertTrue(l.shouldShowAd("b"));
        l.release();
        assertFalse("counts kept for the day", DailyAdLimiter.getInstance(app).shouldShowAd("a"));
        DailyAdLimiter.getInstance(app).release();
        String saved = SharedPreferenceHelp.getStringFromSharedPreference(app, "common_data", "DuplicateRemovalStr", "");
        SharedPreferenceHelp.saveStringToSharedPreference(app, "common_data", "DuplicateRemovalStr",
                new JSONObject(saved).put("time", System.currentTimeMillis() - 2 * 86_400_000L).toString());
        assertTrue("a new day starts over", DailyAdLimiter.getInstance(app).shouldShowAd("a"));
    }

    @Test
    public void preloadRefillsOnlyWhenCachedAdsExpireWithinTtlLeft() throws Exception {
        AdModel soon = new AdModel(30_000);
        AdManager.getInstance().cacheAd(Q, soon);
        JSONArray cmd = new JSONArray("[{\"adspace_id\":\"" + Q + "\",\"retry_times\":1,\"retry_interval\":1,\"ttl_left\":60,"
                + "\"adProviderList\":[{\"adProviderName\":\"Malacca\",\"adUnitId\":\"u\",\"adType\":1}]}]");
        int before = ads();
        AdPreloader.getInstance().preloadSpaces(app, AdPreloadModel.parseAll(cmd));
        assertTrue("loads, fails with no fill, retries once", AppHarness.until(() -> ads() == before + 2));
        AppHarness.run(2500);
        assertEquals(before + 2, ads());

        AdManager.getInstance().cacheAd(Q, new AdModel(3_600_000));
        AdPreloader.getInstance().preloadSpaces(app, AdPreloadModel.parseAll(cmd));
        AppHarness.run(1500);
        assertEquals("buffer full with an ad that outlives ttl_left", before + 2, ads());
    }
}
