package com.alnedex.xiaozhi.main.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.xiaozhi.main.MainHomeActivity;

/** The Me tab of the running app: home from the launcher, then the user tab. */
final class MeTab {
    static MainHomeActivity open() {
        MainHomeActivity home = AppHarness.home();
        home.findViewById(R.id.tab_rb_d).performClick();
        if (!AppHarness.until(() -> home.findViewById(R.id.head_img) != null && home.findViewById(R.id.head_img).isShown()))
            throw new AssertionError("Me tab not shown");
        return home;
    }

    /** Taps a row of the Me tab (or a view of any activity) and shows the activity the app starts. */
    static Activity tap(Activity a, int id) {
        try {
            Thread.sleep(500); // a user's taps are more than the app's quick-click window (real time) apart
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        a.findViewById(id).performClick();
        Activity[] shown = new Activity[1];
        AppHarness.until(() -> (shown[0] = AppHarness.next()) != null);
        return shown[0];
    }

    /** Hands the result of the sign-in intent the activity started back to it, as the stand-in's screen would. */
    static void signIn(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, i);
    }

    /** Taps the positive button of the dialog the app showed last. */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
    }

    static String uid() {
        return com.alnedex.datasdk.SdkConfig.getInstance().getUid();
    }

    /** Sends a request to the replacement server as the device of the given uid, as another screen or client would. */
    static String post(String path, String uid, String query) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("mata.server") + path
                + "?uid=" + uid + "&" + query).openConnection();
        c.setRequestMethod("POST");
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Taps the first feed row of the link type on the home screen (2: a native article) and shows the article. */
    static Activity article(Activity home, int linkType) {
        AppHarness.tapRow(home, linkType);
        return AppHarness.next();
    }

    static String text(Activity a, int id) {
        return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
