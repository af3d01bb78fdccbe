package com.alnedex.testing;

import android.app.Activity;
import android.content.Intent;
import com.alnedex.xiaozhi.main.LoadingActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (README): the replacement server, then the launcher activity from the manifest,
 * run to the home feed, with a PNG of each screen it shows under target/screens/.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void server() {
        AppHarness.server();
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
        Activity screen = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        int n = 1;
        System.out.println("screen: " + AppHarness.screenshot(screen, n + "-" + screen.getClass().getSimpleName()));
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            AppHarness.run(500);
            Activity next = AppHarness.next();
            if (next != null) {
                screen = next;
                AppHarness.run(3000);
                System.out.println("screen: " + AppHarness.screenshot(screen, ++n + "-" + screen.getClass().getSimpleName()));
            } else if (!(screen instanceof LoadingActivity)) {
                break;
            }
        }
        AppHarness.run(3000);
        System.out.println("screen: " + AppHarness.screenshot(screen, ++n + "-" + screen.getClass().getSimpleName()));
    }
}
