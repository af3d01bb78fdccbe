/*
 * Binds offline-cached news items to list rows that all use one text-and-image layout. Each bind
 * loads a thumbnail through GlideImageLoader, shows the title, the source and an "Offline" tag
 * according to the item's labelSwitch bit flags, and attaches a shared click listener that opens
 * the detail screen. The thumbnail size suffix is computed once and kept in a static field shared
 * by all adapters, while the text colors are chosen from night mode when the adapter is built.
 */
package com.alnedex.xiaozhi.offline.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.config.LabelSwitch;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.widget.recyclerview.HeaderAwareAdapter;

import java.util.ArrayList;

public class OfflineNewsAdapter extends HeaderAwareAdapter {

	/**
	 * Computed on the first thumbnail load from dimension resources and reused for every later
	 * item and every adapter instance.
	 */
	private static String sizeSuffix;

	private ArrayList<FlowNewsinfo> newsList;
	private LayoutInflater inflater;
	private boolean loadImages = true;
	private Context context;
	private ItemClickListener clickListener = new ItemClickListener();
	private int titleColor;
	private int assistColor;

	private int viewType = 0;

	public OfflineNewsAdapter(Context context, ArrayList<FlowNewsinfo> newsList) {
		this.context = context;
		this.newsList = newsList;
		this.inflater = LayoutInflater.from(this.context);
		// Night mode is read once here, so a theme change needs a new adapter before the title
		// colors follow it.
		titleColor = ContextCompat.getColor(this.context, XZAplication.getInstance().nightMode ? R.color.theme_title_text_night_color : R.color.theme_title_text_color);
		assistColor = ContextCompat.getColor(this.context, XZAplication.getInstance().nightMode ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row uses the same layout, matching getItemViewType, which always returns 1.
		return new ImageViewHolder(this.inflater.inflate(R.layout.channel_list_item_text_image, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		 FlowNewsinfo newsinfo = this.newsList.get(position);

		if (newsinfo != null) {

			// The item is stored on the row view under channel_item_data; bindImageItem stores it
			// again under channel_item_tag, which the click listener reads.
			holder.itemView.setTag(R.id.channel_item_data, newsinfo);

			switch (getItemViewType(position)) {
				case 1:
					if (holder instanceof ImageViewHolder) {
						bindImageItem((ImageViewHolder) holder, newsinfo);
					}
					break;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {


		return 1;
	}

	@Override
	public int getItemCount() {
		return this.newsList.size();
	}

	private void bindImageItem(ImageViewHolder viewHolder, FlowNewsinfo newsinfo) {
		loadThumbnail(viewHolder, newsinfo);
		bindTextItem(viewHolder, newsinfo);
		viewHolder.itemView.setTag(R.id.channel_item_tag, newsinfo);
		viewHolder.itemView.setOnClickListener(this.clickListener);
	}

	private void loadThumbnail(ImageViewHolder viewHolder, FlowNewsinfo newsinfo) {

		// When loadImages is false the placeholder for the item's id is shown and no image is
		// fetched.
		if (!this.loadImages) {
			viewHolder.image.setImageResource(GlideImageLoader.getNormalPlaceholder((int)newsinfo.newsId));
		} else {
			if (OfflineNewsAdapter.sizeSuffix == null) {
				int wWeight = 0;
				int hWeight = 0;
				int sizeOfLeftThumb = (int) context.getResources().getDimension(R.dimen.width_onelarge);
				wWeight = sizeOfLeftThumb;
				hWeight =  (int) context.getResources().getDimension(R.dimen.height_onelarge);
				// Example: if the width is 400 px, the height 300 px and scaleRatio returns 0.5,
				// the suffix becomes "&width=200&height=150"; the int casts drop any fractions.
				double ratio = ImageUtils.scaleRatio(200,wWeight);
				OfflineNewsAdapter.sizeSuffix = new StringBuilder(35).append("&width=").append((int)(wWeight * ratio)).append("&height=").append((int)(hWeight * ratio)).toString();

			}

			String url = "";
			boolean flag = false;

			// Only the first image is used, and only when its imgUrl is non-empty; its surl wins
			// when non-empty. Without a usable image the url stays an empty string and flag stays
			// false.
			if ((newsinfo.listImages != null) && (newsinfo.listImages.size() > 0) && (newsinfo.listImages.get(0).imgUrl.length() > 0)) {
				if(newsinfo.listImages.get(0).surl.length()>0){
					url = newsinfo.listImages.get(0).surl;
				}else{
					url = newsinfo.listImages.get(0).imgUrl;
				}
				flag = newsinfo.listImages.get(0).flag;
				url = ImageUtils.composeImgUrl(url, OfflineNewsAdapter.sizeSuffix);
			}

			// The placeholder is picked by the news id cast to int.
			int placeholderId = GlideImageLoader.getNormalPlaceholder((int)newsinfo.newsId);

			GlideImageLoader.getInstance().loadImage(this.context, viewHolder.image, url, placeholderId, 0, false, flag, true,null);
		}

	}

	private void bindTextItem(TextViewHolder itemHolder, FlowNewsinfo newsinfo) {

		// applyLabelSwitch runs first so the bit tests below read the flags it leaves on the item.
		LabelSwitch.applyLabelSwitch(XZAplication.getInstance(),newsinfo,false);

		// labelSwitch bits: 1 is the title (also needs a non-empty title), 2 the source, 4 needs
		// commentCount above 0, then 8, 16 and 32. Example: labelSwitch 7 with a title and
		// commentCount 0 enables only the title and source.
		int labelTitle = ((newsinfo.labelSwitch & 1) == 1 && !TextUtils.isEmpty(newsinfo.title))?1:0;
		int labelSource = ((newsinfo.labelSwitch & 2) == 2)?1:0;
		int labelCommentNum = ((newsinfo.labelSwitch & 4) == 4 && newsinfo.commentCount > 0) ?1:0;
		int labelReviewNum = ((newsinfo.labelSwitch & 8) ==  8)?1:0;
		int labelForwardNum = ((newsinfo.labelSwitch & 16) == 16)?1:0;
		int labelReadNum = ((newsinfo.labelSwitch & 32) == 32)?1:0;



		boolean hasTitle = labelTitle == 1;
		boolean hasSource = labelSource==1;
		boolean hasPraiseCount = labelCommentNum==1;
		boolean hasCommentCount = labelReviewNum==1;
		boolean hasShareCount = labelForwardNum == 1;
		boolean hasReadCount = labelReadNum == 1;

		itemHolder.title.setVisibility((hasTitle) ? View.VISIBLE : View.GONE);

		if ((!hasTitle)) {
		} else {
			bindTitle((TextView) itemHolder.title, newsinfo);
		}



		 // bindOfflineTag returns the visibility it set; View.VISIBLE is 0, so tag is false
		 // whenever the tag is shown, and the feature bar below is then shown as well.
		 boolean tag = this.bindOfflineTag(itemHolder.tag, newsinfo)!=0;

		boolean fetureBarVisible = ((!tag) ||hasSource ||hasPraiseCount ||hasCommentCount||hasShareCount||hasReadCount);

		itemHolder.featureBar.setVisibility(fetureBarVisible ? View.VISIBLE : View.GONE);

		// Bottom padding is set to 0 on every bind, so recycled rows all end with the same bottom
		// padding.
		itemHolder.itemView.setPadding(itemHolder.itemView.getPaddingLeft(),itemHolder.itemView.getPaddingTop(),itemHolder.itemView.getPaddingRight(),0);

		if (fetureBarVisible) {

			itemHolder.source.setVisibility((hasSource)?View.VISIBLE:View.GONE);

			if ((!hasSource)){
			} else {
					itemHolder.source.setText(newsinfo.source);
			}

			// The comment, praise, share and delete views are hidden on every bind, whatever the
			// flags say.
			itemHolder.comment.setVisibility(View.GONE);
			itemHolder.praise.setVisibility(View.GONE);
			itemHolder.share.setVisibility(View.GONE);
			itemHolder.delete.setVisibility(View.GONE);

		}

	}

	private void bindTitle(TextView titleView, FlowNewsinfo newsinfo) {


		// Any of the three TextConverter flags switches to an HTML title: a red contentId, a blue
		// Base64-decoded cpack, then the title or its translation.
		if (TextConverter.showListContentId || TextConverter.showListCpack || TextConverter.translateEnabled) {
			final StringBuilder builder = new StringBuilder(128);
			final TextView view = titleView;
			if (TextConverter.showListContentId) {
				builder.append("<font color='red'>");
				builder.append(newsinfo.contentId);
				builder.append("</font> ");
			}
			if (TextConverter.showListCpack) {
				builder.append("<font color='blue'>");
				builder.append(new String(Base64.decode(newsinfo.cpack, Base64.NO_WRAP)));
				builder.append("</font> ");
			}
			if (TextConverter.translateEnabled) {
				final FlowNewsinfo newsinfo2 = newsinfo;
				// Without a cached translation the original title shows at once; the async result
				// is then cached on the item and appended to the prefix, replacing the original
				// text. That update only happens when context is an Activity, and runs on its UI
				// thread.
				if (newsinfo2.translationTitle == null || newsinfo2.translationTitle.length() == 0) {
					view.setText(Html.fromHtml(builder.toString() + newsinfo2.title));

					TextConverter.getInstance().convertAsync(newsinfo2.title, new TextConverter.ResultCallback() {

						@Override
						public void onResult(String src, final String dst) {

							if (context instanceof Activity) {

								((Activity) context)
										.runOnUiThread(new Runnable() {
											public void run() {
												newsinfo.translationTitle = dst;
												builder.append(dst);
												view.setText(Html.fromHtml(builder.toString()));
											}
										});

							}

						}

					});

				} else {
					builder.append(newsinfo2.translationTitle);
					view.setText(Html.fromHtml(builder.toString()));
				}
			} else {
				builder.append(newsinfo.title);
				view.setText(Html.fromHtml(builder.toString()));
			}
		} else {
			//染灰标题
			titleView.setText(newsinfo.title);
			// Read items (ifRead 1) get the assist color and others the title color; items with
			// display 4096 keep whatever color the view already has.
			if (newsinfo.display != 4096) {
				int color = newsinfo.ifRead == 1 ? this.assistColor : this.titleColor;
				titleView.setTextColor(color);
			}
		}
	}

	private int bindOfflineTag(TextView tag, FlowNewsinfo newsinfo) {
		int type = newsinfo.flag ;
		Drawable temp = ContextCompat.getDrawable(this.context,R.drawable.news_tag_bg_offline);

		// In night mode the tag background is drawn at alpha 80 out of 255.
		int alpha = 255;
		if(XZAplication.getInstance().nightMode){
			alpha = 80;
		}
		temp.setAlpha(alpha);
		tag.setBackgroundDrawable(temp);
		tag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tag.setText("Offline");
		tag.setTextColor(Color.WHITE);
		int visibility = ((temp == null ) && ((("Offline".length()) <= 0))) ? View.GONE : View.VISIBLE;

		tag.setVisibility(visibility);

		return visibility;
	}

	/**
	 * Holder chain: the base holder finds the feature bar views, the text holder adds the title
	 * and this one adds the thumbnail; bindTextItem works at the text level.
	 */
	private static class ImageViewHolder  extends TextViewHolder {
		ImageView image;

		ImageViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.news_oneimg);
		}

	}

	private static class TextViewHolder extends BaseViewHolder {
		TextView title;

		TextViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.news_title);
		}
	}

	private static class BaseViewHolder extends RecyclerView.ViewHolder {
		View featureBar;
		TextView source;
		TextView share;
		TextView comment;
		TextView praise;
		TextView tag;
		ImageView delete;

		BaseViewHolder(View view) {
			super(view);
			featureBar = view.findViewById(R.id.news_feturebar);
			tag = (TextView) view.findViewById(R.id.news_tag);
			source = (TextView) view.findViewById(R.id.news_source);
			praise = (TextView) view.findViewById(R.id.news_praise);
			comment = (TextView) view.findViewById(R.id.news_comment);
			share = (TextView) view.findViewById(R.id.news_share);
			delete = (ImageView) view.findViewById(R.id.news_delete);
		}

	}



	private class ItemClickListener implements View.OnClickListener {

		/**
		 * One listener instance serves all rows, so this 650 ms guard drops a quick second click
		 * on any row, not only on the same one.
		 */
		long lastClickTime = 0;
		@Override
		public void onClick(View v) {

			long curClickTime = System.currentTimeMillis();

			if(Math.abs(curClickTime - lastClickTime)<650){//重复点击
				return;
			}

			lastClickTime = curClickTime;

			if (v.getTag(R.id.channel_item_tag) != null) {
				FlowNewsinfo currentNew = (FlowNewsinfo)v.getTag(R.id.channel_item_tag);
				int position = -1;

				// The position is found by newsId in the current list rather than taken from the
				// holder; the first match wins, and no match leaves -1, which skips navigation.
				for (int i = 0; i < newsList.size(); ++i) {
					if (newsList.get(i).newsId == currentNew.newsId) {
						position = i;
						break;
					}
				}
				if ( position >= 0 && position < newsList.size() )
					DetailNavigator.openDetailWithReport(OfflineNewsAdapter.this.context,currentNew,position,"OfflineDownloadActivity");
			}
		}
	}

}
