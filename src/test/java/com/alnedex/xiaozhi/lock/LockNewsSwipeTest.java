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

    @Test
    public void swipeLeftShowsTheNextCard() {
        RecyclerView rv = pager(lockScreen());
        run(1000);
        String first = centreTitle(rv);
        assertNotNull(first);
        long t = SystemClock.uptimeMillis();
        float y = rv.getHeight() / 2f, x = rv.getWidth() * 0.8f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * rv.getWidth() * 0.12f, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - rv.getWidth() * 0.6f, y, 0));
        run(1000);
        String next = centreTitle(rv);
        assertNotNull(next);
        assertNotEquals(first, next);
    }
}
