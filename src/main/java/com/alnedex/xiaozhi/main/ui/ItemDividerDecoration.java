package com.alnedex.xiaozhi.main.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;

/**
 * Dividers between list rows, inset by padding at both ends over an optional background. Rows of
 * an IRecyclerView's header and footer get none, nor rows next to an ad (DividerCallback).
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    public interface DividerCallback {
        boolean isAdPosition(int position);
    }

    private final boolean vertical;
    private final Drawable divider;
    private final boolean showFirst;
    private final boolean showLast;
    private final int padding;
    private final DividerCallback callback;
    private Drawable background;

    /** orientation: 2 vertical list, 1 horizontal. */
    public ItemDividerDecoration(int orientation, Drawable divider, boolean showFirst, boolean showLast, int padding, DividerCallback callback) {
        this.vertical = orientation == 2;
        this.divider = divider;
        this.showFirst = showFirst;
        this.showLast = showLast;
        this.padding = padding;
        this.callback = callback;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Position in the data list, or -1 for header/footer rows and rows without a divider. */
    private int dividedPosition(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (parent instanceof IRecyclerView) {
            IRecyclerView list = (IRecyclerView) parent;
            position -= list.getHeaderViewsCount();
            count -= list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        if (position < 0 || position >= count || (!showLast && position == count - 1)
                || (callback != null && callback.isAdPosition(position))) {
            return -1;
        }
        return position;
    }

    private int size() {
        return vertical ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = dividedPosition(view, parent);
        if (position < 0) {
            return;
        }
        int before = showFirst && position == 0 ? size() : 0;
        if (vertical) {
            outRect.set(0, before, 0, size());
        } else {
            outRect.set(before, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (dividedPosition(child, parent) < 0) {
                continue;
            }
            if (vertical) {
                int top = child.getBottom() + (int) child.getTranslationY();
                draw(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size(), true);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                draw(c, left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom(), false);
            }
        }
    }

    private void draw(Canvas c, int left, int top, int right, int bottom, boolean vertical) {
        if (background != null) {
            background.setBounds(left, top, right, bottom);
            background.draw(c);
        }
        if (vertical) {
            divider.setBounds(left + padding, top, right - padding, bottom);
        } else {
            divider.setBounds(left, top + padding, right, bottom - padding);
        }
        divider.draw(c);
    }
}
