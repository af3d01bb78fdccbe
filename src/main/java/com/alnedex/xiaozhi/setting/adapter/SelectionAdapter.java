/*
 * Backs a single-choice list in which each row shows one string from items, and only the row whose
 * position equals the stored selection gets the check drawable; every other row gets a transparent
 * background. setSelection only changes the stored index, so the caller must call
 * notifyDataSetChanged for rows already on screen to redraw. Rows are recycled through a
 * ViewHolder kept in each row view's tag, so findViewById runs only when a row is first inflated.
 */
package com.alnedex.xiaozhi.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.mata.R;

public class SelectionAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * Index of the checked row; a value outside 0..items.length-1 leaves every row unchecked.
     */
    private int selection;

    public SelectionAdapter(Context context, String[] items, int selection) {
        this.context = context;
        this.items = items;
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids are stable only while items keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_set_dialog, null);
            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.alter_text_id);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview_set_id);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(items[position]);
        if (selection == position) {
            holder.icon.setBackgroundResource(R.drawable.set_tip_checked);
        } else {
            holder.icon.setBackgroundResource(R.color.transparent);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
