package com.alnedex.xiaozhi.lock;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import com.alnedex.mata.R;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import org.robolectric.RuntimeEnvironment;

/** Lock-screen news: the Me tab's switch, screen-off and the lock screen's card list. */
public abstract class LockTestBase extends AppTestBase {

    /** The Me tab's lock-news switch, once the server's config has shown its row. */
    static SwitchCompat meTabSwitch() {
        MainHomeActivity home = home();
        home.findViewById(R.id.tab_rb_d).performClick();
        SwitchCompat sw = home.findViewById(R.id.user_lock_screen_news_switch);
        assertTrue(until(sw::isShown));
        return sw;
    }

    /** Turns the screen off as the system does; the activity the app then starts, or null. */
    static Activity screenOff() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(200);
        return next();
    }

    /** From the start (the server's config turns lock news on) to the lock screen with its cards. */
    static LockViewPageActivity lockScreen() {
        assertTrue(until(meTabSwitch()::isChecked));
        run(200);
        return shows(screenOff());
    }

    /** The lock screen once its list holds news cards. */
    static LockViewPageActivity shows(Activity a) {
        RecyclerView rv = pager(a);
        assertTrue(until(() -> rv.getAdapter().getItemCount() > 2 && rv.getChildCount() > 0));
        return (LockViewPageActivity) a;
    }

    static RecyclerView pager(Activity lock) {
        return lock.findViewById(R.id.lock_news_view_pager);
    }
}
