/*
 * Feeds a RecyclerView with a mixed list of browsing-history entries and day headers. Each
 * position is classified the same way by getItemViewType and onBindViewHolder. A HistoryNews whose
 * content type is 16384 becomes a card row, any other HistoryNews becomes an image row, and every
 * other object is treated as a PagingState header. All rows share one edit-mode flag: a long press
 * turns it on and reports it through ActionNotifier. In edit mode, taps toggle each entry's read
 * field as its selection mark instead of opening a detail page.
 */
package com.alnedex.xiaozhi.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.language.LanguageManager;
import com.alnedex.xiaozhi.user.biz.model.HistoryNews;
import com.alnedex.xiaozhi.user.biz.model.PagingState;
import com.alnedex.xiaozhi.widget.recyclerview.HeaderAwareAdapter;

import java.util.ArrayList;

public class HistoryNewsAdapter extends HeaderAwareAdapter
{

	private Context context = null;
	
	private LayoutInflater inflater;
	
	/**
	 * Raw list mixing HistoryNews and PagingState objects; adapter positions map directly to its
	 * indexes, so getItemCount is just its size.
	 */
	private ArrayList items = new ArrayList();
	
	/**
	 * Shared by every bound row and by their click listeners; a long press turns it on, and only
	 * setEditMode turns it off.
	 */
	private boolean editMode = false;
	
	/**
	 * Read only by card rows: true opens the simple detail screen, false the detail-or-comics
	 * screen.
	 */
	private boolean detailMode = false;
	
	/**
	 * Holder for news card
	 */
	private static class NewsViewHolder extends RecyclerView.ViewHolder
	{
		public TextView sourceText;
		public TextView contentText;
		public ImageView collectIcon;
		public ImageView selectButton;
		NewsViewHolder(View itemView){
            super(itemView);
            sourceText = (TextView)itemView.findViewById(R.id.user_history_src);
            contentText = (TextView)itemView.findViewById(R.id.user_history_content);
            collectIcon = (ImageView) itemView.findViewById(R.id.user_history_collect_img);
            selectButton = (ImageView) itemView.findViewById(R.id.user_history_select_btn);
        }
	}
	
	/**
	 * Holder for non-card news rows; it inflates the same layout and finds the same four views as
	 * NewsViewHolder, and only the binding differs.
	 */
	private static class ImageNewsViewHolder extends RecyclerView.ViewHolder
	{
		public TextView contentText;
		public TextView sourceText;
		public ImageView collectIcon;
		public ImageView selectButton;
		ImageNewsViewHolder(View itemView){
            super(itemView);
            selectButton = (ImageView) itemView.findViewById(R.id.user_history_select_btn);
            collectIcon = (ImageView) itemView.findViewById(R.id.user_history_collect_img);
            contentText = (TextView)itemView.findViewById(R.id.user_history_content);
            sourceText = (TextView)itemView.findViewById(R.id.user_history_src);
        }
	}
	
	/**
	 * Holder for time header
	 */
	private static class TimeViewHolder extends RecyclerView.ViewHolder
	{
		public TextView timeText;
		TimeViewHolder(View itemView){
            super(itemView);
            timeText = (TextView)itemView.findViewById(R.id.hsitory_time);
        }
	}

	/**
	 * Copies the given entries into its own list, so later changes to newsList are not seen here;
	 * a null or empty list leaves the adapter empty.
	 */
	public HistoryNewsAdapter(Context context, ArrayList newsList, boolean detailMode)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		if(newsList != null && newsList.size() > 0)
		{
			items.addAll(newsList);
		}
		
