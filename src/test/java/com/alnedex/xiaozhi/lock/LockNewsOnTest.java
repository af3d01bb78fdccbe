package com.alnedex.xiaozhi.lock;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;
import com.alnedex.mata.R;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class LockNewsOnTest extends LockTestBase {
    @Test
    @Config(qualifiers = "xxhdpi")
    public void meTabSwitchOnThenScreenOffShowsNewsAndWeather() {
        SwitchCompat sw = meTabSwitch();
        assertTrue(until(sw::isChecked));
        sw.performClick();
        run(200);
        assertNull(screenOff());
        sw.performClick();
        run(200);
        LockViewPageActivity lock = shows(screenOff());
        TextView weather = lock.findViewById(R.id.lock_weather_tv);
        assertTrue(until(() -> weather.isShown() && weather.getText().length() > 0));
    }
}
