/*
 * Turns a list of FlowNewsinfo items into feed rows for one channel and reacts to taps on them.
 * getItemViewType maps each item's numeric display code to one of fifteen row types. getView
 * reuses a recycled row only when its cached holder has the matching class and the row was not
 * dismissed through negative feedback; otherwise it inflates the layout and builds a holder. It
 * then tags the row with a FeedbackTag and its position, reports a show event and calls the bind
 * method for that type. Those bind methods load images or placeholders, fill the title and meta
 * bar from the item's labelSwitch bits, and route most taps through one shared click listener that
 * reads the position back from a view tag. The static image sizes are computed on first use and
 * shared by every adapter instance.
 */
package com.alnedex.xiaozhi.main.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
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
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.interest.activity.InterestKeywordSelectActivity;
import com.alnedex.xiaozhi.interest.model.InterestItem;
import com.alnedex.xiaozhi.interest.widget.FlowLayout;
import com.alnedex.xiaozhi.main.fragment.ChannelFragment;
import com.alnedex.xiaozhi.main.fragment.FeedBackDialogFragment;
import com.alnedex.xiaozhi.widget.GifView;
import com.alnedex.xiaozhi.widget.HorizontalListView;
import com.alnedex.xiaozhi.widget.IYouTubuRelativeLayout;
import com.alnedex.xiaozhi.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the list passed to the constructor, not a copy of it, so addNews grows the
 * caller's list too. All row views are built and bound on the calling thread inside getView.
 */
public class NewsFeedAdapter extends BaseAdapter {

	/**
	 * ListView requires getItemViewType to return values from 0 to this count minus one. The
	 * largest TYPE_ constant is 14, so adding a row type means raising this value.
	 */
	private static final int VIEW_TYPE_COUNT = 15;
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_TEXT_IMAGE = 1;
	private static final int TYPE_FULL_IMAGE = 2;
	private static final int TYPE_THREE_IMAGE = 3;
	private static final int TYPE_MULTI_IMAGE = 4;
	private static final int TYPE_LARGE_IMAGE = 5;
	private static final int TYPE_GIF = 6;
	private static final int TYPE_VIDEO = 7;
	private static final int TYPE_INTEREST = 8;
	private static final int TYPE_AD = 9;
	private static final int TYPE_AD2 = 10;
	private static final int TYPE_AD3 = 11;
	private static final int TYPE_AD4 = 12;
	private static final int TYPE_AD5 = 13;
	private static final int TYPE_WEATHER = 14;

	/**
	 * Query suffix of the form "&width=W&height=H". loadOneImage builds it on its first call and
	 * then reuses it for every adapter, so it reflects the resources of the first activity that
	 * needed it.
	 */
	private static String imageSizeParams;// 图片参数
	/**
	 * Zero until loadFullImage first needs a fallback size. It is then set to the device width
	 * minus twice the medium padding, and the height is set to half of that width.
	 */
	private static int bigImageWidth, bigImageHeight;// 大图尺寸
	/**
	 * Zero until loadThreeImages first runs with images enabled. After that, each of the three
	 * side-by-side slots uses this width, and the height is three quarters of it.
	 */
	private static int threeImageWidth, threeImageHeight;// 三图尺寸
	/**
	 * Zero until bindMultiImageHolder first runs. After that it holds the width and height of one
	 * image in the horizontal strip and the fixed height of its container.
	 */
	private static int multiImageWidth, multiImageHeight;// 图集尺寸

	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<FlowNewsinfo> newsList;
	private String channelName;
	private int titleColor;
	private int assistColor;
	private boolean showTagLabels;
	/**
	 * When false, every image binder sets a placeholder resource and starts no load. The GIF view
	 * also gets autoPlay set to false, and the strip adapter gets loadEnabled set to false.
	 */
	private boolean loadImages = true;
	private CommonLog log = LogFactory.createLog();
	/**
	 * This flag object is shared with whoever created the adapter. togglePraise sets its value to
	 * true after changing an item's like state, so the owner can see that item data was modified
	 * in place.
	 */
	private MutableBoolean dataChangedFlag;

	/**
	 * Supplies the fragment manager for the feedback dialog and the hidden and user-visible checks
	 * that gate that dialog. The playback listener also reports its playing position to it.
	 */
	private ChannelFragment channelFragment;