		this.detailMode = detailMode;
	}
	/**
	 * Unlike the constructor, adopts the caller's list itself rather than copying it and ignores
	 * null or empty input, so entries cannot be cleared this way; it calls no notify method.
	 */
	public void setItems(ArrayList newsList){
        if(newsList != null && newsList.size() > 0)
        {
        	items = newsList;
        }

    }
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
	{
		
		RecyclerView.ViewHolder viewHolder= null;
		// Type codes come from getItemViewType: 0 is an image row, 1 a card row and 2 a time
		// header; any other code returns null.
		switch (viewType) {
			case 0: {
				viewHolder = new ImageNewsViewHolder(inflater.inflate(R.layout.user_center_history_item,parent,false));
				break;
			}
			case 1: {
				viewHolder = new NewsViewHolder(inflater.inflate(R.layout.user_center_history_item,parent,false));
				break;
			}
			case 2: {
				viewHolder = new TimeViewHolder(inflater.inflate(R.layout.user_center_history_time_itme,parent,false));
				break;
			}
			default:break;
		}
		return viewHolder;
	}

	/*
	 * bind the view according to the position.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Null entries are left unbound.
		if (items.get(position) != null) {
			// Repeats the classification in getItemViewType; the two must stay in step, or the
			// holder type checks below skip binding without any error.
			int ret = -1;
			if (items.get(position).getClass().equals(HistoryNews.class)) {
				FlowNewsinfo newsinfo = ((HistoryNews)items.get(position)).newsInfo;
				// Example: contentType 16384 gives 1 and binds as a card, while contentType 32
				// gives 0 and binds as an image row.
				if((int)newsinfo.contentType == 16384) {
					ret = 1;
				} else {
					ret = 0;
				}
			} else {
				ret = 2;
			}

			switch (ret) {
				//文本类的新闻数据
				case 0: {
					if (holder instanceof ImageNewsViewHolder) {
						ImageNewsViewHolder newsViewHolder = (ImageNewsViewHolder) holder;
						bindNewsItem(newsViewHolder, position);
					}
					break;
				}
				case 1: {
					if (holder instanceof NewsViewHolder) {
						NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
						HistoryNews history = (HistoryNews)items.get(position);
						bindNewsCard(newsViewHolder, history);
					}
					break;
				}
				case 2: {
					if (holder instanceof TimeViewHolder) {
						TimeViewHolder viewHolder = (TimeViewHolder) holder;
						// Any entry that is not a HistoryNews is cast to PagingState, so the list
						// may hold only these two types.
						PagingState pageNewsTime = (PagingState) items.get(position);
						bindTimeHeader(viewHolder, pageNewsTime);
					}
					break;
				}
				default:break;
			}
		}

	}
	
	@Override
	public int getItemViewType(int position) {
		int ret = -1;
		if (items.get(position).getClass().equals(HistoryNews.class)){
			FlowNewsinfo newsinfo = ((HistoryNews)items.get(position)).newsInfo;
			if((int)newsinfo.contentType == 16384){
				ret = 1;
			}
			else{
				ret = 0;
			}

		}else {
			ret = 2;
		}

		return ret;
	}

	@Override
	public int getItemCount() {
		return  items.size();
	}

	private void bindNewsItem(final ImageNewsViewHolder holder, final int position)
	{
		// The cast holds because view type 0 is assigned only to HistoryNews entries.
		final HistoryNews historyNews = (HistoryNews) items.get(position);
		holder.itemView.setTag(R.id.channel_item_tag, historyNews);
		final FlowNewsinfo newsInfo = historyNews.newsInfo;
		// An empty title falls back to a default string chosen by content type: 32 and 128 have
		// their own texts, and anything else gets the generic one.
		if(!TextUtils.isEmpty(newsInfo.title))
			holder.contentText.setText(newsInfo.title);
		else
		{
			int id = R.string.collect_default_title;
			switch (newsInfo.contentType)
			{
				case 32:
					id = R.string.collect_default_title_gif;
					break;
				case 128:
					id = R.string.collect_default_title_fashion;
					break;
			}
			holder.contentText.setText(id);
		}
		holder.sourceText.setText(newsInfo.source);
		
		// The thumbnail is the first list image if there is one, otherwise the video thumbnail;
		// within it, surl wins over imgUrl when surl is non-empty.
		Imgs colImgs = null;
		if(newsInfo.listImages != null && newsInfo.listImages.size() > 0)
			colImgs = newsInfo.listImages.get(0);
		else if(newsInfo.video != null &&
				newsInfo.video.thumbnail != null)
			colImgs = newsInfo.video.thumbnail;		
		
		String surl = null;
		if(colImgs != null)
			surl = StringUtils.isEmpty(colImgs.surl) ? colImgs.imgUrl : colImgs.surl;
		// With no usable URL the icon is hidden, and the row shows text only.
		if(StringUtils.isNotEmpty(surl))
		{
			holder.collectIcon.setVisibility(View.VISIBLE);
			// The placeholder resource is picked from the news id after casting it to int.
			int resId = GlideImageLoader
					.getNormalPlaceholder((int) newsInfo.newsId);
			// Card content gets a tall 93x116 dp frame and loads the URL unchanged. Other content
			// uses an 85x62 dp frame and requests an image URL sized to those pixel dimensions.
			if(newsInfo.contentType == 16384)
			{
				ViewGroup.LayoutParams lp = holder.collectIcon.getLayoutParams();  
				lp.height = (int) ScreenUtils.dp2Px(context, 116);  
				lp.width = (int) ScreenUtils.dp2Px(context, 93);
				holder.collectIcon.setLayoutParams(lp);  
				GlideImageLoader.getInstance().loadImageNoLimit(context, holder.collectIcon, surl, resId, null);
			}
			else
			{
				ViewGroup.LayoutParams lp = holder.collectIcon.getLayoutParams();  
				lp.height = (int) ScreenUtils.dp2Px(context, 62);  
				lp.width = (int) ScreenUtils.dp2Px(context, 85);
				holder.collectIcon.setLayoutParams(lp);
				String imgSurl = ImageUtils.composeSmallImgUrl(surl, DensityUtils.dp2px(context, 85), DensityUtils.dp2px(context, 62));
				GlideImageLoader.getInstance()
						.loadImage(context, holder.collectIcon, imgSurl, resId, 0,
								false, colImgs.flag, false, null);
			}
		}
		else
			holder.collectIcon.setVisibility(View.GONE);
		
		if(editMode)
			holder.selectButton.setVisibility(View.VISIBLE);
		else
			holder.selectButton.setVisibility(View.GONE);
		
		// Outside edit mode the read field, used here as the selection mark, is reset on every
		// bind, so selections vanish once rows rebind after edit mode ends.
		if(!editMode)
			historyNews.read = false;
		
		updateSelectState(historyNews, holder.selectButton);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// In edit mode a tap flips the mark, redraws the check icon and reports the entry,
				// and it never opens the page.
				if(editMode)
				{
					historyNews.read = !historyNews.read;
					updateSelectState(historyNews, holder.selectButton);
					
					ActionNotifier.notifyHistorySelect(historyNews);
				}
				else
				{
					// Rapid repeat taps are dropped, keyed on the content view id that every row
					// shares.
					if(CommonUtils.isQuickClick(R.id.user_history_content))
						return;
					
					// Uses the item captured at bind time, not a lookup by
					// position.
					FlowNewsinfo clickedInfo = historyNews.newsInfo;
					DetailNavigator.openDetailOrComics(context, clickedInfo);
				}
			}
		});
		
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v)
			{
				// Only the first long press changes state and notifies; later ones do nothing.
				// Returning false reports the long press as not consumed.
				if(!editMode)
				{
					editMode = true;
					ActionNotifier.notifyHistoryEditState(editMode);
				}
				
				return false;
			}
		});
		
	}

	/**
	 * Same flow as bindNewsItem, but with the card's fixed 93x116 dp frame and a single default
	 * title.
	 */
	private void bindNewsCard(final NewsViewHolder holder, final HistoryNews historyNews)
	{
		holder.itemView.setTag(R.id.channel_item_tag, historyNews);
		final FlowNewsinfo newsInfo = historyNews.newsInfo;
		if(!TextUtils.isEmpty(newsInfo.title))
			holder.contentText.setText(newsInfo.title);
		else
			holder.contentText.setText(R.string.collect_default_title);
		holder.sourceText.setText(newsInfo.source);
		
		Imgs colImgs = null;
		if(newsInfo.listImages != null && newsInfo.listImages.size() > 0)
			colImgs = newsInfo.listImages.get(0);
		else if(newsInfo.video != null &&
				newsInfo.video.thumbnail != null)
			colImgs = newsInfo.video.thumbnail;		
		
		String surl = null;
		if(colImgs != null)
			surl = StringUtils.isEmpty(colImgs.surl) ? colImgs.imgUrl : colImgs.surl;
		if(StringUtils.isNotEmpty(surl))
		{
			holder.collectIcon.setVisibility(View.VISIBLE);
			int resId = GlideImageLoader
					.getNormalPlaceholder((int) newsInfo.newsId);
			ViewGroup.LayoutParams lp = holder.collectIcon.getLayoutParams();  
			lp.height = (int) ScreenUtils.dp2Px(context, 116);  
			lp.width = (int) ScreenUtils.dp2Px(context, 93);
			holder.collectIcon.setLayoutParams(lp);  
			GlideImageLoader.getInstance().loadImageNoLimit(context, holder.collectIcon, surl, resId, null);
		}
		else
			holder.collectIcon.setVisibility(View.GONE);
		
		if(editMode)
			holder.selectButton.setVisibility(View.VISIBLE);
		else
			holder.selectButton.setVisibility(View.GONE);
		
		if(!editMode)
			historyNews.read = false;
		
		updateSelectState(historyNews, holder.selectButton);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(editMode)
				{
					historyNews.read = !historyNews.read;
					updateSelectState(historyNews, holder.selectButton);
					
					ActionNotifier.notifyHistorySelect(historyNews);
				}
				else
				{
					if(CommonUtils.isQuickClick(R.id.user_history_content))
						return;
					
					// detailMode affects only card rows; image rows always open the
					// detail-or-comics screen.
					if(detailMode)
						DetailNavigator.openDetailSimple(context, newsInfo);
					else
						DetailNavigator.openDetailOrComics(context, newsInfo);
				}
			}
		});
		
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v)
			{
				if(!editMode)
				{
					editMode = true;
					ActionNotifier.notifyHistoryEditState(editMode);
				}
				
				return false;
			}
		});
		
	}
	
	/**
	 * Shows the selected or unselected icon according to the entry's read field.
	 */
	private void updateSelectState(HistoryNews historyNews, ImageView selectButton)
	{
		if(historyNews.read)
			selectButton.setImageResource(R.drawable.user_center_select_h);
		else
			selectButton.setImageResource(R.drawable.user_center_select_n);
	}
	
	/**
	 * Bind time header
	 */
	private void bindTimeHeader(TimeViewHolder timeHead, PagingState pageNewsTime)
	{
        // The language decides word order: for es the ago word comes first, otherwise the number
        // leads.
        String language = LanguageManager.getLanguageOrDefault( XZAplication.getInstance());
		timeHead.itemView.setTag(R.id.news_tag, pageNewsTime);
		// pageNum counts days back: 0 is today, 1 uses the singular day word, 2 to 7 the plural,
		// and 8 or more, or any negative value, shows the next-page text.
		if(pageNewsTime != null)
		{
			if(pageNewsTime.pageNum == 0)
			{
				timeHead.timeText.setText(XZAplication.getInstance().getText(R.string.user_history_today));
			}
			else if(pageNewsTime.pageNum == 1)
			{
                // Example: pageNum 1 in es gives ago, then 1, then day; in other languages 1, then
                // day, then ago, joined by spaces.
                if ("es".equalsIgnoreCase(language)){
                    timeHead.timeText.setText(XZAplication.getInstance().getText(R.string.user_history_ago)+" "+ String.valueOf(pageNewsTime.pageNum) +" "+ XZAplication.getInstance().getText(R.string.user_history_day));
                }else {
                    timeHead.timeText.setText(String.valueOf(pageNewsTime.pageNum) +" "+XZAplication.getInstance().getText(R.string.user_history_day)+" "+ XZAplication.getInstance().getText(R.string.user_history_ago));
                }

			}
			else if(pageNewsTime.pageNum > 1 && pageNewsTime.pageNum < 8){
                if ("es".equalsIgnoreCase(language)){
                    timeHead.timeText.setText(XZAplication.getInstance().getText(R.string.user_history_ago)+" "+ String.valueOf(pageNewsTime.pageNum) +" "+ XZAplication.getInstance().getText(R.string.user_history_days));
                }else {
                    timeHead.timeText.setText(String.valueOf(pageNewsTime.pageNum) +" "+XZAplication.getInstance().getText(R.string.user_history_days)+" "+ XZAplication.getInstance().getText(R.string.user_history_ago));
                }

			}
			else
				timeHead.timeText.setText(XZAplication.getInstance().getText(R.string.search_nextpage));
		}
		
	}


	/**
	 * Only stores the flag; rows reflect the change once they are rebound.
	 */
	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
	}
}
