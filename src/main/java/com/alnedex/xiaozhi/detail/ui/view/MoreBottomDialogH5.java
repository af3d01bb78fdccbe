/*
 * Builds a bottom dialog holding a grid of three icon-and-label items, each with a normal and a
 * pressed icon and a label from a string-array resource. create inflates the layout, hooks up item
 * clicks and pins the window to the bottom; bindAdapter must be called after create, because it
 * sets the adapter on the grid that create looks up. Tapping an item dismisses the dialog and
 * passes its position to the listener.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.adapter.IconTextGridAdapter;

public class MoreBottomDialogH5 extends Dialog {
	public MoreBottomDialogH5(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	public interface OnMoreItemSelectedListener {
		void onItemSelected(int position);
	}
	
	public static class MoreBottomDialogH5Builder{
		
		private View contentView = null;
		private Context context = null;
		/**
		 * Entry i of iconIds, pressedIconIds and browserNames makes up one item, so positions 0 to
		 * 2 follow this order.
		 */
		private int[] iconIds = { R.drawable.news_detail_share, R.drawable.news_detail_refresh, R.drawable.news_detail_tv_size }; 
		private int[] pressedIconIds = { R.drawable.news_detail_share_press, R.drawable.news_detail_refresh_press, R.drawable.news_detail_tv_size_press };
		
		private String[] browserNames;
		
		private GridView gridView = null;
		private IconTextGridAdapter adapter = null;
		private MoreBottomDialogH5 dialog = null;
		private OnMoreItemSelectedListener listener = null;
		
		public MoreBottomDialogH5Builder(Context context, OnMoreItemSelectedListener listener) {
			this.context = context;
			this.listener = listener;
		}
		
		public MoreBottomDialogH5 create(){
			LayoutInflater inflater = LayoutInflater.from(context);
			dialog = new MoreBottomDialogH5(context, R.style.DialogBottom);
			contentView = inflater.inflate(R.layout.dialog_more_bottom_popup_h5, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.setCanceledOnTouchOutside(true);
			// setContentView replaces the content just added with the same view; the window is
			// then set to full width, wrapped height, at the bottom.
			dialog.setContentView(contentView);
			setupGrid(listener);
			Window mWindow = dialog.getWindow();
			mWindow.setGravity(Gravity.BOTTOM);
			mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}
		
		public void bindAdapter(){
			browserNames = context.getResources().getStringArray(R.array.news_detail_browser_setting);
			adapter = new IconTextGridAdapter(context, iconIds, pressedIconIds, browserNames);
			gridView.setAdapter(adapter);
		}
		private void setupGrid(final OnMoreItemSelectedListener listener) {
			gridView = (GridView) contentView.findViewById(R.id.other_grid);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (dialog != null) {
						dialog.dismiss();
					}
					
					// listener must be non-null; it is called after dismiss with the grid
					// position.
					listener.onItemSelected(position);
				}
			});
		}
	}
}
