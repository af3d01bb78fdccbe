/*
 * A plain RecyclerView view holder with no extra state, made either by wrapping an existing view
 * or by inflating a layout against a parent without attaching it.
 */
package com.alnedex.xiaozhi.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View view) {
        super(view);
    }

    public static ItemViewHolder fromView(View view) {
        return new ItemViewHolder(view);
    }

    public static ItemViewHolder inflate(LayoutInflater inflater, ViewGroup parent,
            int layoutId) {
        // Passing false for attachToRoot lets the parent supply layout params while RecyclerView
        // itself adds the view later.
        View view = inflater.inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }
}
