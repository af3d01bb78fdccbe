package com.alnedex.xiaozhi.lock.view.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery of lock-screen cards: the card nearest the centre snaps to it, every card is passed to
 * the ItemTransformer while scrolling, and the centred card is reported as selected when
 * scrolling stops.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final List<OnItemSelectedListener> selectedListeners = new ArrayList<>();
    private RecyclerView recyclerView;
    private SnapHelper snapHelper;
    private ItemTransformer itemTransformer;
    private boolean flingEnabled;
    private int curSelectedPosition = -1;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /**
     * true: a fling may pass several cards; false: one card per fling.
     */
    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void attachTo(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        curSelectedPosition = selectedPosition;
        recyclerView.setLayoutManager(this);
        snapHelper = flingEnabled ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectCenterItem();
                }
            }
        });
        scrollToPosition(selectedPosition);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListeners.add(listener);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public int getCurSelectedPosition() {
        return curSelectedPosition;
    }

    private void selectCenterItem() {
        View item = snapHelper.findSnapView(this);
        if (item == null) {
            return;
        }
        int position = getPosition(item);
        if (position != curSelectedPosition) {
            curSelectedPosition = position;
            for (OnItemSelectedListener listener : selectedListeners) {
                listener.onItemSelected(recyclerView, item, position);
            }
        }
    }

    /**
     * Scrolls until the item at position is centred, so it becomes the selected one.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformItems();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformItems();
        return scrolled;
    }

    /**
     * fraction: the item's horizontal distance from the centre in item widths (0 = centred, negative = left).
     */
    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            itemTransformer.transformItem(child, ((child.getLeft() + child.getRight()) / 2f - center) / child.getWidth());
        }
    }
}
