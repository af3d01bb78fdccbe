package com.alnedex.xiaozhi.detail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;

/** Article-page tests: a tap on a home feed row of the given link type, scrolling (and loading more) until one shows. */
public abstract class DetailTestBase extends AppTestBase {
    protected static FlowNewsinfo tapped;

    protected static Activity open(int linkType) {
        tapped = AppHarness.tapRow(AppHarness.home(), linkType);
        return nextPage();
    }

    /** Scrolls the page's list down from its top until the condition holds. */
    protected static boolean scrollUntil(Activity a, java.util.function.BooleanSupplier done) {
        android.support.v7.widget.RecyclerView rv = AppHarness.find(a, android.support.v7.widget.RecyclerView.class, View::isShown);
        rv.scrollToPosition(0);
        return AppHarness.until(() -> {
            if (done.getAsBoolean()) return true;
            rv.scrollBy(0, 200);
            return false;
        });
    }

    /** Scrolls the page's list until a shown text holds the part; that text view. */
    protected static TextView scrollTo(Activity a, String part) {
        scrollUntil(a, () -> text(a, part) != null);
        return text(a, part);
    }

    /** The next page the app started, past intents that name no activity (permission requests). */
    protected static Activity nextPage() {
        Activity a = null;
        for (int i = 0; i < 5 && a == null; i++) a = AppHarness.next();
        return a;
    }

    protected static TextView text(Activity a, String part) {
        return AppHarness.find(a, TextView.class, t -> t.isShown() && t.getText().toString().contains(part));
    }
}
