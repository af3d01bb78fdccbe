package com.alnedex.xiaozhi.common;

import android.content.Context;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.datasdk.ActivityLifecycleManager;

/**
 * Reports the app coming to the foreground, labelled with the way it was entered.
 */
public class ForegroundReporter {

    /** Called before the activity resumes, so the app still counts as in the background when it was. */
    public static void reportGoForeground(Context context, String label) {
        if (ActivityLifecycleManager.requireInstance().isBackground()) {
            AnalyticsReporter.trackEvent(context, label);
        }
    }
}
