/*
 * Tracks whether the app is in the foreground or background by registering itself for activity
 * lifecycle callbacks on the Application and relaying each event to the registered
 * ActivityCallback listeners. A resume that follows a background state fires onLaunch with the
 * current launch type. A pause posts a 500 ms check on the main looper, and the app counts as
 * backgrounded only if no resume cancels that check first. The launch type starts as "cold",
 * becomes "warm" after a background with live activities, and becomes "lukewarm" once every
 * activity is destroyed. getInstance(Context) must run before requireInstance.
 */
package com.alnedex.datasdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.log.LogFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 该类可以知道当前应用程序处于前台还是后台
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * onLaunch fires only on a background-to-foreground change, and onBackground only after the
     * 500 ms pause check confirms it.
     */
    public static interface ActivityCallback {
        /**
         * 应用程序从后台唤醒
         *
         * @param activity
         * @param launchType cold, warm, lukewarm
         */
        public void onLaunch(Activity activity, String launchType);

        public void onCreate(Activity activity, Bundle savedInstanceState);

        public void onPause(Activity activity);

        /**
         * 应用程序退到后台
         *
         * @param activity
         */
        public void onBackground(Activity activity);

        public void onResume(Activity activity);
    }

    private static ActivityLifecycleManager instance;

    /**
     * Passed to onLaunch; it is reassigned only in onActivityDestroyed and notifyBackground.
     */
    private String launchType = "cold";
    /**
     * True when the activity being created is the only live one, or after a destroy leaves no live
     * activities.
     */
    private boolean firstActivity = true;

    private List<ActivityCallback> listeners = new CopyOnWriteArrayList<ActivityCallback>();
    private boolean inForeground = false;
    /**
     * True from a pause until the next resume; the delayed background check reads it.
     */
    private boolean paused = true;
    /**
     * Live activities, counted as created minus destroyed.
     */
    private int activityCount;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The background check posted by the latest pause; it is cleared when it runs or removed by a
     * resume or a later pause.
     */
    private Runnable pendingRunnable;

    /**
     * Synchronized so that only one instance is created and registered. The cast requires the
     * application context to be an Application.
     */
    synchronized static ActivityLifecycleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLifecycleManager();
            instance.registerCallbacks((Application) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Obtain the instance whilst asserting that it is registered
     */
    public static ActivityLifecycleManager requireInstance() {
        // Throws until getInstance(Context) has created and registered the instance.
        if (instance == null) {
            throw new IllegalStateException(
                    "ActivityLifeCycleManager is not initialised - invoke getInstance(Context) first");
        }

        return instance;
    }

    private void registerCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    private ActivityLifecycleManager() {
    }

    public boolean isBackground() {
        return !inForeground;
    }

    boolean isPaused() {
        return paused;
    }

    public boolean isFirstActivity() {
        return firstActivity;
    }

    public void addListener(ActivityCallback listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Evaluated before the increment, e.g. a count of 0 gives true and then becomes 1.
        firstActivity = activityCount == 0;
        activityCount++;
        for (ActivityCallback listener : listeners) {
            listener.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityResumed(Activity)}
     */
    @Override
    public void onActivityResumed(Activity activity) {
        DataReporter.enterPage(activity.getClass().getName());
        paused = false;
        // Captures the previous state before it is overwritten, so only a change from background
        // fires onLaunch.
        boolean wasBackground = !inForeground;
        inForeground = true;

        // Cancels the pending background check, so moving from activity A to B (pause A, resume B
        // within 500 ms) is never reported as background.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (wasBackground) {
            // only notify launch listeners when coming back to the foreground
            try {
                // Exceptions from onLaunch listeners are logged, but the onResume loop below is
                // not wrapped.
                notifyResume(activity);
            } catch (Exception e) {
                LogFactory.createLog().w("Listener threw exception! " + e);
            }
        }
        for (ActivityCallback listener : listeners) {
            listener.onResume(activity);
        }
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks#onActivityPaused(Activity)}
     */
    @Override
    public void onActivityPaused(final Activity activity) {
        paused = true;

        // Drops any earlier check so that only the latest pause's check can run.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        pendingRunnable = new Runnable() {
            public void run() {
                // Runs 500 ms later on the main thread; the inForeground test stops a second
                // onBackground while already in the background.
                if (inForeground && paused) {
                    inForeground = false;
                    try {
                        notifyBackground(activity);
                    } catch (Exception e) {
                        LogFactory.createLog().w("Listener threw exception! " + e);
                    }
                }
                pendingRunnable = null;
            }
        };
        // A resume within this delay removes the runnable before it runs.
        handler.postDelayed(pendingRunnable, 500);
        for (ActivityCallback listener : listeners) {
            listener.onPause(activity);
        }

        DataReporter.exitPage(activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        // For example, a count going from 1 to 0 sets firstActivity to true and the launch type to
        // "lukewarm".
        firstActivity = activityCount == 0;

        if (firstActivity) {
            launchType = "lukewarm";
        }
    }

    private void notifyResume(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onLaunch(activity, launchType);
        }
    }

    private void notifyBackground(Activity activity) {
        for (ActivityCallback listener : listeners) {
            listener.onBackground(activity);
        }

        // Set to warm only when activities are still alive; otherwise the launch type is left
        // unchanged.
        if (activityCount > 0) {
            launchType = "warm";
        }
        // Persists the cached reports after every listener has been told.
        ReportCacheManager.getInstance().saveToPreferences();
    }


}
