/*
 * Builds a bottom-anchored share dialog from a six-item icon grid and reports the chosen target to
 * analytics. ShareDialogBuilder.build inflates the layout, fills the grid through setupGrid and
 * pins the window to the bottom at full width. A click on the grid passes the dialog and the
 * position to ShareItemListener. shareTo and shareToWithScenario map positions 0 to 5 to event
 * names. They send a label-only event when contentId is empty and a JSON payload otherwise.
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

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.adapter.IconTextGridAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds only a themed constructor; instances come from ShareDialogBuilder.build.
 */
public class NewsSharedDialog extends Dialog {

	public NewsSharedDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class ShareDialogBuilder {
		private Context context;
		private GridView gridView;
		private String[] titles;
		private IconTextGridAdapter adapter;
		private NewsSharedDialog dialog;
		private View contentView;
		/**
		 * Indices line up with pressedIConResIds, the photo_share_list titles and the event names
		 * in shareTo: 0 is facebook, through 5 for more.
		 */
		int iConResIds[] = { R.drawable.share_facebook_icon, R.drawable.share_twitter_icon, R.drawable.share_google_icon,
				R.drawable.share_whatsapp_icon, R.drawable.share_copy_link_icon, R.drawable.share_more_icon };

		int pressedIConResIds[] = { R.drawable.share_facebook_icon_pressed,
				R.drawable.share_twitter_icon_pressed, R.drawable.share_google_icon_pressed,
				R.drawable.share_whatsapp_icon_pressed, R.drawable.share_copy_link_icon_pressed,
				R.drawable.share_more_icon_pressed };

		/**
		 * Called without a null check on every click, so it must not be null.
		 */
		private ShareItemListener listener = null;

		public ShareDialogBuilder(Context context, ShareItemListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		/**
		 * Each call makes a fresh dialog and content view and overwrites the builder's fields. The
		 * click handler always passes the dialog from the latest build.
		 */
		public NewsSharedDialog build() {
			LayoutInflater inflater = LayoutInflater.from(context);
			dialog = new NewsSharedDialog(context, R.style.DialogBottom);
			contentView = inflater.inflate(R.layout.dialog_bottom_shared, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(contentView);

			// Must run after contentView is inflated, because setupGrid looks up share_grid inside
			// it.
			setupGrid(listener);

			Window dialogWindow = dialog.getWindow();
			// Bottom gravity with full width and wrap-content height makes the dialog sit as a
			// sheet along the screen's bottom edge.
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			return dialog;
		}

		private void setupGrid(final ShareItemListener listener) {
			gridView = (GridView) contentView.findViewById(R.id.share_grid);
			titles = context.getResources().getStringArray(R.array.photo_share_list);
			adapter = new IconTextGridAdapter(context, iConResIds, this.pressedIConResIds, this.titles);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Refreshes the grid before the click is handed on.
					ShareDialogBuilder.this.adapter.notifyDataSetChanged();
					// Gives the listener this builder's dialog so it can dismiss it. The position
					// indexes the icon and title arrays.
					listener.onItemSelected(dialog, position);
				}
			});
		}
	}

	public interface ShareItemListener {
		public void onItemSelected(Dialog dialog, int which);
	}

	/**
	 * An empty contentId sends only the from label. Otherwise a JSON object goes out with from,
	 * content_id, and content_type as formatted by StringUtils.intToHexString with width 8. For
	 * example, itemPos 3 with an empty contentId sends share_whatsapp labelled with from. An
	 * itemPos outside 0 to 5 sends nothing.
	 */
	public static void shareTo(Context context,int itemPos,String from,String contentId,int contentType){
		if(StringUtils.isEmpty(contentId)){
			switch (itemPos) {
			case 0:
				AnalyticsReporter.trackEventWithLabel(context,"share_facebook",from);
				break;
			case 1:
				AnalyticsReporter.trackEventWithLabel(context,"share_twitter",from);
				break;
			case 2:
				AnalyticsReporter.trackEventWithLabel(context,"share_google",from);
				break;
			case 3:
				AnalyticsReporter.trackEventWithLabel(context,"share_whatsapp",from);
				break;
			case 4:
				AnalyticsReporter.trackEventWithLabel(context,"share_copylink",from);
				break;
			case 5:
				AnalyticsReporter.trackEventWithLabel(context,"share_more",from);
				break;

			default:
				break;
			}
		}else{
			JSONObject jo = new JSONObject();
			try {
				jo.put("from", from);
				jo.put("content_id", contentId);
				jo.put("content_type", StringUtils.intToHexString(contentType, 8));
			} catch (JSONException e) {
				// If a put fails, the stack trace is printed and the event still goes out with
				// whatever fields were set.
				e.printStackTrace();
			}
			switch (itemPos) {
			case 0:
				AnalyticsReporter.trackEventJson(context,"share_facebook",jo);
				break;
			case 1:
				AnalyticsReporter.trackEventJson(context,"share_twitter",jo);
				break;
			case 2:
				AnalyticsReporter.trackEventJson(context,"share_google",jo);
				break;
			case 3:
				AnalyticsReporter.trackEventJson(context,"share_whatsapp",jo);
				break;
			case 4:
				AnalyticsReporter.trackEventJson(context,"share_copylink",jo);
				break;
			case 5:
				AnalyticsReporter.trackEventJson(context,"share_more",jo);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same as shareTo, except the JSON payload also carries scenario. The label-only branch
	 * ignores scenario entirely.
	 */
	public static void shareToWithScenario(Context context,int itemPos,String from,String contentId,int contentType,String scenario){
		if(StringUtils.isEmpty(contentId)){
			switch (itemPos) {
			case 0:
				AnalyticsReporter.trackEventWithLabel(context,"share_facebook",from);
				break;
			case 1:
				AnalyticsReporter.trackEventWithLabel(context,"share_twitter",from);
				break;
			case 2:
				AnalyticsReporter.trackEventWithLabel(context,"share_google",from);
				break;
			case 3:
				AnalyticsReporter.trackEventWithLabel(context,"share_whatsapp",from);
				break;
			case 4:
				AnalyticsReporter.trackEventWithLabel(context,"share_copylink",from);
				break;
			case 5:
				AnalyticsReporter.trackEventWithLabel(context,"share_more",from);
				break;

			default:
				break;
			}
		}else{
			JSONObject jo = new JSONObject();
			try {
				jo.put("from", from);
				jo.put("content_id", contentId);
				jo.put("content_type", StringUtils.intToHexString(contentType, 8));
				jo.put("scenario", scenario);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Same position-to-event mapping as in shareTo.
			switch (itemPos) {
			case 0:
				AnalyticsReporter.trackEventJson(context,"share_facebook",jo);
				break;
			case 1:
				AnalyticsReporter.trackEventJson(context,"share_twitter",jo);
				break;
			case 2:
				AnalyticsReporter.trackEventJson(context,"share_google",jo);
				break;
			case 3:
				AnalyticsReporter.trackEventJson(context,"share_whatsapp",jo);
				break;
			case 4:
				AnalyticsReporter.trackEventJson(context,"share_copylink",jo);
				break;
			case 5:
				AnalyticsReporter.trackEventJson(context,"share_more",jo);
				break;

			default:
				break;
			}
		}
	}
}
