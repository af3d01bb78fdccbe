/*
 * Runs the home screen's channel tabs: a ViewPager of per-interest news pages tied to a
 * PagerSlidingTabStrip, plus a toolbar with a channel icon, an add-channel button, a red-point
 * badge, a weather chip and a lazily inflated version-update label. The userInterests list is the
 * shared model. loadChannels fills it once and builds the pager adapter over it, updateChannels
 * replaces its contents when channel events arrive or the channel editor returns, and notifyNews
 * and scenarioObserver search it to choose a page. View changes driven by events go through
 * UiHandler messages or posted WeatherLoader runs. Observers registered in initListeners are
 * released in onDestroyView or onDestroy, and the view-scoped ones are registered again when the
 * cached view is reused.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.AppUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.language.CacheCleaner;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigIcon;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ConfigSplash;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.model.setting.VersionData;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.channel.ChannelActivity;
import com.alnedex.xiaozhi.common.AppShareHelper;
import com.alnedex.xiaozhi.common.DebugLog;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.adapter.InterestPagerAdapter;
import com.alnedex.xiaozhi.main.ui.PagerSlidingTabStrip;
import com.alnedex.xiaozhi.offline.OfflineNetLinearLayout;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.search.ui.SearchActivity;
import com.alnedex.xiaozhi.setting.CommonWebActivity;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.subscription.channel.SubscriptionFragment;
import com.alnedex.xiaozhi.update.ApkUpdateHelper;
import com.alnedex.xiaozhi.update.UpdateControl;
import com.alnedex.xiaozhi.widget.ScrollerRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Besides hosting the pager, the fragment is itself an EventEye observer (onUpdate toggles the
 * update label from a "ret" flag) and the offline-mode listener of the network banner.
 */
public class HomeFragment extends BaseFragment implements EventEye.IObserver, OfflineNetLinearLayout.OnOffLineModeChangeListener {

	/**
	 * Used both as the observer key for every EventEye registration and as the Bundle key under
	 * which ISaveState is stored, so changing it affects both.
	 */
	private final String tag = "HomeFragment";

	/**
	 * Request code used when ChannelActivity is started; onActivityResult reacts only when the
	 * result carries this code together with RESULT_OK.
	 */
	private final int channelRequestCode = 100;

	private ScrollerRelativeLayout scrollerLayout;

	private View toolbar;
	private ImageView channelIconView;
	private View searchView;
	private PagerSlidingTabStrip tabStrip;
	private ImageView channelRedPointView;
	private ImageView channelAddView;
	private OfflineNetLinearLayout offlineNetLayout;
	private ViewPager viewPager;

	private View weatherInfoView;
	private ImageView weatherIconView;
	private TextView weatherTemperatureView;

	/**
	 * Pager position i shows userInterests.get(i). updateChannels refills this list with
	 * clear/addAll rather than reassigning it, and then calls notifyDataSetChanged on the adapter.
	 */
	private ArrayList<UserInterest> userInterests;
	/**
	 * Last selected page; it is written by onPageSelected, saved and restored with the channels,
	 * and used as the initial pager item in loadChannels.
	 */
	private int currentPage = 0;

	private InterestPagerAdapter channelAdapter;

	private View labelUpdateView;
	private View labelUpdateIconView;
	private TextView labelUpdateTextView;
	/**
	 * When true, onUpdate leaves the update label's visibility as it is.
	 */
	private boolean updateBlocked = false;
	private UiHandler uiHandler = new UiHandler(this);
	private CommonLog logger = LogFactory.createLog();

	/**
	 * Holds the fragment through a WeakReference so queued messages do not keep it reachable, and
	 * drops any message that arrives after the fragment is gone or its activity is finishing.
	 */
	private static final class UiHandler extends Handler {

		private WeakReference<HomeFragment> activityRef;

		public UiHandler(HomeFragment fragment) {
			this.activityRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeFragment fragment = activityRef.get();
			if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing())
				super.handleMessage(msg);
			else
				return;

