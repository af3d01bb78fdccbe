/*
 * Fills a grid with cells that each pair an icon with a text label, where the icon switches to a
 * second image while the cell is pressed. Cells are inflated once and reused through a view
 * holder.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.mata.R;

public class IconTextGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String labels[];
	private int iconResIds[];
	private int pressedIconResIds[];
	public IconTextGridAdapter(Context context, int iconResIds[], int pressedIconResIds[], String labels[]){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.iconResIds = iconResIds;
		this.pressedIconResIds = pressedIconResIds;
		this.labels = labels;
	}
	
	@Override
	public int getCount() {
		// Count is the shorter of the label and icon arrays, or zero if either is missing; for
		// example 5 labels and 4 icons give 4 cells.
		return (labels == null || iconResIds == null) ? 0 : (labels.length > iconResIds.length ? iconResIds.length: labels.length);
	}

	@Override
	public Object getItem(int position) {
		// No backing object per cell; callers work from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up the child views only for a fresh cell; a recycled cell brings its
		// holder in the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.news_more_bottom_grid_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.item_img);
			holder.label = (TextView)convertView.findViewById(R.id.item_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A new drawable on each call, since a recycled cell may have shown another position's
		// icons.
		StateListDrawable listDrawable = new StateListDrawable();
		listDrawable.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_selected, -android.R.attr.state_pressed }, context.getResources()
                .getDrawable(iconResIds[position]));
        // Matches pressed while not focused or selected and shows the pressed icon; the entry
        // above covers the plain, unpressed state.
        listDrawable.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_selected, android.R.attr.state_pressed }, context.getResources()
                .getDrawable(pressedIconResIds[position]));
		holder.icon.setImageDrawable(listDrawable);
		holder.label.setText(labels[position]);
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView icon;
		public TextView label;
	}

}
