/*
 * Runs a full-screen page over the lock screen that shows the clock, the weather and a
 * horizontally paged list of news cards, and writes ad cards into that list over news cards.
 * onCreate reads the ad spacing settings in initAdConfig, builds the loaders and observers, then
 * calls loadNewsCache to fill a new adapter from the cache or request fresh news. Each forward
 * page change runs onPageSelected, which handles analytics, loading more news, read counting and
 * the source branding. It then runs tryInsertAd, which takes items queued in refreshTasks by
 * fetchAd and writes them over cards at nextAdPosition, queuing copies of the displaced news. News
 * arrives through onNewsLoaded or onNewsLoadFailed, which post appendNews to the handler;
 * localOffset and adSpaceOffset are saved in onDestroy and read back in initAdConfig, so the ad
 * spacing carries over to the next instance.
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
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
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
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.biz.LockGuideHelper;
import com.alnedex.xiaozhi.lock.helper.LockNewsTypeHelper;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;
import com.alnedex.xiaozhi.lock.presenter.LockTimeTicker;
import com.alnedex.xiaozhi.lock.presenter.LockWeatherLoader;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.view.LockAdRelativeLayout;
import com.alnedex.xiaozhi.lock.view.LockRecyclerViewPage;
import com.alnedex.xiaozhi.lock.view.adapter.LockNewsAdapter;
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

/**
 * Passes itself as the callback to the time ticker, the news loader and the weather loader, and as
 * the AdLoadListener for slot "7", so their results come back through the overrides at the end of
 * the class.
 */
public class LockRecyclerViewPageActivity extends BaseActivity implements AdLoadListener, LockCallback {

    // View components
    private ImageView lock_bg_img;
    private ImageView lock_icon_img;
    private ImageView lock_app_name_img;
    private TextView lock_time_tv;
    private TextView lock_date_tv;
    private TextView lock_weather_tv;
    private TextView lock_weather_tip_tv;
    private ImageView lock_weather_img;
    private TextView lock_guide_tv;

    /**
     * Horizontal RecyclerView pager whose height applyTheme sets to 400/640 of the screen height.
     */
    private LockRecyclerViewPage newsPager;
    private LockNewsAdapter lockAdapter;

    // Data list
    private ArrayList<LockFlowNewsInfo> newsList;

    // Handler & Observers
    private Handler handler;

    // Managers
    private LockTimeTicker screenStateTracker;
    /**
     * Reads and locates cached news and requests more; detached in onDestroy.
     */
    private LockNewsLoader lockCache;
    private LockAdManager lockAdLoader;
    private LockWeatherLoader lockWeatherLoader;
    private IObserver weatherObserver;
    private Runnable initRunnable;
    /**
     * Set by initRunnable on its first run, so the delayed initialisation happens at most once per
     * instance, even across several resumes.
     */
    private boolean isInitialized = false;
    /**
     * Latest page reported by the pager, or the start page chosen by loadNewsCache; initRunnable
     * and onAdLoaded read it.
     */
    private int currentItem = 0;
    /**
     * Static, so it is shared by every instance; true from onCreate until onDestroy.
     */
    private static boolean isShowing = false;
    /**
     * Lets appendNews skip the ad preload for the first batch it appends and run it for every
     * later batch.
     */
    private boolean firstLoad = true;
    private boolean isResumed;
    private Observer collectObserver;
    private HomeKeyWatcher homeKeyWatcher;
    /**
     * Highest position the page listener has forwarded; reset to -1 by loadNewsCache so the first
     * page of a new list is always handled.
     */
    private int lastSelectedPosition = -1;
    /**
     * content_layout of the card last selected, kept so its touch interception can be turned back
     * on when the user leaves an ad card.
     */
    private View lastShowView;
    /**
     * Set when cached news loads before the activity is resumed; initRunnable then replays
     * onPageSelected for currentItem.
     */
    private boolean pendingInit;
    private int initPosition = 0;
    /**
     * Previous selected position; onPageSelected compares against it to tell the swipe direction.
     */
    private int currentPosition;
    private IObserver newsRefreshObserver;
    private boolean isForceClean;
    /**
     * One-shot flag: the first forward move onto an unread card, or the first touch, fetches an ad
     * and clears it.
     */
    private boolean needPreloadAd = true;

    /**
     * Adapter index that the next list ad will overwrite; starts at -1 so initAdConfig seeds it
     * from localOffset, and grows by adFrequency after each ad is placed.
     */
    private int nextAdPosition = -1;
    /**
     * Index of the last ad placed; fillReplacedNews puts other queued items at least two cards
     * after it.
     */
    private int lastInsertAdPos = 0;
    private int startInsertAdPos = 0;
    /**
     * tryInsertAd ignores positions below this, so swiping back never places items.
     */
    private int lastSelectPos = 0;
    /**
     * Counts unread cards shown while resumed; delayNewsNum counts those seen after localOffset
     * went below zero. Both are reported and reset in onPause.
     */
    private int showNewsNum = 0;
    private int delayNewsNum = 0;
    /**
     * Pairs DataReporter.enterList in onResume with exitList in onPause, so exitList runs only
     * after a matching enter.
     */
    private boolean isTiming;
    private ArrayList<LockFlowNewsInfo> pendingNews;

