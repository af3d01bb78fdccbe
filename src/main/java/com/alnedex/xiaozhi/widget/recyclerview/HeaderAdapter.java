package com.alnedex.xiaozhi.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an IRecyclerView's adapter with its header and footer rows. The wrapped adapter notifies
 * positions already shifted by the header count (HeaderAwareAdapter), so they pass through as they are.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private final RecyclerView.Adapter inner;
    private final View[] headers;
    private final View[] footers;

    public HeaderAdapter(RecyclerView.Adapter inner, View[] headers, View[] footers) {
        this.inner = inner;
        this.headers = headers;
        this.footers = footers;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public int getHeaderCount() {
        return headers.length;
    }

    public int getDataCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.length + inner.getItemCount() + footers.length;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.length) {
            return TYPE_HEADER + position;
        }
        int dataPosition = position - headers.length;
        if (dataPosition < inner.getItemCount()) {
            return inner.getItemViewType(dataPosition);
        }
        return TYPE_FOOTER + dataPosition - inner.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.length) {
            return new RecyclerView.ViewHolder(headers[viewType - TYPE_HEADER]) {
            };
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.length) {
            return new RecyclerView.ViewHolder(footers[viewType - TYPE_FOOTER]) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int dataPosition = position - headers.length;
        if (dataPosition >= 0 && dataPosition < inner.getItemCount()) {
            inner.onBindViewHolder(holder, dataPosition);
        }
    }
}
