/*
 * Caps fling speed on both axes: fling clamps each velocity to the range -4000 to 4000 and hands
 * the result to the stock RecyclerView fling, so scrolling is otherwise unchanged.
 */
package com.alnedex.xiaozhi.lock.view.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FlingRecycleView extends RecyclerView {

    public FlingRecycleView(Context context) {
        super(context);
    }

    public FlingRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = clampFlingVelocity(velocityX);
        velocityY = clampFlingVelocity(velocityY);

        return super.fling(velocityX, velocityY);
    }

    /**
     * Keeps the sign and caps the size: 6500 becomes 4000, -9000 becomes -4000, and 0 takes the
     * else branch and stays 0.
     */
    private int clampFlingVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, 4000);
        } else {
            return Math.max(velocity, -4000);
        }
    }
}