			switch (msg.what) {
			// 105 and 106 come from updateRedPoint and show or hide the channel badge.
			case 105:
				if (fragment.channelRedPointView != null) {
					fragment.channelRedPointView.setVisibility(View.VISIBLE);
				}
				break;
			case 106:
				if (fragment.channelRedPointView != null) {
					fragment.channelRedPointView.setVisibility(View.INVISIBLE);
				}
				break;
			// 104 comes from scheduleTip after an 800 ms delay. The tip is shown only if the main
			// activity is still in front, the user is still on the page the tip was scheduled for,
			// and the text is non-empty.
			case 104:
				int targetPage = msg.arg1;
				String scenario = (String) msg.obj;
				if (AppUtils.isForeground(fragment.getActivity(), MainHomeActivity.class.getName()) && fragment.viewPager.getCurrentItem() == targetPage
						&& !TextUtils.isEmpty(scenario)) {
					DialogHelper.showToast(fragment.getActivity(), scenario, 2000L);
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is kept across onCreateView calls, so setup and channel loading run only
		// once per fragment instance. Listeners released in onDestroyView are registered again when
		// the cached view is reused.
		if (scrollerLayout == null) {
			scrollerLayout = (ScrollerRelativeLayout) inflater.inflate(R.layout.tab_home, container, false);
			initInterestList();
			initViews(scrollerLayout);
			initListeners();
			loadChannels();
		} else {
			offlineNetLayout.register();
			CacheCleaner.register("HomeFragment", HomeFragment.this, getActivity());
			NotificationMgr.getInstance().addObserver("LABEL_UPDATE_MESSAGE", messageObserver);
		}

		return scrollerLayout;
	}

	@Override
	public void onResume() {
		// onPause cleared the user-visible hint of the current child page, so it is set back here
		// when that child is resumed but still marked hidden.
		super.onResume();
		if (viewPager != null)
			viewPager.requestFocus();
		NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
		if (f != null && f.isResumed() && !f.getUserVisibleHint())
			f.setUserVisibleHint(true);

		if (offlineNetLayout != null) {
			// The network may have changed while paused, so the offline banner is refreshed from
			// the current connectivity.
			offlineNetLayout.updateOfflineView(NetWorkUtil.isNetworkAvailable(XZAplication.getInstance()));
		}

		// Removing before posting keeps at most one pending weather run when onResume and
		// weatherObserver both schedule it.
		uiHandler.removeCallbacks(weatherTask);
		uiHandler.post(weatherTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
		if (f != null && f.isResumed() && f.getUserVisibleHint()) {
			f.setUserVisibleHint(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending badge, tip and weather runs so none of them touches views after the view
		// is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		if (offlineNetLayout != null)
			offlineNetLayout.unregister();
		CacheCleaner.unregister("HomeFragment", HomeFragment.this, getActivity());
		NotificationMgr.getInstance().removeObserver("LABEL_UPDATE_MESSAGE", messageObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacksAndMessages(null);
		// EventEye observers are registered once per instance in initListeners, so they are
		// released only here and not in onDestroyView.
		EventEye.unRegisterrObserver("ACTION_UPDATE_INTEREST_USER", tag, interestObserver);
		EventEye.unRegisterrObserver("ACTION_UPDATE_INTEREST_ALL", tag, interestObserver);
		EventEye.unRegisterrObserver("ACTION_UPDATE_TARGET_SCENARIO", tag, scenarioObserver);
		EventEye.unRegisterrObserver("ACTION_ON_WEATHER_BACK", tag, weatherObserver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden-state changes are forwarded to the current child page, which would not otherwise
		// be told.
		NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
		if (f != null) {
			f.onHiddenChanged(hidden);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (channelRequestCode == requestCode && Activity.RESULT_OK == resultCode) {
			// A missing Intent or extra yields -1, and updateChannels then stays on whichever tab
			// shows the previously selected scenario.
			int position = data != null ? data.getIntExtra("selected_channel_positon", -1) : -1;
			// Passing null makes updateChannels load the locally stored interest list instead of
			// taking one from the result.
			updateChannels(null, position);
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		outState.putParcelable(tag, new ISaveState(userInterests, currentPage));
	}

	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		// loadChannels fetches channels only when the list is empty, so a restored non-empty list
		// is shown as is, opened at the restored page.
		ISaveState isaved = savedState.getParcelable(tag);
		if (isaved != null) {
			userInterests = isaved.channels;
			currentPage = isaved.position;
		}
	}

	/**
	 * Parcel form of the channel list and current page. writeToParcel and the Parcel constructor
	 * must keep the same order: list first, then the int.
	 */
	private final static class ISaveState implements Parcelable {

		ArrayList<UserInterest> channels;
		int position = 0;

		protected ISaveState(Parcel in) {
			channels = in.createTypedArrayList(UserInterest.CREATOR);
			position = in.readInt();
		}

		public ISaveState(ArrayList<UserInterest> channels, int position) {
			super();
			this.channels = channels;
			this.position = position;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(channels);
			dest.writeInt(position);
		}

		public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
			@Override
			public ISaveState createFromParcel(Parcel in) {
				return new ISaveState(in);
			}

			@Override
			public ISaveState[] newArray(int size) {
				return new ISaveState[size];
			}
		};
	}

	/**
	 * Keeps any list restored from saved state and creates an empty one only when none exists.
	 */
	private void initInterestList() {
		if (userInterests == null) {
			userInterests = new ArrayList<UserInterest>();
		}
	}

	private void initViews(View view) {

		toolbar = view.findViewById(R.id.toolbar);
		channelIconView = (ImageView) view.findViewById(R.id.main_channel_icon);
		searchView = view.findViewById(R.id.main_search);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.main_channel_tabs);
		channelRedPointView = (ImageView) view.findViewById(R.id.main_channel_red_point);
		channelAddView = (ImageView) view.findViewById(R.id.main_channel_add);
		offlineNetLayout = (OfflineNetLinearLayout) view.findViewById(R.id.main_channel_net_layoutContainer);
		viewPager = (ViewPager) view.findViewById(R.id.main_channel_viewpager);

		weatherInfoView = view.findViewById(R.id.news_weather_info);
		weatherIconView = (ImageView) view.findViewById(R.id.news_weather_icon);
		weatherTemperatureView = (TextView) view.findViewById(R.id.news_weather_temperature);
		// The click does nothing until WeatherLoader has obtained a WeatherInfo; it then opens
		// link2 in the web screen and logs an analytics event.
		weatherInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(weatherTask.weatherInfo != null){
					try{
					Intent intent = new Intent(getActivity(), CommonWebActivity.class);
					intent.putExtra("url", weatherTask.weatherInfo.link2);
					intent.putExtra("extra_from", 1);
					startActivity(intent);
						AnalyticsReporter.trackEvent(XZAplication.getInstance(), "home_weather_click");
					}
					catch(Exception ex){
						ex.printStackTrace();
					}

				}
			}
		});

		//hide it as default
		weatherInfoView.setVisibility(View.GONE);

		// On API 19 and above the toolbar's top margin is increased by the status bar height so
		// the toolbar starts below it.
		if (Build.VERSION.SDK_INT >= 19) {

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
			lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarHelper.getStatusBarHeight(getActivity()), lp.rightMargin, lp.bottomMargin);
			toolbar.setLayoutParams(lp);
		}

		// Both operands compare string literals and the first is true, so hideSearch is true and
		// the search view is set to GONE.
		boolean hideSearch = "mata".equals("mata") || "hotoday".equals("mata");
		searchView.setVisibility(hideSearch ? View.GONE : View.VISIBLE);
	}

	private void initListeners() {

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				currentPage = position;

				// The position is range-checked before the list lookup, because the tab strip and
				// the list are updated in separate steps.
				if (currentPage >= 0 && currentPage < userInterests.size()) {
					RequestTimeReporter.countRequest(userInterests.get(currentPage).scenario);
				}

				NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
				if (f != null) {
					f.setUserVisibleHint(true);
				}
			}
		});

