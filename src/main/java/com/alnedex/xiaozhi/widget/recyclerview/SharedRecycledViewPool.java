package com.alnedex.xiaozhi.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * If your RecyclerViews all have the same "Category" views, for example if your
 * header/footer views are the same, it is possible to use a single scrap view pool
 * for all your RecyclerViews.
 */
public class SharedRecycledViewPool extends RecyclerView.RecycledViewPool {
    private static SharedRecycledViewPool instance = null;

    /**
     * Clears the pooled holders and drops the static reference. A second call does nothing once
     * instance is null.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    /**
     * Both overrides only delegate to the base pool.
     */
    @Override
    public RecyclerView.ViewHolder getRecycledView(int viewType) {
        return super.getRecycledView(viewType);
    }

    @Override
    public void putRecycledView(RecyclerView.ViewHolder scrap) {
        super.putRecycledView(scrap);
    }
}
