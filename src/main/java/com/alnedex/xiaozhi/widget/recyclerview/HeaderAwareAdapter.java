package com.alnedex.xiaozhi.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that is aware of the extra header views of an IRecyclerView. <br/>
 * <br/>
 * If the IRecyclerView's adapter is a HeaderAdapter, positions are shifted by its header count,
 * otherwise they are used as they are.
 *
 */
abstract public class HeaderAwareAdapter extends RecyclerView.Adapter {

    /**
     * Notifies that the item at {@code position} changed, shifted by the header count of the
     * {@code recyclerView}.
     *
     * @param recyclerView IRecyclerView have more header(footer view) than adapter.
     * @param position changed item position in adapter.
     */
    public final void changeItemAt(IRecyclerView recyclerView, int position) {
        int adapterPosition = toAdapterPosition(recyclerView, position);
        // NO_POSITION or -2 falls back to a full refresh instead of a per-item notification; the
        // same rule holds in every notify method below.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == -2) {
            super.notifyDataSetChanged();
        } else {
            super.notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Notifies that an item was inserted at {@code position}, shifted by the header count of the
     * {@code recyclerView}.
     *
     * @param recyclerView IRecyclerView have more header(footer view) than adapter.
     * @param position inserted item position in adapter.
     */
    public final void insertItemAt(IRecyclerView recyclerView, int position) {
        int adapterPosition = toAdapterPosition(recyclerView, position);
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == -2) {
            super.notifyDataSetChanged();
        } else {
            super.notifyItemInserted(adapterPosition);
        }
    }

    /**
     * Notifies that items were inserted at {@code positionStart}, shifted by the header count of
     * the {@code recyclerView}.
     *
     * @param recyclerView IRecyclerView have more header(footer view) than adapter.
     * @param positionStart first inserted item position in adapter.
     * @param count the amount of inserted items.
     */
    public final void insertItemsAt(IRecyclerView recyclerView, int positionStart,
            int count) {
        int adapterPosition = toAdapterPosition(recyclerView, positionStart);
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == -2) {
            super.notifyDataSetChanged();
        } else {
            // Only the start is shifted by the header count; count is passed on unchanged.
            super.notifyItemRangeInserted(adapterPosition, count);
        }
    }

    /**
     * Notifies that the item at {@code position} was removed, shifted by the header count of the
     * {@code recyclerView}.
     *
     * @param recyclerView IRecyclerView have more header(footer view) than adapter.
     * @param position removed item position in adapter.
     */
    public final void removeItemAt(IRecyclerView recyclerView, int position) {
        int adapterPosition = toAdapterPosition(recyclerView, position);
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == -2) {
            super.notifyDataSetChanged();
        } else {
            super.notifyItemRemoved(adapterPosition);
        }
    }

    /**
     * @return the position plus the header count if the recycler view's adapter is a HeaderAdapter
     */
    public final int toAdapterPosition(IRecyclerView recyclerView, int position) {
        // With a HeaderAdapter holding 2 headers, position 3 becomes 5. With any other adapter, 3
        // stays 3. getAdapter() is read twice, so both reads must return the same adapter.
        return (recyclerView.getAdapter() instanceof HeaderAdapter)
                ? position + ((HeaderAdapter) recyclerView.getAdapter()).getHeaderCount() : position;
    }
}
