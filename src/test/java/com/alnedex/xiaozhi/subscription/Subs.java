package com.alnedex.xiaozhi.subscription;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

/** Steps the subscription tests share: open a native article from the home feed, wait for a view. */
final class Subs {
    static Activity openArticle(Activity home) {
        tapRow(home, 2);
        return shown();
    }

    static Activity shown() {
        Activity[] a = new Activity[1];
        assertTrue(until(() -> (a[0] = next()) != null));
        return a[0];
    }

    static View shown(Activity a, int id) {
        View[] v = new View[1];
        assertTrue("view not shown: " + a.getResources().getResourceEntryName(id),
                until(() -> (v[0] = find(a, View.class, x -> x.getId() == id && x.isShown())) != null));
        return v[0];
    }
}
