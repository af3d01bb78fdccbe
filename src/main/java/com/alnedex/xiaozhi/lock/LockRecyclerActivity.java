/*
 * Runs a lock-screen page that shows a horizontally swiped gallery of news cards with ads placed
 * among them, plus the time, date, weather and a header that changes with each card. onCreate
 * reads the ad settings first, then builds the presenters, then loadNewsCache fills the adapter
 * from cache or asks the loader for news. Results come back through onNewsLoaded,
 * onNewsLoadFailed, onWeatherLoaded and onTimeChanged. Each card selection goes through
 * onNewsPositionChanged, which counts unread forward swipes against localOffset and adSpaceOffset,
 * loads more news near the end and shows ads. Fetched ads wait in pendingAdInfos until
 * tryInsertPendingNews swaps them into cards ahead of the user, and the ad counters are saved in
 * onDestroy for the next initAdConfig.
 */
package com.alnedex.xiaozhi.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadListener;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.setting.AdConfig;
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
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.EventEye.CustomObservable;
import com.alnedex.se.event.EventEye.IObserver;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.HomeKeyWatcher;
import com.alnedex.xiaozhi.common.HomeKeyWatcher.HomeKeyListener;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.presenter.LockTimeTicker;
import com.alnedex.xiaozhi.lock.presenter.LockWeatherLoader;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.helper.LockNewsTypeHelper;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.biz.LockGuideHelper;
import com.alnedex.xiaozhi.lock.receiver.LockPhoneStateReceiver;
import com.alnedex.xiaozhi.lock.view.LockAdRelativeLayout;
import com.alnedex.xiaozhi.lock.view.recycler.FlingRecycleView;
import com.alnedex.xiaozhi.lock.view.recycler.GalleryLayoutManager;
import com.alnedex.xiaozhi.lock.view.recycler.ItemTransformer;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.service.InitiateService;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LockRecyclerActivity extends BaseActivity implements AdLoadListener, LockCallback {
	
	// base data
	private static boolean lockShowing = false;
	
	// flags
	private boolean initialized = false;
	/**
	 * True only between onResume and onPause. It gates analytics, swipe counting and ad display,
	 * and decides whether a restored cache position is applied at once or deferred through
	 * pendingInit.
	 */
	private boolean isVisible;
	/**
	 * Set only when the screen was on at resume, so that DataReporter.exitList in onPause always
	 * pairs with an earlier enterList.
	 */
	private boolean isTiming;
	private boolean forceClean;
	/**
	 * Set when cached news is restored while the page is not yet visible. initRunnable consumes it
	 * to replay onNewsPositionChanged for currentItem.
	 */
	private boolean pendingInit;
	/**
	 * loadNewsCache runs again on every refresh event. This flag keeps the selection and scroll
	 * listeners from being attached to the layout manager a second time.
	 */
	private boolean listenersAdded = false;
	/**
	 * Last position handled by onNewsPositionChanged. Comparing the next position with it tells a
	 * left swipe (larger) from a right swipe (smaller).
	 */
	private int currentPosition;
	/**
	 * Latest selected position from the selection listener, or the start card chosen by
	 * loadNewsCache. The scroll-idle handler uses it when placing queued items.
	 */
	private int currentItem = 0;
	/**
	 * Lets addNewsData skip the ad preload for the first batch only.
	 */
	private boolean firstLoad = true;
	/**
	 * The first touch, or the first unread forward swipe, triggers one ad fetch and preload, and
	 * then this flag is cleared.
	 */
	private boolean firstTouch = true;
	// 下一个广告将要插入的位置
	private int nextAdPosition = -1;
	/**
	 * Position where the last ad was placed. replaceWithPendingNews puts displaced news at least
	 * two cards after it.
	 */
	private int lastInsertAdPos = 0;
	private int startInsertAdPos = 0;
	/**
	 * tryInsertPendingNews ignores positions below this value, so scrolling back never places
	 * queued items.
	 */
	private int lastSelectPos = 0;
	
	/**
	 * Counts unread cards reached by forward swipes. delayNewsNum counts those seen after
	 * localOffset dropped below zero. Both are reported and reset in onPause.
	 */
	private int showNewsNum = 0;
	private int delayNewsNum = 0;

	// helper
	private Handler handler;
	/**
	 * Posted 500 ms after onResume, and re-posted on each resume until it has run once.
	 */
	private Runnable initRunnable;
	private LockTimeTicker eventManager;
	private LockWeatherLoader weatherPresenter;
	
	// receivers
	private HomeKeyWatcher homeKeyWatcher;
	/**
	 * Rebuilds the whole list with a cleared cache when a refresh event arrives.
	 */
	private IObserver refreshObserver;
	private IObserver weatherObserver;
	/**
	 * Pushes collect toggles into the adapter. It is registered only while the page is paused (see
	 * onPause and onResume).
	 */
	private Observer collectObserver;

	// UI
    private TextView guideTextView;
	private TextView timeTextView, dateTextView;
    private ImageView appNameImageView, iconImageView, bgImageView;
	private TextView weatherTextView, weatherTipTextView;
	private ImageView weatherImageView;
	private FlingRecycleView newsRecycler;
	private GalleryLayoutManager galleryLayoutManager;
	
	/**
	 * Content view of the card currently shown. When it is an ad layout, its touch interception is
	 * switched off while shown and back on when left.
	 */
	private View lastShowView;

	// data
	private ArrayList<LockFlowNewsInfo> newsList;
	private LockNewsAdapter lockAdapter;
	private LockNewsLoader newsCacheManager;
	
	// lock ad function
	private LockAdManager adManager;
	// 正常广告频率，下一个广告时机（本地广告偏移）,广告位偏移量
	private int normalFrequency, normalOffset, localOffset, adSpaceOffset;
	/**
	 * Positions already reported as ad-space impressions, so each position is reported at most
	 * once per activity instance.
	 */
	private HashSet<Integer> reportedAdSpaces;
	/**
	 * News cards pushed out by queued items, or items waiting because the list was too short.
	 * onNewsLoaded and onNewsLoadFailed put them before the next batch.
	 */
	private ArrayList<LockFlowNewsInfo> replacedNews;
	// 待刷新广告数据，广告id集合
	private LinkedList<LockFlowNewsInfo> pendingAdInfos;
	/**
	 * Holds the adKey of each ad already queued, so an ad returned again by the loader is not
	 * queued twice.
	 */
	private HashSet<String> addedAdIds;
	private ArrayList<LockFlowNewsInfo> pendingNews;



    /**
     * Acts only on ACTION_SCREEN_OFF, and starts LockViewPageActivity only when the screen reads
     * as off, no call is active and no lock page is showing. Every other case logs and tracks the
     * reason it did not start.
     */
    public static void launch(Context context, String action) {

		Intent intent = new Intent(context, LockViewPageActivity.class);
		intent.putExtra("extra_action", action);
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (!isScreenOn(context)) {
				if (!LockPhoneStateReceiver.callActive) {
					if (lockShowing) {
						LogFactory.createLog().i("当前锁屏已经打开了！！！不需要再拉起来");
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

						// Keeps the lock page out of the recents list and brings an existing
						// instance forward.
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

						// Applies the Spanish locale through LanguageManager before the activity
						// is started with this context.
						LanguageManager.setSpanish(context);
						context.startActivity(intent);
						AnalyticsReporter.trackEvent(context.getApplicationContext(), "lockscreen_call_success");
					}
				} else {
					LogFactory.createLog().i("正在打电话，暂时不调起");
					AnalyticsReporter.trackEvent(context.getApplicationContext(), "lockscreen_call_failed_by_ringing");
				}

			} else {
				LogFactory.createLog().i("屏幕是亮的，暂时不调起");
				AnalyticsReporter.trackEvent(context.getApplicationContext(), "lockscreen_screenoff_call_failed");
			}
		}
	}
	
	/**
	 * From API 20 it uses isInteractive, and older releases use isScreenOn.
	 */
	public static boolean isScreenOn(Context context) {  
	    PowerManager mPowerManager =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    if (Build.VERSION.SDK_INT >= 20) {        //Android4.4,API20需要使用 
	        return mPowerManager.isInteractive();
	    } else {
	        return mPowerManager.isScreenOn();
	    }
    }

	
	/**
	 * Opens the detail screen marked isFromLock, reports the click with source "2", slides the new
	 * page in from the right, and adds the item to reading history.
	 */
	public void openNewsDetail(FlowNewsinfo flowNewsinfo) {
		Intent intent = DetailNavigator.createDetailIntent(this, flowNewsinfo);
		intent.putExtra("isFromLock", true);
        startActivity(intent);
        AnalyticsReporter.reportNewsClick(flowNewsinfo, "2", null, null);
        overridePendingTransition(R.anim.slide_right_in, R.anim.animation_null);
        HistoryNewsManager.getInstance().saveNews(flowNewsinfo, false, null);
    }

	/**
	 * The order matters. initAdConfig must run before loadNewsCache, which reads localOffset and
	 * nextAdPosition and uses the collections it creates. initPresenters must also run first,
	 * because it creates newsCacheManager and adManager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockShowing = true;
		log.i("LockRecyclerActivity onCreate");
		getWindow().setBackgroundDrawableResource(R.color.transparent);
        setupWindow(getWindow());
		setContentView(R.layout.activity_lock_recycler);
		applyTheme();
		initAdConfig();
		initPresenters();
		loadNewsCache(false);
	}

	/**
	 * Binds the header, weather and guide views, shows the guide until LockGuideHelper records it
	 * as shown, and sets up the horizontal gallery.
	 */
	private void applyTheme() {
		SlidingLayout rootView = new SlidingLayout(this);
		rootView.setOnFinishListener(new SlidingLayout.OnFinishListener() {

			@Override
			public void onFinish() {
				log.i("Slide Finish");
				AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_slide");
			}
		});

		bgImageView = (ImageView) findViewById(R.id.lock_bg_img);
		bgImageView.setImageResource(R.drawable.lock_bg);
		iconImageView = (ImageView) findViewById(R.id.lock_icon_img);
		appNameImageView = (ImageView) findViewById(R.id.lock_app_name_img);

		timeTextView = (TextView) findViewById(R.id.lock_time_tv);
		dateTextView = (TextView) findViewById(R.id.lock_date_tv);
		weatherTextView = (TextView) findViewById(R.id.lock_weather_tv);
		weatherTipTextView = (TextView) findViewById(R.id.lock_weather_tip_tv);
		weatherImageView = (ImageView) findViewById(R.id.lock_weather_img);
		guideTextView = (TextView) findViewById(R.id.lock_guide_tv);

        if (!LockGuideHelper.checkGuideShown(this)) {
			guideTextView.setVisibility(View.VISIBLE);
		}
		
		newsRecycler = (FlingRecycleView) findViewById(R.id.lock_news_view_pager);
		// The recycler takes 400/640 of the screen height in integer math, e.g. a 1920 px screen
		// gives 1920*400/640 = 1200 px.
		newsRecycler.getLayoutParams().height = ScreenUtils.getScreenHeight(this) * 400 / 640;
		newsRecycler.requestLayout();

		galleryLayoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL);
		galleryLayoutManager.setFlingEnabled(true);
		// Attaches the gallery with position 0 selected. loadNewsCache later scrolls to the real
		// start card.
		galleryLayoutManager.attachTo(newsRecycler, 0);
		galleryLayoutManager.setItemTransformer(new ItemTransformer());

	}

	@SuppressLint("SimpleDateFormat")
	private void initPresenters() {
		// Created on the thread that runs onCreate. Loader results are posted back through it, and
		// initRunnable is scheduled on it.
		handler = new Handler();
		// time
		eventManager = new LockTimeTicker(handler, this);
		// news loading manager
		newsCacheManager = new LockNewsLoader(this);
		// Checks cache expiry before loadNewsCache reads the cache.
		newsCacheManager.checkExpiry();
        // ad manager
        adManager = new LockAdManager(this);
        InitiateService.startAdConfigRequest(XZAplication.getInstance());
		// weather
		weatherPresenter = new LockWeatherLoader(this, this);
		// Shows the weather with null first, then asks for fresh weather only if the stored data
		// is stale. New data arrives through weatherObserver.
		weatherPresenter.setWeather(null);
		weatherPresenter.requestWeatherIfStale();
		// observers
		initRunnable = new Runnable() {
			
			@Override
			public void run() {
				// The initialized flag makes this body run at most once per activity.
				if(!initialized) {
					log.i("LockRecyclerActivity init");
					initialized = true;
					if (pendingInit) {
						pendingInit = false;
						// Setting the previous position one below makes the replayed change count
						// as a forward swipe, e.g. currentItem 4 gives currentPosition 3, and 4 >
						// 3 marks a left swipe.
						if (currentItem > 0) {
							currentPosition = currentItem - 1;
						}
						onNewsPositionChanged(currentItem);
					}
					// A visible guide is hidden first and faded out 2000 ms later.
					if(guideTextView.getVisibility() == View.VISIBLE) {
						LockGuideHelper.hideGuideView(guideTextView);
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								LockGuideHelper.fadeOut(guideTextView);
							}
						}, 2000);
					}
				}
			}
		};

		collectObserver = new Observer() {
			@Override
			public void update(Observable o, Object data) {
				if (data == null) {
					log.i("date is null !!!");
					return;
				}
				// The collect event carries a Bundle with the news "id" and an "isCollect" flag.
				Bundle bundle = (Bundle) data;
				String newsId = bundle.getString("id");
				boolean isCollect = bundle.getBoolean("isCollect");
				lockAdapter.updateCollectState(newsId, isCollect);
			}
		};
		
		weatherObserver = new IObserver() {
			@Override
			public void onUpdate(CustomObservable paramCustomObservable, Bundle paramBundle) {
				Object obj = null;
				if (paramBundle != null) {
					obj = paramBundle.getParcelable("data");
				}
				// Events without a WeatherInfo under "data" are ignored.
				if ((obj == null) || (!(obj instanceof WeatherInfo))) {
					return;
				}
				if (weatherPresenter != null) {
					weatherPresenter.setWeather((WeatherInfo) obj);
				}
			}
		};
		refreshObserver = new IObserver() {
			
			@Override
			public void onUpdate(CustomObservable observable, Bundle paramBundle) {
				loadNewsCache(true);
			}
		};
		
		// Both observers are registered under this activity's tag and removed with the same keys
		// in onDestroy.
		EventEye.registerObserver("ACTION_ON_WEATHER_BACK", "LockRecyclerActivity", weatherObserver);
		EventEye.registerObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", refreshObserver);
	}
	
	/**
	 * Builds a new list and adapter on each call. The start card defaults to 1, because positions
	 * 0 and the last one are edge items. From cache, the next ad slot is the read position plus
	 * localOffset, and the start card moves one past the read card if one exists. E.g. 10 cached,
	 * read at 3, localOffset 2 gives nextAdPosition 5 and start card 4.
	 */
	private void loadNewsCache(boolean forceCleanCache) {
		log.i("forceCleanCache: " + forceCleanCache);
		boolean isNoCacheNews = true;
		int initCurrentItem = 1;

		forceClean = forceCleanCache;
		newsList = new ArrayList<LockFlowNewsInfo>();

		if (!forceCleanCache) {
			List<LockFlowNewsInfo> cacheList = newsCacheManager.readCache(this.getApplicationContext());
			isNoCacheNews = ListUtils.isEmpty(cacheList);
			if (!isNoCacheNews) {
				newsList.addAll(cacheList);
				initCurrentItem = newsCacheManager.findReadPosition(this.getApplicationContext(), newsList);
				nextAdPosition = initCurrentItem + localOffset;
				startInsertAdPos = nextAdPosition;
				log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + initCurrentItem);
				if (initCurrentItem < newsList.size()) {
					initCurrentItem += 1;
				}
				if (isVisible) {
					onNewsPositionChanged(initCurrentItem);
				} else {
					pendingInit = true;
				}
			}
		}
		currentItem = initCurrentItem;

		lockAdapter = new LockNewsAdapter(this, newsList, newsCacheManager);
		// Tapping a card that is not the centred one scrolls to it and consumes the click. Only
		// the centred card opens.
		lockAdapter.setClickInterceptor(new LockNewsAdapter.ClickInterceptor() {
			@Override
			public boolean intercept(int position) {
				if (position != galleryLayoutManager.getCurSelectedPosition()) {
					log.i("scrollToPosition, position: "+position);
					newsRecycler.smoothScrollToPosition(position);
					return true;
				}
				return false;
			}
		});
		newsRecycler.setAdapter(lockAdapter);
		log.i("scrollToPosition, initCurrentItem: " + initCurrentItem);
		newsRecycler.smoothScrollToPosition(initCurrentItem);
		currentPosition = initCurrentItem;
		// The ad slot may not fall behind the start card, e.g. an empty cache starts at 1, so a
		// nextAdPosition of 0 becomes 1.
		if (nextAdPosition < initCurrentItem) {
			 nextAdPosition = initCurrentItem ;
			 startInsertAdPos = nextAdPosition;
			 log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + initCurrentItem );
		}
		// Queues a loaded ad if one is ready, then tries to place a queued item relative to the
		// start card.
		insertAd(false);
		tryInsertPendingNews(currentItem);
		if (!listenersAdded) {
			listenersAdded = true;
			galleryLayoutManager.addOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
				@Override
				public void onItemSelected(RecyclerView recyclerView, View item, int position) {
					log.i("onItemSelected, position: " + position);
					currentItem = position;
					onNewsPositionChanged(position);
				}
			});
			
			galleryLayoutManager.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// Queued items are placed only when scrolling comes to rest.
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						tryInsertPendingNews(currentItem);
					}
				}
				
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});
		}
		
		log.i("isNoCacheNews: " + isNoCacheNews);
		// With no cached news, the loader is asked for news, and the results come back through
		// onNewsLoaded.
		if (isNoCacheNews) {
			log.i("没有缓存资讯。。。。");
			newsCacheManager.loadNews();
		}
	}

	/**
	 * Equal positions leave isSlideLeft false, so a repeated selection is treated like a right
	 * swipe and not counted.
	 */
	private void onNewsPositionChanged(int position) {
		int openType = 0;		// 默认
		boolean isSlideLeft = false;
		if (position > currentPosition) {
			if (isVisible) {
				AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_card_swipe_left");
			}
			isSlideLeft = true;
		} else if (position < currentPosition) {
			if (isVisible) {
				AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_card_swipe_right");
			}
			isSlideLeft = false;
		}
		currentPosition = position;

		newsCacheManager.resetChannel();

		if (lockAdapter == null){
			log.e("lockAdapter is null !!!");
			return;
		}

		// Loads more news once within the last four adapter items, e.g. 20 items triggers at
		// position 16 or later, unless the adapter has reached its end or pendingNews holds items.
		if (position >= lockAdapter.getItemCount() - 3 - 1
				&& !lockAdapter.isReachedEnd()
				&& ListUtils.isEmpty(pendingNews)) {
			log.i("滑到了倒数第三项，拉取数据");
			newsCacheManager.loadNews();
		} else {
			log.i("没有触数据加载。。。");
		}

		// The first and last adapter positions are not news cards, so only the default header
		// images are shown.
		if (position == 0 || position == lockAdapter.getItemCount() - 1) {
            showDefaultImages();
            return;
        }

		LockFlowNewsInfo lockFlowNewsInfo = lockAdapter.getItem(position);

		// 向后滑且未读
		if (isVisible && isSlideLeft && lockFlowNewsInfo.flowNewsInfo.ifRead == 0 && normalFrequency > 0) {
			showNewsNum++;
			localOffset--;
			if(localOffset < 0) {
				delayNewsNum++;
			}
			adSpaceOffset--;
			lockFlowNewsInfo.flowNewsInfo.ifRead = 1;
			log.i("localOffset 更新！！！localOffset: " + localOffset);

			// 触发预加载广告
			if(firstTouch) {
				insertAdIfLoaded(false, true);
				firstTouch = false;
			}

			// reportAdSpaceImpression resets adSpaceOffset to normalFrequency, so with a frequency
			// of 5 one impression is reported every 5 counted swipes.
			if (adSpaceOffset <= 0) {
				reportAdSpaceImpression(position);
			}

        } else if (!isVisible) {
			log.i("It is invisible !!!");
		} else if (!isSlideLeft) {
			log.i("It is right Swipe !!!");
		} else if (lockFlowNewsInfo.flowNewsInfo.ifRead == 1) {
			log.i("It is readed !!!");
		}
		// 广告去除触摸事件
		if (lastShowView != null && lastShowView instanceof LockAdRelativeLayout) {
			((LockAdRelativeLayout) lastShowView).setInterceptTouchEvent(true);
			log.i("lastShowView is Ad true");
			// The ad card being left has its touch interception turned back on just above and its
			// shown state ended here.
			lockAdapter.onAdItemUnShow();
		}
		
		// Card views are found by a tag equal to their adapter position. If none is found,
		// lastShowView keeps the previous card's view.
		View newsItemContentView = newsRecycler.findViewWithTag(position);
		if (newsItemContentView != null) {
			lastShowView = newsItemContentView.findViewById(R.id.content_layout);
		}

		if (lastShowView != null && lastShowView instanceof LockAdRelativeLayout) {
			((LockAdRelativeLayout) lastShowView).setInterceptTouchEvent(false);
		}

		// A shown ad card is bound, reported as shown, resets localOffset to normalFrequency and
		// preloads the next ad. An ordinary news card is only reported as shown.
		if (isVisible) {
			if (lockFlowNewsInfo.flowNewsInfo.isListDisplay()) {
				if (lastShowView != null && lastShowView instanceof LockAdRelativeLayout) {
					lockAdapter.bindAd(lastShowView, position, true);
					log.i("上报 AdStatistics onAdItemShow...position: " + position);
					lockAdapter.onAdItemShow(position);
					log.i("lastShowView is Ad false");
					localOffset = normalFrequency;
					log.i("预加载下一广告*****, 更新localOffset：" + localOffset);
					adManager.preloadAd();
				}
			} else {
				AnalyticsReporter.reportNewsShow(lockFlowNewsInfo.flowNewsInfo, null, null);
			}
		}

		// A source card sets the header images. cardStyle "1" keeps the default background, "2"
		// loads backgroundUrl (or the default when it is empty), and any other style resets every
		// image to the default.
		if (lockFlowNewsInfo.sourceCard != null) {
			SourceCardHelper.loadImageWithPlaceholder(this, lockFlowNewsInfo.sourceCard.mediaLogoUrl, iconImageView, R.drawable.lock_logo);
			SourceCardHelper.loadImageWithPlaceholder(this, lockFlowNewsInfo.sourceCard.sourceNamePicUrl, appNameImageView, R.drawable.lock_app_name);
			switch (lockFlowNewsInfo.sourceCard.cardStyle) {
				case "1":
					openType = 0;
					break;
				case "2":
					openType = 1;
					break;
				default:
					openType = -1;
					break;
			}

			switch (openType) {
				case 0:
					bgImageView.setImageResource(R.drawable.lock_bg);
					break;
				case 1:
					if (StringUtils.isNotEmpty(lockFlowNewsInfo.sourceCard.backgroundUrl)) {
						// Glide loads the bitmap asynchronously without animation, and the
						// background changes only when the bitmap is ready.
						Glide.with(this)
								.load(lockFlowNewsInfo.sourceCard.backgroundUrl)
								.asBitmap()
								.dontAnimate()
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
										bgImageView.setImageBitmap(resource);
									}
								});
					} else {
						bgImageView.setImageResource(R.drawable.lock_bg);
					}
					break;
				default:
					showDefaultImages();
					break;
			}
		} else {
			showDefaultImages();
		}
	}

	/**
	 * The first touch on the page queues any ready ad and starts a preload, once per activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (firstTouch) {
			log.i("用户触摸屏幕，触发预加载广告");
			insertAd(false);
			adManager.preloadAd();
			firstTouch = false;
		}
		return super.onTouchEvent(event);
	}


    private void showDefaultImages() {
        bgImageView.setImageResource(R.drawable.lock_bg);
        iconImageView.setImageResource(R.drawable.lock_logo);
        appNameImageView.setImageResource(R.drawable.lock_app_name);
    }

	// 刷新UI，新闻和广告刷新
	private void addNewsData(ArrayList<LockFlowNewsInfo> flowNewsinfoList) {
		// addNewsData appends a loaded batch to newsList and the adapter. An empty or null batch
		// changes nothing.
		if (flowNewsinfoList == null || flowNewsinfoList.size() <= 0) {
			log.i("flowNewsinfoList is null, not need reflesh !!!");
			return;
		}

		if (lockAdapter == null && lockAdapter.isReachedEnd()) {
			log.i("lockAdapter is null or lockAdapter.mIsFainOrOver: " + lockAdapter.isReachedEnd());
			return;
		}

		// When the list was empty before this batch, the gallery moves to position 1, the first
		// news card.
		int lastPosition = newsList.size();
		newsList.addAll(flowNewsinfoList);

		log.i("addNewsData....");

		View loadingView = null;
		// The loading view inside the last (footer) item, found by its position tag, is handed to
		// appendNews with the new items.
		View lastItem = newsRecycler.findViewWithTag(lockAdapter.getItemCount() - 1);
		if (lastItem != null) {
			loadingView = lastItem.findViewById(R.id.loading_id);
		}
		
		lockAdapter.appendNews(flowNewsinfoList, loadingView);
		if (lastPosition == 0) {
			newsRecycler.smoothScrollToPosition(1);
		}
		
		// For batches of more than one item, the recycler is shifted by 5 px horizontally.
		if (flowNewsinfoList.size() > 1) {
			log.i("********************scrollBy********************");
			newsRecycler.scrollBy(5, 0);
		}

		// 广告预加载
		if (!firstLoad) {
			log.i("新加载一屏数据后，触发一下广告预加载，防止中间广告加载失败，再也没有触发的机会");
			// Every batch after the first triggers an ad preload, so a failed earlier ad load can
			// still be retried.
			adManager.preloadAd();
		}
		firstLoad = false;
	}

	/**
	 * Each position is reported once. Reporting sends an impression for ad space "7" and restarts
	 * the adSpaceOffset countdown.
	 */
	private void reportAdSpaceImpression(int position) {
		if (reportedAdSpaces.contains(new Integer(position))) {
			log.i("The adSpace has reported !!!");
			return;
		}
		log.i("上报 AdStatistics.adspace_impression， position："+position);
		adSpaceOffset = normalFrequency;
		AdStatistics.reportImpression("7", 0);
		reportedAdSpaces.add(new Integer(position));
	}

	// ********************** 锁屏广告 ********************************
    private void initAdConfig() {
		// Reads the frequency and offset for ad space "7" and restores the counters that onDestroy
		// saved.
		normalFrequency = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("7");
		normalOffset = AdConfig.getInstance(XZAplication.getInstance()).getOffset("7");
		localOffset = SPUtils.getInt(XZAplication.getInstance(), "key_local_offset");
		adSpaceOffset = SPUtils.getInt(XZAplication.getInstance(), "key_adspace_offset");
		// 第一次打开锁屏页
		boolean isFirst = SPUtils.getBoolean(XZAplication.getInstance(), "is_first_open_lock", true);
		// On the very first open, the server offset replaces the saved local offset.
		if (isFirst) {
			localOffset = normalOffset;
			SPUtils.putBoolean(XZAplication.getInstance(), "is_first_open_lock", false);
		}
		 log.i("localOffset: " + localOffset + ", normalOffset: " + normalOffset + ", nextAdPosition: " + nextAdPosition + ", adSpaceOffset: " + adSpaceOffset);
		// Clamps the restored offset, e.g. with frequency 5 a saved -2 becomes 0, and a saved 8
		// becomes normalOffset.
		if (localOffset <= 0) {
			localOffset = 0;
		} 
		if (localOffset > normalFrequency) {
			localOffset = normalOffset;
		}
		if (adSpaceOffset <= 0) {
			adSpaceOffset = adSpaceOffset;
		}
		// nextAdPosition starts at -1, so only the first call seeds it from localOffset.
		if (nextAdPosition < 0) nextAdPosition = localOffset;
		startInsertAdPos = nextAdPosition;
		 log.i("************************startInsertAdPos: " + startInsertAdPos);
		
		// The collections are created only if missing, so queued ads and reported positions
		// survive another call.
		if (pendingAdInfos == null) {
			pendingAdInfos = new LinkedList<LockFlowNewsInfo>();
		}
		if (reportedAdSpaces == null) {
			reportedAdSpaces = new HashSet<Integer>();
		}
		if (replacedNews == null) {
			replacedNews = new ArrayList<LockFlowNewsInfo>();
		}
		if (addedAdIds == null) {
			addedAdIds = new HashSet<String>();
		}
	}

	private void insertAd(Boolean requiredAdNews) {
		insertAdIfLoaded(requiredAdNews, false);
	}

	/**
	 * A frequency of zero or less turns ads off. If no ad is ready, a preload is started only when
	 * noAdGetReload is set. A ready ad is wrapped, typed and queued once per adKey. It appears on
	 * screen only when tryInsertPendingNews places it.
	 */
	private void insertAdIfLoaded (Boolean requiredAdNews, boolean noAdGetReload) {
		if (normalFrequency <= 0) {
			log.i("not need insert ad !!! normalFrq: " + normalFrequency);
			return;
		}

		FlowNewsinfo adInfo = adManager.loadAd("7", this, requiredAdNews);

		if (adInfo == null) {
			if (noAdGetReload) {
				adManager.preloadAd();
			}
			return;
		}
		if (addedAdIds.contains(adInfo.adKey)) {
			log.i("The ad has added to list, waiting !!!");
			return;
		}

		log.i("广告读取成功。。。");
		LockFlowNewsInfo lockFlowNewsInfo = new LockFlowNewsInfo(adInfo);
		LockNewsTypeHelper.setNewsType(lockFlowNewsInfo);
		addPendingNews(lockFlowNewsInfo);
		addedAdIds.add(adInfo.adKey);
	}

	/**
	 * Null items are ignored. Everything else goes to the back of the queue.
	 */
	private void addPendingNews (LockFlowNewsInfo feed) {
		if (feed != null)
			pendingAdInfos.add(feed);
	}
	

	/**
	 * 将待插入的广告或新闻替换到当前位置之后的列表项
	 * @param curSelectPos 当前位置
	 */
	private void tryInsertPendingNews (int curSelectPos) {
		// Works from the front of pendingAdInfos. When the queue is empty, it only fetches an ad
		// for a later call. Nothing is placed unless nextAdPosition lies before the last (footer)
		// item. List-display items take the ad slot, and other items take a news slot.
		// lastSelectPos moves only when an item is taken from the queue.
		if (curSelectPos < lastSelectPos) {
			log.i("slip right, not need indert");
			return;
		}

		if (normalFrequency <= 0) {
			log.i("not need insert ad !!! normalFrq: " + normalFrequency);
			return;
		}
		
		if (pendingAdInfos == null || pendingAdInfos.size() <= 0) {
			log.i("There is no reflash tsk !!!");
			insertAd(false);
			return;
		}

		if (lockAdapter == null) {
			log.e("lockAdapter is null !!!");
			return;
		}

		if (nextAdPosition >= lockAdapter.getItemCount() - 1) {
			log.i("The news list is not enough to insert ad !!! waiting ... nextAdPosition: " + nextAdPosition 
					+ ", (lockAdapter.getItemCount() - 1) = " + (lockAdapter.getItemCount() - 1));
			return;
		} else {
			//  可以插入广告到新闻序列中
			LockFlowNewsInfo lockFlowNewsInfo = pendingAdInfos.removeFirst();
			if (lockFlowNewsInfo == null) {
				log.i("The reflesh tsk is error !!!");
				return;
			}
			if (lockFlowNewsInfo.flowNewsInfo != null && lockFlowNewsInfo.flowNewsInfo.isListDisplay()) {
				insertNewsAt(curSelectPos, lockFlowNewsInfo);
			} else {
				replaceWithPendingNews(curSelectPos, lockFlowNewsInfo);
			}
			lastSelectPos = curSelectPos;
		}
	}

	/**
	 * While visible, the ad goes at least two cards ahead of the current one, e.g. current 6 and
	 * slot 5 becomes 8 if the adapter has at least 10 items. Otherwise the ad goes back to the
	 * front of the queue to wait for more news.
	 */
	private void insertNewsAt (int curSelectPos, LockFlowNewsInfo lockFlowNewsInfo) {
		log.i("curSelectPos: " + curSelectPos + ", nextAdPosition: " + nextAdPosition);

		if (lockAdapter == null) {
			log.e("lockAdapter is null !!!");
			return;
		}

		if (isVisible) {
			if (curSelectPos + 2 > nextAdPosition) {
				int changePosition = curSelectPos + 2;
				if (changePosition < lockAdapter.getItemCount() - 1) {
					nextAdPosition = changePosition;
				}else {
					log.i("The news list is not enough to insert ad !!! waiting ... changePosition : " + changePosition + ", lockAdapter.getItemCount() - 1: " + (lockAdapter.getItemCount() - 1));
					pendingAdInfos.addFirst(lockFlowNewsInfo);	
					return;
				}
			}
			replaceNewsWithAd(nextAdPosition, lockFlowNewsInfo);
		} else {
			replaceNewsWithAd(nextAdPosition, lockFlowNewsInfo);
		}
	}

	/**
	 * The displaced card is copied to the back of pendingAdInfos so it comes back through a later
	 * placement. The next slot then moves by the frequency, e.g. 8 + 5 = 13. An empty slot
	 * re-queues the ad and tries one position later.
	 */
	private void replaceNewsWithAd (int position, LockFlowNewsInfo lockFlowNewsInfo) {
		LockFlowNewsInfo tempLockFlowNewsInfo = lockAdapter.getItem(position);
		if (tempLockFlowNewsInfo == null) {
			log.i("tempLockFlowNewsInfo is null !!!");
			pendingAdInfos.addFirst(lockFlowNewsInfo);
			// 下一广告位置更新
			nextAdPosition = nextAdPosition + 1;
			return;
		}
		addPendingNews(tempLockFlowNewsInfo.copy());
		log.i("update position " + nextAdPosition);
		lockAdapter.updateItem(nextAdPosition, lockFlowNewsInfo);
		// ********* 存储position **********
		lastInsertAdPos = nextAdPosition;
		nextAdPosition = nextAdPosition + normalFrequency;
	}

	/**
	 * Targets two cards after the last ad, or two after the current card if that is further, e.g.
	 * last ad 8 and current 5 gives 10, while current 12 gives 14. If the target reaches the
	 * footer, the item waits in replacedNews. Otherwise the card it covers is kept there.
	 */
	private void replaceWithPendingNews (int curSelectPos, LockFlowNewsInfo lockFlowNewsInfo) {
		log.i("curSelectPos: " + curSelectPos + ", lastInserAdPos: " + lastInsertAdPos);

		if (lockAdapter == null) {
			log.e("lockAdapter is null !!!");
			return;
		}
		
		// 列表不够长时需要暂存
		int position = lastInsertAdPos + 2;
		if (curSelectPos + 2 > position) {
			position = curSelectPos + 2;
			if (position < lockAdapter.getItemCount() - 1) {
			} else {
				log.i("The news list is not enough to insert ad !!! waiting ...");
				replacedNews.add(lockFlowNewsInfo);
				return;
			}
		}
		// ------------------ 可执行替换操作 -----------------
		// ********* 存储replacedNews **********
		LockFlowNewsInfo tempLockFlowNewsInfo = lockAdapter.getItem(position);
		if (tempLockFlowNewsInfo == null) {
			log.i("tempLockFlowNewsInfo is null !!!");
		} else {
			replacedNews.add(tempLockFlowNewsInfo.copy());
			log.i("update position news: " + position);
			lockAdapter.updateItem(position, lockFlowNewsInfo);
		}
	}


	/**
	 * A relaunch of the existing page only rechecks cache expiry.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (newsCacheManager != null) {
			newsCacheManager.checkExpiry();
		}
	}

	/**
	 * The clock runs only while visible. Init is delayed 500 ms until it has run once. Reading
	 * time is tracked only if the screen is on. The home key finishes the page. Collect events are
	 * not observed while the page is visible.
	 */
	@Override
	protected void onResume() {
		log.i("LockRecyclerActivity onResume");
		super.onResume();
        needRecreate = true;
        isVisible = true;
		eventManager.start();
		if(!initialized) {
			handler.postDelayed(initRunnable, 500);
		}
		
		if (isScreenOn(LockRecyclerActivity.this)) {
            isTiming = true;
			log.i("开始计时");
			DataReporter.enterList("0x0713ff");
		}
		
		if (homeKeyWatcher == null) {
			homeKeyWatcher = new HomeKeyWatcher(this);
	        homeKeyWatcher.setListener(new HomeKeyListener() {
				
				@Override
				public void onHomeKey() {
					finish();		
					log.i("onHomePressed");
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
	
	/**
	 * Reverses onResume, then reports and resets the swipe counters for this visible period.
	 */
	@Override
	protected void onPause() {
		log.i("LockRecyclerActivity onPause");
		super.onPause();
        isVisible = false;
		eventManager.stop();
		if (!initialized) {
			handler.removeCallbacks(initRunnable);	
		}
		
		
		if (isTiming) {
			isTiming = false;
			log.i("结束计时");
			DataReporter.exitList("0x0713ff");
		}
		
		if (homeKeyWatcher != null) {
			homeKeyWatcher.unregister();
		}
		
		NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
		
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("show_news_num", showNewsNum);
				jsonObject.put("dalay_news_num", delayNewsNum);
				DataReporter.reportCustomJsonEvent("action_lock_ad_show_about", jsonObject, null);
				log.i("action_lock_ad_show_about " + "jsonObject:  " + jsonObject.toString());
				showNewsNum = 0;
				delayNewsNum = 0;
			} catch (JSONException e) {
				log.i("JSONException e: " + e.toString());
			}
	}
	
	@Override
	protected void onStop() {
		log.i("onStop....");
		super.onStop();
	}
	
	/**
	 * Puts displaced news first, followed by the new batch, clears replacedNews, and posts the
	 * merge to the UI handler. Nothing happens once the page is finishing.
	 */
	@Override
	public void onNewsLoaded(final ArrayList<LockFlowNewsInfo> flowNewsinfoList) {
		log.i("flowNewsinfoList.size() " + flowNewsinfoList.size() + ", layoutManager.getCurSelectedPosition(): " + galleryLayoutManager.getCurSelectedPosition() + ", lockAdapter.getItemCount() - 2: " + (lockAdapter.getItemCount() - 2));

		if (isFinishing()) {
			return;
		}
		
		final ArrayList<LockFlowNewsInfo> temp = new ArrayList<LockFlowNewsInfo>();
		if (replacedNews.size() > 0) {
			log.i("将被替换资讯放入下一屏首位！！！");
			temp.addAll(replacedNews);
		}
		temp.addAll(flowNewsinfoList);
		replacedNews.clear();
		
		Runnable tsk = new Runnable() {
			@Override
			public void run() {
				log.i("更新数据！！！");
				addNewsData(temp);
			}
		};
		
		handler.post(tsk);
	}

	/**
	 * Leftover displaced news is still appended. With none left, the adapter switches to its
	 * no-news state.
	 */
	@Override
	public void onNewsLoadFailed() {
		log.i("loadFailOrOver***************************************************************");
		if (isFinishing()) {
			return;
		}
		
		if (replacedNews.size() > 0) {
			final ArrayList<LockFlowNewsInfo> temp = new ArrayList<LockFlowNewsInfo>();
			temp.addAll(replacedNews);
			replacedNews.clear();
			Runnable tsk = new Runnable() {
				@Override
				public void run() {
					log.i("更新数据！！！");
					addNewsData(temp);
				}
			};
			handler.post(tsk);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					lockAdapter.showNoNews((View) null);
				}
			});
		}
	}

	/**
	 * Null weather leaves the current display unchanged.
	 */
	@Override
	public void onWeatherLoaded(WeatherInfo weatherInfo) {
		if (weatherInfo != null) {
			weatherTextView.setText(weatherInfo.temp);
            weatherTipTextView.setText(weatherInfo.description);
            Glide.with(this).load(weatherInfo.icon).asBitmap().into(weatherImageView);
		}
	}

	@Override
	public void onTimeChanged(String hour, String date) {
		timeTextView.setText(hour);
		dateTextView.setText(date);
	}

	/**
	 * Request code 100 is checked in onActivityResult. The page closes only when the settings
	 * result reports the switch as off, and a missing extra counts as on.
	 */
	public void gotoSetting(View view) {
		startActivityForResult(new Intent(LockRecyclerActivity.this, LockSettingActivity.class), 100);
		AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_setting");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			if (!data.getBooleanExtra(LockSettingActivity.EXTRA_SWITCH_STATE, true)) {
				finish();
			}
		}
	}

	/**
	 * Back is handled and tracked only while the page is not already finishing.
	 */
	@Override
	public void onBackPressed() {
		if (LockRecyclerActivity.this != null && !isFinishing()) {
			super.onBackPressed();
			log.i("back key");
			AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_backkey");
		}
	}



	/**
	 * Pending handler tasks are dropped first, so init and merge tasks cannot run after teardown.
	 * The saved offsets feed the next initAdConfig. The cache is saved with the selected position
	 * so the next open can resume from it.
	 */
	@Override
	protected void onDestroy() {
		log.i("LockRecyclerActivity onDestroy");
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		lockShowing = false;
		homeKeyWatcher = null;
		
		EventEye.unRegisterrObserver("ACTION_ON_WEATHER_BACK", "LockRecyclerActivity", weatherObserver);
		EventEye.unRegisterrObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", refreshObserver);
		NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
		
		// *******儲存localOffset
		SPUtils.putInt(XZAplication.getInstance(), "key_local_offset", localOffset);
		SPUtils.putInt(XZAplication.getInstance(), "key_adspace_offset", adSpaceOffset);
		if (newsList != null) {
			log.i("newsList.size(): " + newsList.size() + ", localOffset: " + localOffset + ", adSpaceOffset: " + adSpaceOffset);
			newsCacheManager.saveCache(newsList, galleryLayoutManager.getCurSelectedPosition());
		}
		AdManager.getInstance().removeCallback("7");
		newsCacheManager.detach();
		
		weatherPresenter = null;
		eventManager = null;
		
		super.onDestroy();
		AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock");
	}

	/**
	 * Left empty, so the window keeps the transparent background set in onCreate.
	 */
	@Override
	protected void applyWindowBackground() {
	}

	/**
	 * A newly loaded ad is only queued here and is placed when the next scroll comes to rest.
	 */
	@Override
	public void onAdLoaded(ArrayList<AdModel> data, String adSpaceId) {
		log.i("*************请求广告返回成功******************");
		insertAd(false);
	}

	@Override
	public void onAdFailed(String s, String failReason) {
		log.i("*************请求广告返回失败******************");
	}

	@Override
	public void onAdClicked(AdModel adModel, String adSpaceId) {
	}

	@Override
	public void onAdShown(AdModel adModel, String adSpaceId) {
	}

	@Override
	public void onLoaderAttached(AdLoader adLoader) {
	}

	/**
	 * From Lollipop the status bar is drawn transparent. On KitKat the status and navigation bars
	 * are made translucent. On every version the window shows above the keyguard and dismisses it.
	 */
	public void setupWindow(Window window) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View contentView = window.getDecorView();
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  //用于解锁的flag
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);	//用于解锁的flag
    }

	/**
	 * Every call resets the resources' configuration to Configuration defaults, and falls back to
	 * the plain resources if a ClassCastException occurs.
	 */
	@Override
	public Resources getResources() {
		Resources res = null;
		try {
			res = super.getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (ClassCastException e) {
			log.e("ClassCastException e: " + e.toString());
			res = super.getResources();
		}
		return res;
	}
}
