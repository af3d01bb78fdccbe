/*
 * Finds which attached child of a RecyclerView lies across the list's middle line, horizontally or
 * vertically, using on-screen coordinates. The find and position methods walk the children in
 * layout order and stop at the first one that the matching isCentered test accepts. They return
 * either that view or its adapter position. Only currently attached children are examined, so
 * items scrolled off screen are never considered.
 */
package com.alnedex.xiaozhi.lock.view.snap;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerCenterUtils {

    /**
     * Returns null when there are no children or when none crosses the center line.
     */
    public static View findHorizontalCenterView(RecyclerView recyclerView) {
        View centerView = null;
        int viewCount = recyclerView.getChildCount();
        if (viewCount > 0) {
            for (int i = 0; i < viewCount; i++) {
                View view = recyclerView.getChildAt(i);
                // Both edges are inclusive, so if two neighbours meet exactly at the center line,
                // both pass and the earlier child in layout order is returned.
                if (isHorizontallyCentered(recyclerView, view)) {
                    centerView = view;
                    break;
                }
            }
        }
        return centerView;
    }

    public static int getHorizontalCenterPosition(RecyclerView recyclerView) {
        int viewCount = recyclerView.getChildCount();
        // falls back to the child count when no child spans the center line
        int position = viewCount;
        if (viewCount > 0) {
            for (int i = 0; i < viewCount; i++) {
                View view = recyclerView.getChildAt(i);
                if (isHorizontallyCentered(recyclerView, view)) {
                    // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a child
                    // whose adapter position is not known, and that -1 is returned as is.
                    position = recyclerView.getChildAdapterPosition(view);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Measures both views on screen, so offsets from parent layouts cancel out. With the recycler
     * at x 0 and width 1080, the line is 540; a child with left edge 500 and width 200 spans 500
     * to 700 and passes.
     */
    public static boolean isHorizontallyCentered(RecyclerView recyclerView, View centerView) {
        int viewCount = recyclerView.getChildCount();
        int[] recyclerLocation = new int[2];
        int[] viewLocation = new int[2];
        recyclerView.getLocationOnScreen(recyclerLocation);
        int centerLineX = recyclerLocation[0] + recyclerView.getWidth()/2;
        if (viewCount > 0) {
            centerView.getLocationOnScreen(viewLocation);
            // Holds the child's left screen edge; the test checks that the span from this edge to
            // edge plus width covers the center line.
            int viewCenterLineX = viewLocation[0];
            if (viewCenterLineX <= centerLineX && viewCenterLineX + centerView.getWidth() >= centerLineX) {
                return true;
            }
        }

        return false;
    }


    public static View findVerticalCenterView(RecyclerView recyclerView) {
        View centerView = null;
        int viewCount = recyclerView.getChildCount();
        if (viewCount > 0) {
            for (int i = 0; i < viewCount; i++) {
                View view = recyclerView.getChildAt(i);
                if (isVerticallyCentered(recyclerView, view)) {
                    centerView = view;
                    break;
                }
            }
        }
        return centerView;
    }

    public static int getVerticalCenterPosition(RecyclerView recyclerView) {
        int viewCount = recyclerView.getChildCount();
        // falls back to the child count when no child spans the center line
        int position = viewCount;
        if (viewCount > 0) {
            for (int i = 0; i < viewCount; i++) {
                View view = recyclerView.getChildAt(i);
                if (isVerticallyCentered(recyclerView, view)) {
                    position = recyclerView.getChildAdapterPosition(view);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Same test as isHorizontallyCentered on the y axis: a recycler at y 200 with height 1000 has
     * its line at 700, and a child spanning 650 to 750 passes.
     */
    public static boolean isVerticallyCentered(RecyclerView recyclerView, View centerView) {
        int viewCount = recyclerView.getChildCount();
        int[] recyclerLocation = new int[2];
        int[] viewLocation = new int[2];
        recyclerView.getLocationOnScreen(recyclerLocation);
        int centerLineY = recyclerLocation[1] + recyclerView.getHeight()/2;
        if (viewCount > 0) {
            centerView.getLocationOnScreen(viewLocation);
            int viewCenterLineY = viewLocation[1];
            if (viewCenterLineY <= centerLineY && viewCenterLineY + centerView.getHeight() >= centerLineY) {
                return true;
            }
        }

        return false;
    }
}
