/*
 * Full-screen activity shown over the keyguard that pages through cached or freshly loaded news
 * with ads mixed in, next to a clock, date and weather. LockNewsLoader, LockWeatherLoader and
 * LockTimeTicker report back through the LockCallback methods. News batches are appended to
 * newsList at once, or held in pendingNews while the user is mid-list until the pager stops
 * scrolling. showPage runs for each page that becomes current: it tracks swipe direction for
 * analytics and the ad offset, marks items read, toggles touch interception on ad layouts and
 * swaps the background and source images. Flags such as isResumed, isPendingFirstShow and
 * isPendingPageRefresh put off UI work until the activity is resumed, and onDestroy saves the ad
 * offset and the list with its current position back to the loader.
 */
package com.alnedex.xiaozhi.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.HomeKeyWatcher;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;
import com.alnedex.xiaozhi.lock.presenter.LockTimeTicker;
import com.alnedex.xiaozhi.lock.presenter.LockWeatherLoader;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.biz.LockGuideHelper;
import com.alnedex.xiaozhi.lock.view.LockAdRelativeLayout;
import com.alnedex.xiaozhi.lock.view.LockPageTransformer;
import com.alnedex.xiaozhi.lock.view.LockViewPager;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.service.InitiateService;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LockActivity extends BaseActivity implements LockCallback {

	/**
	 * Makes the window draw behind transparent system bars and appear over the lock screen. From
	 * API 21 the app draws the status bar itself with a fully transparent colour; on API 19 and 20
	 * the translucent status and navigation flags are used instead.
	 */
	public void setupWindowFlags(Window window) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(0x00000000);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		window.getDecorView().setSystemUiVisibility(0);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); //表示该Activity 的window 打开时，如果 keyguard 存在但不安全，则该keyguard 处于隐藏状态。
	}

	/**
	 * Uses isInteractive on API 20 and later and the deprecated isScreenOn below that.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) { // API 20
			return powerManager.isInteractive();
		} else { // deprecated
			return powerManager.isScreenOn();
		}
	}

	/**
	 * Loads, caches and tracks read positions for the news list; its results come back through
	 * onNewsLoaded or onNewsLoadFailed.
	 */
	private LockNewsLoader newsDataManager;
	private LockPagerAdapter newsAdapter;
	/**
	 * Inserts ads into newsList and keeps a local ad offset that showPage decreases and resets and
	 * onDestroy saves.
	 */
	private LockAdManager newsReporter;
	private HomeKeyWatcher homeKeyWatcher;

	/**
	 * Backing list shared with newsAdapter; each loadNews call replaces it with a new list, and
	 * appendNews grows it in place.
	 */
	private List<LockFlowNewsInfo> newsList;

	private ImageView bgImage;
	private ImageView logoImage;
	private ImageView appNameImage;
	private TextView timeText;
	private TextView dateText;
	private TextView weatherText;
	private TextView weatherTipText;
	private ImageView weatherIcon;
	private TextView guideText;

	private LockViewPager newsPager;

	private Handler mainHandler;
	private Runnable initRunnable;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private LockWeatherLoader weatherLoader;
	private LockTimeTicker screenStateTracker;

	/**
	 * A batch that arrived while the user was not near the end; it is appended when the pager next
	 * becomes idle.
	 */
	private List<LockFlowNewsInfo> pendingNews;
	private EventEye.IObserver weatherObserver;
	private EventEye.IObserver refreshObserver;
	private Observer collectObserver;

	/**
	 * Set once by initRunnable, 500 ms after the first resume; until then the first page show is
	 * put off.
	 */
	private boolean isInitialized;
	/**
	 * True only between a screen-on resume and the next pause, so exitList is called only after a
	 * matching enterList.
	 */
	private boolean isTimingStarted;
	private boolean isResumed;
	/**
	 * Set by a refresh load; it makes the next appendNews refresh the pager whatever the current
	 * position.
	 */
	private boolean isRefreshPending;
	/**
	 * Set when cached news is ready before the activity is resumed; initRunnable then shows the
	 * current page.
	 */
	private boolean isPendingFirstShow;
	/**
	 * Set when appendNews changes data while paused; onResume then notifies the pager and
	 * reselects the page.
	 */
	private boolean isPendingPageRefresh;
	/**
	 * Set after each append; the next forward swipe clears it and preloads one ad.
	 */
	private boolean needsReport;

	/**
	 * Last index passed to showPage; comparing a new index with it decides the swipe direction.
	 */
	private int currentPage;

	/**
	 * Content layout of the page last shown, used to turn touch interception back on when an ad
	 * page is left.
	 */
	private View lastShownView;

	/**
	 * Opens the detail screen with isFromLock set, reports the click, applies the slide-in
	 * transition and records the item in reading history.
	 */
	public void openNewsDetail(FlowNewsinfo flowNewsinfo) {
		Intent intent = DetailNavigator.createDetailIntent(this, flowNewsinfo);
		intent.putExtra("isFromLock", true);
		startActivity(intent);

		AnalyticsReporter.reportNewsClick(flowNewsinfo, "2", null, null);
		overridePendingTransition(R.anim.slide_right_in, R.anim.animation_null);
		HistoryNewsManager.getInstance().saveNews(flowNewsinfo,false,null);
	}

	/**
	 * initViews runs before initData and loadNews because both use the pager and the views it
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFactory.createLog("LockActivity").d("LockActivity onCreate");
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setupWindowFlags(getWindow());
		setContentView(R.layout.activity_lock);
		initViews();
		initData();
		loadNews(false);
	}

	private void initViews() {
		// The finish listener only logs and tracks the slide-unlock event.
		SlidingLayout slidingLayout = new SlidingLayout(this);
		slidingLayout.setOnFinishListener(new SlidingLayout.OnFinishListener() {
			@Override
			public void onFinish() {
				LogFactory.createLog("LockActivity").d("Slide Finish");
				AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_slide");
			}
		});
		bgImage = (ImageView) findViewById(R.id.lock_bg_img);
		bgImage.setImageResource(R.drawable.lock_bg);
		logoImage = (ImageView) findViewById(R.id.lock_icon_img);
		appNameImage = (ImageView) findViewById(R.id.lock_app_name_img);
		timeText = (TextView) findViewById(R.id.lock_time_tv);
		dateText = (TextView) findViewById(R.id.lock_date_tv);
		weatherText = (TextView) findViewById(R.id.lock_weather_tv);
		weatherTipText = (TextView) findViewById(R.id.lock_weather_tip_tv);
		weatherIcon = (ImageView) findViewById(R.id.lock_weather_img);
		guideText = (TextView) findViewById(R.id.lock_guide_tv);
		// The guide hint shows until LockGuideHelper records it as seen; initRunnable hides and
		// fades it later.
		if (LockGuideHelper.checkGuideShown(this) == false) {
			guideText.setVisibility(View.VISIBLE);
		}

		newsPager = (LockViewPager) findViewById(R.id.lock_news_view_pager);
		// Pager height is 400/640 of the screen height; for example, a 1280 px screen gives 800
		// px, and requestLayout applies it.
		newsPager.getLayoutParams().height = ScreenUtils.getScreenHeight(this) * 400 / 640;//init height
		newsPager.requestLayout();
		newsPager.setPageTransformer(true, new LockPageTransformer());
		// Keeps up to five pages on each side of the current one attached.
		newsPager.setOffscreenPageLimit(5);
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		mainHandler = new Handler();
		// The ticker is started in onResume and stopped in onPause.
		screenStateTracker = new LockTimeTicker(mainHandler, LockActivity.this);
		newsDataManager = new LockNewsLoader(this);
		newsDataManager.checkExpiry();
		newsReporter = new LockAdManager(this);
		InitiateService.startAdConfigRequest(XZAplication.getInstance());
		weatherLoader = new LockWeatherLoader(this, this);
		weatherLoader.setWeather(null);
		weatherLoader.requestWeatherIfStale();

		// Posted 500 ms after resume and cancelled in onPause if it has not yet run; its body runs
		// once. It shows a page left pending by loadNews and, if the guide is visible, hides it
		// and fades it out 2 s later.
		initRunnable = new Runnable() {
			@Override
			public void run() {
				if (isInitialized == false) {
					LogFactory.createLog("LockActivity").d("LockActivity init");
					isInitialized = true;

					if (isPendingFirstShow) {
						isPendingFirstShow = false;
						showPage(newsPager.getCurrentItem(), true);
					}

					if (guideText.getVisibility() == View.VISIBLE) {
						LockGuideHelper.hideGuideView(guideText);
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LockGuideHelper.fadeOut(guideText);
							}
						}, 2000);
					}
				}
			}
		};
		// Receives a Bundle with id and isCollect; the first newsList item whose contentId matches
		// gets its collected flag updated, and only that page is refreshed. It is added in onPause
		// and removed in onResume, so it listens only while another screen is in front.
		collectObserver = new java.util.Observer() {
			@Override
			public void update(Observable observable, Object o) {
				if (o == null) {
					log.i("date is null !!!");
				} else {
					Bundle data = (Bundle) o;
					String contentId = data.getString("id");
					boolean isCollect = data.getBoolean("isCollect");

					if (StringUtils.isNotEmpty(contentId) && !ListUtils.isEmpty(newsList)) {

						for (int i = 0; i < newsList.size(); ++i) {
							FlowNewsinfo flowNewsinfo = newsList.get(i).flowNewsInfo;
							if (contentId.equals(flowNewsinfo.contentId)) {
								flowNewsinfo.setCollected(isCollect);
								newsAdapter.refreshItemAt(i);
								break;
							}
						}
					}
				}
			}
		};
		// Only a WeatherInfo parcelable under data is used; a null bundle or any other object is
		// ignored.
		weatherObserver = new EventEye.IObserver() {
			@Override
			public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
				Object object = null;
				if (bundle != null) {
					object = bundle.getParcelable("data");
				}

				if (object != null && object instanceof WeatherInfo) {
					weatherLoader.setWeather((WeatherInfo) object);
				}
			}
		};
		// A refresh event discards the current list and reloads through loadNews(true), which
		// skips the cache.
		refreshObserver = new EventEye.IObserver() {
			@Override
			public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
				loadNews(true);
			}
		};
		// Both observers are keyed by the simple class name and removed with the same key in
		// onDestroy.
		EventEye.registerObserver("ACTION_ON_WEATHER_BACK", LockActivity.class.getSimpleName(), weatherObserver);
		EventEye.registerObserver("ACTION_ON_LOCKNEWS_REFRESH", LockActivity.class.getSimpleName(), refreshObserver);
	}

	/**
	 * Rebuilds newsList and the adapter. Without a refresh it tries the cache first; an empty
	 * cache, or any refresh, falls through to a loader request whose result arrives in
	 * onNewsLoaded.
	 */
	private void loadNews(boolean isRefresh) {
		// Position 1 is the default, because showPage treats position 0 and the last position as
		// edge pages with the default background.
		int targetPosition = 1;
		isRefreshPending = isRefresh;
		newsList = new ArrayList<>();

		boolean needsLoad = isRefresh;

		if (needsLoad == false) {
			List<LockFlowNewsInfo> readCache = newsDataManager.readCache(getApplicationContext());
			needsLoad = ListUtils.isEmpty(readCache);

			if (needsLoad == false) {
				newsList.addAll(readCache);
				// For example, a read position of 3 passes 2 to insertAdsAt and opens the pager at
				// 4.
				int position = newsDataManager.findReadPosition(getApplicationContext(), newsList);
				newsReporter.insertAdsAt(newsList, position - 1);
				targetPosition = position + 1;
				// Before resume, the show is left to initRunnable through isPendingFirstShow.
				if (isResumed) {
					showPage(targetPosition, true);
				} else {
					isPendingFirstShow = true;
				}
			}
		}

		newsAdapter = new LockPagerAdapter(this, newsList, newsDataManager);
		// A tap on a page other than the current one only scrolls to it and consumes the tap;
		// returning false leaves the click to the adapter.
		newsAdapter.setPageListener(new LockPagerAdapter.PageClickInterceptor() {
			@Override
			public boolean handleClick(int index) {
				if (index != newsPager.getCurrentItem()) {
					newsPager.setCurrentItem(index);
					return true;
				} else {
					return false;
				}
			}
		});
		newsPager.setAdapter(newsAdapter);
		// The old listener is removed, and the new one is added only after setCurrentItem, so this
		// jump does not call selectPage; currentPage is set directly instead. On the first call
		// pageChangeListener is still null.
		newsPager.removeOnPageChangeListener(pageChangeListener);
		newsPager.setCurrentItem(targetPosition);
		currentPage = targetPosition;
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				selectPage(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				// pendingNews is appended only once scrolling stops, so the adapter does not
				// change under a moving pager.
				if (i == ViewPager.SCROLL_STATE_IDLE && ListUtils.isEmpty(pendingNews) == false) {
					appendNews(pendingNews);
					pendingNews = null;
				}
			}
		};
		newsPager.addOnPageChangeListener(pageChangeListener);

		// 数据不够，主动拉取一次
		if (needsLoad) {
			newsDataManager.loadNews();
		}
	}

	private void selectPage(int index) {
		showPage(index, false);
	}

	/**
	 * Runs for every page that becomes current. isInitial counts the show as a forward swipe even
	 * when the index did not grow, so a first unread item still lowers the ad offset.
	 */
	private void showPage(int index, boolean isInitial) {
		boolean isForwardSwipe = false;

		if (index > currentPage) {// 左滑

			isForwardSwipe = true;
			// 上报解锁屏幕之后的左滑
			AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_card_swipe_left");

			// needsReport, set by appendNews, causes one ad preload on the first forward swipe
			// after new news arrives.
			if (needsReport) {
				needsReport = false;
				newsReporter.preloadAd();
			}

		} else if (index < currentPage) {// 右滑

			// 上报解锁屏幕之后的右滑
			AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_card_swipe_right");
		}

		if (isInitial) {
			isForwardSwipe = true;
		}

		currentPage = index;
		newsDataManager.resetChannel();

		// 滑到了倒数第三项，拉取数据
		int minIndex = newsAdapter.getCount() - 3 - 1;
		// For example, with 10 pages minIndex is 6, so reaching index 6 or later asks for more.
		// This happens unless loading has stopped through adLoaded or a batch is already waiting.
		if (index >= minIndex && newsAdapter.adLoaded == false && ListUtils.isEmpty(pendingNews)) {
			LogFactory.createLog("LockActivity").d("滑到了倒数第三项，拉取数据");
			newsDataManager.loadNews();
		}
		// The first and last positions are edge pages with no news item, so only the default
		// images are shown.
		if (index == 0 || index == newsAdapter.getCount() - 1) {// 进行背景显示
			showDefaultBackground();
		} else {

			LogFactory.createLog("LockActivity").d("标记:" + index);
			LockFlowNewsInfo currentNewsInfo = newsAdapter.getNewsInfo(index);

			// Each unread item reached moving forward lowers the ad offset; going back, or
			// revisiting a read item, leaves it unchanged.
			if (isForwardSwipe && currentNewsInfo.flowNewsInfo.ifRead == 0) {
				newsReporter.decreaseLocalOffset();
			}

			currentNewsInfo.flowNewsInfo.ifRead = 1;

			// 隐藏上一页的广告信息
			if (null != lastShownView) {
				if (lastShownView instanceof LockAdRelativeLayout) {
					((LockAdRelativeLayout)lastShownView).setInterceptTouchEvent(true);
					LogFactory.createLog().i("lastShowView is Ad true");
					newsAdapter.onAdHidden();
				}
			}

			// 填充当前页的广告信息
			View currentView = newsPager.findViewWithTag(index);

			if (null != currentView) {
				lastShownView = currentView.findViewById(R.id.content_layout);
			}

			if (null != lastShownView) {
				if (lastShownView instanceof LockAdRelativeLayout) {
					((LockAdRelativeLayout)lastShownView).setInterceptTouchEvent(false);
				}
			}

			// For an ad page the adapter fills and reports the ad only when the content layout is
			// a LockAdRelativeLayout, and a forward arrival also resets the ad offset. Other items
			// are reported as a news impression.
			if (currentNewsInfo.flowNewsInfo.isListDisplay()) {// 广告页
				if (null != lastShownView) {
					if (lastShownView instanceof LockAdRelativeLayout) {
						newsAdapter.fillAdPage(lastShownView, index, true);
						LogFactory.createLog().i("freshAdUI");
						newsAdapter.onAdShown(index);
						LogFactory.createLog().i("lastShowView is Ad false");
						if(isForwardSwipe){
							newsReporter.resetLocalOffset();
						}
					}
				}
			} else {
				AnalyticsReporter.reportNewsShow(currentNewsInfo.flowNewsInfo, null, null);
			}

			// A source card supplies the logo and app-name images, with the default drawables as
			// placeholders.
			if (null != currentNewsInfo.sourceCard) {
				SourceCardHelper.loadImageWithPlaceholder(this, currentNewsInfo.sourceCard.mediaLogoUrl, logoImage, R.drawable.lock_logo);
				SourceCardHelper.loadImageWithPlaceholder(this, currentNewsInfo.sourceCard.sourceNamePicUrl, appNameImage, R.drawable.lock_app_name);

				int bgType = -1;
				// cardStyle 1 uses the default background image and 2 loads backgroundUrl as a
				// banner. Any other value falls back to showDefaultBackground, which also resets
				// both logos.
				switch (currentNewsInfo.sourceCard.cardStyle) {
					case "1": // 底图
						bgType = 0;
						break;
					case "2": // Banner图
						bgType = 1;
						break;
				}

				switch (bgType) {
					case 0:
						bgImage.setImageResource(R.drawable.lock_bg);
						break;
					case 1:// 加载url填充
						if (StringUtils.isNotEmpty(currentNewsInfo.sourceCard.backgroundUrl)) {
							// Loaded as a bitmap without animation; onResourceReady casts the raw
							// result and shows it through showBitmap.
							Glide.with(LockActivity.this).load(currentNewsInfo.sourceCard.backgroundUrl).asBitmap().dontAnimate()
									.into(new SimpleTarget() {
										public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
											bgImage.setImageBitmap(resource);
										}

										@Override
										public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
											this.showBitmap((Bitmap) resource, glideAnimation);
										}
									});
						} else {
							bgImage.setImageResource(R.drawable.lock_bg);
						}
						break;
					default:
						showDefaultBackground();
						break;
				}
			} else {
				// Items without a source card get all three default images.
				showDefaultBackground();
			}
		}
	}

	private void showDefaultBackground() {
		bgImage.setImageResource(R.drawable.lock_bg);
		logoImage.setImageResource(R.drawable.lock_logo);
		appNameImage.setImageResource(R.drawable.lock_app_name);
	}

	// 追加或者刷新
	private void appendNews(final List<LockFlowNewsInfo> news) {
		// Once adLoaded is set after a failed load, later batches are dropped. Otherwise the batch
		// and new ads go into the shared list, and the adapter is told where the new items start.
		if (newsAdapter.adLoaded == false) {
			int oldSize = newsList.size();

			newsList.addAll(news);
			newsReporter.insertAds(newsList);

			//告知出事位置
			newsAdapter.onPageChanged(oldSize);
			needsReport = true;

			// The pager is refreshed at once only when it sits one past the old size, for example
			// at position 11 after 10 items, or after a refresh load. While paused, the refresh
			// waits for onResume.
			if (newsPager.getCurrentItem() == (oldSize + 1) || isRefreshPending) {

				if (isRefreshPending) {
					isRefreshPending = false;
				}

				if (isResumed) {
					newsPager.notifyDataChanged();
					selectPage(newsPager.getCurrentItem());
				} else {
					isPendingPageRefresh = true;
				}
			}
		}
	}

	/**
	 * When the activity is brought back by a new intent, only the loader's expiry check is
	 * repeated; the list is not rebuilt here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (newsDataManager != null) {
			newsDataManager.checkExpiry();
		}
	}

	@Override
	protected void onResume() {
		LogFactory.createLog("LockActivity").d("LockActivity onResume");
		needRecreate = true;
		super.onResume();
		isResumed = true;
		screenStateTracker.start();

		// initRunnable is posted on each resume until it has run once.
		if (isInitialized == false) {
			mainHandler.postDelayed(initRunnable, 500L);
		}

		// With news present, the pager is moved off the leading edge page at 0 to position 1.
		if (ListUtils.isEmpty(newsList) == false && null != newsAdapter && newsPager.getCurrentItem() == 0) {
			newsPager.setCurrentItem(1);
		}

		if (isPendingPageRefresh) {
			isPendingPageRefresh = false;
			newsPager.notifyDataChanged();
			selectPage(newsPager.getCurrentItem());
		}

		if (isScreenOn(this)) { // 屏幕点亮才计时
			isTimingStarted = true;
			LogFactory.createLog("LockActivity").d("开始计时");
			DataReporter.enterList("0x0713ff");
		}
		// The Home watcher is created once, registered on each resume and unregistered in onPause;
		// pressing Home finishes the activity.
		if (homeKeyWatcher == null) {
			homeKeyWatcher = new HomeKeyWatcher(this);
			homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
				@Override
				public void onHomeKey() {
					finish();
					LogFactory.createLog("LockActivity").d("onHomePressed");
					AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_homekey");
				}

				@Override
				public void onRecentApps() {
				}
			});
		}
		homeKeyWatcher.register();
		NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
	}

	@Override
	protected void onPause() {
		LogFactory.createLog("LockActivity").d("LockActivity onPause");
		super.onPause();

		isResumed = false;
		screenStateTracker.stop();

		// A pending initRunnable is cancelled so it cannot run while paused; the next resume posts
		// it again.
		if (isInitialized == false) {
			mainHandler.removeCallbacks(initRunnable);
		}

		if (isTimingStarted) {
			isTimingStarted = false;
			LogFactory.createLog("LockActivity").d("结束计时");
			DataReporter.exitList("0x0713ff");
		}

		if (homeKeyWatcher != null) {
			homeKeyWatcher.unregister();
		}
		NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
	}

	/**
	 * If news is showing and the pager is before the second-to-last page (current < count − 2),
	 * the batch waits in pendingNews for scrolling to stop. Otherwise it is appended on the main
	 * thread. For example, with 10 pages, positions up to 7 wait, while 8 or 9 append now.
	 */
	@Override
	public void onNewsLoaded(final ArrayList<LockFlowNewsInfo> news) {
		if (isFinishing() == false) {
			if (ListUtils.isEmpty(newsList) == false && newsPager.getCurrentItem() < newsAdapter.getCount() - 2) {
				pendingNews = news;
			} else {
				Runnable test = new Runnable() {
					@Override
					public void run() {
						appendNews(news);
					}
				};
				mainHandler.post(test);
			}
		}
	}

	@Override
	public void onNewsLoadFailed() {
		// Runs on the main thread. Setting adLoaded stops further load requests and appends. With
		// nothing shown, the pager switches to NoNewsPagerAdapter; otherwise the adapter is told
		// through onAdsLoaded.
		if (isFinishing() == false) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					newsAdapter.adLoaded = true;
					if (ListUtils.isEmpty(newsList)) {
						NoNewsPagerAdapter noNewsAdapter = new NoNewsPagerAdapter(LockActivity.this);
						newsPager.setAdapter(noNewsAdapter);
						LogFactory.createLog("LockActivity").d("lockscreen_load_news_failed");
						AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_load_news_failed");
					} else {
						newsAdapter.onAdsLoaded();
					}
				}
			});
		}
	}

	@Override
	public void onWeatherLoaded(WeatherInfo weatherInfo) {
		if (null != weatherInfo) {
			weatherText.setText(weatherInfo.temp);
			weatherTipText.setText(weatherInfo.description);
			Glide.with(LockActivity.this).load(weatherInfo.icon).asBitmap().into(weatherIcon);
		}
	}

	@Override
	public void onTimeChanged(String timeString, String dateString) {
		timeText.setText(timeString);
		dateText.setText(dateString);
	}

	/**
	 * Empty override, so the base class adds no window background here; onCreate sets a
	 * transparent one itself.
	 */
	@Override
	protected void applyWindowBackground() {
	}

	/**
	 * Opens the main screen with target_position and key_enter_from extras and tracks the event;
	 * the lock screen is not finished.
	 */
	public void gotoSetting(View view) {
		Intent intent = new Intent(this, MainHomeActivity.class);
		intent.putExtra("target_position", 2);
		intent.putExtra("key_enter_from", 3);
		startActivity(intent);
		AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_setting");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LogFactory.createLog("LockActivity").d("back key");
		AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_backkey");
	}

	/**
	 * Pending handler work, including initRunnable and the guide fade, is dropped first. The ad
	 * offset, then the list with the current pager position, are saved before the loader is
	 * detached.
	 */
	@Override
	protected void onDestroy() {
		if (null != mainHandler) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		homeKeyWatcher = null;
		newsAdapter = null;
		EventEye.unRegisterrObserver("ACTION_ON_WEATHER_BACK", LockActivity.class.getSimpleName(), weatherObserver);
		EventEye.unRegisterrObserver("ACTION_ON_LOCKNEWS_REFRESH", LockActivity.class.getSimpleName(), refreshObserver);
		NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
		newsReporter.saveLocalOffset();
		newsDataManager.saveCache(newsList, newsPager.getCurrentItem());
		newsDataManager.detach();
		weatherLoader = null;
		screenStateTracker = null;
		super.onDestroy();
		LogFactory.createLog("LockActivity").d("LockActivity onDestroy");
		AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock");
	}
}
