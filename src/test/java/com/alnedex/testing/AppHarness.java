package com.alnedex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import newsserver.NewsServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Runs the app as it joins itself: the replacement server on a free local port, the main looper's time moving on. */
public final class AppHarness {
    private static NewsServer server;

    /** Starts the replacement server once per sandbox and points the app's host setting at it. */
    public static synchronized NewsServer server() {
        if (server == null) {
            try {
                server = NewsServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mata.server", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /** Lets the main looper run for the given app time, with real time for the network threads. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            step();
            sleep(10);
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        startServices();
        closeFinished();
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> shownActivities = new java.util.ArrayList<>();

    /** Takes the activities the app finished through pause, stop and destroy, as Android would. */
    private static void closeFinished() {
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<? extends Activity>> it = shownActivities.iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                it.remove();
                c.pause().stop().destroy();
            }
        }
    }

    /** Starts the services the app asked for, as Android would: one instance each, onCreate once. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Context app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName c = i.getComponent();
            if (c == null) {
                ResolveInfo r = app.getPackageManager().resolveService(i, 0);
                if (r == null) continue;
                c = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
            }
            ServiceController<? extends Service> s = services.get(c.getClassName());
            try {
                if (s == null) {
                    s = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), i).create();
                    services.put(c.getClassName(), s);
                }
                s.withIntent(i).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app until the condition holds; false after 20 s of real time. */
    public static boolean until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) return true;
            sleep(20);
        }
        return false;
    }

    /** The activity the app started last (waiting up to a second of app time for one), created and shown as Android would, or null. */
    public static Activity next() {
        Intent i;
        for (int t = 0; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && t < 20; t++) {
            step();
            sleep(10);
        }
        if (i == null || i.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> a = Robolectric.buildActivity(c, i).setup();
            shownActivities.add(a);
            return a.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app from the manifest's launcher intent and runs it until the home screen shows a feed page. */
    public static MainHomeActivity home() {
        shownActivities.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
        Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        Activity[] shown = new Activity[1];
        if (!until(() -> (shown[0] = next()) instanceof MainHomeActivity)) throw new AssertionError("home screen not reached");
        if (!until(() -> find(shown[0], IRecyclerView.class, v -> v.isShown() && v.getAdapter().getItemCount() > 1) != null))
            throw new AssertionError("no feed page shown");
        return (MainHomeActivity) shown[0];
    }

    /** Scrolls the shown feed down to the first row of the link type (2: a native article) and taps it; that row's item. */
    public static FlowNewsinfo tapRow(Activity home, int linkType) {
        IRecyclerView list = find(home, IRecyclerView.class, v -> v.isShown() && v.getAdapter().getItemCount() > 1);
        for (int p = 0; p < list.getAdapter().getItemCount() && p < 60; p++) {
            list.smoothScrollToPosition(p);
            run(150);
            View row = find(list, View.class, v -> v.getTag(R.id.channel_item_tag) instanceof FlowNewsinfo
                    && ((FlowNewsinfo) v.getTag(R.id.channel_item_tag)).linkType == linkType);
            if (row != null) {
                row.performClick();
                return (FlowNewsinfo) row.getTag(R.id.channel_item_tag);
            }
        }
        throw new AssertionError("no row of link type " + linkType);
    }

    /** The first view of the type under the activity's window that passes the test, or null. */
    public static <T extends View> T find(Activity a, Class<T> type, Predicate<T> test) {
        return find(a.getWindow().getDecorView(), type, test);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test((T) v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Saves what the activity's window shows as a PNG. */
    public static File screenshot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        int w = 720, h = 1280;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
