package com.alnedex.core.utils;

import static org.junit.Assert.*;

import android.content.Context;
import com.alnedex.language.LanguageManager;
import com.alnedex.testing.AppTestBase;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** LanguageManager loads the relative-time words (just, minutes_ago, hour_ago, hours_ago, week) that DatesUtils formats publish times with. */
public class RelativeTimeTest extends AppTestBase {
    private static String ago(Context c, long ms) {
        return DatesUtils.getTimeSytle(c, "en", String.valueOf((System.currentTimeMillis() - ms) / 1000));
    }

    @Test
    public void publishTimesReadRelativeToNow() {
        Context c = RuntimeEnvironment.getApplication();
        LanguageManager.initLanguage(c);
        long min = 60_000L, hour = 60 * min, day = 24 * hour;
        assertEquals("Just now", ago(c, 20_000));
        assertEquals("5 minutes ago", ago(c, 5 * min + 1000));
        assertEquals("1 hour ago", ago(c, hour + min));
        assertEquals("3 hours ago", ago(c, 3 * hour + min));
        long t = System.currentTimeMillis() - 3 * day;
        assertEquals(new SimpleDateFormat("EEEE", java.util.Locale.ENGLISH).format(new Date(t)), ago(c, 3 * day));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 10 * day)), ago(c, 10 * day));
        assertEquals("2016-04-30 10:00", DatesUtils.getTimeSytle(c, "en", "2016-04-30 10:00"));
    }
}