    /**
     * On API 21+ draws a fully transparent status bar; on API 19–20 uses the translucent-status
     * flag. On every version it adds show-when-locked and dismiss-keyguard, so the window can
     * appear above the keyguard.
     */
    public void setStatusBarTransparent(Window window) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View decorView = window.getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Resets the resources to a default Configuration on each call, which puts the font scale back
     * to 1, so system font size settings do not change the layout. If the update throws
     * ClassCastException, it falls back to the plain resources.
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

    /**
     * Overridden with an empty body; onCreate sets a transparent window background itself.
     */
    @Override
    protected void applyWindowBackground() {
    }

    /**
     * Uses isInteractive on API 20+ and the older isScreenOn below that; onResume uses it so view
     * timing only starts while the screen is on.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenState = false;
        if (Build.VERSION.SDK_INT >= 20) {
            screenState = pm.isInteractive();
        } else {
            screenState = pm.isScreenOn();
        }
        return screenState;
    }

    /**
     * Order matters: applyTheme binds the pager and guide view that later steps use, initAdConfig
     * seeds localOffset and nextAdPosition, which loadNewsCache reads, and initLogicAndObservers
     * creates lockCache and lockAdLoader, which loadNewsCache needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        log.i("LockRecyclerActivity onCreate");

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setStatusBarTransparent(getWindow());
        setContentView(R.layout.activity_lock_recycler_viewpage);
        applyTheme();

        initAdConfig();
        initLogicAndObservers();
        loadNewsCache(false);
    }

    /**
     * Binds the views, sizes the pager and installs the page listener. Finishing the slide gesture
     * only records an analytics event.
     */
    private void applyTheme() {
        new SlidingLayout(this).setOnFinishListener(new SlidingLayout.OnFinishListener() {

            @Override
            public void onFinish() {
                log.i("Slide Finish");
                AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_slide");

            }
        });

        lock_bg_img = (ImageView) findViewById(R.id.lock_bg_img);
        lock_bg_img.setImageResource(R.drawable.lock_bg);
        lock_icon_img = (ImageView) findViewById(R.id.lock_icon_img);
        lock_app_name_img = (ImageView) findViewById(R.id.lock_app_name_img);

        lock_time_tv = (TextView) findViewById(R.id.lock_time_tv);
        lock_date_tv = (TextView) findViewById(R.id.lock_date_tv);
        lock_weather_tv = (TextView) findViewById(R.id.lock_weather_tv);
        lock_weather_tip_tv = (TextView) findViewById(R.id.lock_weather_tip_tv);
        lock_weather_img = (ImageView) findViewById(R.id.lock_weather_img);

        lock_guide_tv = (TextView) findViewById(R.id.lock_guide_tv);
        // The guide hint is shown only until LockGuideHelper records it as seen.
        if (!LockGuideHelper.checkGuideShown(this)) {
            lock_guide_tv.setVisibility(View.VISIBLE);
        }

        newsPager = (LockRecyclerViewPage) findViewById(R.id.lock_news_view_pager);

        // Example: a screen height of 1920 gives a pager height of 1920 * 400 / 640 = 1200;
        // multiplying before dividing keeps integer precision.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        newsPager.getLayoutParams().height = screenHeight * 400 / 640;
        newsPager.requestLayout();

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        newsPager.setLayoutManager(llm);
        newsPager.setLongClickable(true);
        // currentItem always follows the pager, but only a move past the highest position seen
        // runs onPageSelected and tryInsertAd. Example: going 5 → 4 → 5 handles 5 once, because on
        // return lastSelectedPosition is 5 and 5 < 5 is false.
        newsPager.setPageChangeListener(new LockRecyclerViewPage.PageChangeListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                currentItem = newPosition;
                if (lastSelectedPosition < newPosition) {
                    onPageSelected(newPosition);
                    lastSelectedPosition = newPosition;
                    tryInsertAd(newPosition);
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void initLogicAndObservers() {

        // Created on the main thread in onCreate, so every runnable posted here, including
        // appendNews, runs on the UI thread.
        handler = new Handler();
        screenStateTracker = new LockTimeTicker(handler, this);

        lockCache = new LockNewsLoader(this);
        lockCache.checkExpiry();

        lockAdLoader = new LockAdManager(this);
        InitiateService.start(XZAplication.getInstance());
        lockWeatherLoader = new LockWeatherLoader(this, this);

        lockWeatherLoader.setWeather(null);
        lockWeatherLoader.requestWeatherIfStale();

        // Posted 500 ms after onResume and cancelled in onPause while still pending. Setting
        // currentPosition to currentItem - 1 makes the replayed selection count as a forward move,
        // so the start card is counted as read. Example: currentItem 4 gives currentPosition 3,
        // and 4 > 3.
        initRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isInitialized) {
                    log.i("LockRecyclerActivity init");
                    isInitialized = true;

                    if (pendingInit) {
                        pendingInit = false;
                        if (currentItem > 0) {
                            currentPosition = currentItem - 1;
                        }
                        initPosition = currentItem;
                        onPageSelected(currentItem);
                    }


                    // The guide is hidden first and then faded out 2000 ms later on the same
                    // handler; onDestroy clears that delayed call.
                    if (lock_guide_tv.getVisibility() == View.VISIBLE) {
                        LockGuideHelper.hideGuideView(lock_guide_tv);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockGuideHelper.fadeOut(lock_guide_tv);
                            }

                        }, 2000);
                    }
                }
            }
        };

        // Expects a Bundle with "id" and "isCollect" and updates that card's collect state. It is
        // added to NotificationMgr in onPause and removed in onResume and onDestroy, so it only
        // receives updates while the page is paused.
        collectObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data == null) {
                    log.i("date is null !!!");
                } else {
                    Bundle bundle = (Bundle) data;
                    String id = bundle.getString("id");
                    boolean isCollect = bundle.getBoolean("isCollect");
                    lockAdapter.updateCollectState(id, isCollect);
                }
            }
        };

        // Only a WeatherInfo stored under "data" is applied; null bundles and other parcelables
        // are ignored.
        weatherObserver = new IObserver() {
            @Override
            public void onUpdate(CustomObservable observable, Bundle data) {
                Parcelable parcelable = null;
                if (data != null) {

                    parcelable = data.getParcelable("data");
                    if (parcelable != null && parcelable instanceof WeatherInfo && lockWeatherLoader != null) {
                        lockWeatherLoader.setWeather((WeatherInfo) parcelable);
                    }
                }
            }
        };

        // Any refresh event rebuilds the list with the cache ignored, which always ends in a fresh
        // lockCache.loadNews request.
        newsRefreshObserver = new IObserver() {
            @Override
            public void onUpdate(CustomObservable observable, Bundle data) {
                loadNewsCache(true);
            }
        };
        // Both observers are registered under the same tag; onDestroy unregisters them with the
        // same keys.
        EventEye.registerObserver("ACTION_ON_WEATHER_BACK", "LockRecyclerActivity", weatherObserver); // Weather back
        EventEye.registerObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", newsRefreshObserver);
    }

    /**
     * Builds a new list and adapter each call. Without a forced clean, it starts after the cached
     * read position. Example: read position 3 gives nextAdPosition = localOffset + 3 and a start
     * item of 4, if 3 < cache size. With no cache, or a forced clean, the start item stays 1 and
     * fresh news is requested. In the forced case nextAdPosition keeps its earlier value unless it
     * is below the start item.
     */
    private void loadNewsCache(boolean isForceCleanCache) {
        boolean isNoCacheNews = true;
        log.i("forceCleanCache: " + isForceCleanCache);
        isForceClean = isForceCleanCache;
        newsList = new ArrayList<LockFlowNewsInfo>();
        lastSelectedPosition = -1;
        int initCurrentItem = 1;
        if (!isForceCleanCache) {
            List<LockFlowNewsInfo> cache = lockCache.readCache(getApplicationContext());

            isNoCacheNews = ListUtils.isEmpty(cache);
            if (!isNoCacheNews) {
                newsList.addAll(cache);
                initCurrentItem = lockCache.findReadPosition(getApplicationContext(), newsList);
                nextAdPosition = localOffset + initCurrentItem;
                startInsertAdPos = nextAdPosition;
                log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + initCurrentItem);
                if (initCurrentItem < newsList.size()) {
                    initCurrentItem++;
                }

                // isResumed is still false during onCreate, so the first call defers selection to
                // initRunnable; a refresh that arrives while resumed selects at once.
                if (isResumed) {
                    onPageSelected(initCurrentItem);
                } else {
                    pendingInit = true;
                }
            }
        }
        currentItem = initCurrentItem;
        lockAdapter = new LockNewsAdapter(this, newsList, lockCache, newsPager);
        // The interceptor returns false for every position.
        lockAdapter.setClickInterceptor(new LockNewsAdapter.ClickInterceptor() {
            @Override
            public boolean intercept(int position) {
                return false;
            }
        });
        newsPager.setAdapter(lockAdapter);

        log.i("scrollToPosition, initCurrentItem: " + initCurrentItem);
        newsPager.smoothScrollToPosition(initCurrentItem);
        currentPosition = initCurrentItem;

        // Keeps the first ad slot from falling before the start card. Example: nextAdPosition 0
        // with a start item of 1 becomes 1.
        if (nextAdPosition < initCurrentItem) {
            nextAdPosition = initCurrentItem;
            startInsertAdPos = nextAdPosition;
            log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + initCurrentItem);
        }
        // Queues a ready ad if one exists, then tries to place it at the start item.
        loadAd(Boolean.valueOf(false));
        int initPositionWithAd = currentItem;
        tryInsertAd(initPositionWithAd);

        log.i("isNoCacheNews: " + isNoCacheNews);
        if (isNoCacheNews) {
            log.i("没有缓存资讯。。。。");
            lockCache.loadNews();
        }
    }

    /**
     * Despite its name, isRightSwipe is true when the position increased. From the size check,
     * news loads once the position reaches itemCount - 4 (for 20 items, position 16), unless the
     * adapter reports no more. Positions 0 and the last one have no news card: they reset the
     * branding images and return early.
     */
    private void onPageSelected(int position) {
        boolean isRightSwipe = false;
        if (position > currentPosition) {
            isRightSwipe = true;
            if (isResumed) {
                AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_card_swipe_left");
            }
        } else if (position < currentPosition) {
            if (isResumed) {
                AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_card_swipe_right");
            }
        }

        currentPosition = position;
        lockCache.resetChannel();
        if (lockAdapter == null) {
            log.e("lockAdapter is null !!!");
            return;

        } else if (position >= lockAdapter.getItemCount() - 3 - 1 && !lockAdapter.isNoMore() && ListUtils.isEmpty(pendingNews)) {
            log.i("滑到了倒数第三项，拉取数据");
            lockCache.loadNews();
        } else {
            log.i("没有触数据加载。。。");
        }

        if (position == 0 || position == lockAdapter.getItemCount() - 1) {
            resetDefaultImages();
            return;
        }

        LockFlowNewsInfo lockFlowNews = lockAdapter.getNewsInfo(position);

        // Counting runs only for a forward move onto an unread card while resumed with ads
        // enabled; marking ifRead = 1 stops the same card from counting twice. Example: with
        // adFrequency 5, five counted cards bring adSpaceOffset from 5 to 0, which reports an
        // impression and resets it to 5.
        if (isResumed && isRightSwipe && lockFlowNews.flowNewsInfo.ifRead == 0 && adFrequency > 0) {
            showNewsNum++;
            localOffset--;
            if (localOffset < 0) {
                delayNewsNum++;
            }
            adSpaceOffset--;
            lockFlowNews.flowNewsInfo.ifRead = 1;
            log.i("localOffset 更新！！！localOffset: " + localOffset);
            if (needPreloadAd) {
                fetchAd(Boolean.valueOf(false), true);
                needPreloadAd = false;
            }

            if (adSpaceOffset <= 0) {
                reportAdSpaceImpression(position);
            }
        } else {
            if (!isResumed) {
                log.i("It is invisible !!!");
            } else if (!isRightSwipe) {
                log.i("It is right Swipe !!!");
            } else if (lockFlowNews.flowNewsInfo.ifRead == 1) {
                log.i("It is readed !!!");
            }
        }

        // Found by a tag equal to its position. The previous ad card gets touch interception back
        // on and an unshow call; the current ad card has interception turned off so it can take
        // touches.
        if (lastShowView != null && lastShowView instanceof LockAdRelativeLayout) {
            ((LockAdRelativeLayout) lastShowView).setInterceptTouchEvent(true);
            log.i("lastShowView is Ad true");
            lockAdapter.onAdItemUnShow();
        }

        View currentView = newsPager.findViewWithTag(position);
        if (currentView != null) {
            lastShowView = currentView.findViewById(R.id.content_layout);
        }

        if (lastShowView != null && lastShowView instanceof LockAdRelativeLayout) {
            ((LockAdRelativeLayout) lastShowView).setInterceptTouchEvent(false);
        }

        // An ad-show is reported only when isListDisplay() is true and the view is a
        // LockAdRelativeLayout. That resets the localOffset countdown to adFrequency and preloads
        // the next ad. Cards whose isListDisplay() is false are reported as news shows.
        if (isResumed) {
            if (lockFlowNews.flowNewsInfo.isListDisplay()) {
                if (lastShowView != null && lastShowView instanceof LockAdRelativeLayout) {
                    lockAdapter.bindAdItem(lastShowView, position, true);
                    log.i("上报 AdStatistics onAdItemShow...position: " + position);
                    lockAdapter.onAdItemShow(position);
                    log.i("lastShowView is Ad false");
                    localOffset = adFrequency;
                    log.i("预加载下一广告*****, 更新localOffset：" + localOffset);
                    lockAdLoader.preloadAd();
                }
            } else {
                AnalyticsReporter.reportNewsShow(lockFlowNews.flowNewsInfo, null, null);
            }
        }

        // The source card supplies the logo and name images with local placeholders. Style "1"
        // uses the local background, style "2" loads backgroundUrl through Glide when it is not
        // empty, and any other style, or no card, restores all three defaults.
        if (null != lockFlowNews.sourceCard) {
            SourceCardHelper.loadImageWithPlaceholder(this, lockFlowNews.sourceCard.mediaLogoUrl, lock_icon_img, R.drawable.lock_logo);
            SourceCardHelper.loadImageWithPlaceholder(this, lockFlowNews.sourceCard.sourceNamePicUrl, lock_app_name_img, R.drawable.lock_app_name);

            switch (lockFlowNews.sourceCard.cardStyle) {
                case "1":
                    lock_bg_img.setImageResource(R.drawable.lock_bg);
                    break;

                case "2":
                    if (StringUtils.isNotEmpty(lockFlowNews.sourceCard.backgroundUrl)) {
                        Glide.with(this).load(lockFlowNews.sourceCard.backgroundUrl).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                setImage(resource, glideAnimation);
                            }

                            public void setImage(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                lock_bg_img.setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        lock_bg_img.setImageResource(R.drawable.lock_bg);
                    }
                    break;

                default:
                    resetDefaultImages();
                    break;
            }
        } else {
            resetDefaultImages();
        }
    }

    /**
     * Activity.onTouchEvent only gets touches that no view consumed. The first such touch queues
     * any ready ad and starts a preload, if nothing has done so yet.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (needPreloadAd) {
            log.i("用户触摸屏幕，触发预加载广告");
            loadAd(Boolean.valueOf(false));
            lockAdLoader.preloadAd();
            needPreloadAd = false;
        }
        return super.onTouchEvent(event);
    }
    private void resetDefaultImages() {
        lock_bg_img.setImageResource(R.drawable.lock_bg);
        lock_icon_img.setImageResource(R.drawable.lock_logo);
        lock_app_name_img.setImageResource(R.drawable.lock_app_name);
    }

    /**
     * Adds a non-empty batch to newsList and the adapter, passing the last item's loading view so
     * the adapter can update it. After the first batch, later appends trigger an ad preload so an
     * earlier failed ad load gets another chance.
     */
    private void appendNews(ArrayList<LockFlowNewsInfo> flowNewsinfoList) {
        if (flowNewsinfoList == null || flowNewsinfoList.size() <= 0) {
            log.i("flowNewsinfoList is null, not need reflesh !!!");
            return;
        }

        if (lockAdapter == null && lockAdapter.isNoMore()) {
            log.i("lockAdapter is null or lockAdapter.mIsFainOrOver: " + lockAdapter.isNoMore());
            return;
        }

        int oldSize = newsList.size();
        newsList.addAll(flowNewsinfoList);
        log.i("addNewsData....");

        View lastView = newsPager.findViewWithTag(lockAdapter.getItemCount() - 1);
        View loadingView = null;
        if (lastView != null) {
            loadingView = lastView.findViewById(R.id.loading_id);
        }
        lockAdapter.appendNews(flowNewsinfoList, loadingView);
        if (oldSize == 0) { // It means first loading
            // Position 1 is the first news card, since position 0 holds no news.
            newsPager.smoothScrollToPosition(1);
        }
        newsPager.setCurrentViewScaleNomal();
        if (!firstLoad) {

            log.i("新加载一屏数据后，触发一下广告预加载，防止中间广告加载失败，再也没有触发的机会");
            lockAdLoader.preloadAd();
        }
        firstLoad = false;
    }

    /**
     * Cards between ads for slot "7" from AdConfig; zero or less turns off ad fetching, placing
     * and read counting.
     */
    private int adFrequency;
    /**
     * Starting offset from AdConfig, used on the first open and when the stored localOffset
     * exceeds adFrequency.
     */
    private int normalOffset;
    /**
     * Countdown of counted cards until the next ad, saved across instances; it can go negative,
     * and those cards are counted in delayNewsNum.
     */
    private int localOffset;
    /**
     * Countdown until the next ad-space impression report, saved across instances.
     */
    private int adSpaceOffset;
    /**
     * FIFO of items waiting to be written into the list: ads from fetchAd and copies of the news
     * cards they replaced. An item that finds no room is pushed back to the head.
     */
    private LinkedList<LockFlowNewsInfo> refreshTasks;
    /**
     * Positions that already reported an ad-space impression, so revisiting a position does not
     * report it again.
     */
    private HashSet<Integer> reportedPositions;
    /**
     * News copies overwritten by items whose isListDisplay() is false, plus such items that found
     * no room; onNewsLoaded puts them ahead of the next batch.
     */
    private ArrayList<LockFlowNewsInfo> replacedNews;
    /**
     * Ad keys already queued; the set is only added to here, so a key is queued at most once per
     * instance.
     */
    private HashSet<String> addedAdIds;

    /**
     * Resets the countdown and reports only the first time a position reaches it.
     */
    private void reportAdSpaceImpression(int position) {
        if (reportedPositions.contains(new Integer(position))) {
            log.i("The adSpace has reported !!!");
            return;
        }
        log.i("上报 AdStatistics.adspace_impression， position：" + position);
        adSpaceOffset = adFrequency;
        AdStatistics.reportImpression("7", 0);
        reportedPositions.add(new Integer(position));
    }


    /**
     * On the first open it uses normalOffset and stores the flag so this happens once. It then
     * clamps: a stored value of -2 becomes 0, and a stored 8 with adFrequency 5 becomes
     * normalOffset. nextAdPosition is seeded only while still -1. Collections are created only
     * when null, so a repeat call keeps queued items.
     */
    private void initAdConfig() {

        adFrequency = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("7");
        normalOffset = AdConfig.getInstance(XZAplication.getInstance()).getOffset("7");
        localOffset = SPUtils.getInt(XZAplication.getInstance(), "key_local_offset");
        adSpaceOffset = SPUtils.getInt(XZAplication.getInstance(), "key_adspace_offset");
        boolean isFirstOpen = SPUtils.getBoolean(XZAplication.getInstance(), "is_first_open_lock", true);
        if (isFirstOpen) {
            localOffset = normalOffset;
            SPUtils.putBoolean(XZAplication.getInstance(), "is_first_open_lock", false);
        }
        log.i("localOffset: " + localOffset + ", normalOffset: " + normalOffset + ", nextAdPosition: " + nextAdPosition + ", adSpaceOffset: " + adSpaceOffset);

        if (localOffset <= 0) {
            localOffset = 0;
        }

        if (localOffset > adFrequency) {
            localOffset = normalOffset;
        }

        if (adSpaceOffset <= 0) {
            adSpaceOffset = adSpaceOffset;
        }

        if (nextAdPosition < 0) {
            nextAdPosition = localOffset;
        }
        startInsertAdPos = nextAdPosition;
        log.i("************************startInsertAdPos: " + startInsertAdPos);

        if (refreshTasks == null) {
            refreshTasks = new LinkedList<LockFlowNewsInfo>();
        }

        if (reportedPositions == null) {
            reportedPositions = new HashSet<Integer>();
        }

        if (replacedNews == null) {
            replacedNews = new ArrayList<LockFlowNewsInfo>();
        }

        if (addedAdIds == null) {
            addedAdIds = new HashSet<String>();
        }
    }



    /**
     * Non-forced fetch: when no ad is ready it does not start a preload.
     */
    private void loadAd(Boolean isLoadLocalAd) {
        fetchAd(isLoadLocalAd, false);
    }

    /**
     * Asks lockAdLoader for a ready ad, with this activity as the listener. A new ad key is
     * wrapped, typed and queued; a known key is skipped. When nothing is ready and the fetch is
     * forced, it starts a preload, and the later onAdLoaded fetches and places the ad.
     */
    private void fetchAd(Boolean isLoadLocalAd, boolean isForceLoad) {

        if (adFrequency <= 0) {
            log.i("not need insert ad !!! normalFrq: " + adFrequency);
            return;
        }
        FlowNewsinfo flowNewsInfo = lockAdLoader.loadAd("7", this, isLoadLocalAd.booleanValue());

        if (flowNewsInfo != null) {
            if (addedAdIds.contains(flowNewsInfo.adKey)) {
                log.i("The ad has added to list, waiting !!!");
            } else {
                log.i("广告读取成功。。。");
                LockFlowNewsInfo adNews = new LockFlowNewsInfo(flowNewsInfo);
                LockNewsTypeHelper.setNewsType(adNews);
                enqueueRefreshTask(adNews);
                addedAdIds.add(flowNewsInfo.adKey);
            }
        } else if (isForceLoad) {
            lockAdLoader.preloadAd();
        }
    }

    /**
     * Null items are dropped, so the queue never holds null.
     */
    private void enqueueRefreshTask(LockFlowNewsInfo adNews) {

        if (adNews != null) {
            refreshTasks.add(adNews);
        }
    }

    /**
     * Guards run in order: backward moves, ads off, empty queue (which triggers a fetch), and no
     * room. Example: with itemCount 12, a nextAdPosition of 11 waits for more news. Items whose
     * isListDisplay() is true go to insertAdInPage. Others, including displaced news copies, go to
     * fillReplacedNews and move further along the list.
     */
    private void tryInsertAd(int curSelectPos) {
        if (curSelectPos < lastSelectPos) {
            log.i("slip right, not need indert");
            return;
        }

        if (adFrequency <= 0) {
            log.i("not need insert ad !!! normalFrq: " + adFrequency);
            return;
        }

        if (refreshTasks == null || refreshTasks.size() <= 0) {
            log.i("There is no reflash tsk !!!");
            loadAd(Boolean.valueOf(false));
            return;
        }

        if (lockAdapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        if (nextAdPosition >= lockAdapter.getItemCount() - 1) {
            log.i("The news list is not enough to insert ad !!! waiting ... nextAdPosition: " + nextAdPosition + ", (lockAdapter.getItemCount() - 1) = "
                    + (lockAdapter.getItemCount() - 1));
            return;
        }

        LockFlowNewsInfo adNews = refreshTasks.removeFirst();
        if (adNews == null) {
            log.i("The reflesh tsk is error !!!");
            return;
        }

        if (adNews.flowNewsInfo != null && adNews.flowNewsInfo.isListDisplay()) {
            insertAdInPage(curSelectPos, adNews);
        } else {
            fillReplacedNews(curSelectPos, adNews);
        }
        // Updated only after an item was taken from the queue, so early returns leave the
        // backward-swipe limit unchanged.
        lastSelectPos = curSelectPos;
    }

    /**
     * While paused it writes straight to nextAdPosition. While resumed it keeps the ad at least
     * two cards ahead of the current one. Example: current 6 and next 7 becomes 8; if 8 is at or
     * past itemCount - 1, the ad goes back to the head of the queue and waits.
     */
    private void insertAdInPage(int curSelectPos, LockFlowNewsInfo adNews) {

        log.i("curSelectPos: " + curSelectPos + ", nextAdPosition: " + nextAdPosition);
        if (lockAdapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        if (!isResumed) {
            replaceNewsWithAd(nextAdPosition, adNews);
            return;
        }

        int tempNextInnerIndex = nextAdPosition;
        if (curSelectPos + 2 > tempNextInnerIndex) {
            tempNextInnerIndex = curSelectPos + 2;
            if (tempNextInnerIndex >= lockAdapter.getItemCount() - 1) {
                log.i("The news list is not enough to insert ad !!! waiting ... changePosition : " +
                        tempNextInnerIndex + ", lockAdapter.getItemCount() - 1: " + (lockAdapter.getItemCount() - 1));

                refreshTasks.addFirst(adNews);
                return;
            }
            nextAdPosition = tempNextInnerIndex;
        }
        replaceNewsWithAd(nextAdPosition, adNews);
    }

    /**
     * Both callers pass nextAdPosition as adPos. When no news item exists there, the ad goes back
     * to the head and the slot moves up by one for the next try. Otherwise the displaced news copy
     * joins the tail, and the slot advances by adFrequency; for example 4 becomes 9 with frequency
     * 5.
     */
    private void replaceNewsWithAd(int adPos, LockFlowNewsInfo adNews) {
        LockFlowNewsInfo tempLockFlowNewsInfo = lockAdapter.getNewsInfo(adPos);
        if (tempLockFlowNewsInfo == null) {
            log.i("tempLockFlowNewsInfo is null !!!");
            refreshTasks.addFirst(adNews);
            nextAdPosition++;
            return;
        }

        enqueueRefreshTask(tempLockFlowNewsInfo.copy());
        log.i("update position " + nextAdPosition);
        lockAdapter.updateItem(nextAdPosition, adNews);
        lastInsertAdPos = nextAdPosition;
        nextAdPosition += adFrequency;
    }

    /**
     * Target is two after the last ad, or two after the current card if that is further. Example:
     * last ad 4 and current 3 give 6; current 7 gives 9. Only the current-card target is
     * bounds-checked; when it does not fit, the item waits in replacedNews. If the target holds no
     * item, the item is not queued again.
     */
    private void fillReplacedNews(int curSelectPos, LockFlowNewsInfo adNews) {

        log.i("curSelectPos: " + curSelectPos + ", lastInserAdPos: " + lastInsertAdPos);

        if (lockAdapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        int tempIntervalIndex = lastInsertAdPos + 2;
        if (curSelectPos + 2 > tempIntervalIndex) {
            tempIntervalIndex = curSelectPos + 2;
            if (tempIntervalIndex >= lockAdapter.getItemCount() - 1) {
                log.i("The news list is not enough to insert ad !!! waiting ...");
                replacedNews.add(adNews);
                return;
            }
        }

        LockFlowNewsInfo tempLockFlowNewsInfo = lockAdapter.getNewsInfo(tempIntervalIndex);
        if (tempLockFlowNewsInfo == null) {
            log.i("tempLockFlowNewsInfo is null !!!");
            return;
        }
        replacedNews.add(tempLockFlowNewsInfo.copy());
        log.i("update position news: " + tempIntervalIndex);
        lockAdapter.updateItem(tempIntervalIndex, adNews);
    }

    /**
     * Checks the cache expiry again when an existing instance receives a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lockCache != null) {
            lockCache.checkExpiry();
        }
    }

    /**
     * Starts the ticker, schedules the one-time init and starts view timing only if the screen is
     * on. The Home-key watcher is created once and registered on every resume; pressing Home
     * finishes the page.
     */
    @Override
    protected void onResume() {
        log.i("LockRecyclerActivity onResume");
        super.onResume();
        needRecreate = true;
        isResumed = true;

        screenStateTracker.start();
        if (!isInitialized) {
            handler.postDelayed(initRunnable, 500);
        }

        if (isScreenOn(this)) {
            isTiming = true;
            log.i("开始计时");
            DataReporter.enterList("0x0713ff");
        }

        if (homeKeyWatcher == null) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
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
     * Mirrors onResume: cancels a pending init, closes the timing pair and unregisters the Home
     * watcher. It then reports the shown and delayed counts and resets them, so each report covers
     * one visible period.
     */
    @Override
    protected void onPause() {
        log.i("LockRecyclerActivity onPause");
        super.onPause();
        isResumed = false;

        screenStateTracker.stop();
        if (!isInitialized) {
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

            log.i("action_lock_ad_show_about jsonObject:  " + jsonObject.toString());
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
     * The parameter newsList shadows the field. Parked replacedNews items come first so displaced
     * cards reappear at the start of the next batch; the queue is cleared before the post so they
     * are not added twice.
     */
    @Override
    public void onNewsLoaded(final ArrayList<LockFlowNewsInfo> newsList) {
        if (isFinishing())
            return;

        final ArrayList<LockFlowNewsInfo> merged = new ArrayList<LockFlowNewsInfo>();
        if (replacedNews.size() > 0) {
            log.i("将被替换资讯放入下一屏首位！！！");
            merged.addAll(replacedNews);
        }
        merged.addAll(newsList);
        replacedNews.clear();

        Runnable mGetNewsRunnable = new Runnable() {
            public void run() {
                log.i("更新数据！！！");
                appendNews(merged);
            }
        };

        handler.post(mGetNewsRunnable);
    }

    /**
     * When parked items exist they are appended as a final batch; otherwise the adapter shows its
     * no-more footer.
     */
    @Override
    public void onNewsLoadFailed() {
        log.i("loadFailOrOver***************************************************************");
        if (isFinishing()) {
            return;
        }

        if (replacedNews.size() > 0) {
            final ArrayList<LockFlowNewsInfo> merged = new ArrayList<LockFlowNewsInfo>();
            merged.addAll(replacedNews);
            replacedNews.clear();
            Runnable mGetNewsRunnable = new Runnable() {
                public void run() {
                    log.i("更新数据！！！");
                    appendNews(merged);
                }
            };
            handler.post(mGetNewsRunnable);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lockAdapter.showNoMore(null);
                }
            });
        }
    }

    /**
     * Null weather leaves the current text and icon unchanged.
     */
    @Override
    public void onWeatherLoaded(WeatherInfo weatherInfo) {
        if (weatherInfo != null) {
            lock_weather_tv.setText(weatherInfo.temp);
            lock_weather_tip_tv.setText(weatherInfo.description);
            Glide.with(this).load(weatherInfo.icon).asBitmap().into(lock_weather_img);
        }
    }

    @Override
    public void onTimeChanged(String time, String date) {
        lock_time_tv.setText(time);
        lock_date_tv.setText(date);
    }

    /**
     * Takes a View so it can be bound as a layout onClick handler; request code 100 is matched in
     * onActivityResult.
     */
    public void gotoSetting(View view) {
        startActivityForResult(new Intent(this, LockSettingActivity.class), 100);
        AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_setting");
    }

    /**
     * Finishes only when the settings screen returns the switch as false; a missing extra counts
     * as true, so the page stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (data != null && !data.getBooleanExtra(LockSettingActivity.EXTRA_SWITCH_STATE, true)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this != null && !this.isFinishing()) {
            super.onBackPressed();
            log.i("back key");
            AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock_by_backkey");
        }
    }

    /**
     * Pending handler callbacks, such as the init, the guide fade and news appends, are cleared
     * first so none run after teardown. The offsets are saved so the next instance continues the
     * same ad spacing.
     */
    @Override
    protected void onDestroy() {
        log.i("LockRecyclerActivity onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        isShowing = false;
        homeKeyWatcher = null;
        EventEye.unRegisterrObserver("ACTION_ON_WEATHER_BACK", "LockRecyclerActivity", weatherObserver);
        EventEye.unRegisterrObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", newsRefreshObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);

        SPUtils.putInt(XZAplication.getInstance(), "key_local_offset", localOffset);
        SPUtils.putInt(XZAplication.getInstance(), "key_adspace_offset", adSpaceOffset);

        log.i("newsList.size(): " + newsList.size() + ", localOffset: " + localOffset + ", adSpaceOffset: " + adSpaceOffset);

        AdManager.getInstance().removeCallback("7");
        lockCache.detach();
        lockWeatherLoader = null;
        screenStateTracker = null;

        super.onDestroy();
        AnalyticsReporter.trackEvent(getApplicationContext(), "lockscreen_unlock");
    }

    /**
     * A newly loaded ad is queued and then placed relative to the current page.
     */
    @Override
    public void onAdLoaded(ArrayList<AdModel> adList, String typeDiff) {
        log.i("*************请求广告返回成功******************");
        loadAd(Boolean.valueOf(false));
        tryInsertAd(currentItem);
    }

    /**
     * Failures are only logged; the next page change or news batch tries again.
     */
    @Override
    public void onAdFailed(String typeDiff, String errorMsg) {
        log.i("*************请求广告返回失败******************");
    }

    @Override
    public void onAdClicked(AdModel adModel, String typeDiff) {
    }

    @Override
    public void onAdShown(AdModel adModel, String typeDiff) {
    }

    @Override
    public void onLoaderAttached(AdLoader loader) {
    }
}
