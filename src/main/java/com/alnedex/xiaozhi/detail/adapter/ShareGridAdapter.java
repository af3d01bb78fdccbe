/*
 * Fills a grid with share icons, one image per cell, using four built-in drawables unless the
 * caller passes its own array; cells are reused through a view holder.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnedex.mata.R;

public class ShareGridAdapter extends BaseAdapter {
	/**
	 * Default icons; the two-argument constructor replaces them, and a null array gives an empty
	 * grid.
	 */
	private int iconResIds[] = new int[]{R.drawable.share_fb, R.drawable.share_t, R.drawable.share_w, R.drawable.share_more};

	private Context context;
	private LayoutInflater inflater;
	
	public ShareGridAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public ShareGridAdapter(Context context, int iconResIds[]){
		this(context);
		this.iconResIds = iconResIds;
	}
	
	@Override
	public int getCount() {
		return iconResIds != null ? iconResIds.length: 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated and tagged with its holder once; every call then reads the
		// holder from the tag and sets the icon for the position.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.news_detail_share_grid, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.photo_item_img);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.icon.setImageResource(iconResIds[position]);
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView icon;
	}

}
