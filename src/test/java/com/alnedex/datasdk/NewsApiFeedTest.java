package com.alnedex.datasdk;

import static org.junit.Assert.*;

import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Feed requests through NewsApi against the server: parsing into FlowNewsinfo, the duplicate filter of ReportCacheManager, ScenarioExpiry; the store of failed reports. */
public class NewsApiFeedTest extends AppTestBase {
    private static final String WORLD = "0x010102", TIMED = "0x0713ff";

    private static List<FlowNewsinfo> load(String scenario, boolean refreshAll) {
        Object[] got = new Object[1];
        NewsApi.loadFlowNews(scenario, 5, 1, 15, 12591, refreshAll, new ResultCallback<FlowNews>() {
            public void onResult(FlowNews r) { got[0] = r; }
            public void onError(String e) { got[0] = e; }
        });
        assertTrue(AppHarness.until(() -> got[0] != null));
        assertTrue(String.valueOf(got[0]), got[0] instanceof FlowNews);
        return ((FlowNews) got[0]).newsList;
    }

    private static List<String> ids(List<FlowNewsinfo> l) {
        List<String> r = new ArrayList<>();
        for (FlowNewsinfo i : l) r.add(i.contentId);
        return r;
    }

    @Test
    public void feedParsesAndDropsItemsAlreadyShown() {
        ReportCacheManager cache = ReportCacheManager.getInstance();
        List<FlowNewsinfo> first = load(WORLD, false);
        assertEquals(5, first.size());
        for (FlowNewsinfo i : first) {
            assertEquals(WORLD, i.scenario);
            assertFalse(i.title.isEmpty());
            assertTrue(cache.isUnshown(WORLD, i.contentId));
        }
        assertFalse("sid saved after the refreshing call", ScenarioExpiry.getInstance().needsRefresh(WORLD));
        List<String> firstIds = ids(first);

        DataReporter.reportListContentWithFlag(WORLD, firstIds.get(0), "", 0, null, null, null, false);
        assertTrue(cache.isShown(WORLD, firstIds.get(0)));
        assertFalse(cache.isUnshown(WORLD, firstIds.get(0)));

        // a new session id: the server resets and sends the same items; the shown one is dropped, the unshown list was trimmed
        DataSdk.setScenarioExpiry(null, 0);
        assertTrue(ScenarioExpiry.getInstance().needsRefresh(WORLD));
        assertEquals(firstIds.subList(1, 5), ids(load(WORLD, false)));

        DataSdk.setScenarioExpiry(null, 0);
        assertEquals(firstIds, ids(load(WORLD, true)));
    }

    @Test
    public void timedScenarioExpiresByServerTtl() {
        DataSdk.setScenarioExpiry(null, 0);
        assertTrue(ScenarioExpiry.getInstance().needsRefresh(TIMED));
        assertFalse(load(TIMED, false).isEmpty());
        assertFalse(ScenarioExpiry.getInstance().needsRefresh(TIMED));
        long left = ScenarioExpiry.getInstance().getRemainingTime(TIMED);
        assertTrue(String.valueOf(left), left > 590_000 && left <= 600_000);
        ScenarioExpiry.getInstance().setExpire(TIMED, -1);
        assertTrue(ScenarioExpiry.getInstance().needsRefresh(TIMED));
    }

    @Test
    public void aStoredReportIsReadBackAsItWasSent() {
        ReportData sent = new ReportData.ReportDataBuilder(0, 4, "mata", "", "u1", "1", "1", 7, 3, "", "", "", "", "", "en", "", "[{\"e\":\"stored\"}]").build();
        sent.tk = "token-at-report";
        sent.reportTime = "1000";
        sent.network = "wifi";
        LocalDatabase.DatabaseManager db = LocalDatabase.DatabaseManager.getInstance();
        db.insertReport(sent);
        for (ReportData r : db.queryReports(0)) {
            if (sent.data.equals(r.data)) {
                assertEquals(sent.toParams(), r.toParams());
                return;
            }
        }
        fail("report not stored");
    }
}