	/**
	 * The two text colours are picked once here, according to night mode. Rows bound later keep
	 * these colours even if night mode changes, until a new adapter is built.
	 */
	public NewsFeedAdapter(Activity activity, ArrayList<FlowNewsinfo> newsList, String channelName, MutableBoolean dataChangedFlag, ChannelFragment channelFragment) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.newsList = newsList;
		this.channelName = channelName;
		this.dataChangedFlag = dataChangedFlag;
		this.channelFragment = channelFragment;
		if (XZAplication.getInstance().nightMode) {
			titleColor = ContextCompat.getColor(this.activity, R.color.theme_title_text_night_color);
			assistColor = ContextCompat.getColor(this.activity, R.color.theme_assist_text_night_color);
		} else {
			titleColor = ContextCompat.getColor(this.activity, R.color.theme_title_text_color);
			assistColor = ContextCompat.getColor(this.activity, R.color.theme_assist_text_color);
		}
	}

	/**
	 * Appends to the shared list and redraws. If either the stored list or the argument is null,
	 * nothing happens, so an adapter built with a null list never grows.
	 */
	public void addNews(List<FlowNewsinfo> news) {
		if (newsList != null && news != null) {
			newsList.addAll(news);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Unknown display codes, a null list entry and a null list all fall through to TYPE_TEXT. For
	 * example, display 4096 gives TYPE_VIDEO, which is 7, and display 19 gives TYPE_WEATHER, which
	 * is 14. An item whose display code changes between two calls may be bound into a row of
	 * another type.
	 */
	@Override
	public int getItemViewType(int position) {
		int result = TYPE_TEXT;
		if (newsList != null && newsList.get(position) != null) {
			switch (newsList.get(position).display) {
			case 1:
				result = TYPE_TEXT;
				break;
			case 2:
				result = TYPE_TEXT_IMAGE;
				break;
			case 4:
				result = TYPE_THREE_IMAGE;
				break;
			case 8:
				result = TYPE_FULL_IMAGE;
				break;
			case 13:
				result = TYPE_INTEREST;
				break;
			case 16:
				result = TYPE_MULTI_IMAGE;
				break;
			case 1024:
				result = TYPE_LARGE_IMAGE;
				break;
			case 2048:
				result = TYPE_GIF;
				break;
			case 4096:
				result = TYPE_VIDEO;
				break;
			case 9:
				result = TYPE_AD2;
				break;

			case 7:
				result = TYPE_AD;
				break;

			case 11:
				result = TYPE_AD3;
				break;

			case 15:
				result = TYPE_AD4;
				break;

			case 17:
				result = TYPE_AD5;
				break;

			case 19:
				result = TYPE_WEATHER;
				break;

			}
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing. That bounds check does not exist
		// in getView, which indexes the list directly.
		return newsList != null && position >= 0 && position < newsList.size() ? newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items are inserted before a row.
		// Out-of-range positions give 0, and hasStableIds keeps BaseAdapter's default.
		return newsList != null && position >= 0 && position < newsList.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Object holder = null;
		FlowNewsinfo flowNewsinfo = null;
		int type = getItemViewType(position);
		// 未被负反馈移除的 convertView 才可复用
		boolean recyclable = convertView != null && (convertView.getTag(R.id.channel_item_feedback) == null || !((FeedbackTag) (convertView.getTag(R.id.channel_item_feedback))).dismissed);

		// A convertView with no feedback tag has never been through getView's tagging step and
		// counts as reusable. A convertView whose FeedbackTag.dismissed is true is never reused,
		// so a fresh layout is inflated for that position.
		if (recyclable) {
			// GIF rows read their cached holder from a different tag key than every other row
			// type.
			Object cachedHolder = type == TYPE_GIF ? view.getTag(R.id.channel_list_item_gif_container) : view.getTag(R.id.channel_item_viewholder);
			// Each case takes the cached holder only if it has the class its type needs. Any other
			// object leaves holder null, and a new layout is inflated below.
			switch (type) {
			case TYPE_TEXT:
				if (cachedHolder instanceof TextHolder)
					holder = cachedHolder;
				break;
			case TYPE_TEXT_IMAGE:
				if (cachedHolder instanceof OneImageHolder)
					holder = cachedHolder;
				break;
			case TYPE_FULL_IMAGE:
				if (cachedHolder instanceof FullImageHolder)
					holder = cachedHolder;
				break;
			case TYPE_THREE_IMAGE:
				if (cachedHolder instanceof ThreeImageHolder)
					holder = cachedHolder;
				break;
			case TYPE_MULTI_IMAGE:
				if (cachedHolder instanceof MultiImageHolder)
					holder = cachedHolder;
				break;
			case TYPE_LARGE_IMAGE:
				if (cachedHolder instanceof LargeImageHolder)
					holder = cachedHolder;
				break;
			case TYPE_GIF:
				if (cachedHolder instanceof GifHolder)
					holder = cachedHolder;
				break;
			case TYPE_VIDEO:
				if (cachedHolder instanceof VideoHolder)
					holder = cachedHolder;
				break;
			case TYPE_INTEREST:
				if (cachedHolder instanceof InterestHolder)
					holder = cachedHolder;
				break;
			case TYPE_AD:
				if (cachedHolder instanceof AdBannerHolder)
					holder = cachedHolder;
				break;
			case TYPE_AD2:
				if (cachedHolder instanceof AdNativeHolder)
					holder = cachedHolder;
				break;
			case TYPE_AD3:
				if (cachedHolder instanceof AdSimpleHolder)
					holder = cachedHolder;
				break;
			case TYPE_AD4:
				if (cachedHolder instanceof AdIconHolder)
					holder = cachedHolder;
				break;
			case TYPE_AD5:
				if (cachedHolder instanceof AdImageHolder)
					holder = cachedHolder;
				break;
			case TYPE_WEATHER:
				if (cachedHolder instanceof WeatherHolder)
					holder = cachedHolder;
				break;
			}
		}

		// Inflation passes the parent so the layout parameters from XML are kept, but attachToRoot
		// is false because ListView adds the returned row itself.
		if (holder == null) {
			switch (type) {
			case TYPE_TEXT:
				// Text rows hold only the title and the meta bar. The image row types below find
				// the same meta-bar ids and add their own image views on top.
				view = inflater.inflate(R.layout.channel_list_item_text, parent, false);
				TextHolder textHolder = new TextHolder();
				textHolder.title = (TextView) view.findViewById(R.id.news_title);
				textHolder.featureBar = view.findViewById(R.id.news_feturebar);
				textHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				textHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				textHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				textHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				textHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				textHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = textHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_TEXT_IMAGE:
				view = inflater.inflate(R.layout.channel_list_item_text_image, parent, false);
				OneImageHolder oneImageHolder = new OneImageHolder();
				oneImageHolder.title = (TextView) view.findViewById(R.id.news_title);
				oneImageHolder.oneImage = (ImageView) view.findViewById(R.id.news_oneimg);
				oneImageHolder.featureBar = view.findViewById(R.id.news_feturebar);
				oneImageHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				oneImageHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				oneImageHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				oneImageHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				oneImageHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				oneImageHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = oneImageHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_FULL_IMAGE:
				view = inflater.inflate(R.layout.channel_list_item_fullimage, parent, false);
				FullImageHolder fullImageHolder = new FullImageHolder();
				fullImageHolder.title = (TextView) view.findViewById(R.id.news_title);
				fullImageHolder.fullImage = (ImageView) view.findViewById(R.id.news_fullimg);
				fullImageHolder.featureBar = view.findViewById(R.id.news_feturebar);
				fullImageHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				fullImageHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				fullImageHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				fullImageHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				fullImageHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				fullImageHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = fullImageHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_THREE_IMAGE:
				view = inflater.inflate(R.layout.channel_list_item_three_image, parent, false);
				ThreeImageHolder threeImageHolder = new ThreeImageHolder();
				threeImageHolder.title = (TextView) view.findViewById(R.id.news_title);
				// The three-image row keeps the container that wraps the three images as well as
				// each image. loadThreeImages hides the container when there are no images and
				// makes unused slots invisible.
				threeImageHolder.imageRow = (LinearLayout) view.findViewById(R.id.news_imgs);
				threeImageHolder.firstImage = (ImageView) view.findViewById(R.id.news_img1);
				threeImageHolder.secondImage = (ImageView) view.findViewById(R.id.news_img2);
				threeImageHolder.thirdImage = (ImageView) view.findViewById(R.id.news_img3);
				threeImageHolder.featureBar = view.findViewById(R.id.news_feturebar);
				threeImageHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				threeImageHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				threeImageHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				threeImageHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				threeImageHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				threeImageHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = threeImageHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_MULTI_IMAGE:
				view = inflater.inflate(R.layout.channel_list_item_multi_image, parent, false);
				MultiImageHolder multiImageHolder = new MultiImageHolder();
				multiImageHolder.title = (TextView) view.findViewById(R.id.news_title);
				// The gallery row keeps the frame around the horizontal strip, the strip itself
				// and the mask shown over it when an item has more than three images.
				multiImageHolder.container = (FrameLayout) view.findViewById(R.id.imgset_scrollview_container);
				multiImageHolder.scrollView = (HorizontalListView) view.findViewById(R.id.imgset_scrollview);
				multiImageHolder.mask = (ImageView) view.findViewById(R.id.imgset_mask);
				multiImageHolder.featureBar = view.findViewById(R.id.news_feturebar);
				multiImageHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				multiImageHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				multiImageHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				multiImageHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				multiImageHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				multiImageHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = multiImageHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_LARGE_IMAGE:
				view = inflater.inflate(R.layout.channel_list_item_large_image, parent, false);
				LargeImageHolder largeImageHolder = new LargeImageHolder();
				largeImageHolder.largeImage = (RatioImageView) view.findViewById(R.id.news_image_large);
				largeImageHolder.title = (TextView) view.findViewById(R.id.news_title);
				largeImageHolder.featureBar = view.findViewById(R.id.news_feturebar);
				largeImageHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				largeImageHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				largeImageHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				largeImageHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				largeImageHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				largeImageHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = largeImageHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_GIF:
				view = inflater.inflate(R.layout.channel_list_item_gif, parent, false);
				GifHolder gifHolder = new GifHolder();
				gifHolder.gifView = (GifView) view.findViewById(R.id.news_gif_view);
				gifHolder.title = (TextView) view.findViewById(R.id.news_title);
				gifHolder.featureBar = view.findViewById(R.id.news_feturebar);
				gifHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				gifHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				gifHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				gifHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				gifHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				gifHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = gifHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_VIDEO:
				view = inflater.inflate(R.layout.channel_list_item_video, parent, false);
				VideoHolder videoHolder = new VideoHolder();
				// Video rows keep the cover image, the duration text, the play icon and the info
				// layout. The info layout gets its own position tag and click listener at bind
				// time.
				videoHolder.cover = (ImageView) view.findViewById(R.id.news_list_video_info_headframe);
				videoHolder.duration = (TextView) view.findViewById(R.id.news_list_video_info_duration);
				videoHolder.playIcon = (ImageView) view.findViewById(R.id.news_list_video_player_icon);
				videoHolder.infoLayout = (IYouTubuRelativeLayout) view.findViewById(R.id.news_list_video_info);
				videoHolder.title = (TextView) view.findViewById(R.id.news_title);
				videoHolder.featureBar = view.findViewById(R.id.news_feturebar);
				videoHolder.tagLabel = (TextView) view.findViewById(R.id.news_tag);
				videoHolder.sourceLabel = (TextView) view.findViewById(R.id.news_source);
				videoHolder.praiseLabel = (TextView) view.findViewById(R.id.news_praise);
				videoHolder.commentLabel = (TextView) view.findViewById(R.id.news_comment);
				videoHolder.shareLabel = (TextView) view.findViewById(R.id.news_share);
				videoHolder.deleteIcon = (ImageView) view.findViewById(R.id.news_delete);
				holder = videoHolder;
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			case TYPE_INTEREST:
				// The interest row's only bound view is the flow layout of interest tags.
				view = inflater.inflate(R.layout.interest_item, parent, false);
				holder = new InterestHolder();
				((InterestHolder) holder).interestLayout = (FlowLayout) view.findViewById(R.id.interestsFlowLayout);
				if (recyclable) {
					view.setTag(R.id.channel_item_viewholder, holder);
				}
				break;

			case TYPE_AD:

				view = inflater.inflate(R.layout.channel_list_item_ad, parent, false);
				holder = new AdBannerHolder();
				((AdBannerHolder) holder).title = (TextView) view.findViewById(R.id.ad_banner_title);
				((AdBannerHolder) holder).banner = (ImageView) view.findViewById(R.id.ad_native_banner_iv);
				((AdBannerHolder) holder).desc = (TextView) view.findViewById(R.id.ad_news_desc);
				view.setTag(R.id.channel_item_viewholder, holder);
				break;

			case TYPE_AD2:
				view = inflater.inflate(R.layout.channel_list_item_ad2, parent, false);
				holder = new AdNativeHolder();
				((AdNativeHolder) holder).background = (ImageView) view.findViewById(R.id.ad_news_native_bg_iv);
				((AdNativeHolder) holder).icon = (ImageView) view.findViewById(R.id.ad_news_icon_iv);
				((AdNativeHolder) holder).name = (TextView) view.findViewById(R.id.ad_news_name_text);

				view.setTag(R.id.channel_item_viewholder, holder);
				break;

			case TYPE_AD3:
				view = inflater.inflate(R.layout.channel_list_item_ad3, parent, false);
				holder = new AdSimpleHolder();
				((AdSimpleHolder) holder).desc = (TextView) view.findViewById(R.id.ad_news_desc);
				((AdSimpleHolder) holder).title = (TextView) view.findViewById(R.id.ad_title);
				((AdSimpleHolder) holder).icon = (ImageView) view.findViewById(R.id.ad_news_icon_iv);
				view.setTag(R.id.channel_item_viewholder, holder);
				break;

			case TYPE_AD4:
				view = inflater.inflate(R.layout.channel_list_item_ad4, parent, false);
				holder = new AdIconHolder();
				((AdIconHolder) holder).title = (TextView) view.findViewById(R.id.ad_title);
				((AdIconHolder) holder).desc = (TextView) view.findViewById(R.id.ad_news_desc);
				((AdIconHolder) holder).installLabel = (TextView) view.findViewById(R.id.ad_news_install_tv);
				((AdIconHolder) holder).icon = (ImageView) view.findViewById(R.id.ad_news_icon_iv);
				((AdIconHolder) holder).adIcon = (ImageView) view.findViewById(R.id.ad_news_ad_icon);
				view.setTag(R.id.channel_item_viewholder, holder);
				break;

			case TYPE_AD5:
				view = inflater.inflate(R.layout.channel_list_item_ad5, parent, false);
				holder = new AdImageHolder();
				((AdImageHolder) holder).title = (TextView) view.findViewById(R.id.ad_title);
				((AdImageHolder) holder).desc = (TextView) view.findViewById(R.id.ad_news_desc);
				((AdImageHolder) holder).installLabel = (TextView) view.findViewById(R.id.ad_news_install_tv);
				((AdImageHolder) holder).icon = (ImageView) view.findViewById(R.id.ad_news_icon_iv);
				((AdImageHolder) holder).image = (ImageView) view.findViewById(R.id.ad_news_image);

				view.setTag(R.id.channel_item_viewholder, holder);
				break;

			case TYPE_WEATHER:
				view = inflater.inflate(R.layout.channel_list_item_weather, parent, false);
				holder = new WeatherHolder();
				((WeatherHolder) holder).icon = (ImageView) view.findViewById(R.id.news_weather_icon);
				((WeatherHolder) holder).city = (TextView) view.findViewById(R.id.news_weather_city);
				((WeatherHolder) holder).text = (TextView) view.findViewById(R.id.news_weather_text);
				((WeatherHolder) holder).temperature = (TextView) view.findViewById(R.id.news_weather_temperature);
				((WeatherHolder) holder).high = (TextView) view.findViewById(R.id.news_weather_temperature_high);
				((WeatherHolder) holder).low = (TextView) view.findViewById(R.id.news_weather_temperature_low);
				((WeatherHolder) holder).poweredBy = (ImageView) view.findViewById(R.id.news_weather_poweredby);
				view.setTag(R.id.channel_item_viewholder, holder);
				break;
			}
		}

		// displayCount rises on every bind of the item, including rebinds when scrolled back into
		// view and rebinds after notifyDataSetChanged.
		flowNewsinfo = newsList.get(position);
		flowNewsinfo.displayCount++;

		// The existing FeedbackTag is reused when present. The newsId is overwritten and dismissed
		// is cleared so the row counts as live again for the item now bound. channel_item_data
		// holds the current position.
		FeedbackTag feedbackTag = view.getTag(R.id.channel_item_feedback) != null ? (FeedbackTag) view.getTag(R.id.channel_item_feedback) : null;
		if (feedbackTag == null) {
			feedbackTag = new FeedbackTag();
		}
		feedbackTag.newsId = flowNewsinfo.newsId;
		feedbackTag.dismissed = false;
		view.setTag(R.id.channel_item_feedback, feedbackTag);
		view.setTag(R.id.channel_item_data, position);

		// Special-display items trigger the interest-shown event. Other items report a news show
		// unless they are list-display items or pushes.
		if (flowNewsinfo.isSpecialDisplay()) {
			AnalyticsReporter.trackEvent(activity, "index_interest_show");
		} else if (!flowNewsinfo.isListDisplay() && !flowNewsinfo.isPush) {
			AnalyticsReporter.reportNewsShow(flowNewsinfo, null, null);
		}

		switch (type) {
		case TYPE_TEXT:
			bindTextHolder((TextHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_TEXT_IMAGE:
			bindOneImageHolder((OneImageHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_FULL_IMAGE:
			bindFullImageHolder((FullImageHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_THREE_IMAGE:
			bindThreeImageHolder((ThreeImageHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_MULTI_IMAGE:
			bindMultiImageHolder((MultiImageHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_LARGE_IMAGE:
			bindLargeImageHolder((LargeImageHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_GIF:
			bindGifHolder((GifHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_VIDEO:
			bindVideoHolder((VideoHolder) holder, flowNewsinfo, view, position);
			break;
		case TYPE_INTEREST:
			bindInterestHolder((InterestHolder) holder, view);
			break;
		case TYPE_WEATHER:
			bindWeatherHolder((WeatherHolder) holder, flowNewsinfo, view, position);
			break;
		}
		return view;
	}

	/**
	 * Only onPlaying is forwarded, passing the stored position and item view to the fragment. All other
	 * callbacks are ignored.
	 */
	private class VideoStateListener implements com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener {
		View itemView;
		int position;

		@Override
		public void onPlaying() {
			channelFragment.setCurrentPlayPosition(position, itemView);
		}

		@Override
		public void onPaused() {

		}

		@Override
		public void onStopped() {

		}

		@Override
		public void onBuffering(boolean flag) {

		}

		@Override
		public void onSeekTo(int i) {

		}
	}

	private VideoStateListener playerListener = new VideoStateListener();

	/**
	 * Views of the meta bar that sits under a news row. featureBar is the container that
	 * bindTextMeta and bindImageMeta hide or show as a whole.
	 */
	private static class Holder {
		View featureBar;
		TextView tagLabel;
		TextView sourceLabel;
		TextView praiseLabel;
		TextView commentLabel;
		TextView shareLabel;
		ImageView deleteIcon;
	}

	/**
	 * Every news row holder extends this class, so bindTextMeta and bindImageMeta can take any of
	 * them.
	 */
	private static class TextHolder extends Holder {
		TextView title;

	}

	private static class OneImageHolder extends TextHolder {
		ImageView oneImage;
	}

	private static class FullImageHolder extends TextHolder {
		ImageView fullImage;
	}

	private static class ThreeImageHolder extends TextHolder {
		LinearLayout imageRow;
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;
	}

	/**
	 * multiImageAdapter is created on the first bind of the row and then reused; later binds only
	 * swap its image list and load flag before notifying it.
	 */
	private static class MultiImageHolder extends TextHolder {
		FrameLayout container;
		HorizontalListView scrollView;
		ImageView mask;

		ImageGridAdapter multiImageAdapter;
	}

	private static class LargeImageHolder extends TextHolder {
		RatioImageView largeImage;
	}

	private static class GifHolder extends TextHolder {
		GifView gifView;
	}

	private static class VideoHolder extends TextHolder {
		ImageView cover;
		TextView duration;
		ImageView playIcon;
		IYouTubuRelativeLayout infoLayout;
	}

	/**
	 * Interest, advertisement and weather holders do not extend Holder, so they have no meta bar
	 * and never pass through bindTextMeta or bindImageMeta.
	 */
	private static class InterestHolder {

		FlowLayout interestLayout;
	}

	private static class AdBannerHolder {

		TextView title;
		ImageView banner;
		TextView desc;
	}

	private static class AdNativeHolder {

		ImageView background;
		TextView name;
		ImageView icon;
	}

	private static class AdSimpleHolder {

		TextView desc;
		TextView title;
		ImageView icon;
	}

	private static class AdIconHolder {

		TextView desc;
		TextView title;
		ImageView icon;
		TextView installLabel;
		ImageView adIcon;
	}

	private static class AdImageHolder {

		TextView desc;
		TextView title;
		ImageView icon;
		TextView installLabel;
		ImageView image;
	}

	/**
	 * Filled by bindWeatherHolder, but only when the item is a WeatherInfo. Otherwise the views
	 * keep whatever a previous bind left in them.
	 */
	private static class WeatherHolder {

		public ImageView icon;
		public TextView text;
		public TextView high;
		public TextView low;
		public TextView temperature;
		public TextView city;
		public ImageView poweredBy;
	}

	/**
	 * 文本
	 */
	private void bindTextHolder(TextHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		// The position tag set next is what itemClickListener reads. A tap on the row root falls
		// to its default branch and opens the detail page.
		bindTextMeta(holder, flowNewsinfo, position);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	/**
	 * 文本+单图
	 */
	private void bindOneImageHolder(OneImageHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		// The image is requested before the meta bar is bound. The position tag is stored on the
		// row root only, so a tap anywhere in the row opens the detail page.
		loadOneImage(holder, flowNewsinfo);
		bindTextMeta(holder, flowNewsinfo, position);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	private void loadOneImage(OneImageHolder holder, FlowNewsinfo flowNewsinfo) {
		if (!loadImages) {
			holder.oneImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId));
		} else {
			String imgUrl = "";
			int width, height;

			// On the first call the width and height from the layout dimensions are scaled by one
			// factor from ImageUtils.scaleRatio, which keeps their aspect ratio. The result is
			// turned into the cached query suffix.
			if (imageSizeParams == null) {
				int viewWidth = (int) activity.getResources().getDimension(R.dimen.width_onelarge);
				int viewHeight = (int) activity.getResources().getDimension(R.dimen.height_onelarge);
				double newSize = ImageUtils.scaleRatio(200, viewWidth);
				width = (int) (viewWidth * newSize);
				height = (int) (viewHeight * newSize);
				StringBuilder builder = new StringBuilder(35);
				builder.append("&width=").append(width).append("&height=").append(height);
				imageSizeParams = builder.toString();
			}
			boolean isGif = false;
			// A URL is built only when the first image has a non-empty imgUrl. surl is preferred
			// when it is not empty. Otherwise imgUrl stays empty and the loader is given an empty
			// string.
			if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0 && flowNewsinfo.listImages.get(0).imgUrl.length() > 0) {
				imgUrl = flowNewsinfo.listImages.get(0).surl.length() > 0 ? flowNewsinfo.listImages.get(0).surl : flowNewsinfo.listImages.get(0).imgUrl;
				isGif = flowNewsinfo.listImages.get(0).flag;
				imgUrl = ImageUtils.composeImgUrl(imgUrl, imageSizeParams);
			}
			GlideImageLoader.getInstance().loadImage(activity, holder.oneImage, imgUrl, GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId), 0, false, isGif, true, null);
		}
	}

	/**
	 * 文本+长图
	 */

	private void bindFullImageHolder(FullImageHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		// Same order as the single-image row: load the image, bind the meta bar, then tag the row
		// root for the shared click listener.
		loadFullImage(holder, flowNewsinfo);
		bindTextMeta(holder, flowNewsinfo, position);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	private void loadFullImage(FullImageHolder holder, FlowNewsinfo flowNewsinfo) {
		if (!loadImages) {
			holder.fullImage.setImageResource(GlideImageLoader.getBigPlaceholder((int) flowNewsinfo.newsId));
		} else {
			String imgUrl = "";
			int width = 0, height = 0;
			boolean isGif = false;
			// Unlike loadOneImage, this does not require a non-empty imgUrl before taking surl or
			// imgUrl and the stored size from the first image.
			if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0) {
				imgUrl = flowNewsinfo.listImages.get(0).surl.length() > 0 ? flowNewsinfo.listImages.get(0).surl : flowNewsinfo.listImages.get(0).imgUrl;
				isGif = flowNewsinfo.listImages.get(0).flag;
				width = flowNewsinfo.listImages.get(0).width;
				height = flowNewsinfo.listImages.get(0).height;
			}
			// A known size requests the given width with half that width as the height. For 640 x
			// 480 the height is (int)(320 + 0.5) = 320. Otherwise the cached device-based size is
			// used: a 1080-pixel screen with 16-pixel padding gives 1048 x 524.
			if (width > 1 && height > 1) {
				int newWidth = width;
				int newHeight = (int) (0.5f * newWidth + 0.5f);
				imgUrl = ImageUtils.composeImgUrl(imgUrl, newWidth, newHeight);
			} else {
				if (bigImageWidth == 0) {
					bigImageWidth = DeviceConfig.getDeviceWidth() - (int) activity.getResources().getDimension(R.dimen.padding_medium) * 2;
					bigImageHeight = (int) (0.5f * bigImageWidth + 0.5f);
				}
				imgUrl = ImageUtils.composeImgUrl(imgUrl, bigImageWidth, bigImageHeight);
			}
			GlideImageLoader.getInstance().loadImage(activity, holder.fullImage, imgUrl, GlideImageLoader.getBigPlaceholder((int) flowNewsinfo.newsId), 0, false, isGif, true, null);
		}
	}

	/**
	 * 文本+三图
	 */
	private void bindThreeImageHolder(ThreeImageHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {

		// Replacing a null list with an empty one lets loadThreeImages call size() without a null
		// check. This changes the item itself, so later binds see an empty list instead of null.
		if (flowNewsinfo.listImages == null) {
			flowNewsinfo.listImages = new ArrayList<Imgs>(0);
		}

		loadThreeImages(holder, flowNewsinfo, true);
		bindTextMeta(holder, flowNewsinfo, position);
		// The image row gets its own position tag and listener. Its id is not handled by any case
		// in the shared listener, so a tap on it opens the detail page as well.
		holder.imageRow.setTag(R.id.channel_item_tag, position);
		holder.imageRow.setOnClickListener(itemClickListener);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	private void loadThreeImages(ThreeImageHolder holder, FlowNewsinfo flowNewsinfo, boolean foreward) {
        int count = flowNewsinfo.listImages.size();
		// The container is hidden when there are no images. Unused slots are INVISIBLE rather than
		// GONE, so the images that are shown keep their third-width positions. With two images,
		// the third slot is invisible but still takes up space.
		holder.imageRow.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		holder.firstImage.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		holder.secondImage.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
		holder.thirdImage.setVisibility(count > 2 ? View.VISIBLE : View.INVISIBLE);

		if (!loadImages) {
			// Adding the slot index to the newsId gives each of the three slots its own
			// placeholder key.
			holder.firstImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId + 0));
			holder.secondImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId + 1));
			holder.thirdImage.setImageResource(GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId + 2));
		} else {
			// The two 3dp gaps between slots are removed before dividing by three. For example,
			// width 1080, padding 32 and density 3: 1080 - 64 = 1016, minus 18 is 998, divided by
			// 3 is 332. The height is (int)(332 * 0.75) = 249.
			if (threeImageWidth == 0) {
				threeImageWidth = DeviceConfig.getDeviceWidth() - (int) this.activity.getResources().getDimension(R.dimen.padding_medium) * 2;
				threeImageWidth -= DensityUtils.dp2px(activity, 3) * 2;
				threeImageWidth /= 3;
				threeImageHeight = (int) (threeImageWidth * 0.75);
			}

			// At most three images are loaded even if the list holds more. The foreward flag only
			// changes the order in which loads start; this adapter always passes true.
			count = Math.min(3, count);
            if (foreward) {
                for (int i = 0; i < count; i++) {
                    String imgUrl = flowNewsinfo.listImages.get(i).surl.length() > 0 ? flowNewsinfo.listImages.get(i).surl : flowNewsinfo.listImages.get(i).imgUrl;
                    imgUrl = ImageUtils.composeLargeImgUrl(imgUrl, threeImageWidth, threeImageHeight);
                    ImageView target = null;
                    if (i == 0) {
                        target = holder.firstImage;
                    } else if (i == 1) {
                        target = holder.secondImage;
                    } else if (i == 2) {
                        target = holder.thirdImage;
                    }
                    GlideImageLoader.getInstance().loadImage(activity, target, imgUrl, GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId + i), 0, false, flowNewsinfo.listImages.get(i).flag, true, null);
                }
            }else{
                for (int i = count-1; i >=0; i--) {
                    String imgUrl = flowNewsinfo.listImages.get(i).surl.length() > 0 ? flowNewsinfo.listImages.get(i).surl : flowNewsinfo.listImages.get(i).imgUrl;
                    imgUrl = ImageUtils.composeLargeImgUrl(imgUrl, threeImageWidth, threeImageHeight);
                    ImageView target = null;
                    if (i == 0) {
                        target = holder.firstImage;
                    } else if (i == 1) {
                        target = holder.secondImage;
                    } else if (i == 2) {
                        target = holder.thirdImage;
                    }
                    GlideImageLoader.getInstance().loadImage(activity, target, imgUrl, GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId + i), 0, false, flowNewsinfo.listImages.get(i).flag, true, null);
                }
            }
		}
	}

	/**
	 * 文本+图集
	 */
	private void bindMultiImageHolder(MultiImageHolder holder, final FlowNewsinfo flowNewsinfo, View item, int position) {

		// Starts from the same one-third width as the three-image row and then adds about one
		// twenty-seventh of it. For example, a base of 332 gives (996 + 36) / 3 = 344, and the
		// height is (int)(344 * 0.75) = 258.
		if (multiImageWidth == 0) {
			multiImageWidth = DeviceConfig.getDeviceWidth() - (int) activity.getResources().getDimension(R.dimen.padding_medium) * 2;
			multiImageWidth -= DensityUtils.dp2px(activity, 3) * 2;
			multiImageWidth /= 3;
			multiImageWidth = (multiImageWidth * 3 + multiImageWidth / 9) / 3;

			multiImageHeight = (int) (multiImageWidth * 0.75);
		}
		if (flowNewsinfo.listImages == null) {
			flowNewsinfo.listImages = new ArrayList<Imgs>(0);
		}

		int count = flowNewsinfo.listImages.size();
		holder.container.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		holder.mask.setVisibility(count > 3 ? View.VISIBLE : View.GONE);

		// The container height is forced to the image height so the horizontal strip gets a fixed
		// height.
		ViewGroup.LayoutParams params = holder.container.getLayoutParams();
		params.height = multiImageHeight;
		holder.container.setLayoutParams(params);

		holder.scrollView.setTag(flowNewsinfo);
		holder.scrollView.setDividerWidth(DensityUtils.dp2px(activity, 3));
		// Reusing the adapter means a recycled row only swaps the list reference and redraws. The
		// reference comparison skips the assignment when the same item is bound again.
		if (holder.multiImageAdapter == null) {
			holder.multiImageAdapter = new ImageGridAdapter(activity, flowNewsinfo.listImages, multiImageWidth, multiImageHeight, loadImages);
			holder.scrollView.setAdapter(holder.multiImageAdapter);
		} else {
			holder.multiImageAdapter.loadEnabled = loadImages;
			if (flowNewsinfo.listImages != holder.multiImageAdapter.images) {
				holder.multiImageAdapter.images = flowNewsinfo.listImages;
			}
			holder.multiImageAdapter.notifyDataSetChanged();
		}
		// A new listener is attached on every bind and captures this item. Its position argument
		// is the index of the image in the strip, so the photo viewer opens at the tapped image
		// and a click is reported with "2".
		holder.scrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				try {
					DetailNavigator.openPhotosViewer(activity, flowNewsinfo , position, false, false);
					AnalyticsReporter.reportNewsClick(flowNewsinfo, "2", (String) null, (String) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		bindTextMeta(holder, flowNewsinfo, position);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	/**
	 * 文本+大图
	 */
	private void bindLargeImageHolder(LargeImageHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		loadLargeImage(holder, flowNewsinfo);
		bindImageMeta(holder, flowNewsinfo, position);
		holder.largeImage.setTag(R.id.channel_item_tag, position);
		holder.largeImage.setOnClickListener(itemClickListener);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	private void loadLargeImage(LargeImageHolder holder, FlowNewsinfo flowNewsinfo) {
		String imgUrl = "";
		int width = 0, height = 0;
		boolean isGif = false;

		if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0) {
			Imgs img = flowNewsinfo.listImages.get(0);
			imgUrl = img.surl.length() > 0 ? img.surl : img.imgUrl;
			width = img.width;
			height = img.height;
			isGif = img.flag;
		}
		// The ratio is width divided by height, taken from the first image. For example, 800 x 600
		// gives 1.333. A missing or zero size gives 1, a square. The ratio is set before the load,
		// so the view is sized even when only a placeholder is shown.
		float ratio;
		if (width > 0 && height > 0) {
			ratio = width * 1.0f / height;
		} else {
			ratio = 1.0f;
		}
		holder.largeImage.setRatio(ratio);

		if (!loadImages) {
			holder.largeImage.setImageResource(GlideImageLoader.getBigPlaceholder((int) flowNewsinfo.newsId));
		} else {
			GlideImageLoader.loadOriginImage(activity, holder.largeImage, imgUrl, GlideImageLoader.getBigPlaceholder((int) flowNewsinfo.newsId), 0, isGif, null);
		}
	}

	/**
	 * 文本+gif
	 */
	private void bindGifHolder(GifHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		loadGifImage(holder, flowNewsinfo);
		bindImageMeta(holder, flowNewsinfo, position);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	private void loadGifImage(GifHolder holder, FlowNewsinfo flowNewsinfo) {
        // autoPlay follows loadImages, so with loading disabled the GIF view does not start on its
        // own. With no images, initData receives null in place of an image.
        holder.gifView.autoPlay = loadImages;
		if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0) {
            Imgs img = flowNewsinfo.listImages.get(0);
            holder.gifView.initData(flowNewsinfo, img, false);
        } else {
            holder.gifView.initData(flowNewsinfo, null, false);
        }
	}

	/**
	 * 文本+视频
	 */
	private void bindVideoHolder(VideoHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		loadVideoCover(holder, flowNewsinfo);
		// A missing video or a null duration both become an empty string, and the duration label
		// is hidden in that case.
		String duration = flowNewsinfo.video != null ? flowNewsinfo.video.duration : "";
		if (duration == null) {
			duration = "";
		}
		holder.duration.setText(duration);
		holder.duration.setVisibility(duration.length() > 0 ? View.VISIBLE : View.GONE);
		bindImageMeta(holder, flowNewsinfo, position);
		// The info layout's id has no case in the shared listener, so a tap on it opens the detail
		// page just as a tap on the row does.
		holder.infoLayout.setTag(R.id.channel_item_tag, position);
		holder.infoLayout.setOnClickListener(itemClickListener);
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	private void loadVideoCover(VideoHolder holder, FlowNewsinfo flowNewsinfo) {
		if (!loadImages) {
			holder.cover.setImageResource(GlideImageLoader.getPlaceholderColor((int) flowNewsinfo.newsId));
		} else {
			String imgUrl = "";
			int width = 0, height = 0;

			// The video thumbnail takes precedence, and the first list image is used only when
			// there is none. Unlike the list-image branch, the thumbnail's imgUrl is used as it
			// is, with no surl choice.
			if (flowNewsinfo.video != null && flowNewsinfo.video.thumbnail != null) {
				imgUrl = flowNewsinfo.video.thumbnail.imgUrl;
				width = flowNewsinfo.video.thumbnail.width;
				height = flowNewsinfo.video.thumbnail.height;
			} else if (flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0) {
				Imgs v = flowNewsinfo.listImages.get(0);
				imgUrl = v.surl.length() > 0 ? v.surl : v.imgUrl;
				width = v.width;
				height = v.height;
			}

			// The requested height is 0.565 times the width. For example, 1280 gives (int)(723.2 +
			// 0.5) = 723. Without a usable size, the width is the device width minus the two
			// paddings.
			if (width > 1 && height > 1) {
				int newWidth = width;
				int newHeight = (int) (0.565f * newWidth + 0.5f);
				imgUrl = ImageUtils.composeImgUrl(imgUrl, newWidth, newHeight);
			} else {
				int newWidth = DeviceConfig.getDeviceWidth() - (int) activity.getResources().getDimension(R.dimen.padding_medium) * 2;
				int newHeight = (int) (0.565f * newWidth + 0.5f);
				imgUrl = ImageUtils.composeImgUrl(imgUrl, newWidth, newHeight);
			}
			GlideImageLoader.getInstance().loadImage(activity, holder.cover, imgUrl, GlideImageLoader.getPlaceholderColor((int) flowNewsinfo.newsId), 0, false, false, true, null);
		}
	}

	private void bindInterestHolder(final InterestHolder holder, View interestItem) {
		if(holder != null) {
			// The tags are cleared first because a recycled row still holds the tags of its last
			// bind. Each interest contributes its feedbackName, in the order InterestManager
			// returns them.
			holder.interestLayout.clearTags();
			List<InterestItem> interests = InterestManager.getInstance().getInterests(activity);
			int size = interests.size();
			String[] tagTexts = new String[size];
			for (int i = 0; i < size; i++) {
				tagTexts[i] = interests.get(i).feedbackName;
			}
			holder.interestLayout.setTags(tagTexts);
			// The click starts InterestKeywordSelectActivity with startActivityForResult and
			// request code 256, so the hosting activity's result callback receives that code. It
			// also records the interest-click event.
			interestItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent aintent = new Intent(activity, InterestKeywordSelectActivity.class);
					activity.startActivityForResult(aintent, 256);
					AnalyticsReporter.trackEvent(activity, "index_interest");
				}
			});
		}
	}

	/**
	 * 天气
	 */
	private void bindWeatherHolder(final WeatherHolder holder, FlowNewsinfo flowNewsinfo, View item, int position) {
		if (flowNewsinfo instanceof WeatherInfo) {
			WeatherInfo weather = (WeatherInfo) flowNewsinfo;
			holder.city.setText(weather.city);
			holder.text.setText(weather.text);
			holder.temperature.setText(weather.temp);
			holder.high.setText(weather.high);
			holder.low.setText(weather.low);
			GlideImageLoader.getInstance().loadImage(activity, holder.icon, weather.icon, GlideImageLoader.getNormalPlaceholder((int) flowNewsinfo.newsId), 0, false, true, true, null);
			// The powered-by logo is loaded as a bitmap into a SimpleTarget instead of straight
			// into the view. An empty failure callback leaves whatever bitmap the view held
			// before.
			Glide.with(activity).load(weather.poweredBy).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					holder.poweredBy.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
				}
			});
		}
		item.setTag(R.id.channel_item_tag, position);
		item.setOnClickListener(itemClickListener);
	}

	/**
	 * 文本
	 */
	private void bindTextMeta(TextHolder holder, FlowNewsinfo news, int position) {
		// The bits below are read from news.labelSwitch after this call returns.
		LabelSwitch.applyLabelSwitch(XZAplication.getInstance(), news, showTagLabels);
		boolean isMetaLabelShowTitle = (news.labelSwitch & 1) == 1 && !TextUtils.isEmpty(news.title);
		boolean isMetaLabelShowSource = (news.labelSwitch & 2) == 2;
		boolean isMetaLabelShowComment = (news.labelSwitch & 4) == 4 && news.commentCount > 0;
		boolean isMetaLabelShowPraise = (news.labelSwitch & 8) == 8;
		boolean isMetaLabelShowShare = (news.labelSwitch & 0x10) == 0x10;
		boolean isMetaLabelShowCross = (news.labelSwitch & 0x20) == 0x20;

		holder.title.setVisibility(isMetaLabelShowTitle ? View.VISIBLE : View.GONE);
		if (isMetaLabelShowTitle) {
			bindTitle(holder.title, news);
		}

		int val1 = bindTagLabel(holder.tagLabel, news);
		// The whole bar is hidden only when the tag label is gone and labelSwitch is at most 1,
		// meaning no bit other than the title's. With labelSwitch 1 and no tag, only the title
		// remains. Once the bar is hidden, its children keep their last visibility and listeners
		// from an earlier bind.
		if (val1 == View.GONE && news.labelSwitch <= 1) {
			holder.featureBar.setVisibility(View.GONE);
		} else {
			holder.featureBar.setVisibility(View.VISIBLE);
			holder.sourceLabel.setVisibility(isMetaLabelShowSource ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowSource) {
				holder.sourceLabel.setText(news.source);
			}
			holder.commentLabel.setVisibility(isMetaLabelShowComment ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowComment) {
				String text = news.commentCount <= 0 ? "" : StringUtils.formatCount(news.commentCount);
				holder.commentLabel.setText(text);
			}
			holder.praiseLabel.setVisibility(isMetaLabelShowPraise ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowPraise) {
				bindPraiseCount(news, holder.praiseLabel);
			}
			holder.shareLabel.setVisibility(isMetaLabelShowShare ? View.VISIBLE : View.GONE);
			holder.deleteIcon.setVisibility(isMetaLabelShowCross ? View.VISIBLE : View.GONE);
			// When the delete bit is set, the icon is first made visible and then may be hidden
			// again by the item's scenario.
			if (isMetaLabelShowCross) {
				setVisibilityForType(news, holder.deleteIcon);
			}

			// Each meta view gets the position tag, because itemClickListener chooses its action
			// from the view id and then looks the item up by that tag.
			holder.commentLabel.setTag(R.id.channel_item_tag, position);
			holder.commentLabel.setOnClickListener(itemClickListener);
			holder.praiseLabel.setTag(R.id.channel_item_tag, position);
			holder.praiseLabel.setOnClickListener(itemClickListener);
			holder.shareLabel.setTag(R.id.channel_item_tag, position);
			holder.shareLabel.setOnClickListener(itemClickListener);
			holder.deleteIcon.setTag(R.id.channel_item_tag, position);
			holder.deleteIcon.setOnClickListener(itemClickListener);
		}
	}

	/**
	 * 图
	 */
	private void bindImageMeta(TextHolder holder, FlowNewsinfo news, int position) {
		LabelSwitch.applyLabelSwitch(XZAplication.getInstance(), news, showTagLabels);
		boolean isMetaLabelShowTitle = (news.labelSwitch & 1) == 1 && !TextUtils.isEmpty(news.title);
		boolean isMetaLabelShowSource = (news.labelSwitch & 2) == 2;
		boolean isMetaLabelShowComment = (news.labelSwitch & 4) == 4;
		boolean isMetaLabelShowPraise = (news.labelSwitch & 8) == 8;
		boolean isMetaLabelShowShare = (news.labelSwitch & 0x10) == 0x10;
		boolean isMetaLabelShowCross = (news.labelSwitch & 0x20) == 0x20;

		holder.title.setVisibility(isMetaLabelShowTitle ? View.VISIBLE : View.GONE);
		if (isMetaLabelShowTitle) {
			bindTitle(holder.title, news);
		}

		int val1 = bindTagLabel(holder.tagLabel, news);
		if (val1 == View.GONE && news.labelSwitch <= 1) {
			holder.featureBar.setVisibility(View.GONE);
		} else {
			holder.featureBar.setVisibility(View.VISIBLE);
			holder.sourceLabel.setVisibility(isMetaLabelShowSource ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowSource) {
				holder.sourceLabel.setText(news.source);
			}
			holder.commentLabel.setVisibility(isMetaLabelShowComment ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowComment) {
				String text = news.commentCount <= 0 ? "" : StringUtils.formatCount(news.commentCount);
				holder.commentLabel.setText(text);
			}
			holder.praiseLabel.setVisibility(isMetaLabelShowPraise ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowPraise) {
				bindPraiseCount(news, holder.praiseLabel);
			}
			holder.shareLabel.setVisibility(isMetaLabelShowShare ? View.VISIBLE : View.GONE);
			holder.deleteIcon.setVisibility(isMetaLabelShowCross ? View.VISIBLE : View.GONE);
			if (isMetaLabelShowCross) {
				setVisibilityForType(news, holder.deleteIcon);
			}

			holder.commentLabel.setTag(R.id.channel_item_tag, position);
			holder.commentLabel.setOnClickListener(itemClickListener);
			holder.praiseLabel.setTag(R.id.channel_item_tag, position);
			holder.praiseLabel.setOnClickListener(itemClickListener);
			holder.shareLabel.setTag(R.id.channel_item_tag, position);
			holder.shareLabel.setOnClickListener(itemClickListener);
			holder.deleteIcon.setTag(R.id.channel_item_tag, position);
			holder.deleteIcon.setOnClickListener(itemClickListener);
		}
	}

	/**
	 * 标题
	 */
	private void bindTitle(final TextView titleView, final FlowNewsinfo news) {
		// Any of the three TextConverter switches builds an HTML title instead of plain text. The
		// content id is shown in red and the Base64-decoded cpack in blue. This branch sets no
		// text colour, so the read and unread colouring applies only in the plain branch.
		if (TextConverter.showListContentId || TextConverter.showListCpack || TextConverter.translateEnabled) {
			final StringBuilder builder = new StringBuilder(128);

			if (TextConverter.showListContentId) {
				builder.append("<font color='red'>");
				builder.append(news.contentId);
				builder.append("</font> ");
			}
			if (TextConverter.showListCpack) {
				builder.append("<font color='blue'>");
				builder.append(new String(Base64.decode(news.cpack, Base64.NO_WRAP)));
				builder.append("</font> ");
			}
			if (TextConverter.translateEnabled) {
				// A translation cached on the item is used at once. Otherwise the original title
				// is shown first and TextConverter translates in the background. The callback
				// stores the translation on the item, so the next bind takes the cached path, and
				// appends it on the UI thread.
				if (news.translationTitle != null && news.translationTitle.length() != 0) {
					builder.append(news.translationTitle);
					titleView.setText(Html.fromHtml(builder.toString()));
					return;
				} else {
					String temp = news.title;
					titleView.setText(Html.fromHtml(builder.toString() + temp));
				}
				TextConverter.getInstance().convertAsync(news.title, new TextConverter.ResultCallback() {
					@Override
					public void onResult(String origin, final String translated) {
						if (activity instanceof Activity) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									news.translationTitle = translated;
									builder.append(translated);
									titleView.setText(Html.fromHtml(builder.toString()));
								}
							});
						}
					}
				});

				return; // 异步完成.
			} else {
				builder.append(news.title);
				titleView.setText(Html.fromHtml(builder.toString()));
			}
		} else {
			// Items with ifRead equal to 1 get the assist colour and others the title colour.
			// Video rows (display 4096) are skipped and keep the colour from their layout.
			titleView.setText(news.title);
			if (news.display != 4096) { // not video
				titleView.setTextColor(news.ifRead == 1 ? assistColor : titleColor);
			}
		}
	}

	/**
	 * Returns the drawable cached in ConfigFlag for this flag, if any. Otherwise the template
	 * drawable is mutated so the change does not reach other users of the same resource, filled
	 * and stroked with the given colours at 0.5dp, and cached under the flag. Color.parseColor
	 * throws on a malformed colour string.
	 */
	private Drawable buildTagDrawable(int flag, String color, String borderColor) {
		Drawable result = ConfigFlag.getFlagDrawable(activity, flag, R.drawable.news_tag_template);
		if (result == null) {
			result = ContextCompat.getDrawable(activity, R.drawable.news_tag_template);
			if (result instanceof GradientDrawable) {
				int colorInt = Color.parseColor(color), colorBorder = Color.parseColor(borderColor);
				GradientDrawable drawable = (GradientDrawable) result.mutate();

				drawable.setColor(colorInt);
				drawable.setStroke(DensityUtils.dp2px(activity, 0.5f), colorBorder);
			}
			ConfigFlag.putDrawable(flag, result);
		}

		return result;
	}

	/**
	 * Asks ConfigFlag for a flag bitmap, with the hot tag as its fallback resource. When that
	 * yields null, the given default resource is loaded and cached under the flag.
	 */
	private Drawable loadTagDrawable(int flag, int defRes) {
		Drawable result = ConfigFlag.loadFlagBitmap(activity, flag, R.drawable.news_tag_bg_hot);
		if (result == null) {
			result = ContextCompat.getDrawable(activity, defRes);
			ConfigFlag.putDrawable(flag, result);
		}

		return result;
	}

	/**
	 * Chooses the tag in this order: the offline state, then a flag item from the downloaded
	 * config, then built-in flags 1 to 12. It returns the visibility it set, which the meta
	 * binders use to decide whether the feature bar stays. A flag with no config item outside 1 to
	 * 12 leaves no text and no drawable, so the tag is hidden.
	 */
	private int bindTagLabel(TextView textView, FlowNewsinfo news) {
		String text = "";
		Drawable drawable = null;
		int color = Color.WHITE;
		int flagValue = news.flag;

		if (news.offline) {
			drawable = ContextCompat.getDrawable(activity, R.drawable.news_tag_bg_offline);
			// Offline tags use alpha 80 in night mode and 255 (0xff) otherwise.
			drawable.setAlpha(XZAplication.getInstance().nightMode ? 80 : 0xff);
			text = "Offline";
			color = Color.WHITE;

		} else {
			ConfigFlag cf = ConfigManager.getInstance(XZAplication.getInstance()).getFlag();
			ConfigFlag.FlagItem flagItem = cf != null && cf.items != null ? cf.items.get(flagValue) : null;

			if (flagItem != null) {
				// A config item of type "text" shows its own text and colour over the template
				// background. Any other type is treated as an icon with no text.
				if ("text".equals(flagItem.type)) {
					text = flagItem.text;
					color = flagItem.textColor;
					drawable = ConfigFlag.getFlagDrawable(activity, flagValue, R.drawable.news_tag_template);
				} else {
					drawable = ConfigFlag.loadFlagBitmap(activity, flagValue, R.drawable.news_tag_bg_hot);
					color = Color.WHITE;
				}
			} else if (flagValue == 1) {
				text = XZAplication.getInstance().getString(R.string.news_flag_top);
				color = Color.parseColor("#FF2500");
				drawable = buildTagDrawable(flagValue, "#00000000", "#FF2500");
			} else if (flagValue == 2) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_hot);
				color = Color.WHITE;
			} else if (flagValue == 3) {
				text = XZAplication.getInstance().getString(R.string.news_flag_ad);
				color = Color.parseColor("#1668D5");
				drawable = buildTagDrawable(flagValue, "#00000000", "#1668D5");
			} else if (flagValue == 4) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_video);
				color = Color.WHITE;
			} else if (flagValue == 5) {
				text = XZAplication.getInstance().getString(R.string.news_flag_offbeat);
				color = Color.parseColor("#FFFFFF");
				drawable = buildTagDrawable(flagValue, "#1668D5", "#00000000");
			} else if (flagValue == 6) {
				text = XZAplication.getInstance().getString(R.string.news_flag_attitude);
				color = Color.parseColor("#FF2500");
				drawable = buildTagDrawable(flagValue, "#00000000", "#FF2500");
			} else if (flagValue == 7) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_humor);
				color = Color.WHITE;
			} else if (flagValue == 8) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_angry);
				color = Color.WHITE;
			} else if (flagValue == 9) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_like);
				color = Color.WHITE;
			} else if (flagValue == 10) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_sad);
				color = Color.WHITE;
			} else if (flagValue == 11) {
				drawable = loadTagDrawable(flagValue, R.drawable.news_tag_bg_collect);
				color = Color.WHITE;
			} else if (flagValue == 12) {
				text = XZAplication.getInstance().getString(R.string.news_flag_topic);
				color = Color.parseColor("#FF2500");
				drawable = buildTagDrawable(flagValue, "#00000000", "#FF2500");

			}
		}

		// A null text from a config item becomes empty, which sends the tag down the icon-only
		// path below.
		text = text == null ? "" : text;
		textView.setText(text);
		textView.setTextColor(color);
		int val = View.GONE;

		// A text tag uses the drawable as its background. For flags 1, 3, 6 and 12 the
		// background's fill is cleared to transparent, which assumes a GradientDrawable. An
		// icon-only tag removes the padding and background and shows the drawable to the left of
		// the text instead.
		if (!TextUtils.isEmpty(text)) {
			textView.setBackgroundDrawable(drawable);
			if (!news.offline && (flagValue == 1 || flagValue == 3 || flagValue == 6 || flagValue == 12)) {
				GradientDrawable backDrawable = (GradientDrawable) textView.getBackground();
				backDrawable.setColor(0x00000000);
			}
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			val = View.VISIBLE;
		} else {
			// Padding and background are cleared so that only the left compound drawable shows.
			// The text is empty here, so the tag is visible only when a drawable exists.
			textView.setPadding(0, 0, 0, 0);
			textView.setBackgroundDrawable(null);
			textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

			if (drawable != null || text.length() > 0) {
				val = View.VISIBLE;
			} else {
				val = View.GONE;
			}
		}

		textView.setVisibility(val);

		return val;
	}

	/**
	 * 点赞
	 */
	private void bindPraiseCount(final FlowNewsinfo news, final TextView praiseView) {
		if (news != null && praiseView != null) {
			int res = news.liked == 0 ? R.drawable.channel_list_icon_zan_n : R.drawable.channel_list_icon_zan_p;
			praiseView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
			if (news.likeCount <= 0) {
				praiseView.setText(null);
			} else {
				String text = StringUtils.formatCount(news.likeCount);
				praiseView.setText(text);
			}
		}
	}

	/**
	 * 根据类型设置[删除]按钮的显示或隐藏
	 */
	private void setVisibilityForType(FlowNewsinfo news, View deleteView) {
		if (news != null && deleteView != null) {
			// equals is called on the literal, so a null scenario keeps the icon visible. Only an
			// exact match of this scenario string hides it.
			int visibility = "0x010180".equals(news.scenario) ? View.GONE : View.VISIBLE;
			deleteView.setVisibility(visibility);
		}
	}

	/**
	 * One listener instance serves every row, so lastClickTime debounces taps across the whole
	 * list. Taps at 1000 ms and 1400 ms: the second is ignored because 400 < 650, and
	 * lastClickTime stays 1000. A tap at 1700 ms is accepted. Math.abs also rejects a tap shortly
	 * after the clock has moved backwards.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			long currentTimeMillis = System.currentTimeMillis();
			if (Math.abs(currentTimeMillis - lastClickTime) < 650)
				return;
			lastClickTime = currentTimeMillis;
			// The position tag is set on every view this listener is attached to. The range check
			// covers a list that has shrunk since the row was bound.
			int position = (Integer) v.getTag(R.id.channel_item_tag);
			if (position >= 0 && position < newsList.size()) {
				FlowNewsinfo news = newsList.get(position);
				// Only the praise, share, delete and large-image ids have their own action. The
				// row root and any other tagged view open the item's detail page with the channel
				// name.
				switch (v.getId()) {
				case R.id.news_praise:
					togglePraise(news, v);
					break;
				case R.id.news_share:
					shareNews(news);
					break;
				case R.id.news_delete:
					showFeedbackDialog(news, v);
					break;
				case R.id.news_image_large:
					openLargeImage(news, position);
					break;
				default:
					DetailNavigator.openDetail(activity, news, position, channelName);
				}

			}
		}

		// Updates the item optimistically before the server call: liked 0 with count 9 becomes
		// liked 1 with count 10 and action 1, and undoing it gives action 2 and count 9. Analytics
		// events are sent only on a like, and only for display codes 1024, 2048 and 4096. The
		// label is rebound at once, and dataChangedFlag marks the list data as modified.
		void togglePraise(FlowNewsinfo news, View v) {
			int action;
			if (news.liked == 0) {
				action = 1;// 点赞
				news.liked = 1;
				news.likeCount++;

				JSONObject contentIdJson = BackgroundAliveReporter.createContentIdJson(news.contentId);
				if (news.display == 1024) {
					AnalyticsReporter.trackEventJson(activity, "index_beauty_like", contentIdJson);
				} else if (news.display == 2048) {
					AnalyticsReporter.trackEventJson(activity, "index_gif_like", contentIdJson);
				} else if (news.display == 4096) {
					try {
						// Only video likes add the scenario to the event JSON. A JSONException is
						// printed and the event is still sent without it.
						contentIdJson.put("scenario", news.scenario);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					AnalyticsReporter.trackEventJson(activity, "index_video_like", contentIdJson);
					LogFactory.createLog("vd").i("1 index_video_like");

				}
			} else {
				action = 2;// 取消
				news.liked = 0;
				news.likeCount--;
			}
			bindPraiseCount(news, (TextView)v);
			dataChangedFlag.value = true;
			NewsApi.thumb(news.contentId, action, null);

		}

		void shareNews(final FlowNewsinfo news) {
			if (news == null)
				return;
			String shareFrom = null;
			// 分享打点
			switch (news.display) {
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
			}

			JSONObject json = new JSONObject();
			// Any exception while building or sending the share event is printed and ignored, and
			// the dialog still opens.
			try {
				json.put("from", shareFrom);
				json.put("content_id", news.contentId);
				json.put("content_type", StringUtils.intToHexString(news.contentType, 8));
				json.put("scenario", news.scenario);
				AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "article_share", json);
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String finalShareFrom = shareFrom;
			new NewsSharedDialog.ShareDialogBuilder(activity, new NewsSharedDialog.ShareItemListener() {
				@Override
				public void onItemSelected(Dialog dialog, int position) {
					try {
						dialog.dismiss();

						// A delayed share happens only when the first entry (index 0) is chosen
						// and the item's scenario equals this literal. Exceptions from dismissing
						// or sharing are printed and not rethrown.
						boolean delayShare = position == 0 && "0x010125".equals(news.scenario);
						ShareUtil.shareNewsFrom(activity, position, news, news.shareUrl, delayShare, finalShareFrom);
						NewsSharedDialog.shareToWithScenario(activity, position, finalShareFrom, news.contentId, news.contentType, news.scenario);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).build().show();
		}

		void showFeedbackDialog(FlowNewsinfo news, final View v) {
			if (news == null)
				return;
			ConfigFeedBack feedbacks = ConfigManager.getInstance(XZAplication.getInstance()).getFeedBack();
			// Without a usable config, the options come from a string array whose entries have the
			// form "id:name:req". For example, "5:abc:0" becomes id 5, name abc and req 0. Entries
			// with fewer than three parts are skipped. A non-numeric id or req throws
			// NumberFormatException from Integer.valueOf.
			if (feedbacks == null || feedbacks.items == null || feedbacks.items.size() <= 0) {
				feedbacks = new ConfigFeedBack();
				feedbacks.items = new ArrayList<ConfigFeedBack.FeedBackCfgItem>();
				String[] options = XZAplication.getInstance().getResources().getStringArray(R.array.negative_feedback_options);
				for (int i = 0; i < options.length; i++) {
					String[] ss = options[i].split(":");
					if (ss.length >= 3) {
						ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
						item.id = Integer.valueOf(ss[0]);
						item.name = ss[1];
						item.req = Integer.valueOf(ss[2]);
						feedbacks.items.add(item);
					}
				}
			}

			log.i("onHiddenChanged() - ...click isHidden:"+ channelFragment.isHidden() + " getUserVisibleHint:" + channelFragment.getUserVisibleHint());
			if (feedbacks.items != null && feedbacks.items.size() > 0) {
				// The dialog opens only while the fragment is not hidden and its user-visible hint
				// is true, so taps on a channel that is not on screen do nothing.
				if(channelFragment.isHidden())
					return;
				if(channelFragment.getUserVisibleHint() != true)
					return;

				FragmentManager fm = channelFragment.getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment prev = fm.findFragmentByTag("FeedBackDialogFragment");
				// Any earlier dialog fragment is removed and committed in its own transaction
				// before a new transaction shows the replacement. Otherwise two dialogs could
				// share the same tag.
				if (prev != null) {
					ft.remove(prev);
					ft.commit();
					ft = fm.beginTransaction();
				}
				int[] locations = new int[2];
				// The tapped delete icon's position on screen is passed to the dialog.
				// executePendingTransactions makes the show take effect before this method
				// returns.
				v.getLocationOnScreen(locations);
				FeedBackDialogFragment fragment = FeedBackDialogFragment.newInstance(locations, news, feedbacks);
				fragment.show(ft, "FeedBackDialogFragment");
				fm.executePendingTransactions();
			}
		}

		void openLargeImage(FlowNewsinfo news, int position) {
			// Opens the photo list over the whole feed list, starting at this position, and
			// reports a click with the same "2" value that the strip's image taps use.
			DetailNavigator.openPhotosList(activity, newsList, position, false);
			AnalyticsReporter.reportNewsClick(news, "2", (String) null, (String) null);
		}

	};

	/**
	 * Row state stored under the channel_item_feedback tag. getView writes the bound item's newsId
	 * and clears dismissed on every bind, and a row whose dismissed is true is never reused as a
	 * convertView. Its fields are public, so code outside the adapter can read and set them.
	 */
	public static class FeedbackTag {
		public long newsId;
		public boolean dismissed;
	}
}
