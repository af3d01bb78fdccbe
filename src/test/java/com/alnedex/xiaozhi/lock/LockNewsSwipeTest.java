package com.alnedex.xiaozhi.lock;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.alnedex.mata.R;
import org.junit.Test;

public class LockNewsSwipeTest extends LockTestBase {
    static String centreTitle(RecyclerView rv) {
        View c = rv.findChildViewUnder(rv.getWidth() / 2f, rv.getHeight() / 2f);
        TextView t = c == null ? null : c.findViewById(R.id.news_title_tv);
        return t == null ? null : t.getText().toString();
    }

    /** The centre card's title once the list stands still on a card other than not (seen on two polls running). */
    static String settledTitle(RecyclerView rv, String not) {
        String[] seen = {null};
        assertTrue(until(() -> {
            String t = rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE ? centreTitle(rv) : null;
            boolean settled = t != null && !t.equals(not) && t.equals(seen[0]);
            seen[0] = t;
            return settled;
        }));
        return seen[0];
    }

    @Test
    public void swipeLeftShowsTheNextCard() {
        RecyclerView rv = pager(lockScreen());
        String first = settledTitle(rv, null);
        long t = SystemClock.uptimeMillis();
        float y = rv.getHeight() / 2f, x = rv.getWidth() * 0.8f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * rv.getWidth() * 0.12f, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - rv.getWidth() * 0.6f, y, 0));
        settledTitle(rv, first);
    }
}