		searchView.setOnClickListener(tabClickListener);
		// A tab click ignores the clicked position and acts on the current primary page: a
		// ChannelFragment refreshes with source "scenario", and a SubscriptionFragment reapplies
		// its restored state.
		tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {

			@Override public void onTabClick(int position) {
				notifyScenario("scenario");
			}
		});

		channelIconView.setOnClickListener(tabClickListener);
		channelAddView.setOnClickListener(tabClickListener);

		//////////////////////////
		// NETWORK STATUS
		//////////////////////////
		offlineNetLayout.setOffLineModeChangeListener(this);
		// Paired with unregister in onDestroyView; onCreateView registers again when it reuses the
		// cached view.
		offlineNetLayout.register();

		//////////////////////////////
		// ADD CHANNEL (ITEM) EVENTS
		//////////////////////////////
		EventEye.registerObserver("ACTION_UPDATE_INTEREST_USER", tag, interestObserver);
		EventEye.registerObserver("ACTION_UPDATE_INTEREST_ALL", tag, interestObserver);
		EventEye.registerObserver("ACTION_UPDATE_TARGET_SCENARIO", tag, scenarioObserver);

		//////////////////////////////
		// UPDATE VERSION EVENT
		//////////////////////////////
		messageObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (data != null && data instanceof Bundle) {
					Bundle extra = (Bundle) data;
					VersionData version = (VersionData) extra.getParcelable("UPDATE_MESSAGE");
					showVersionUpdate(version);
				}
			}
		};

		CacheCleaner.register("HomeFragment", HomeFragment.this, getActivity());
		NotificationMgr.getInstance().addObserver("LABEL_UPDATE_MESSAGE", messageObserver);

		//////////////////////////////
		// WEATHER DATA
		//////////////////////////////
		EventEye.registerObserver("ACTION_ON_WEATHER_BACK", tag, weatherObserver);
	}

	private Observer messageObserver;

	/**
	 * 加载频道
	 * <p>
	 * 当选项为空时加载默认频道列表
	 * </p>
	 */
	private void loadChannels() {

		// Only an empty list triggers loading. getUserInterests returns the list directly, and the
		// callback here only logs. ensureRecommendTab then makes sure the recommend tab is
		// present, even when nothing was loaded.
		if (userInterests.size() <= 0) {
			DebugLog.logVerbose(getActivity(), "LoadChannel");
			ArrayList<UserInterest> loaded = InterestChannelManager.getUserInterests(getContext(),new InterestChannelManager.InterestCallback() {
				@Override
				public void onUserInterestsLoaded(ArrayList<UserInterest> userInterests) {
					DebugLog.logDebug(getActivity(), "LoadChannel");
				}

				@Override
				public void onAllInterestsLoaded(ArrayList<UserInterest> allInterests) {

				}

				@Override
				public void onVideoInterestsLoaded(ArrayList<UserInterest> videoInterests) {

				}
			});
			if (loaded != null && loaded.size() > 0) {
				userInterests.addAll(loaded);
			}
			ensureRecommendTab(userInterests);
		}

		offlineNetLayout.updateOfflineView(NetWorkUtil.isNetworkAvailable(XZAplication.getInstance()));

		// The adapter is built and attached before the tab strip is bound and before currentPage
		// is selected, since both rely on the pager's adapter.
		channelAdapter = new InterestPagerAdapter(getChildFragmentManager(), userInterests);
		viewPager.setAdapter(channelAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(currentPage);
		updateRedPoint();

		if (currentPage >= 0 && currentPage < userInterests.size()) {
			RequestTimeReporter.countRequest(userInterests.get(currentPage).scenario);
		}

		ConfigIcon icon = ConfigManager.getInstance(XZAplication.getInstance()).getIcon();
		if (icon != null && icon.images != null && icon.images.size() > 0) {

			// Times are compared in seconds and both bounds are strict. With effectiveTime 100 and
			// invalidTime 200, a now of 150 selects the image, while a now of 100 or 200 does not.
			long now = System.currentTimeMillis() / 1000;
			for (int i = 0; i < icon.images.size(); i++) {
				ConfigSplash.ConfigImageInfo c = icon.images.get(i);
				if (c.effectiveTime < now && now < c.invalidTime) {

					final String imgUrl = icon.images.get(i).picUrl;
					String path = ConfigIcon.getConfigPath(XZAplication.getInstance(), imgUrl);
					AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "uplefticon_load", imgUrl);

					// Loads the locally stored file for the picture URL; a non-null bitmap
					// replaces the channel icon, and success or failure is reported with the URL
					// as label.
					Glide.with(getActivity()).load(path)
							.asBitmap()
							.into(new SimpleTarget(){

				@Override
				public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
					onBitmapReady((Bitmap) resource, transition);
				}

				public void onBitmapReady(Bitmap result, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
					if (result != null) {

						channelIconView.setImageBitmap(result);
					}
					AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), result != null ? "uplefticon_display_success" : "uplefticon_display_fail", imgUrl);
				}


				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "uplefticon_display_fail", imgUrl);
				}
			});

					// Stops after the first image whose time window is open, so later matching
					// entries are never loaded.
					break;

				}
			}
		}
	}

	/**
	 * The badge count is read from preferences, and the view change is sent through uiHandler
	 * instead of touching the view directly.
	 */
	public void updateRedPoint() {
		long redPointCount = SPUtils.getInt(getContext(), InterestChannelManager.getUserRedPointCountKey(getContext()));

		if (redPointCount > 0) {
			uiHandler.sendEmptyMessage(105);
		} else {
			uiHandler.sendEmptyMessage(106);
		}
	}

	/**
	 * Turns each cached push article into a list item and routes it to a tab through notifyNews.
	 * The scenario comes from scenarioTarget, or the recommend scenario when that is empty. When
	 * the article has detail paragraphs, their HTML becomes the summary and a list image is chosen
	 * if none was supplied.
	 */
	public void prepareCachedNews() {
		ArrayList<FlowNewsCache.CachedNews> nis = FlowNewsCache.getInstance().getCachedNews();
		if (nis != null) {
			for (int i = 0; i < nis.size(); i++) {
				FlowNewsinfo ni = nis.get(i).news;
				ArrayList<Imgs> img = nis.get(i).images;
				if (ni != null) {
					if (!TextUtils.isEmpty(ni.scenarioTarget)) {
						ni.scenario = ni.scenarioTarget;
					} else {
						ni.scenario = "0x010100";
					}
					boolean isVideo = "0x01010b".equalsIgnoreCase(ni.scenario);
					boolean isGif = "0x010126".equalsIgnoreCase(ni.scenario);

					if (ni.newsDetailInfo != null && !ListUtils.isEmpty(ni.newsDetailInfo.paragraphs)) {
						ni.summary = ni.newsDetailInfo.htmlParagraphs;
						if (img != null && img.size() > 0) {
							ni.listImages = img;
						}
						// Scan state: -1 means no paragraph examined, 0 means only unsuitable
						// paragraphs seen, 2 means a match was taken. Video items need a paragraph
						// whose video has a thumbnail, gif items need "gif"-format images, and all
						// others take the first paragraph with images.
						if (ni.listImages == null || ni.listImages.size() == 0) {
							int status = -1;
							if (ni.listImages == null) {
								ni.listImages = new ArrayList<Imgs>(1);
							}
							for (NewsDetailParagraph petitem : ni.newsDetailInfo.paragraphs) {
								if (isVideo) {
									if (petitem.video == null || petitem.video.thumbnail == null) {// can't play
										status = 0;
										continue;
									} else {
										ni.video = petitem.video;
										status = 2;
										ni.listImages.clear();
										ni.listImages.add(petitem.video.thumbnail);
										break;
									}
								} else if (isGif) {
									if (petitem.imgs == null || !"gif".equalsIgnoreCase(petitem.imgs.format)) {
										status = 0;
										continue;
									} else {
										status = 2;
										ni.listImages.clear();
										ni.listImages.add(petitem.imgs);
										break;
									}
								} else {
									if (petitem.imgs == null) {
										status = 0;
										continue;
									} else {
										status = 2;
										ni.listImages.clear();
										ni.listImages.add(petitem.imgs);
										break;
									}
								}
							}
							// Fallback used when every paragraph was unsuitable: take the first
							// paragraph with any image. For example, a video item whose only
							// playable-less second paragraph has imgs gets those imgs as its list
							// image.
							if (status == 0 && ni.listImages.size() == 0) {
								for (NewsDetailParagraph petitem : ni.newsDetailInfo.paragraphs) {
									if (petitem.imgs == null) {
										continue;
									} else {
										ni.listImages.add(petitem.imgs);
										break;
									}
								}
							}
						}
					}
					// display and mediaType follow the scenario; the remaining case gets display 1
					// without list images and 2 with them.
					if (isVideo) {
						ni.display = 4096;
						ni.mediaType = 2;
					} else if (isGif) {// gif
						ni.display = 2048;
						ni.mediaType = 1;
					} else if ("0x010125".equalsIgnoreCase(ni.scenario)) {// IMG
						ni.display = 1024;
						ni.mediaType = 1;
					} else {//其他
						if(ListUtils.isEmpty(ni.listImages)){
							ni.display = 1;
						}else{
							ni.display = 2;
						}
					}

					ni.newsType = 1;
					ni.isPush = true;
					// The detail is cleared only after its HTML paragraphs and images have been
					// copied onto the item.
					ni.newsDetailInfo = null;
					notifyNews(ni);
				}
			}
		}
	}

	/**
	 * Acts on whatever page the adapter reports as primary; pages of any other type are left
	 * untouched.
	 */
	public void notifyScenario(String toScenario) {
		NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
		if (f instanceof ChannelFragment) {
			((ChannelFragment) f).refresh(toScenario);
		} else if (f instanceof SubscriptionFragment) {
			((SubscriptionFragment) f).applyRestoredState();
		}
	}

	/**
	 * Looks for the tab whose scenario equals the item's scenario, case-sensitively. "0x010180"
	 * never matches. Without a match, the item is moved to the recommend scenario at tab 0, its
	 * mediaType is reset, a display of 1024 falls back to 1 or 2 depending on images, and an
	 * analytics event is sent.
	 */
	private void notifyNews(FlowNewsinfo n) {

		if (n != null) {

			int target = -1;
			if (!"0x010180".equals(n.scenario)) {
				int size = userInterests != null ? userInterests.size() : 0;
				for (int i = 0; i < size; i++) {
					if (userInterests.get(i).scenario.equals(n.scenario)) {
						target = i;
						break;
					}
				}
			}
			if (target == -1) {
				n.scenario = "0x010100";
				n.mediaType = 0;
				if (n.display == 1024) {
					n.display = ListUtils.isEmpty(n.listImages) ? 1 : 2;
				}

				if (!TextUtils.isEmpty(n.scenario)) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("given_scenario", n.scenario);
						AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "pushbacktoSc_Failed ", jo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				target = 0;
			}
			// The page is switched before ACTION_ON_PUSHNEWS_BACK is broadcast with the scenario.
			tabStrip.getViewPager().setCurrentItem(target);
			EventEye.notifyObservers("ACTION_ON_PUSHNEWS_BACK", n.scenario, null);
		}
	}

	/**
	 * Replaces the channel list while keeping the user on the same scenario. A null or empty input
	 * is filled from local storage first. The target index is computed against the old list before
	 * it is cleared. For example, with the old list [A,B,C], currentPage 2 (C) and the new list
	 * [A,C], the target becomes 1.
	 */
	private void updateChannels(ArrayList<UserInterest> interests, int pos) {

		if (interests == null || interests.size() <= 0) {//先拿缓存数据，避免拿到的为空
			if (interests == null)
				interests = new ArrayList<UserInterest>();
			InterestChannelManager.loadLocalUserInterests(getActivity().getApplicationContext(), interests);
		}

		updateRedPoint();
		ensureRecommendTab(interests);

		// Any refresh in progress on the current channel page is cancelled before the list under
		// it changes.
		NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
		if (f instanceof ChannelFragment) {
			((ChannelFragment) f).cancelRefresh();
		}

		int target = 0;
		if (currentPage >= 0 && currentPage < userInterests.size()) {
			String current = userInterests.get(currentPage).scenario;
			int size = interests.size();
			for (int i = 0; i < size; i++) {
				if (interests.get(i).scenario.equalsIgnoreCase(current)) {
					target = i;
					break;
				}
			}
		}

		userInterests.clear();
		userInterests.addAll(interests);
		channelAdapter.notifyDataSetChanged();

		// A position from the channel editor is shifted by one before selection: 3 becomes tab 4
		// with a smooth scroll. -1 keeps -1, and the scenario-based target is used instead, only
		// when it differs from currentPage.
		pos = pos == -1 ? -1 : pos + 1;
		tabStrip.notifyTabsChanged(pos);
		if (pos == -1) {
			if (target != currentPage && target >= 0) {
				tabStrip.getViewPager().setCurrentItem(target);
			}
		} else {
			tabStrip.getViewPager().setCurrentItem(pos, true);
		}

	}

	/**
	 * The target page is stored in arg1 so the handler can drop the tip if the user has switched
	 * pages during the 800 ms delay.
	 */
	public void scheduleTip(String tip, int channel) {
		Message message = Message.obtain();
		message.what = 104;
		message.obj = tip;
		message.arg1 = channel;
		uiHandler.sendMessageDelayed(message, 800L);
	}

	/**
	 * Searches the list case-insensitively for the recommend scenario. If it is absent, a
	 * recommend entry with id -1 and the localized title is inserted at index 0 of the list passed
	 * in, shifting every other index by one.
	 */
	private void ensureRecommendTab(ArrayList<UserInterest> interests) {

		boolean exist = false;
		int size = interests.size();
		for (int i = 0; i < size; i++) {
			if ("0x010100".equalsIgnoreCase(interests.get(i).scenario)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			UserInterest recommend = new UserInterest(-1,
					XZAplication.getInstance().getString(R.string.tab_recommend_title), "0x010100", 0);
			interests.add(0, recommend);
		}
	}

	/**
	 * The "data" extra names the event. For a user-interest event, the new list arrives under
	 * "data2" and replaces the tabs while keeping the current scenario. An all-interests event
	 * only refreshes the badge.
	 */
	private EventEye.IObserver interestObserver = new EventEye.IObserver() {
		@Override
		public void onUpdate(EventEye.CustomObservable observable, Bundle extra) {

			if (getActivity() == null || getActivity().isFinishing()) {
				logger.i("MainHomeActivity is finish !!!");
				return;
			}

			if (extra != null) {
				String from = extra.getString("data");
				if ("ACTION_UPDATE_INTEREST_USER".equals(from)) {
					ArrayList<UserInterest> interests = extra.getParcelableArrayList("data2");
					if (interests != null) {
						updateChannels(interests, -1);
					}
				} else if ("ACTION_UPDATE_INTEREST_ALL".equals(from)) {
					updateRedPoint();
				}
			}
		}
	};

	/**
	 * Selects the tab whose scenario exactly matches TARGET_SCENARIO. If none matches and the
	 * target is "0x01012f", the channel editor opens with channelRequestCode; any other unmatched
	 * target is ignored.
	 */
	private EventEye.IObserver scenarioObserver = new EventEye.IObserver() {
		@Override
		public void onUpdate(EventEye.CustomObservable observable, Bundle extra) {

			if (getActivity() == null || getActivity().isFinishing()) {
				logger.i("MainHomeActivity is finish !!!");
				return;
			}

			if (extra != null && extra.containsKey("TARGET_SCENARIO")) {

				String targetScenario = extra.getString("TARGET_SCENARIO");

				int target = -1;
				int size = userInterests != null ? userInterests.size() : 0;
				for (int i = 0; i < size; i++) {
					if (userInterests.get(i).scenario.equals(targetScenario)) {
						target = i;
						break;
					}
				}

				if (target >= 0) {
					tabStrip.getViewPager().setCurrentItem(target);
				} else if (targetScenario.equalsIgnoreCase("0x01012f")) {

					Intent i = new Intent(getContext(), ChannelActivity.class);
					getActivity().startActivityForResult(i, channelRequestCode);
				}
			}
		}
	};

	/**
	 * Shared by the channel icon, search and add-channel views, with a single 650 ms debounce.
	 * lastClickTime changes only on accepted clicks: clicks at 1000, 1400 and 1700 ms accept the
	 * first and third. abs also rejects clicks while the clock reads earlier than the last one by
	 * under 650 ms.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		long lastClickTime = 0;

		@Override
		public void onClick(View v) {

			long currentClickTime = System.currentTimeMillis();

			if (Math.abs(currentClickTime - lastClickTime) < 650) {
				return;
			}

			lastClickTime = currentClickTime;

			switch (v.getId()) {

			case R.id.main_channel_icon: {
				notifyScenario("upperleft");
			}
				break;

			case R.id.main_search: {
				Intent search = new Intent(getContext(), SearchActivity.class);
				startActivity(search);

				AnalyticsReporter.trackEvent(getActivity(), "home_search_click");
			}
				break;

			// Cancels any refresh on the current channel page, then starts the editor through the
			// activity with channelRequestCode.
			case R.id.main_channel_add: {

				NewsBaseFragment f = channelAdapter != null ? channelAdapter.getPrimaryFragment() : null;
				if (f instanceof ChannelFragment) {
					((ChannelFragment) f).cancelRefresh();
				}
				AnalyticsReporter.trackEvent(getActivity(), "index_add_channel");
				Intent i = new Intent(getActivity(), ChannelActivity.class);
				getActivity().startActivityForResult(i, channelRequestCode);
			}
				break;

			}
		}
	};

	/**
	 * A single Runnable reused by onResume and weatherObserver; its weatherInfo field carries the
	 * data between those posts and the click handler.
	 */
	private WeatherLoader weatherTask = new WeatherLoader();

	private class WeatherLoader implements Runnable {

		@Override
		public void run() {
			// The cached JSON is read only while no WeatherInfo is held. An empty cache or a parse
			// failure leaves it null, and then nothing is shown.
			if (weatherInfo == null) {
				String json = SPUtils.getString(XZAplication.getInstance(), "request_weather_cache");
				if (!TextUtils.isEmpty(json)) {
					try {
						weatherInfo = WeatherInfo.WeatherInfoParser.fromJson(new JSONObject(json));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// The chip becomes visible only after the white icon bitmap arrives; a load failure
			// leaves the chip hidden.
			if (weatherInfo != null) {
				Glide.with(XZAplication.getInstance())
						.load(weatherInfo.iconWhite)
						.asBitmap()
						.into(new SimpleTarget() {

				@Override
				public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
					onBitmapReady((Bitmap) resource, transition);
				}

			public void onBitmapReady(Bitmap result, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
				if (result != null) {
					weatherIconView.setImageBitmap(result);
					weatherTemperatureView.setText(weatherInfo.temp);
					weatherInfoView.setVisibility(View.VISIBLE);
				}
			}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
	}
});
			}
		}

		public WeatherInfo weatherInfo;
	}

	/**
	 * A WeatherInfo parcel under "data" replaces the held data, and the run is rescheduled 10 ms
	 * later, replacing any pending run so a burst of updates causes one redraw.
	 */
	private EventEye.IObserver weatherObserver = new EventEye.IObserver() {
		@Override
		public void onUpdate(EventEye.CustomObservable observable, Bundle extra) {
			Parcelable p = extra != null ? extra.getParcelable("data") : null;
			if (p != null && p instanceof WeatherInfo) {
				weatherTask.weatherInfo = (WeatherInfo) p;
				uiHandler.removeCallbacks(weatherTask);
				uiHandler.postDelayed(weatherTask, 10);
			}
		}
	};

	/**
	 * Shows the version update label view.
	 * 
	 * @param versionData the version to offer
	 */

	private void showVersionUpdate(VersionData versionData) {
		// The ViewStub is inflated on the first call only, so the text and click handling keep the
		// VersionData of that first call; later calls only change visibility.
		if (labelUpdateView == null) {
			labelUpdateView = ((ViewStub) scrollerLayout.findViewById(R.id.labelUpdateStub)).inflate();
			labelUpdateTextView = (TextView) scrollerLayout.findViewById(R.id.labelUpdateTV);
			labelUpdateIconView = scrollerLayout.findViewById(R.id.labelUpdateIV);
			labelUpdateTextView.setText(versionData.desc);

			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Market updates open the store. Otherwise the install dialog is shown when
					// the APK is already downloaded, a toast appears when a download for the URL
					// is already handled, and in the remaining case a cancelable download dialog
					// is shown.
					switch (v.getId()) {
					case R.id.labelUpdateView:
						if (getActivity() != null) {
							if (versionData.updateType == VersionData.TYPE_MARKET) {
								AnalyticsReporter.trackEvent(getActivity(), "update_gp_hud_click");
								AppShareHelper.openMarketForVersion(getActivity(), versionData);
							} else {
								AnalyticsReporter.trackEvent(getActivity(), "update_apk_hud_click");
								boolean downloaded = ApkUpdateHelper.isApkDownloaded(getActivity().getApplicationContext(), versionData);
								if (downloaded) {
									UpdateControl.getInstance(getActivity(), getActivity(), "MainTabActivity")
											.showInstallDialog(versionData);

								} else {
									if (!TextUtils.isEmpty(versionData.url)
											&& DownloadManager.getDownloadManager(getActivity()).hasHandler(versionData.url)) {
										logger.i("The Apk file is loading !!!");
										ToastUtils.show(getActivity(), getActivity().getText(R.string.version_newest_download), Toast.LENGTH_LONG);
									} else {
										UpdateControl.getInstance(getActivity(), getActivity(), "MainTabActivity")
												.showCancelableDialog(versionData, true);
									}
								}
							}
						}
						break;
					}
				}
			};

			labelUpdateIconView.setOnClickListener(clickListener);
			labelUpdateView.setOnClickListener(clickListener);
		}

		// The label is shown only while a network is available.
		labelUpdateView.setVisibility(NetWorkUtil.isNetworkAvailable(getActivity()) ? View.VISIBLE : View.GONE);
	}

	// ////////////////////////////////////////
	// UPDATE VERSION UPDATE (EVENT CALL)
	// //////////////////////////////////////
	@Override
	public void onUpdate(EventEye.CustomObservable observable, Bundle extra) {
		// Acts only after the label has been inflated and while updateBlocked is false; "ret"
		// decides whether the label is shown.
		if (extra != null) {
			if (labelUpdateView != null) {
				if (!updateBlocked) {
					boolean show = extra.getBoolean("ret");
					labelUpdateView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	// ////////////////////////////////////////
	// NETWORK CONNECTION STATUS CHANGED
	// //////////////////////////////////////

	@Override
	public void onModeChanged(boolean offline) {
		// Rebroadcasts the banner's offline state as ACTION_ON_OFFLINE_MODE_CHANGED with the flag
		// under "data".
		Bundle extra = new Bundle();
		extra.putBoolean("data", offline);
		EventEye.notifyObservers("ACTION_ON_OFFLINE_MODE_CHANGED", null, extra);
	}

	/**
	 * Delegates to scrollerLayout, so it needs onCreateView to have run first; true checks upward
	 * scrolling, false checks downward scrolling.
	 */
	public boolean canScrollDirection(boolean isTopPoint){
		return isTopPoint? scrollerLayout.canScrollToTop():scrollerLayout.canScrollToBottom();
	}
	public boolean isAtTop(){
		return scrollerLayout.isAtTop();
	}
}
