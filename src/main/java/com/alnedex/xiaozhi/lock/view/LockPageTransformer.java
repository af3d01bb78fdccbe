package com.alnedex.xiaozhi.lock.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the lock-screen cards beside the current one.
 */
public class LockPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // 0 is the current page, -1/1 its neighbours
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
