package com.alnedex.xiaozhi.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.alnedex.datasdk.UidManager;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.application.XZAplication;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Cold start and splash, weather in the home header, the start-up sync reaching the server. */
public class ColdStartTest extends AppTestBase {
    @Test
    public void splashAsksForItsAdGetsNoFillAndGoesHome() {
        AppHarness.home(); // the first start brings the ad config with the splash position 20 (ad unit m-splash)
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.content_layout));
        Activity[] next = new Activity[1];
        assertTrue(AppHarness.until(() -> (next[0] = AppHarness.next()) != null));
        assertTrue(next[0] instanceof MainHomeActivity);
        assertTrue(splash.isFinishing());
        assertTrue(AppHarness.server().count("ads:m-splash") > 0);
    }

    @Test
    public void homeHeaderShowsTheServersWeather() {
        MainHomeActivity home = AppHarness.home();
        TextView temp = home.findViewById(R.id.news_weather_temperature);
        assertTrue(AppHarness.until(() -> temp.isShown() && "22".contentEquals(temp.getText())));
        home.findViewById(R.id.news_weather_info).performClick();
        Activity page = AppHarness.next();
        assertTrue(page.getIntent().getStringExtra("url").contains("weather.html?city=Mexico"));
    }

    @Test
    public void startUpSyncReachesTheServer() {
        AppHarness.home();
        XZAplication app = XZAplication.getInstance();
        assertTrue(AppHarness.until(() -> AppHarness.server().count("events") > 0
                && UidManager.getInstance(app).getUid() != null && UidManager.getInstance(app).getUid().startsWith("0101")
                && ConfigManager.getInstance(app).getLabelSwitch() != null && ConfigManager.getInstance(app).getFeedBack() != null));
    }
}
