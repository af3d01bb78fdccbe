/*
 * Turns a list of FlowNewsinfo items into the rows of a news channel feed. viewTypeOf maps each
 * item's display code, and for some codes its scenario string and the isForYou flag, to a view
 * type. onCreateViewHolder inflates the matching layout, and onBindViewHolder hands each row to
 * one bind method per type; most of these fill a shared title and footer through bindTextCard.
 * Clickable views carry their item under channel_item_tag, so one ItemActionListener can route
 * taps by view id. The item list and the dataChanged flag are shared with the caller. Inline video
 * moves one static player view into the tapped row, and handleScrollState gates ad impression
 * tracking.
 */
package com.alnedex.xiaozhi.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.setting.AdConfig;
import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubePlayerView;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigFeedBack;
import com.alnedex.model.config.ConfigFlag;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.LabelSwitch;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.interest.model.InterestItem;
import com.alnedex.xiaozhi.interest.activity.InterestKeywordSelectActivity;
import com.alnedex.xiaozhi.interest.widget.FlowLayout;
import com.alnedex.xiaozhi.lock.biz.LockGuideHelper;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.fragment.BaseStaticYouTubePlayerFragment;
import com.alnedex.xiaozhi.main.fragment.ChannelFragment;
import com.alnedex.xiaozhi.main.fragment.FeedBackDialogFragment;
import com.alnedex.xiaozhi.widget.GifView;
import com.alnedex.xiaozhi.widget.HorizontalListView;
import com.alnedex.xiaozhi.widget.IYouTubuRelativeLayout;
import com.alnedex.xiaozhi.widget.NewsAdContainer;
import com.alnedex.xiaozhi.widget.RatioImageView;
import com.alnedex.xiaozhi.widget.recyclerview.HeaderAwareAdapter;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import com.alnedex.xiaozhi.widget.recyclerview.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapter extends HeaderAwareAdapter
{
	/**
	 * Used to inflate, load images and start screens; the share, lock-guide and interest handlers
	 * cast it to Activity, so those paths need an Activity context.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by reference with the caller: dismissLockGuide removes from it, and the click handler
	 * resolves positions in it, so changes made by the caller show on the next tap or bind.
	 */
	private ArrayList<FlowNewsinfo> newsList;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * When false, image rows show a placeholder picked from the item's newsId instead of loading a
     * URL, and the multi-image and GIF views receive the same flag.
     */
    private boolean imageLoadEnabled = true;
    /**
     * Shared with the caller; set to true after a like toggle or a lock-guide removal so the owner
     * can tell the list content was modified here.
     */
    private MutableBoolean dataChanged;
    /**
     * Selects the video layout (type 7 instead of 14) and is passed to LabelSwitch and to the ad
     * container.
     */
    private boolean isForYou;
    /**
     * Both text colours are resolved once in the constructor from the night-mode setting; read
     * titles (ifRead == 1) use the assist colour.
     */
    private int titleTextColor;
    private int assistTextColor;
    /**
     * Cleared while the list is being dragged and set again when it goes idle; ad impressions are
     * tracked only while it is true.
     */
    private boolean adRegisterable = true;
    private ChannelFragment channelFragment;
    private String channelId;
    /**
     * One listener instance serves every clickable view in every row; it finds the item from the
     * view's tag rather than from the holder.
     */
    private ItemActionListener itemActionListener = new ItemActionListener();
    /**
     * Keeps the item, index and container of the last inline video so that onPlaying and
     * refreshDisplay can use them.
     */
    private YouTubePlayerListener youTubeListener = new YouTubePlayerListener();

    /**
     * Holds the footer views shared by the article layouts; findViewById returns null for any id
     * that a given layout lacks.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder
	{
		public TextView commentText;
		public TextView praiseText;
		public TextView sourceText;
		public TextView tagText;
		public TextView shareText;
		public ImageView deleteButton;
        public View featureBar;

		BaseViewHolder(View itemView)
		{
			super(itemView);
            featureBar = itemView.findViewById(R.id.news_feturebar);
            tagText = (TextView)itemView.findViewById(R.id.news_tag);
			sourceText = (TextView)itemView.findViewById(R.id.news_source);
			praiseText = (TextView)itemView.findViewById(R.id.news_praise);
			commentText = (TextView)itemView.findViewById(R.id.news_comment);
			shareText = (TextView)itemView.findViewById(R.id.news_share);
			deleteButton = (ImageView)itemView.findViewById(R.id.news_delete);
		}
	}

	/**
	 * Base of every holder that bindTextCard fills; findBoundHolder and rebindTextItem accept only
	 * holders of this type.
	 */
	public static class TextViewHolder extends BaseViewHolder
	{
		public TextView titleText;

		public TextViewHolder(View itemView)
		{
			super(itemView);
			titleText = (TextView)itemView.findViewById(R.id.news_title);
		}
	}

	public static class TextImageViewHolder extends TextViewHolder
	{
		public ImageView textImage;

		public TextImageViewHolder(View itemView)
		{
			super(itemView);
			textImage = (ImageView)itemView.findViewById(R.id.news_oneimg);
		}
	}

	/**
	 * Bound for display 65536, which viewTypeOf maps to view type 15.
	 */
	private static class ComicsViewHolder extends TextViewHolder
	{
		ImageView comicsImage;

		ComicsViewHolder(View itemView) {
			super(itemView);
			comicsImage = (ImageView)itemView.findViewById(R.id.news_comics);
		}
	}

	private static class FullImageViewHolder extends TextViewHolder
	{
		ImageView fullImage;

		FullImageViewHolder(View itemView)
		{
			super(itemView);
			fullImage = (ImageView)itemView.findViewById(R.id.news_fullimg);
		}
	}

	/**
	 * The strip container gets its own tag on bind, so a tap on it reaches the default branch of
	 * onClick just like a tap on the row itself.
	 */
	public static class ThreeImageViewHolder extends TextViewHolder
	{
		public LinearLayout imageContainer;
		public ImageView firstImage;
		public ImageView secondImage;
		public ImageView thirdImage;

		public ThreeImageViewHolder(View itemView)
		{
			super(itemView);
			imageContainer = (LinearLayout)itemView.findViewById(R.id.news_imgs);
			firstImage = (ImageView)itemView.findViewById(R.id.news_img1);
			secondImage = (ImageView)itemView.findViewById(R.id.news_img2);
			thirdImage = (ImageView)itemView.findViewById(R.id.news_img3);
		}
	}
	
	/**
	 * innerAdapter is created on the first bind and is reused when the holder is recycled for
	 * another item.
	 */
	private static class MultiImageViewHolder extends TextViewHolder
	{
		FrameLayout scrollContainer;
		HorizontalListView listView;
		ImageView maskImage;
		ImageGridAdapter innerAdapter;

        MultiImageViewHolder(View itemView)
		{
			super(itemView);
            scrollContainer = (FrameLayout)itemView.findViewById(R.id.imgset_scrollview_container);
            listView = (HorizontalListView)itemView.findViewById(R.id.imgset_scrollview);
            maskImage = (ImageView)itemView.findViewById(R.id.imgset_mask);
		}
    }

    private static class LargeImageViewHolder extends TextViewHolder
    {
        RatioImageView largeImage;

        LargeImageViewHolder(View itemView)
        {
            super(itemView);
            largeImage = (RatioImageView)itemView.findViewById(R.id.news_image_large);
        }
    }

    private static class GifViewHolder extends TextViewHolder
    {
        GifView gifView;

        GifViewHolder(View itemView)
        {
            super(itemView);
            gifView = (GifView)itemView.findViewById(R.id.news_gif_view);
        }
    }

    /**
     * videoInfoLayout is both the tap target for inline play and the parent into which playVideo
     * inserts the player container.
     */
    private static class VideoViewHolder extends TextViewHolder
    {
        ImageView headFrame;
        TextView durationText;
        ImageView playIcon;
        IYouTubuRelativeLayout videoInfoLayout;

        VideoViewHolder(View itemView)
        {
            super(itemView);
            headFrame = (ImageView)itemView.findViewById(R.id.news_list_video_info_headframe);
            durationText = (TextView)itemView.findViewById(R.id.news_list_video_info_duration);
            playIcon = (ImageView)itemView.findViewById(R.id.news_list_video_player_icon);
            videoInfoLayout = (IYouTubuRelativeLayout)itemView.findViewById(R.id.news_list_video_info);
        }
    }

    /**
     * Shows the user's interest keywords for display 13, which is view type 8.
     */
    private static class InterestViewHolder extends RecyclerView.ViewHolder
	{
		FlowLayout interestLayout;
		InterestViewHolder(View itemView) {
			super(itemView);
			interestLayout = (FlowLayout)itemView.findViewById(R.id.interestsFlowLayout);
		}
	}

    private static class LockGuideViewHolder extends RecyclerView.ViewHolder
    {
		TextView tryNowText;
		ImageView deleteButton;

		LockGuideViewHolder(View itemView) {
			super(itemView);
            tryNowText = (TextView)itemView.findViewById((R.id.news_lockguide_trynow));
            deleteButton = (ImageView)itemView.findViewById(R.id.news_lockguide_delete);
		}
    }

    /**
     * Looks up no child views; its bind method only attaches a click listener to the whole row.
     */
    private static class ComicsGuideViewHolder extends RecyclerView.ViewHolder
    {
		ComicsGuideViewHolder(View itemView) {
			super(itemView);
		}
    }

	private static class OfflineViewHolder extends RecyclerView.ViewHolder
    {
		OfflineViewHolder(View itemView) {
			super(itemView);
		}
    }



    /**
     * These fields are filled only when the bound item is a WeatherInfo.
     */
    private static class WeatherViewHolder extends RecyclerView.ViewHolder
	{
		ImageView weatherIcon;
		TextView cityText;
		TextView weatherText;
		TextView temperatureText;
		TextView highTempText;
		TextView lowTempText;
		ImageView poweredByIcon;

		WeatherViewHolder(View itemView)
		{
			super(itemView);
            weatherIcon = (ImageView)itemView.findViewById(R.id.news_weather_icon);
			cityText = (TextView)itemView.findViewById(R.id.news_weather_city);
			weatherText = (TextView)itemView.findViewById(R.id.news_weather_text);
			temperatureText = (TextView)itemView.findViewById(R.id.news_weather_temperature);
			highTempText = (TextView)itemView.findViewById(R.id.news_weather_temperature_high);
			lowTempText = (TextView)itemView.findViewById(R.id.news_weather_temperature_low);
			poweredByIcon = (ImageView)itemView.findViewById(R.id.news_weather_poweredby);
		}
	}

    /**
     * onBindAdStyleX looks up the same container id again as a NewsAdContainer instead of using
     * adContainer.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder
    {
    	RelativeLayout adContainer;

    	public AdViewHolder(View itemView)
    	{
    		super(itemView);
            adContainer = (RelativeLayout)itemView.findViewById(R.id.channel_list_item_adX_container);
    	}
    }
	
	/**
	 * Handles taps from all tagged views. It drops rapid repeats, reads the item from the
	 * channel_item_tag tag, finds the item's current index in newsList and then branches on the
	 * tapped view's id.
	 */
	private class ItemActionListener implements View.OnClickListener
	{
		/**
		 * Shared by all views, so a tap anywhere within 650 ms of the last accepted tap anywhere
		 * in the list is dropped.
		 */
		long lastClickTime = 0;

		@Override
		public void onClick(View view)
		{
            long nowClickTime = System.currentTimeMillis();
            // Example: with the last accepted tap at 10000 ms, a tap at 10400 is ignored and one
            // at 10700 goes through. Math.abs also drops a tap whose clock reads up to 650 ms
            // earlier than the last one. Only accepted taps update lastClickTime, so ignored taps
            // do not extend the window.
            if (Math.abs(nowClickTime - lastClickTime) < 650)
            {
            	return;
            }
        	lastClickTime = nowClickTime;
        	
        	// Views bound without the tag, such as the interest, comics-guide and offline rows,
        	// are ignored here.
        	if (view.getTag(R.id.channel_item_tag) == null)
        	{
        		return;
        	}
        	
			FlowNewsinfo newsInfo = (FlowNewsinfo)view.getTag(R.id.channel_item_tag);

        	// The index is found by newsId instead of being taken from bind time, because the list
        	// may have changed since. The first item with an equal newsId wins, and an item no
        	// longer in the list gives -1, so the tap is ignored.
        	int pos = -1;
        	for (int i = 0; i < newsList.size(); i++)
        	{
        		FlowNewsinfo tmpInfo = newsList.get(i);
        		if (tmpInfo.newsId == newsInfo.newsId)
        		{
        			pos = i;
        			break;
        		}
        	}
        	if (pos < 0 || pos >= newsList.size())
        	{
        		return;
        	}
        	
			switch (view.getId())
			{
			case R.id.news_praise:
				handlePraise(newsInfo, view);
				break;
			case R.id.news_share:
                handleShare(newsInfo);
				break;
			case R.id.news_delete:
                showFeedbackDialog(newsInfo, view);
				break;
            case R.id.news_image_large:
                openDetail(newsInfo, pos);
                break;
            case R.id.news_list_video_info:
                playVideo(newsInfo, pos, view);
                break;
            case R.id.news_lockguide_trynow:
                openLockScreenGuide(newsInfo, view);
                break;
			case R.id.news_lockguide_delete:
				dismissLockGuide(newsInfo, pos);
				break;
            // The row itself lands here, along with every tagged view that has no case above:
            // comment text, the three-image strip and the last-read row.
            // All of them go through the display-type routing in onItemClick.
            default:
                onItemClick(newsInfo, pos, view);
                break;
			}
		}

		/**
		 * Toggles the like locally, redraws the tapped view, sets dataChanged and then sends
		 * NewsApi.thumb with op 1 for a like or 2 for an unlike. Example: liked 0 and likeCount 5
		 * become 1 and 6 with op 1, and a second tap gives 0, 5 and op 2. Analytics are sent only
		 * on a like, and only for displays 1024, 2048 and 4096. The view must be a TextView, as
		 * the praise view is.
		 */
		void handlePraise(FlowNewsinfo newsInfo, View view) {
			int op;
			if (newsInfo.liked == 0)
			{
				newsInfo.liked = 1;
				newsInfo.likeCount++;
				op = 1;

				JSONObject obj = BackgroundAliveReporter.createContentIdJson(newsInfo.contentId);
				if(newsInfo.display == 1024){
					AnalyticsReporter.trackEventJson(context, "index_beauty_like", obj);
				}else if(newsInfo.display == 2048){
					AnalyticsReporter.trackEventJson(context, "index_gif_like", obj);
				} else if (newsInfo.display == 4096) {
                    try {
                        // A JSONException here is printed, and the event is still sent without the
                        // scenario field.
                        obj.put("scenario", newsInfo.scenario);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					AnalyticsReporter.trackEventJson(context, "index_video_like", obj);
					LogFactory.createLog("vd").i("2 index_video_like");
				}
			} else {
				op = 2;
				newsInfo.liked = 0;
				newsInfo.likeCount--;
			}
			setPraiseCount(newsInfo, (TextView) view);
			dataChanged.value = true;
			NewsApi.thumb(newsInfo.contentId, op, null);
		}

		/**
		 * Picks an analytics label from the display code, falling back to the news label, reports
		 * article_share and then shows the share dialog. On a choice it dismisses the dialog and
		 * shares through ShareUtil. The boolean flag passed is true only for choice 0 with
		 * scenario "0x010125". Any exception inside the handler is printed, not rethrown.
		 */
		void handleShare(FlowNewsinfo newsInfo) {
			if(newsInfo != null){
				final String shareFrom;
				switch(newsInfo.display){
					case 1024:
						shareFrom = "index_beauty_share";
						break;
					case 2048:
						shareFrom = "index_gif_share";
						break;
					case 4096:
						shareFrom = "index_video_share";
						break;
					default:
						shareFrom = "index_news_share";
						break;
				}

				JSONObject object = new JSONObject();
				try {
					object.put("from", shareFrom);
					object.put("content_id", newsInfo.contentId);
					object.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
					object.put("scenario", newsInfo.scenario);
					AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "article_share", object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				NewsSharedDialog.ShareDialogBuilder builder = new NewsSharedDialog.ShareDialogBuilder(context, new NewsSharedDialog.ShareItemListener() {
					@Override
					public void onItemSelected(Dialog dialog, int i) {
						try {
							dialog.dismiss();
							boolean isUcbImgShare = false;
							if(i == 0 && "0x010125".equals(newsInfo.scenario)){
								isUcbImgShare = true;
							}
							ShareUtil.shareNewsFrom((Activity) context, i, newsInfo, newsInfo.shareUrl, isUcbImgShare, shareFrom);
							NewsSharedDialog.shareToWithScenario(context, i, shareFrom, newsInfo.contentId, newsInfo.contentType, newsInfo.scenario);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.build().show();
			}
		}

        /**
         * Uses the configured feedback items or, when none are configured, builds them from a
         * string array whose entries read "id:name:req". For an entry "3:abc:1" that gives id 3,
         * name "abc" and req 1. Entries with fewer than three fields are skipped, while a
         * non-numeric id or req throws NumberFormatException. channelFragment is dereferenced
         * without a null check.
         */
        void showFeedbackDialog(FlowNewsinfo newsInfo, View view) {
            if (newsInfo != null) {
                ConfigFeedBack feedBack = ConfigManager.getInstance(XZAplication.getInstance()).getFeedBack();
                if (feedBack == null || feedBack.items == null || feedBack.items.size() <= 0) {
                    feedBack = new ConfigFeedBack();
                    feedBack.items = new ArrayList();
                    String[] elems = XZAplication.getInstance().getResources().getStringArray(R.array.negative_feedback_options);
                    for (int i = 0; i < elems.length; i++) {
                        String[] fields = elems[i].split(":");
                        if (fields.length >= 3) {
                            ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
                            item.id = Integer.valueOf(fields[0]);
                            item.name = fields[1];
                            item.req = Integer.valueOf(fields[2]);
                            feedBack.items.add(item);
                        }
                    }
                }
                LogFactory.createLog().i("onHiddenChanged() - ...click isHidden:"+channelFragment.isHidden() + " getUserVisibleHint:"+channelFragment.getUserVisibleHint());
                // The dialog is shown only while the fragment is neither hidden nor flagged as
                // invisible to the user.
                if ((feedBack.items != null) && (feedBack.items.size() > 0) && !channelFragment.isHidden() && channelFragment.getUserVisibleHint()) {
                    FragmentManager fragmentManager = channelFragment.getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment preFragment = fragmentManager.findFragmentByTag("FeedBackDialogFragment");
                    // An older dialog under the same tag is removed in its own committed
                    // transaction, and a fresh transaction is begun for the show.
                    if (preFragment != null) {
                        ft.remove(preFragment);
                        ft.commitAllowingStateLoss();
                        ft = fragmentManager.beginTransaction();
                    }

                    // The tapped view's screen coordinates are passed to the dialog fragment.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    FeedBackDialogFragment feedBackFrag = FeedBackDialogFragment.newInstance(location, newsInfo, feedBack);
                    feedBackFrag.show(ft, "FeedBackDialogFragment");
                    // Runs the pending show now instead of on a later pass of the main loop.
                    fragmentManager.executePendingTransactions();
                }
            }
        }

        /**
         * Opens the lock-screen guide dialog; context must be an Activity.
         */
        void openLockScreenGuide(FlowNewsinfo newsInfo, View itemView) {
            LockGuideHelper.showGuideDialog((Activity) context);
            AnalyticsReporter.trackEvent(XZAplication.getInstance(), "lockscreen_guide_show_open");
        }

        /**
         * Asks the fragment to refresh with "read"; does nothing when there is no fragment.
         */
        void openChannelRead(FlowNewsinfo newsInfo, View itemView){
            if (channelFragment != null){
                channelFragment.refresh("read");
            }
        }

		/**
		 * Removes the guide row from the shared list first, so the following removal notice or
		 * full refresh sees the new size. removeItemAt is used when the fragment's recycler view
		 * is available; otherwise the whole adapter is refreshed.
		 */
		void dismissLockGuide(FlowNewsinfo newsInfo, int pos)
		{
			newsList.remove(pos);
			dataChanged.value = true;

			IRecyclerView iListView = null;
			if (channelFragment != null) {
				iListView = channelFragment.getRecyclerView();
			}

			if (null != iListView) {
				removeItemAt(iListView, pos);
			} else {
				notifyDataSetChanged();
			}
			AnalyticsReporter.trackEvent(XZAplication.getInstance(), "lockscreen_guide_show_close");
		}

        /**
         * pos is the item's index in newsList, and the photo viewer receives it unchanged.
         */
        void openDetail(FlowNewsinfo newsInfo, int pos)
        {
        	DetailNavigator.openPhotosByIndex(context, pos, false);
			AnalyticsReporter.reportNewsClick(newsInfo, "2", null, null);
        }

        /**
         * Routes a row tap by display: 4096 opens the video detail, 25 the lock-screen guide, 57 a
         * channel refresh, and anything else the article detail.
         */
        void onItemClick(FlowNewsinfo newsInfo, int pos, View itemView)
        {
            if (newsInfo == null) {
                LogFactory.createLog().d("onItemClick() - tag is null!");
                return;
            }

			// A video item needs a video record and a non-empty videoId; otherwise the tap is only
			// logged.
			if (newsInfo.display == 4096) {
				if (newsInfo.video == null) {
					LogFactory.createLog().i("onItemClick mFlowNewsinfo == null || mFlowNewsinfo.list_video == null");
					return;
				}

				// 视频ID
				final  String videoId = newsInfo.video.videoId;
				if (TextUtils.isEmpty(videoId)) {
					LogFactory.createLog().i("onItemClick videoId is null " + "mFlowNewsinfo.list_video: " + newsInfo.toString());
					return;
				}

				// Without a working YouTube API service, the item opens in the plain detail screen
				// with its videoId instead of taking the player path.
				boolean playServiceIsOk = com.google.android.youtube.player.YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
						== com.google.android.youtube.player.YouTubeInitializationResult.SUCCESS;
				if (!playServiceIsOk) {
					DetailNavigator.openOriginalDetail(context, newsInfo, pos, channelId, videoId);
					return;
				}

				// The inline player's progress is read before hideAndRelease, and startDetail
				// receives that value, so the detail screen gets the position of the inline player
				// that was just released.
				int currentPosition = BaseStaticYouTubePlayerFragment.getStaticProgress();
				BaseStaticYouTubePlayerFragment.hideAndRelease();

				DetailNavigator.startDetail(context, newsInfo, pos, channelId, currentPosition);

			} else if (newsInfo.display == 25) {
                openLockScreenGuide(newsInfo, itemView);
            } else if (newsInfo.display == 57){
                openChannelRead(newsInfo, itemView);
            } else {
				DetailNavigator.openDetail(context, newsInfo, pos, channelId);
			}
        }

        /**
         * Plays a video inside the tapped row. It needs a videoId, a fragment and a tapped view
         * that is an IYouTubuRelativeLayout; otherwise it only logs. It reuses or creates a black
         * container in that layout and makes sure the shared static player exists. It then moves
         * the player view into the container, starts loading and records the row in
         * youTubeListener.
         */
        void playVideo(FlowNewsinfo newsInfo, int pos, View itemView)
        {
            if (newsInfo != null && newsInfo.video != null) {
                final String videoId = newsInfo.video.videoId;// 视频ID
                if (TextUtils.isEmpty(videoId)) {
                    LogFactory.createLog().i("onVideoClick videoId is null " + "mFlowNewsinfo.list_video: " + newsInfo.toString());
                } else if (null == channelFragment) {
                    LogFactory.createLog().i("onVideoClick channelFragment null ");
                } else {
                    // 获取当前的YouTubeInfo的View对象
                    View view = itemView;
                    IYouTubuRelativeLayout news_list_video_info = null;
                    if (view instanceof IYouTubuRelativeLayout) {
                        news_list_video_info = (IYouTubuRelativeLayout) view;
                    }

                    if (null == news_list_video_info) {
                        LogFactory.createLog().i("onVideoClick news_list_video_info null ");
                    } else {
                        // 创建播放容器FrameLayout,或者复用之前的
                        View YouTuBeFragmentContainer = news_list_video_info.findViewWithTag("YouTuBeFragmentContainer");

                        FrameLayout mContainer = null;
                        if (null != YouTuBeFragmentContainer && YouTuBeFragmentContainer instanceof FrameLayout) {
                            mContainer = (FrameLayout) YouTuBeFragmentContainer;
                            mContainer.removeAllViews();//放心清除，后面会添加回来
                            LogFactory.createLog().i("******************YouTuBeFragmentContainer is not null !!! " + "YouTuBeFragmentContainer.getChildCount(): " + mContainer.getChildCount());
                        } else {
                            LogFactory.createLog().i("******************YouTuBeFragmentContainer is null !!!");
                            // A new container fills its parent and is padded top and bottom by
                            // getFixHeight. The tag set here lets a later tap on the same row find
                            // and reuse the container.
                            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            mContainer = new FrameLayout(context);
                            int fixHeight = news_list_video_info.getFixHeight();
                            mContainer.setPadding(0, fixHeight, 0, fixHeight);
                            mContainer.setTag("YouTuBeFragmentContainer");
                            mContainer.setLayoutParams(mLayoutParams);
                            mContainer.setBackgroundColor(Color.BLACK);
                            LogFactory.createLog().i("******************YouTuBeFragmentContainer.getChildCount(): " + mContainer.getChildCount() + ", news_list_video_info.getChildCount(): " + news_list_video_info.getChildCount());
                            news_list_video_info.addView(mContainer);
                            LogFactory.createLog().i("******************YouTuBeFragmentContainer.getChildCount(): " + mContainer.getChildCount() + ", news_list_video_info.getChildCount(): " + news_list_video_info.getChildCount());
                        }

                        mContainer.setVisibility(View.VISIBLE);

                        //如果util不存在，则重新创建一个
                        if(null == BaseStaticYouTubePlayerFragment.getCurrentInstance()) {
                            LogFactory.createLog().i("onVideoClick The playerFragment is null , need reCreate and bind !!!");
                            ((MainHomeActivity) channelFragment.getActivity()).addYouTubeFragment(null);
                        }

                        // getCurrentInstance is dereferenced here without a check, so the
                        // addYouTubeFragment call above, which needs the fragment's activity to be
                        // a MainHomeActivity, must have produced an instance.
                        YouTubePlayerView youTubePlayerView = BaseStaticYouTubePlayerFragment.getCurrentInstance().getPlayerView();
                        //如果YouTubePlayerView不存在，则重新创建一个
                        if (null == youTubePlayerView) {
                            LogFactory.createLog().i("onVideoClick playerFragment is not null, but the youTubePlayerView is null , need bind again !!!");
                            ((MainHomeActivity) channelFragment.getActivity()).addYouTubeFragment(null);
                            youTubePlayerView = BaseStaticYouTubePlayerFragment.getCurrentInstance().getPlayerView();
                        }

                        LogFactory.createLog().i("onVideoClick youTubePlayerView == null " + (null == youTubePlayerView));
                        if (null != youTubePlayerView) {
                            // A view can belong to only one parent, and addView throws
                            // IllegalStateException otherwise, so the player is detached first.
                            // removeAllViews clears every child of that old parent, not just the
                            // player.
                            ViewGroup playerParent = (ViewGroup) youTubePlayerView.getParent();
                            if (null != playerParent) {
                                playerParent.removeAllViews();//清除原有的播放器ViewGroup
                            }

                            LogFactory.createLog().i("******************YouTuBeFragmentContainer.getChildCount(): " + mContainer.getChildCount() + ", news_list_video_info.getChildCount(): " + news_list_video_info.getChildCount());
                            mContainer.addView(youTubePlayerView);//添加到新的播放容器
                            LogFactory.createLog().i("******************YouTuBeFragmentContainer.getChildCount(): " + mContainer.getChildCount() + ", news_list_video_info.getChildCount(): " + news_list_video_info.getChildCount());
                            // 开始播放
                            BaseStaticYouTubePlayerFragment.getCurrentInstance().loadVideo(videoId, newsInfo, pos, channelId);

                            // The container and listener are set after loadVideo. The listener
                            // gets the item, its index and the parent of the tapped layout, which
                            // onPlaying hands to the fragment.
                            BaseStaticYouTubePlayerFragment.setContainer(mContainer);
                            channelFragment.prepareVideo();
                            youTubeListener.setVideoInfo(newsInfo);
                            youTubeListener.setVideoPosition(pos);
                            youTubeListener.setVideoContainer((View) news_list_video_info.getParent());
                            BaseStaticYouTubePlayerFragment.getCurrentInstance().setPlayerListener(youTubeListener);
                        } else {
                            //异常保护，把上面创建的容器移除，释放播放器
                            LogFactory.createLog().i("**********************************************************异常保护");
                            // If no player view can be obtained, the container added above is
                            // removed and all player resources are released.
                            news_list_video_info.removeView(mContainer);
                            BaseStaticYouTubePlayerFragment.releaseAll();
                        }
                    }
                }
            } else {
                LogFactory.createLog().i("onVideoClick， " + "mFlowNewsinfo == null || mFlowNewsinfo.list_video == null");
            }
        }
    }

	/**
	 * Receives playback events for the inline player; only onPlaying acts, telling the fragment
	 * which index and container are playing.
	 */
	private class YouTubePlayerListener implements com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener
	{
		private FlowNewsinfo videoInfo;
		private int videoPosition;
		private View videoItemView;
		private View videoContainer;

		public void setVideoInfo(FlowNewsinfo info) {
			videoInfo = info;
		}

		public void setVideoPosition(int pos) {
			videoPosition = pos;
		}

		public void setVideoContainer(View container) {
			videoContainer = container;
		}

		@Override
		public void onPlaying() {
			// channelFragment is non-null here because playVideo registers this listener only
			// after checking it.
			channelFragment.setCurrentPlayPosition(videoPosition, videoContainer);
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onBuffering(boolean b) {
		}

		@Override
		public void onSeekTo(int i) {
		}
	}
	
    /**
     * Colours are cached here from the night-mode setting at construction time, so a later mode
     * change is not reflected by this instance.
     */
    public ChannelListAdapter(Context context, ArrayList<FlowNewsinfo> list, MutableBoolean dataChanged, String channelId, boolean isForYou, ChannelFragment channelFragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.newsList = list;
        this.dataChanged = dataChanged;
        this.channelFragment = channelFragment;
        this.channelId = channelId;
        this.isForYou = isForYou;

		int titleTextColorId = XZAplication.getInstance().nightMode ?
				R.color.theme_title_text_night_color : R.color.theme_title_text_color;
		titleTextColor = ContextCompat.getColor(context, titleTextColorId);

		int assistTextColorId = XZAplication.getInstance().nightMode ?
				R.color.theme_assist_text_night_color : R.color.theme_assist_text_color;
		assistTextColor = ContextCompat.getColor(context, assistTextColorId);
    }
    
    // Maps the item's display type to the view type handled by onCreateViewHolder
    private int viewTypeOf(FlowNewsinfo info)
    {
    	// A null item or an unknown display gives 0, which onCreateViewHolder turns into a plain
    	// text card. Example: display 1024 with scenario "0x010125" gives 5, and any other
    	// scenario gives 12, its for-you variant. Display 4096 gives 7 when isForYou is set or the
    	// scenario is "0x01010b", and 14 otherwise.
    	int viewType = 0;
		if (info == null) {
			return viewType;
		}

		 // bindTextCard, bindCardFooter and setPraiseCount call this mapping again, so its result
		 // must match the holder that onCreateViewHolder built for the same item.
		 switch (info.display) {
			 case 2:
				 viewType = 1;
				 break;
			 case 8:
				 viewType = 2;
				 break;
			 case 4:
				 viewType = 3;
				 break;
			 case 16:
				 viewType = 4;
				 break;
			 case 19:
				 viewType = 9;
				 break;
			 case 13:
				 viewType = 8;
				 break;
			 case 25:
				 viewType = 10;
				 break;
			 case 23:
				 viewType = 11;
				 break;
			 case 1024:
				 viewType = "0x010125".equals(info.scenario)
						 ? 5 : 12;
				 break;
			 case 2048:
				 viewType = "0x010126".equals(info.scenario)
						 ? 6 : 13;
				 break;
			 case 4096:
				 if (isForYou || "0x01010b".equals(info.scenario)) {
					 viewType = 7;
				 }else{
					 viewType = 14;
				 }
				 break;
			 case 65536:
				 viewType = 15;
				 break;
			 case 57:
				 viewType = 16;
				 break;
			 case 59:
				 viewType = 17;
				 break;
			 case 61:
				 viewType = 18;
				 break;
			 default:
				 break;
		 }
        
        return viewType;
    }

    @Override
    public int getItemViewType(int position)
    {
    	// A null slot maps to 0; onBindViewHolder then returns early for it, leaving the text
    	// holder unbound.
    	if (newsList == null || newsList.get(position) == null) {
    		return 0;
    	}
    	return viewTypeOf(newsList.get(position));
    }
    
    @Override
    public int getItemCount()
    {
        // Counts only newsList entries, and the list must not be null here.
        return newsList.size();
    }
    
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType)
	{
    	// Each case must build the holder class that onBindViewHolder's instanceof check expects
    	// for the same type; otherwise the bind only logs an error. Types 5/12, 6/13 and 7/14
    	// share a holder class but inflate different layouts.
    	Log.v("ChannelListAdapter", "onCreateViewHolder  " + viewType);
		RecyclerView.ViewHolder holder;
		switch (viewType)
		{
		case 1:
		{
			View view = inflater.inflate(R.layout.channel_list_item_text_image, parent, false);
			holder = new TextImageViewHolder(view);
		}
		break;
		case 2:
		{
			View view = inflater.inflate(R.layout.channel_list_item_fullimage, parent, false);
			holder = new FullImageViewHolder(view);
		}
		break;
		case 3:
		{
			View view = inflater.inflate(R.layout.channel_list_item_three_image, parent, false);
			holder = new ThreeImageViewHolder(view);
		}
		break;
		case 4:
		{
			View view = inflater.inflate(R.layout.channel_list_item_multi_image, parent, false);
			holder = new MultiImageViewHolder(view);
		}
		break;
		case 9:
		{
			View view = inflater.inflate(R.layout.channel_list_item_weather, parent, false);
			holder = new WeatherViewHolder(view);
		}
		break;
            case 5:
            case 12:
		{
			View view;
			if(viewType == 5){
				view = inflater.inflate(R.layout.channel_list_item_large_image, parent, false);
			}else{
				view = inflater.inflate(R.layout.channel_list_item_large_image_foryou, parent, false);
			}

            holder = new LargeImageViewHolder(view);
		}
        break;
			case 6:
            case 13:
		{
			View view;
			if(viewType == 6){
				view = inflater.inflate(R.layout.channel_list_item_gif, parent, false);
			}else{
				view = inflater.inflate(R.layout.channel_list_item_gif_foryou, parent, false);
			}

            holder = new GifViewHolder(view);
		}
        break;
		case 7:
            case 14:
		{
			View view;
			if(viewType == 7){
				view = inflater.inflate(R.layout.channel_list_item_video, parent, false);
			}else{
				view = inflater.inflate(R.layout.channel_list_item_video_foryou, parent, false);
			}

            holder = new VideoViewHolder(view);
		}
        break;
		case 8:
		{
			View view = inflater.inflate(R.layout.interest_item, parent, false);
			holder = new InterestViewHolder(view);
		}
		break;
		case 10:
		{
			View view = inflater.inflate(R.layout.channel_list_item_lock_guide, parent, false);
			holder = new LockGuideViewHolder(view);
		}
		break;
        case 17:
        {
            View view = inflater.inflate(R.layout.comics_item, parent, false);
            holder = new ComicsGuideViewHolder(view);
        }
        break;
		case 18:
		{
			View view = inflater.inflate(R.layout.offline_item, parent, false);
			holder = new OfflineViewHolder(view);
		}
		break;
		case 11:
		{
			View view = inflater.inflate(R.layout.channel_list_item_adx, parent, false);
			holder = new AdViewHolder(view);
		}
		break;
		case 15:
		{
			View view = inflater.inflate(R.layout.channel_list_item_comics, parent, false);
			holder = new ComicsViewHolder(view);
		}
		break;
            case 16:
		{
            // This is the only type built through ItemViewHolder.inflate, and its holder is not a
            // TextViewHolder, so findBoundHolder never matches it.
            holder = ItemViewHolder.inflate(inflater, parent, R.layout.channel_list_item_last_read_here);
		}
		break;
		default:
		{
			// Type 0 and any type without a case get the plain text layout.
			View view = inflater.inflate(R.layout.channel_list_item_text, parent, false);
			holder = new TextViewHolder(view);
		}
		break;
		}
		return holder;
	}

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
        Log.v("ChannelListAdapter", "onBindViewHolder() - position "+position);

        FlowNewsinfo info = newsList.get(position);
        if (info == null) {
            return;
        }

        // Every non-null item is stored under channel_item_data before dispatch. findBoundHolder,
        // rebindTextItem and handleScrollState identify rows by this tag, while channel_item_tag
        // drives clicks.
        holder.itemView.setTag(R.id.channel_item_data, info);

		// The type is recomputed from the current item rather than taken from the holder; if the
		// two disagree, the instanceof guard logs and skips the bind.
		int viewType = getItemViewType(position);
		switch (viewType)
		{
		case 1:
			if (holder instanceof TextImageViewHolder) {
				onBindTextImage((TextImageViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderTextImage Error ");
			}
			break;
		case 2:
			if (holder instanceof FullImageViewHolder) {
				onBindFullImage((FullImageViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderFullImage Error ");
			}
			break;
		case 3:
			if (holder instanceof ThreeImageViewHolder) {
				onBindThreeImage((ThreeImageViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderThreeImage Error ");
			}
			break;
		case 4:
			if (holder instanceof MultiImageViewHolder) {
				onBindMultiImage((MultiImageViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderMultiImage Error ");
			}
			break;
		case 9:
			if (holder instanceof WeatherViewHolder) {
				onBindWeather((WeatherViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderWeather Error ");
			}
			break;
            case 5:
			if (holder instanceof LargeImageViewHolder) {
				onBindLargeImage((LargeImageViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderLargerImage Error ");
			}
			break;
            case 12:
			if (holder instanceof LargeImageViewHolder) {
				onBindLargeImage((LargeImageViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderLargerImage DISPLAY_TYPE_LARGE_IMAGE_SINGLE_FORYOU Error ");
			}
			break;
            case 6:
			if (holder instanceof GifViewHolder) {
				onBindGif((GifViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderGif Error ");
			}
			break;
            case 13:
			if (holder instanceof GifViewHolder) {
				onBindGif((GifViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderGif DISPLAY_TYPE_GIF_FORYOU Error ");
			}
			break;
            case 7:
		if (holder instanceof VideoViewHolder) {
			onBindVideo((VideoViewHolder) holder, info);
		} else {
			Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderVideo Error ");
		}
			break;
            case 14:
		if (holder instanceof VideoViewHolder) {
			onBindVideo((VideoViewHolder) holder, info);
		} else {
			Log.v("ChannelListAdapter", "onBindViewHolder DISPLAY_TYPE_VIDEO_FORYOU ViewHolderVideo Error ");
		}
			break;
            case 15:
		if (holder instanceof ComicsViewHolder) {
			onBindComics((ComicsViewHolder) holder, info);
		} else {
			Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderComics Error ");
		}
			break;
            case 16:
		if (holder instanceof ItemViewHolder) {
			onBindLastReadHere((ItemViewHolder) holder, info);
		} else {
			Log.v("ChannelListAdapter", "onBindViewHolder onBindLastReadHere Error ");
		}
			break;
		case 10:
		if (holder instanceof LockGuideViewHolder) {
			onBindLockGuide((LockGuideViewHolder) holder, info);
		} else {
			Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderLockGuide Error ");
		}
			break;
        case 17:
            if (holder instanceof ComicsGuideViewHolder) {
                onBindComicsGuide((ComicsGuideViewHolder) holder, info);
            } else {
                Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderComicsGuide Error ");
            }
			 break;
		case 18:
			if (holder instanceof OfflineViewHolder) {
				onBindOffline((OfflineViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderOfflineGuide Error ");
			}
			break;
		case 8:
			if (holder instanceof InterestViewHolder) {
				onBindInterestKeyWords((InterestViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderInterestKeyword Error ");
			}
			break;
		case 11:
			if (holder instanceof AdViewHolder) {
				onBindAdStyleX((AdViewHolder) holder, position, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderAdX Error ");
			}
			break;
		default:
			if (holder instanceof TextViewHolder) {
				onBindText((TextViewHolder) holder, info);
			} else {
				Log.v("ChannelListAdapter", "onBindViewHolder ViewHolderText Error ");
			}
			break;
		}
		Log.v("ChannelListAdapter", "onBindViewHolder  position " + position + " itemViewType " + viewType);
	}

    /**
     * Fills the title and footer, then makes the whole row open the detail through the listener's
     * default branch.
     */
    private void onBindText(TextViewHolder holder, FlowNewsinfo info)
    {
        bindTextCard(holder, info);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

    /**
     * Uses the first image only when its imgUrl is non-empty, prefers its surl when that is
     * non-empty, and appends the cached size query. Both URL fields must be non-null because their
     * length is read.
     */
    private void onBindTextImage(TextImageViewHolder holder, FlowNewsinfo info)
    {
		if (!imageLoadEnabled)
		{
			holder.textImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) info.newsId));
		}
		else
		{
			// The size query must be built before imageSizeQuery is read below.
			ImageSizeCache.buildSizeQuery(context);
			String photo = "";
			boolean longPicFlag = false;
			if (info.listImages != null && info.listImages.size() > 0 &&
					info.listImages.get(0).imgUrl.length() > 0)
			{
				photo = info.listImages.get(0).surl.length() > 0 ?
						info.listImages.get(0).surl : info.listImages.get(0).imgUrl;
				longPicFlag = info.listImages.get(0).flag;
				photo = ImageUtils.composeImgUrl(photo, ImageSizeCache.imageSizeQuery);
			}
			// Placeholders are chosen from the newsId cast to int, so the same item gets the same
			// placeholder on every bind.
			final int placeHolderId = GlideImageLoader.getNormalPlaceholder((int) info.newsId);
			GlideImageLoader.getInstance().loadImage(context, holder.textImage, photo, placeHolderId, 0, false, longPicFlag, true, null);
		}

		bindTextCard(holder, info);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

	/**
	 * Items with contentType 16384 load the bare URL through loadImageNoLimit; other content types
	 * get the size query appended and use the regular loader.
	 */
	private void onBindComics(ComicsViewHolder holder, FlowNewsinfo info) {
		if (info != null) {
			if (!imageLoadEnabled) {
				holder.comicsImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) info.newsId));
			} else {
				String photo = "";
				boolean longPicFlag = false;
				if (info.listImages != null && info.listImages.size() > 0 &&
						info.listImages.get(0).imgUrl.length() > 0) {
					photo = info.listImages.get(0).surl.length() > 0 ?
							info.listImages.get(0).surl : info.listImages.get(0).imgUrl;
					longPicFlag = info.listImages.get(0).flag;
					if (info.contentType != 16384){
						photo = ImageUtils.composeImgUrl(photo, ImageSizeCache.imageSizeQuery);
					}
				}
				final int placeHolderId = GlideImageLoader.getNormalPlaceholder((int) info.newsId);
				if (info.contentType == 16384) {
					GlideImageLoader.getInstance().loadImageNoLimit(context, holder.comicsImage, photo, placeHolderId, null);
				} else {
					GlideImageLoader.getInstance().loadImage(context, holder.comicsImage, photo, placeHolderId, 0, false, longPicFlag, true, null);
				}
			}

			bindTextCard(holder, info);
			holder.itemView.setTag(R.id.channel_item_tag, info);
			holder.itemView.setOnClickListener(itemActionListener);
		}
	}

    /**
     * With a known size larger than 1 by 1, the request asks for the image's width by half that
     * width, rounded: width 640 gives 640 by 320, and 641 gives 641 by 321. Otherwise the cached
     * content width and half width are used. The image's own height only takes part in the guard.
     */
    private void onBindFullImage(FullImageViewHolder holder, FlowNewsinfo info)
    {
		if (!imageLoadEnabled)
		{
			holder.fullImage.setImageResource(GlideImageLoader.getBigPlaceholder((int) info.newsId));
		}
		else
		{
			String photo = "";
			int width = 0;
			int height = 0;
			boolean longPicFlag = false;
			if (info.listImages != null && info.listImages.size() > 0)
			{
				photo = info.listImages.get(0).surl.length() > 0 ?
						info.listImages.get(0).surl : info.listImages.get(0).imgUrl;
				longPicFlag = info.listImages.get(0).flag;
				width = info.listImages.get(0).width;
				height = info.listImages.get(0).height;
			}
			if (width > 1 && height > 1)
			{
				photo = ImageUtils.composeImgUrl(photo, width, (int)(width * 0.5f + 0.5f));
			}
			else
			{
				ImageSizeCache.initContentWidth(context);
				photo = ImageUtils.composeImgUrl(photo, ImageSizeCache.contentWidth, ImageSizeCache.contentHalfWidth);
			}
			final int placeHolderId = GlideImageLoader.getBigPlaceholder((int) info.newsId);
			GlideImageLoader.getInstance().loadImage(context, holder.fullImage, photo, placeHolderId, 0, false, longPicFlag, true, null);
		}

		bindTextCard(holder, info);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

    private void onBindThreeImage(ThreeImageViewHolder holder, FlowNewsinfo info)
    {
    	// A null list is replaced by an empty one on the item itself, so loadThreeImages can read
    	// its size.
    	if (info.listImages == null)
    	{
    		info.listImages = new ArrayList<Imgs>(0);
    	}

		// Passing true loads the slots from first to third.
		loadThreeImages(holder, info, true);
		bindTextCard(holder, info);
        holder.imageContainer.setTag(R.id.channel_item_tag, info);
        holder.imageContainer.setOnClickListener(itemActionListener);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

	/**
	 * Shows one slot per image, up to three. With no images the whole strip is gone. Unused slots
	 * become INVISIBLE and keep their space, so a count of 2 shows the first two images and leaves
	 * the third slot blank. Placeholders use newsId plus the slot index, so neighbouring slots
	 * differ. Passing posToNeg false loads the same slots from last to first; the only call here
	 * passes true.
	 */
	private void loadThreeImages(ThreeImageViewHolder holder, FlowNewsinfo info, boolean posToNeg)
	{
		int count = info.listImages.size();
		holder.imageContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		holder.firstImage.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		holder.secondImage.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
		holder.thirdImage.setVisibility(count > 2 ? View.VISIBLE : View.INVISIBLE);
		if (!imageLoadEnabled)
		{
			holder.firstImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) info.newsId));
			holder.secondImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) info.newsId+1));
			holder.thirdImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) info.newsId+2));
		}
		else
		{
			// The column size is initialised before the loops read columnWidth and columnHeight.
			ImageSizeCache.initColumnSize(context);
			int loopCount = Math.min(3, count);
			if (posToNeg)
			{
				for (int i = 0; i <= loopCount - 1; i++)
				{
					String photo = info.listImages.get(i).surl.length() > 0 ?
							info.listImages.get(i).surl : info.listImages.get(i).imgUrl;
                    photo = ImageUtils.composeLargeImgUrl(photo, ImageSizeCache.columnWidth, ImageSizeCache.columnHeight);

					ImageView imageView = null;
					if (i == 0)
					{
						imageView = holder.firstImage;
					}
					else if (i == 1)
					{
						imageView = holder.secondImage;
					}
					else if (i == 2)
					{
						imageView = holder.thirdImage;
					}

					final int placeHolderId = GlideImageLoader.getNormalPlaceholder((int) info.newsId + i);
					GlideImageLoader.getInstance().loadImage(context, imageView, photo, placeHolderId, 0, false,
							info.listImages.get(i).flag, true, null);
				}
			}
			else
			{
				for (int i = loopCount - 1; i >= 0; i--)
				{
					String photo = info.listImages.get(i).surl.length() > 0 ?
							info.listImages.get(i).surl : info.listImages.get(i).imgUrl;
                    photo = ImageUtils.composeLargeImgUrl(photo, ImageSizeCache.columnWidth, ImageSizeCache.columnHeight);

					ImageView imageView = null;
					if (i == 0)
					{
						imageView = holder.firstImage;
					}
					else if (i == 1)
					{
						imageView = holder.secondImage;
					}
					else if (i == 2)
					{
						imageView = holder.thirdImage;
					}

					final int placeHolderId = GlideImageLoader.getNormalPlaceholder((int) info.newsId + i);
					GlideImageLoader.getInstance().loadImage(context, imageView, photo, placeHolderId, 0, false,
							info.listImages.get(i).flag, true, null);
				}
			}
		}
	}

    private void onBindMultiImage(MultiImageViewHolder holder, FlowNewsinfo info)
    {
		// The thumbnail size must be ready before the container height and the inner adapter use
		// it.
		ImageSizeCache.initThumbSize(context);
		if (info.listImages == null)
		{
			info.listImages = new ArrayList<Imgs>(0);
		}
		int count = info.listImages.size();
		holder.scrollContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// The mask appears only with more than three images, that is four or more.
		holder.maskImage.setVisibility(count <= 3 ? View.GONE : View.VISIBLE);
		ViewGroup.LayoutParams params = holder.scrollContainer.getLayoutParams();
		params.height = ImageSizeCache.thumbHeight;
		holder.scrollContainer.setLayoutParams(params);
		holder.listView.setTag(info);
		holder.listView.setDividerWidth(DensityUtils.dp2px(context, 3));
		// A recycled holder keeps its inner adapter: the load flag and the image list are swapped
		// in and the adapter is refreshed, instead of a new adapter being created.
		if (holder.innerAdapter == null)
		{
			holder.innerAdapter = new ImageGridAdapter(context,
					info.listImages, ImageSizeCache.thumbWidth, ImageSizeCache.thumbHeight, imageLoadEnabled);
			holder.listView.setAdapter(holder.innerAdapter);
		}
		else
		{
            holder.innerAdapter.loadEnabled = imageLoadEnabled;

			// Compared by reference; the list is replaced whenever the holder now shows a
			// different item's list.
			if (info.listImages != holder.innerAdapter.images)
			{
				holder.innerAdapter.images = info.listImages;
            }
			holder.innerAdapter.notifyDataSetChanged();
		}
		// The listener is replaced on each bind, so it always captures the current item. A
		// thumbnail tap opens the photo viewer at the tapped index, and exceptions are printed.
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					DetailNavigator.openPhotosViewer(context, info, position, false, false);
					AnalyticsReporter.reportNewsClick(info, "2", null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		bindTextCard(holder, info);
		holder.itemView.setTag(R.id.channel_item_tag, info);
		holder.itemView.setOnClickListener(itemActionListener);
    }

    /**
     * Sets the view's aspect ratio to the first image's width over its height, or to 1.0 when
     * either is missing; 800 by 600 gives about 1.333. The image loads through loadOriginImage
     * with no size query.
     */
    private void onBindLargeImage(LargeImageViewHolder holder, FlowNewsinfo info)
    {
		String photo = "";
		int width = 0;
		int height = 0;
		boolean longPicFlag = false;
		if (info.listImages != null && info.listImages.size() > 0)
		{
			Imgs img = info.listImages.get(0);
			photo = img.surl.length() > 0 ? img.surl : img.imgUrl;
			width = img.width;
			height = img.height;
			longPicFlag = img.flag;
		}

		float ratio = 1.f;
		if (width > 0 && height > 0)
		{
			ratio = width * 1.f / height;
		}
		holder.largeImage.setRatio(ratio);
		if (!imageLoadEnabled)
		{
			holder.largeImage.setImageResource(GlideImageLoader.getBigPlaceholder((int) info.newsId));
		}
		else
		{
			final int placeHolderId = GlideImageLoader.getBigPlaceholder((int) info.newsId);
			GlideImageLoader.loadOriginImage(context, holder.largeImage, photo, placeHolderId, 0, longPicFlag, null);
		}

		bindTextCard(holder, info);
        // The image carries its own tag, so a tap on it reaches the news_image_large branch and
        // opens the photo viewer at this index, while the rest of the row opens the detail.
        holder.largeImage.setTag(R.id.channel_item_tag, info);
        holder.largeImage.setOnClickListener(itemActionListener);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

    private void onBindGif(GifViewHolder holder, FlowNewsinfo info)
    {
        // GIFs play automatically only when image loading is enabled; initData receives null when
        // the item has no images.
        holder.gifView.autoPlay = imageLoadEnabled;
		if (info.listImages != null && info.listImages.size() > 0)
		{
			Imgs img = info.listImages.get(0);
            holder.gifView.initData(info, img, false);
        }
		else
		{
            holder.gifView.initData(info, null, false);
        }

		bindTextCard(holder, info);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

    private void onBindVideo(VideoViewHolder holder, FlowNewsinfo info) {
        loadVideoImage(holder, info);

        String time = "";
        if (info.video != null) {
            time = info.video.duration;
        }

        // A null duration becomes empty so that the length check below works, and an empty
        // duration hides the label.
        if (null == time) {
            time = "";
        }

        holder.durationText.setText(time);
        holder.durationText.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);

		bindTextCard(holder, info);
        // A tap on the video info layout plays the video inline through playVideo; a tap elsewhere
        // on the row goes to onItemClick, which opens the video detail.
        holder.videoInfoLayout.setTag(R.id.channel_item_tag, info);
        holder.videoInfoLayout.setOnClickListener(itemActionListener);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

    /**
     * Takes the thumbnail from the video record, else from the first list image (preferring its
     * surl), else uses an empty URL. The requested height is 0.565 of the width, rounded: a
     * 1280-wide thumbnail asks for 1280 by 723.
     */
    private void loadVideoImage(VideoViewHolder holder, FlowNewsinfo info) {
        if (!imageLoadEnabled) {
            holder.headFrame.setImageResource(GlideImageLoader.getPlaceholderColor((int) info.newsId));
        } else {
            String photo;
            int width;
            int height;
            if (info.video != null && info.video.thumbnail != null) {
                photo = info.video.thumbnail.imgUrl;
                width = info.video.thumbnail.width;
                height = info.video.thumbnail.height;
            } else {
                Imgs img;
                if (info.listImages != null && info.listImages.size() > 0 && (img = info.listImages.get(0)) != null) {
                    photo = !TextUtils.isEmpty(img.surl) ? img.surl : img.imgUrl;
                    width = img.width;
                    height = img.height;
                } else {
                    height = 0;
                    photo = "";
                    width = 0;
                }
            }
            if (width > 1 && height > 1) {
                photo = ImageUtils.composeImgUrl(photo, width, (int) (width * 0.565f + 0.5f));
            } else {
                // fall back to the screen width minus the horizontal paddings
                int contentWidth = DeviceConfig.getDeviceWidth()
                        - (int) context.getResources().getDimension(R.dimen.padding_medium) * 2;
                // Example: a device width of 1080 and a padding of 16 give a request of 1048 by
                // 592.
                photo = ImageUtils.composeImgUrl(photo, contentWidth, (int) (contentWidth * 0.565f + 0.5f));
            }
            final int placeHolderId = GlideImageLoader.getPlaceholderColor((int) info.newsId);
            GlideImageLoader.getInstance().loadImage(context, holder.headFrame, photo, placeHolderId, 0, false, false, true, null);
        }
    }

    /**
     * Rebuilds the keyword tags from the current interests on each bind, clearing the old ones
     * first. A row tap starts InterestKeywordSelectActivity for a result with request code 256, so
     * context must be an Activity. This row has no channel_item_tag and never reaches
     * ItemActionListener.
     */
    private void onBindInterestKeyWords(InterestViewHolder holder, FlowNewsinfo info)
	{
		if (holder == null)
		{
			return;
		}

		holder.interestLayout.clearTags();

		List<InterestItem> list = InterestManager.getInstance().getInterests(context);
		int count = list.size();
		String[] tempArray = new String[count];
		for (int i = 0; i < count; i++)
		{
			InterestItem item = list.get(i);
			tempArray[i] = item.feedbackName;
		}
		holder.interestLayout.setTags(tempArray);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Activity activity = ((Activity) context);
				Intent tagSelectIntent = new Intent(activity, InterestKeywordSelectActivity.class);
				activity.startActivityForResult(tagSelectIntent, 256);
				AnalyticsReporter.trackEvent(context, "index_interest");
			}
		});
	}

	private void onBindLockGuide(LockGuideViewHolder holder, FlowNewsinfo info)
	{
		// The try-now and delete views reach onClick with their own ids. A tap anywhere else on
		// the row goes through onItemClick, which routes display 25 to the guide as well.
		holder.tryNowText.setTag(R.id.channel_item_tag, info);
		holder.tryNowText.setOnClickListener(itemActionListener);
        holder.deleteButton.setTag(R.id.channel_item_tag, info);
        holder.deleteButton.setOnClickListener(itemActionListener);
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
	}

    /**
     * A tap posts ACTION_UPDATE_TARGET_SCENARIO through EventEye with TARGET_SCENARIO "0x01012f",
     * stores comics_guide_not_need_show as true and reports comic_click_card. Nothing is attached
     * for a null holder.
     */
    private void onBindComicsGuide(ComicsGuideViewHolder holder, FlowNewsinfo info) {
        if (holder != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("TARGET_SCENARIO","0x01012f");
                    EventEye.notifyObservers("ACTION_UPDATE_TARGET_SCENARIO", null, data);

                    SPUtils.putBoolean(XZAplication.getInstance(), "comics_guide_not_need_show", true);
                    AnalyticsReporter.trackEvent(context, "comic_click_card");
                }
            });
        }
    }

	/**
	 * A tap starts MainHomeActivity with target_position 2 and the target_offline extra, stores
	 * offline_guide_not_need_show as true and reports the card click.
	 */
	private void onBindOffline(OfflineViewHolder holder, FlowNewsinfo info) {
		if (holder != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MainHomeActivity.class);
					intent.putExtra("target_position", 2);
					intent.putExtra("target_offline", "target_offline");
					context.startActivity(intent);
					SPUtils.putBoolean(XZAplication.getInstance(), "offline_guide_not_need_show", true);
					AnalyticsReporter.trackEvent(context, "offline_reading_card_click");
				}
			});
		}
	}

    /**
     * No own views are bound. A tap reaches onItemClick, which routes display 57 to
     * openChannelRead.
     */
    private void onBindLastReadHere(ItemViewHolder holder, FlowNewsinfo info){
        holder.itemView.setTag(R.id.channel_item_tag, info);
        holder.itemView.setOnClickListener(itemActionListener);
    }

	/**
	 * Only a WeatherInfo fills the texts and icons; any other item leaves whatever a recycled
	 * holder showed. The row is tagged either way, so a tap reaches onItemClick.
	 */
	private void onBindWeather(WeatherViewHolder holder, FlowNewsinfo info)
	{
		if (info instanceof WeatherInfo)
		{
			WeatherInfo weatherInfo = (WeatherInfo)info;
			holder.cityText.setText(weatherInfo.city);
			holder.weatherText.setText(weatherInfo.text);
			holder.temperatureText.setText(weatherInfo.temp);
			holder.highTempText.setText(weatherInfo.high);
			holder.lowTempText.setText(weatherInfo.low);

			final int placeHolderId = GlideImageLoader.getNormalPlaceholder((int) info.newsId);
			GlideImageLoader.getInstance().loadImage(context, holder.weatherIcon, weatherInfo.icon, placeHolderId, 0, false, true, true, null);

			// The powered-by image is loaded as a Bitmap and set directly. onLoadFailed does
			// nothing, so a failed load leaves the view's current image in place.
			Glide.with(context)
					.load(weatherInfo.poweredBy)
					.asBitmap()
					.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
					{
						@Override
						public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition)
						{
							onBitmapLoaded(bitmap, transition);
						}

						public void onBitmapLoaded(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition)
						{
							holder.poweredByIcon.setImageBitmap(bitmap);
						}


						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {

						}
					});
		}
		holder.itemView.setTag(R.id.channel_item_tag, info);
		holder.itemView.setOnClickListener(itemActionListener);
	}

	/**
	 * Fetches at most one ad for the item's adHolder, keyed by adKey when that is set. On a fill
	 * for an item without an adKey, it builds a demand token from the holder, the scenario and the
	 * fragment's ad space position (-1 without a fragment), reports demand unless one is pending
	 * for that token, and reports the fill. A found ad is bound, and its id is stored in adKey so
	 * later binds and handleScrollState get the same ad; otherwise the row collapses. A preload
	 * runs in every case.
	 */
	private void onBindAdStyleX(AdViewHolder holder, int position, FlowNewsinfo info)
	{
		LogFactory.createLog().i("onBindAdStyleX -----------" + "adHolder " + info.adHolder);
		AdModel ad = null;
		String demandToken = "";
		// Without configured providers for the holder, ad stays null and the row collapses below.
		if (AdConfig.getInstance(context).hasAdProviders(info.adHolder)) {
			AdModel[] ads = new AdModel[1];
			int count = AdManager.getInstance().fetchAdInto(info.adKey, info.adHolder, ads);

			if (count > 0) {
				if (TextUtils.isEmpty(info.adKey)) {
					demandToken = AdStatistics.buildAdId(info.adHolder, info.scenario, channelFragment != null ? channelFragment.adspacePosition : -1);
					if (!AdStatistics.hasPending(info.adHolder, demandToken)) {
						AdStatistics.reportOriginalDemandB(info.adHolder, info.scenario, demandToken);
						info.adDemandToken = demandToken;
					}
					if (ads[0] != null) {
						AdStatistics.reportFillSuccessPending(ads[0], info.adHolder, info.scenario, 1L, demandToken);
					}
				}
			}
			ad = ads[0];
		}

		// Set on every bind, whether or not an ad is found.
		info.adBindTime = System.currentTimeMillis();
		if (ad != null) {
			info.adKey = ad.adId;
			ad.adHolder = info.adHolder;
			holder.itemView.setVisibility(View.VISIBLE);
			NewsAdContainer adContainer = (NewsAdContainer) holder.itemView
                    .findViewById(R.id.channel_list_item_adX_container);
			ad.adHolder = info.adHolder;
			adContainer.bindAdModel(ad, newsList, position, info, imageLoadEnabled,
                    isForYou || "0x01010b".equals(info.scenario));
			// Only ads from this provider get the day or night row background selector.
			if ("Google".equals(ad.provider)) {
				if (XZAplication.getInstance().nightMode) {
					holder.itemView.setBackgroundResource(R.drawable.xz_fragment_item_selector_night);
				} else {
					holder.itemView.setBackgroundResource(R.drawable.xz_fragment_item_selector);
				}
			}
			// A recycled holder may have been collapsed to height 0 by an earlier failed bind; new
			// wrap-content params restore its size.
			if (holder.itemView.getLayoutParams().height == 0){
				holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				holder.itemView.requestLayout();
			}
			bindAdRegisterViewForInteraction(holder, info, ad);
			LogFactory.createLog().i("onBindAdStyleX success");
		} else {
			// Clearing adKey makes the next bind fetch afresh, and height 0 together with GONE
			// keeps the empty row from taking space.
			info.adKey = "";
			holder.itemView.setVisibility(View.GONE);
			holder.itemView.getLayoutParams().height = 0;
			holder.itemView.requestLayout();
			LogFactory.createLog().i("onBindAdStyleX failure");
		}

		// 预加载广告
		AdManager.getInstance().preLoadAfterGetAd(XZAplication.getInstance(), "MAINHOME_LIST", info.adHolder, info.scenario, ad, demandToken);
	}

	/**
	 * Tracks an impression only while adRegisterable is true and an ad exists. During a drag the
	 * call does nothing, and handleScrollState repeats it for visible ad rows once the list is
	 * idle.
	 */
	private void bindAdRegisterViewForInteraction(AdViewHolder holder, FlowNewsinfo info, AdModel ad) {
		LogFactory.createLog().i("bindAdRegisterViewForInteraction() - isAdCanRegister = " + adRegisterable);
		if (adRegisterable) {
			if (ad != null) {
				NewsAdContainer adContainer = (NewsAdContainer) holder.itemView.findViewById(R.id.channel_list_item_adX_container);
				adContainer.trackAdImpression(ad, info);
			}
		}
	}

	/**
	 * Re-runs playVideo with the item, index and item view last recorded in youTubeListener;
	 * playVideo proceeds only when that view is an IYouTubuRelativeLayout.
	 */
	public void refreshDisplay()
	{
		itemActionListener.playVideo(youTubeListener.videoInfo, youTubeListener.videoPosition, youTubeListener.videoItemView);
	}

	/**
	 * A multi-image row only refreshes its inner thumbnail adapter instead of rebinding the row.
	 * Other rows, and the case of no attached holder, go through changeItemAt.
	 */
	public void refreshItemAt(IRecyclerView listView, int pos)
	{
		RecyclerView.ViewHolder holder = findBoundHolder(listView, pos);
		if (holder instanceof MultiImageViewHolder)
		{
			MultiImageViewHolder multiImageHolder = (MultiImageViewHolder)holder;
			ImageGridAdapter adapter = ((ImageGridAdapter)multiImageHolder.listView.getAdapter());
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
        }
		else
		{
			changeItemAt(listView, pos);
		}
	}

	/**
	 * Searches attached holders outward from pos plus the header count, clamped to the list range,
	 * checking left and then right in each round. It returns the TextViewHolder whose
	 * channel_item_data tag is the very item at pos, or null. Example: count 10, pos 4 and one
	 * header check positions 5 and 6, then 4 and 7, then 3 and 8, and so on. The loop ends once
	 * left is below 0 and right has reached count.
	 */
	private RecyclerView.ViewHolder findBoundHolder(IRecyclerView listView, int pos)
	{
		int count = newsList.size();
        // The clamp keeps the start inside the list: pos 9 with two headers and count 10 starts at
        // 9, and right starts at 10, which is out of range and skipped.
        int left = Math.max(Math.min((pos + listView.getHeaderViewsCount()), count - 1), 0);
        int right = left + 1;
        while (left >= 0 || right < count)
		{
            Log.v("ChannelListAdapter", "left " + left + " right " + right);
            RecyclerView.ViewHolder tmpHolder;
            if (left >= 0 && left < count)
            {
            	tmpHolder = listView.findViewHolderForAdapterPosition(left);;
            	if (tmpHolder instanceof TextViewHolder &&
						tmpHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo &&
						(FlowNewsinfo)tmpHolder.itemView.getTag(R.id.channel_item_data) == newsList.get(pos))
            	{
            		Log.v("ChannelListAdapter", "left " + -1);
            		return tmpHolder;
                }
            }

            if (right >= 0 && right < count)
            {
            	tmpHolder = listView.findViewHolderForAdapterPosition(right);;
            	if (tmpHolder instanceof TextViewHolder &&
						tmpHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo &&
						(FlowNewsinfo)tmpHolder.itemView.getTag(R.id.channel_item_data) == newsList.get(pos))
            	{
            		Log.v("ChannelListAdapter", "right " + -1);
            		return tmpHolder;
                }
            }


			if (left >= 0)
			{
				--left;
			}
            if (right < count)
            {
            	++right;
            }
        }
        return null;
	}
	
	/**
	 * Runs the same outward search as findBoundHolder and rebinds the title and footer of the
	 * holder showing the item at pos. On a match, left holds the matched position; it is copied
	 * from right when the match was on the right. The result is left > 0, and a miss ends the loop
	 * with left at -1, giving false.
	 */
	public boolean rebindTextItem(IRecyclerView listView, int pos)
	{
        int count = newsList.size();
        int left = Math.max(Math.min((pos + listView.getHeaderViewsCount()), count - 1), 0);
        int right = left + 1;
        while (left >= 0 || right < count)
		{
            Log.v("ChannelListAdapter", "left " + left + " right " + right);
            RecyclerView.ViewHolder tmpHolder;
            if (left >= 0 && left < count)
            {
            	tmpHolder = listView.findViewHolderForAdapterPosition(left);
            	if (tmpHolder instanceof TextViewHolder &&
						tmpHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo &&
						(FlowNewsinfo)tmpHolder.itemView.getTag(R.id.channel_item_data) == newsList.get(pos))
            	{
            		TextViewHolder holder = (TextViewHolder)tmpHolder;
            		bindTextCard(holder, newsList.get(pos));
            		break;
                }
            }

            if (right >= 0 && right < count)
            {
            	tmpHolder = listView.findViewHolderForAdapterPosition(right);
            	if (tmpHolder instanceof TextViewHolder &&
						tmpHolder.itemView.getTag(R.id.channel_item_data) instanceof FlowNewsinfo &&
						(FlowNewsinfo)tmpHolder.itemView.getTag(R.id.channel_item_data) == newsList.get(pos))
            	{
            		TextViewHolder holder = (TextViewHolder)tmpHolder;
            		bindTextCard(holder, newsList.get(pos));
            		left = right;
            		break;
                }
            }


			if (left >= 0)
			{
				--left;
			}
            if (right < count)
            {
            	++right;
            }
        }
        boolean found = false;
        if (left > 0)
        {
        	found = true;
        }
        Log.v("ChannelListAdapter", "findIndex " + left);
		return found;
	}

    /**
     * Types 5, 6 and 7 use the alternate footer, which shows the comment view even at zero
     * comments, leaves the bottom padding untouched and ignores the "0x01012f" scenario override.
     * All other types use bindCardFooter.
     */
    private void bindTextCard(TextViewHolder holder, FlowNewsinfo info)
    {
        int viewType = viewTypeOf(info);
        if (viewType == 5 || viewType == 6 || viewType == 7) {
            bindCardFooterAlt(holder, info);
        } else {
            bindCardFooter(holder, info);
        }
    }

    private void bindCardFooter(TextViewHolder holder, FlowNewsinfo info) {
        // applyLabelSwitch runs first, before the masks below read info.labelSwitch.
        LabelSwitch.applyLabelSwitch(XZAplication.getInstance(), info, isForYou);

        // Each bit enables one element: 0x01 title, 0x02 source, 0x04 comments, 0x08 likes, 0x10
        // share and 0x20 feedback. Example: 0x2B enables the title, source, likes and feedback,
        // while comments and share stay off. The title also needs non-empty text, and comments
        // need a positive count.
        boolean showTitle = (info.labelSwitch & 0x01) == 0x01 && !TextUtils.isEmpty(info.title);
        boolean showSource = (info.labelSwitch & 0x02) == 0x02;
        boolean showComment = (info.labelSwitch & 0x04) == 0x04 && info.commentCount > 0;
        boolean showPraise = (info.labelSwitch & 0x08) == 0x08;
        boolean showShare = (info.labelSwitch & 0x10) == 0x10;
        boolean showFeedback = (info.labelSwitch & 0x20) == 0x20;

        // Offline items never show the interactive elements.
        if (info.offline) {
            showComment = false;
            showPraise = false;
            showShare = false;
            showFeedback = false;
        }
        holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            setContentText(holder.titleText, info);
        }

        int visibility = applyFlagTag(holder.tagText, info);
        // The feature bar shows when the tag is visible or any footer element is enabled.
        if (visibility != View.GONE || showSource || showComment || showPraise || showShare || showFeedback) {
            visibility = View.VISIBLE;
        }
        // The flags are cleared only after the bar's visibility was decided, so for this scenario
        // the bar can stay visible while those buttons are hidden. scenario must be non-null here.
        if (info.scenario.equalsIgnoreCase("0x01012f")) {
            showComment = false;
            showPraise = false;
            showShare = false;
            showFeedback = false;
        }
        holder.featureBar.setVisibility(visibility);
        int mPadding = 0;
        int viewType = viewTypeOf(info);
        // cards without a feature bar get a bottom padding
        if(viewType != 12
                && viewType != 13
				&& viewType != 14
                && viewType != 1
                && viewType != 15
				&& visibility == View.GONE) {
            mPadding = (int) XZAplication.getInstance().getResources().getDimension(R.dimen.news_card_padding);
        }

        // The bottom padding is written on every bind, either 0 or the card padding, because a
        // recycled row may carry padding from another item.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(),
                holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(),
                mPadding);
        // While the bar is hidden, none of the footer views below are updated.
        if (visibility == View.GONE) {
            return;
        }
        holder.sourceText.setVisibility(showSource ? View.VISIBLE : View.GONE);
        if (showSource) {
			holder.sourceText.setText(info.source);
        }

        holder.commentText.setVisibility(showComment ? View.VISIBLE : View.GONE);
        if (showComment) {
            String txt = info.commentCount <= 0 ? "" : StringUtils.formatCount(info.commentCount);
            holder.commentText.setText(txt);
        }

        holder.praiseText.setVisibility(showPraise ? View.VISIBLE : View.GONE);
        if (showPraise) {
            setPraiseCount(info, holder.praiseText);
        }

        holder.shareText.setVisibility(showShare ? View.VISIBLE : View.GONE);
		holder.deleteButton.setVisibility(showFeedback ? View.VISIBLE : View.GONE);
        if (showFeedback) {
            // The feedback button is hidden again for scenario "0x010180".
            hideForScenario(info, holder.deleteButton);
        }

        // A comment tap has no case of its own, so it falls through to the detail routing in
        // onItemClick.
        holder.commentText.setTag(R.id.channel_item_tag, info);
        holder.commentText.setOnClickListener(itemActionListener);
        holder.praiseText.setTag(R.id.channel_item_tag, info);
        holder.praiseText.setOnClickListener(itemActionListener);
        holder.shareText.setTag(R.id.channel_item_tag, info);
        holder.shareText.setOnClickListener(itemActionListener);
        holder.deleteButton.setTag(R.id.channel_item_tag, info);
        holder.deleteButton.setOnClickListener(itemActionListener);
    }

    /**
     * Reads the same masks as bindCardFooter, but comments show whenever bit 0x04 is set, even at
     * zero count. It has no scenario override and no padding change.
     */
    private void bindCardFooterAlt(TextViewHolder holder, FlowNewsinfo info) {
        LabelSwitch.applyLabelSwitch(XZAplication.getInstance(), info, isForYou);

        boolean showTitle = (info.labelSwitch & 0x01) == 0x01 && !TextUtils.isEmpty(info.title);
        boolean showSource = (info.labelSwitch & 0x02) == 0x02;
        boolean showComment = (info.labelSwitch & 0x04) == 0x04;
        boolean showPraise = (info.labelSwitch & 0x08) == 0x08;
		boolean showShare = (info.labelSwitch & 0x10) == 0x10;
		boolean showFeedback = (info.labelSwitch & 0x20) == 0x20;

        if (info.offline) {
			showComment = false;
			showPraise = false;
			showShare = false;
			showFeedback = false;
        }
        holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (showTitle) {
            setContentText(holder.titleText, info);
        }

        int visibility = applyFlagTag(holder.tagText, info);
        if (visibility != View.GONE || showSource || showComment || showPraise || showShare || showFeedback) {
            visibility = View.VISIBLE;
        }

        holder.featureBar.setVisibility(visibility);
        if (visibility == View.GONE) {
            return;
        }
        holder.sourceText.setVisibility(showSource ? View.VISIBLE : View.GONE);
        if (showSource) {
			holder.sourceText.setText(info.source);
        }

        holder.commentText.setVisibility(showComment ? View.VISIBLE : View.GONE);
        if (showComment) {
            String txt = info.commentCount <= 0 ? "" : StringUtils.formatCount(info.commentCount);
            holder.commentText.setText(txt);
        }

        holder.praiseText.setVisibility(showPraise ? View.VISIBLE : View.GONE);
        if (showPraise) {
            setPraiseCount(info, holder.praiseText);
        }

        holder.shareText.setVisibility(showShare ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(showFeedback ? View.VISIBLE : View.GONE);
        if (showFeedback) {
            hideForScenario(info, holder.deleteButton);
        }

        holder.commentText.setTag(R.id.channel_item_tag, info);
        holder.commentText.setOnClickListener(itemActionListener);
        holder.praiseText.setTag(R.id.channel_item_tag, info);
        holder.praiseText.setOnClickListener(itemActionListener);
        holder.shareText.setTag(R.id.channel_item_tag, info);
        holder.shareText.setOnClickListener(itemActionListener);
        holder.deleteButton.setTag(R.id.channel_item_tag, info);
        holder.deleteButton.setOnClickListener(itemActionListener);
    }

    /**
     * Sets up the small tag view from info.flag and returns its visibility for the footer. Offline
     * items get the offline drawable and the "Offline" text; otherwise a configured flag item
     * wins, followed by the built-in styles for flags 1 to 12. A tag with text uses its drawable
     * as background, while one without text shows the drawable as a left icon with no padding or
     * background. The tag is gone only when it has neither a drawable nor text.
     */
    private int applyFlagTag(TextView tagTextView, FlowNewsinfo info) {
        int sourceType = info.flag;
        Drawable background = null;
        String title = "";
        int textColor = Color.WHITE;

        if (info.offline) {
            background = ContextCompat.getDrawable(context, R.drawable.news_tag_bg_offline);
            // Alpha is 80 in night mode and 255 otherwise; sourceType is reset to 0 so the
            // transparent-fill step below is skipped.
            background.setAlpha(XZAplication.getInstance().nightMode ? 80 : 255);
            title = "Offline";
            sourceType = 0;
        } else {
            ConfigFlag flagCfg = ConfigManager.getInstance(XZAplication.getInstance()).getFlag();
            ConfigFlag.FlagItem itemData = null;
            if ((flagCfg != null) && (flagCfg.items != null)) {
                itemData = flagCfg.items.get(sourceType);
            }
            if (itemData != null) {
                // A "text" item supplies the text, the colour and a template drawable; any other
                // item type is shown as an image only.
                if ("text".equals(itemData.type)) {
                    title = itemData.text;
                    textColor = itemData.textColor;
                    background = ConfigFlag.getFlagDrawable(context, sourceType, R.drawable.news_tag_template);
                } else {
                    background = ConfigFlag.loadFlagBitmap(context, sourceType, R.drawable.news_tag_bg_hot);
                }
            } else if (sourceType == 1) {
                // Example: flag 1 with no configured item gets a title from a string resource,
                // text colour #FF2500 and an outline drawable with a transparent fill and a
                // #FF2500 stroke.
                title = XZAplication.getInstance().getString(R.string.news_flag_top);
                textColor = Color.parseColor("#FF2500");
                background = createFlagDrawable(sourceType, "#00000000", "#FF2500");
            } else if (sourceType == 2) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_hot);
            } else if (sourceType == 3) {
                title = XZAplication.getInstance().getString(R.string.news_flag_ad);
                textColor = Color.parseColor("#1668D5");
                background = createFlagDrawable(sourceType, "#00000000", "#1668D5");
            } else if (sourceType == 4) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_video);
            } else if (sourceType == 5) {
                title = XZAplication.getInstance().getString(R.string.news_flag_offbeat);
                textColor = Color.parseColor("#FFFFFF");
                background = createFlagDrawable(sourceType, "#1668D5", "#00000000");
            } else if (sourceType == 6) {
                title = XZAplication.getInstance().getString(R.string.news_flag_attitude);
                textColor = Color.parseColor("#FF2500");
                background = createFlagDrawable(sourceType, "#00000000", "#FF2500");
            } else if (sourceType == 7) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_humor);
            } else if (sourceType == 8) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_angry);
            } else if (sourceType == 9) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_like);
            } else if (sourceType == 10) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_sad);
            } else if (sourceType == 11) {
                background = createFlagDrawableRes(sourceType, R.drawable.news_tag_bg_collect);
            } else if (sourceType == 12) {
                title = XZAplication.getInstance().getString(R.string.news_flag_topic);
                textColor = Color.parseColor("#FF2500");
                background = createFlagDrawable(sourceType, "#00000000", "#FF2500");
            }

        }
        if (null == title) {
			title = "";
        }

        boolean hasDrawable = false;
        if (null != background) {
            hasDrawable = true;
        }

        if (!TextUtils.isEmpty(title)) {
            tagTextView.setBackgroundDrawable(background);
            // These four text flags have their background fill forced to transparent, and the cast
            // requires their background to be a GradientDrawable.
            if ((sourceType == 1) || (sourceType == 3) || (sourceType == 6) || (sourceType == 12)) {
                GradientDrawable shape = (GradientDrawable) tagTextView.getBackground();
                shape.setColor(0x00000000);
            }
            tagTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            tagTextView.setPadding(0, 0, 0, 0);
            tagTextView.setBackgroundDrawable(null);
            tagTextView.setCompoundDrawablesWithIntrinsicBounds(background, null, null, null);
        }

        tagTextView.setText(title);
        tagTextView.setTextColor(textColor);
        int visibility = View.VISIBLE;
        // Example: flag 2 without config has no title but has a drawable, so it stays visible as
        // an icon; an unknown flag with no config has neither and is hidden.
        if (!hasDrawable && title.length() <= 0) {
            visibility = View.GONE;
        }
        tagTextView.setVisibility(visibility);

        return visibility;
    }

    /**
     * Returns the drawable cached for this flag, or builds one from the template with the given
     * fill and a 0.5 dp stroke and caches it. Once a drawable is cached, later calls for the same
     * flag get it regardless of the colours passed.
     */
    private Drawable createFlagDrawable(int flag, String fillColor, String strokeColor) {
        Drawable drawable = ConfigFlag.getFlagDrawable(context, flag, R.drawable.news_tag_template);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.news_tag_template);
            if (drawable instanceof GradientDrawable) {
                int mFillColor = Color.parseColor(fillColor);
                int mStrokeColor = Color.parseColor(strokeColor);

                // mutate gives this drawable its own state, so recolouring it does not change
                // other drawables loaded from the same resource.
                GradientDrawable shape = (GradientDrawable) drawable.mutate();
                shape.setColor(mFillColor);
                shape.setStroke(DensityUtils.dp2px(context, 0.5f), mStrokeColor);
            }

            ConfigFlag.putDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * Returns the drawable that ConfigFlag.loadFlagBitmap gives for this flag. Only when that is
     * null does it fall back to drawableRes, caching the result for the flag.
     */
    private Drawable createFlagDrawableRes(int flag, int drawableRes) {
        Drawable drawable = ConfigFlag.loadFlagBitmap(context, flag, R.drawable.news_tag_bg_hot);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, drawableRes);
            ConfigFlag.putDrawable(flag, drawable);
        }
        return drawable;
    }

    /**
     * On idle it re-enables ad registration and walks the visible children, top to bottom when
     * scrolling up and bottom to top otherwise, tracking an impression for each ad row's cached
     * ad. Example: four children are visited as 0, 1, 2, 3 going up and as 3, 2, 1, 0 going down.
     * Dragging disables registration, and settling leaves it as it was.
     */
    public void handleScrollState(RecyclerView view, int scrollState, boolean isScrollingUp) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            adRegisterable = true;

			int childCount = view.getChildCount();
			int start = isScrollingUp ? 0 : childCount - 1;
			int end = isScrollingUp ? childCount : -1;
			for(int i = start; isScrollingUp? i < end : i >end; ) {
				View childView = view.getChildAt(i);;
				RecyclerView.ViewHolder holder = null;
				if (null != childView) {
					holder = view.getChildViewHolder(childView);
				}
				FlowNewsinfo info = null;
				if(null != holder && null != holder.itemView.getTag(R.id.channel_item_data)){
					info = (FlowNewsinfo) holder.itemView.getTag(R.id.channel_item_data);
				}
				// The index moves before the continue below, so skipped children still advance the
				// loop.
				if(isScrollingUp){
					++i;
				}else {
					--i;
				}
				if(null == holder || null == info){
					continue;
				}

				if(holder instanceof AdViewHolder){
					AdViewHolder adViewHolder = (AdViewHolder)holder;
					// The ad is looked up by the adKey stored at bind time, so the impression
					// belongs to the ad that the row is showing.
					AdModel ad = AdManager.getInstance().getAd(info.adKey, info.adHolder, info.scenario, false, false);
					LogFactory.createLog().i("ViewHolderAdX AlnedexAdCache.getInstance().getAd " + (ad!=null));
					bindAdRegisterViewForInteraction(adViewHolder, info, ad);
				}
			}
		}
        // scrollState is stored only after the idle pass has run.
        this.scrollState = scrollState;

        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
			adRegisterable = false;
		}
    }

	/**
	 * When any TextConverter debug switch is on, builds an HTML title: the content id in red, the
	 * Base64-decoded cpack in blue, then the cached translation or the original title. Without a
	 * cached translation it shows the original title and requests one asynchronously. The result
	 * is stored on the item and shown after the prefix on the UI thread, but only when context is
	 * an Activity. In this mode the read colour is not applied.
	 */
	private void setContentText(TextView titleTextView, FlowNewsinfo info)
	{
		if (TextConverter.showListContentId || TextConverter.showListCpack || TextConverter.translateEnabled)
		{
			StringBuilder sb = new StringBuilder(128);
			if (TextConverter.showListContentId)
			{
				sb.append("<font color='red'>");
				sb.append(info.contentId);
				sb.append("</font> ");
			}
			if (TextConverter.showListCpack)
			{
				sb.append("<font color='blue'>");
				// The decoded bytes are turned into a String using the platform default charset.
				sb.append(new String(Base64.decode(info.cpack, Base64.NO_WRAP)));
				sb.append("</font> ");
			}

			if (TextConverter.translateEnabled)
			{
				if (info.translationTitle != null && info.translationTitle.length() != 0)
				{
					sb.append(info.translationTitle);
					titleTextView.setText(Html.fromHtml(sb.toString()));
				}
				else
				{
					String str = sb.toString() + info.title;
					titleTextView.setText(Html.fromHtml(str));
					TextConverter.getInstance().convertAsync(info.title, new TextConverter.ResultCallback()
					{
						@Override
						public void onResult(String source, final String result)
						{
							if (context instanceof Activity)
							{
								((Activity)context).runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// The translation replaces the original title in the shown
										// text, because sb holds only the prefix and not the
										// title.
										info.translationTitle = result;
										sb.append(result);
										titleTextView.setText(Html.fromHtml(sb.toString()));
									}
								});
							}
						}
					});
				}
			}
			else
			{
				sb.append(info.title);
				titleTextView.setText(Html.fromHtml(sb.toString()));
			}
		}
		else
		{
			titleTextView.setText(info.title);

			// Video items keep the layout's title colour; other items switch to the assist colour
			// once read.
			if (info.display != 4096) {
				titleTextView.setTextColor(info.ifRead == 1 ? assistTextColor : titleTextColor);
			}
		}
	}

	/**
	 * Picks the like icon from the liked state, using the large variants for view types 5, 6 and
	 * 7. It shows the formatted count, or nothing when the count is zero or less.
	 */
	private void setPraiseCount(FlowNewsinfo info, TextView praiseTextView)
	{
		if (info != null && praiseTextView != null)
		{
			int viewType = viewTypeOf(info);
			boolean useLarge = viewType == 5
					|| viewType == 6 || viewType == 7;
			int img_id;
			if (info.liked == 0)
			{
				if (useLarge)
				{
					img_id = R.drawable.channel_list_icon_zan_big_n;
                }
				else
				{
					img_id = R.drawable.channel_list_icon_zan_n;
                }
            }
			else
            {
				if (useLarge)
				{
					img_id = R.drawable.channel_list_icon_zan_big_p;
				}
				else
				{
					img_id = R.drawable.channel_list_icon_zan_p;
                }
            }

			praiseTextView.setCompoundDrawablesWithIntrinsicBounds(img_id, 0, 0, 0);

			if (info.likeCount <= 0)
			{
				praiseTextView.setText("");
            }
			else
			{
				praiseTextView.setText(StringUtils.formatCount(info.likeCount));
            }
        }
	}

	/**
	 * Hides the view for scenario "0x010180" and shows it for any other value, including null.
	 */
	private void hideForScenario(FlowNewsinfo info, View targetView)
	{
		if (null != info && null != targetView)
		{
			boolean isVisible = !"0x010180".equals(info.scenario);
			targetView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
}
