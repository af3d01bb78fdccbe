package com.alnedex.xiaozhi.lock.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the lock-screen cards that can rebuild its pages after the news list changed.
 */
public class LockViewPager extends ViewPager {

    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-instantiates every page (the trailing loading page becomes a news page) and stays on the
     * current item.
     */
    public void notifyDataChanged() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int current = getCurrentItem();
        setAdapter(adapter);
        setCurrentItem(current, false);
    }
}
