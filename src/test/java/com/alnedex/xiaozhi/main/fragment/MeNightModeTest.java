package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.CaptureActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Me tab's night switch recreates the home screen in the night theme behind a CaptureActivity showing the old screen. */
public class MeNightModeTest extends AppTestBase {
    @Test
    public void nightSwitchRecreatesHomeInNightTheme() {
        MainHomeActivity home = MeTab.open();
        Activity[] created = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { if (a instanceof MainHomeActivity) created[0] = a; }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        home.findViewById(R.id.user_mode_layout).performClick();
        Activity[] capture = new Activity[1];
        assertTrue(AppHarness.until(() -> (capture[0] = AppHarness.next()) != null));
        assertTrue(capture[0] instanceof CaptureActivity);
        assertNotNull(((ImageView) AppHarness.find(capture[0], ImageView.class, v -> true)).getDrawable());
        assertTrue(XZAplication.getInstance().nightMode);
        assertTrue(created[0] != null && created[0] != home);
        TypedValue bg = new TypedValue();
        created[0].getTheme().resolveAttribute(android.R.attr.windowBackground, bg, true);
        assertEquals(created[0].getResources().getColor(R.color.theme_bg_night_color), bg.data);
    }
}
