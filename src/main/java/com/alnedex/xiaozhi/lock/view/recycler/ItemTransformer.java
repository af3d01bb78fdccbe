package com.alnedex.xiaozhi.lock.view.recycler;

import android.view.View;

/**
 * Scales the gallery cards (and LockRecyclerViewPage's side cards) down with their distance from the centre.
 */
public class ItemTransformer {
    private static final float MIN_SCALE = 0.9f;

    public void transformItem(View item, float fraction) {
        float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(fraction));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
