/*
 * Runs a lock-screen activity, shown over the keyguard, that pages news cards sideways beneath a
 * clock, date and weather header and splices ads into the card list at a configured spacing. News
 * arrives through LockCallback (onNewsLoaded, onNewsLoadFailed) from LockNewsLoader, and ads
 * arrive through AdLoadListener from LockAdManager. Ready ads are queued in refreshQueue, and one
 * queued item is placed each time a forward scroll settles; the news card an ad displaces is
 * re-queued and later put two cards after that ad. The counters localOffset and adSpaceOffset
 * count unread cards shown. They are saved through SPUtils in onDestroy and read back in
 * initAdConfig, so the ad spacing carries over to the next lock screen.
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
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.HomeKeyWatcher;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.biz.LockGuideHelper;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;
import com.alnedex.xiaozhi.lock.presenter.LockNewsLoader;
import com.alnedex.xiaozhi.lock.presenter.LockTimeTicker;
import com.alnedex.xiaozhi.lock.presenter.LockWeatherLoader;
import com.alnedex.xiaozhi.lock.presenter.SourceCardHelper;
import com.alnedex.xiaozhi.lock.helper.LockNewsTypeHelper;
import com.alnedex.xiaozhi.lock.view.LockRecyclerViewPage;
import com.alnedex.xiaozhi.lock.view.adapter.LockNewsAdapter;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.service.InitiateService;
import com.alnedex.xiaozhi.setting.CommonWebActivity;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LockViewPageActivity extends BaseActivity implements AdLoadListener, LockCallback {
    /**
     * Set true in onCreate and false in onDestroy; static, so it belongs to the class rather than
     * to one instance.
     */
    private static boolean instanceActive = false;
    /**
     * True when the last page change moved to a higher position; onItemShown counts a card toward
     * ad spacing only on such forward moves.
     */
    private boolean isLeftSwipe = false;
    private TextView timeTv;
    private TextView dateTv;
    private LockNewsAdapter adapter;
    /**
     * FIFO of items waiting to be placed: ads added by requestAdWithWait and news cards displaced
     * by replaceItemAt. insertAdIfNeeded consumes one entry per settled forward scroll.
     */
    private LinkedList<LockFlowNewsInfo> refreshQueue;
    /**
     * News held back because there was no room to place it, or because a deferred item displaced
     * it; these go in front of the next batch in onNewsLoaded or are flushed by onNewsLoadFailed.
     */
    private ArrayList<LockFlowNewsInfo> replacedNews;
    /**
     * One-shot trigger: the first touch or the first counted card requests an ad and then clears
     * this, so that request happens once per instance.
     */
    private boolean adPreloadPending = true;
    /**
     * Makes initRunnable do its guide-hiding work at most once; onResume and onPause also check it
     * before posting or removing the runnable.
     */
    private boolean initDone = false;
    /**
     * Adapter position where the next queued ad will replace a card; -1 until initAdConfig derives
     * it from localOffset.
     */
    private int nextAdPosition = -1;
    /**
     * Position of the most recently placed ad; deferReplace puts displaced news at least two
     * positions after it.
     */
    private int lastInsertAdPos = 0;
    private int startInsertAdPos = 0;
    /**
     * Position at which the last queue entry was consumed; insertAdIfNeeded ignores settle events
     * at lower positions.
     */
    private int lastSelectPos = 0;

    // weather
    private TextView weatherTv;
    private TextView weatherTipTv;
    private ImageView weatherImg;
    /**
     * Empty until onWeatherLoaded stores the weather link; the click handler opens the web page
     * only when it is non-empty.
     */
    private String WEATHER_WEB_URL = "";

    // 底部用来展示新闻信息的列表
    private LockRecyclerViewPage newsViewPager;
    private ImageView iconImg;
    private ImageView appNameImg;
    private ImageView backgroundImg;
    private ArrayList<LockFlowNewsInfo> newsList;
    private LockNewsLoader newsRepository;

    private HomeKeyWatcher homeKeyWatcher;

    /**
     * True from onResume (only if the screen is interactive) until onPause; it gates card
     * counting, show reports, header refreshes and inline ad placement.
     */
    private boolean isVisible;
    /**
     * Pairs each DataReporter.enterList in onResume with exactly one exitList in onPause.
     */
    private boolean isTiming;
    private LockAdManager adLoader;
    /**
     * Positions whose ad-space impression was already reported, so each position is reported at
     * most once per instance.
     */
    private HashSet<Integer> reportedAdSpaces;
    /**
     * contentIds of ads already queued, so an ad the loader returns again is not inserted twice.
     */
    private HashSet<String> addedAdIds;
    /**
     * Number of cards between ads, read from AdConfig; a value of zero or less turns off all ad
     * queuing, placement and counting.
     */
    private int adFrequency;
    /**
     * Countdown of unread cards until the next ad-space impression report; reportAdSpaceImpression
     * resets it to adFrequency.
     */
    private int adSpaceOffset;
    private int defaultOffset;
    /**
     * Countdown of unread cards until an ad is due; it goes negative once an ad is overdue, and
     * its magnitude is the number of cards shown past due.
     */
    private int localOffset;
    private Handler handler;
    private LockTimeTicker ticker;
    private LockWeatherLoader weatherPresenter;
    private EventEye.IObserver weatherObserver;
    private EventEye.IObserver refreshObserver;
    private Observer collectObserver;
    private Runnable initRunnable;
    private TextView guideTv;
    private boolean awaitingFirstLoad = true;
    private boolean forceCleanCache;
    /**
     * Current page position; onResume re-counts this card and onDestroy saves it with the cached
     * list.
     */
    private int currentItem = 0;
    private int showNewsNum = 0;
    /**
     * Cards shown while an ad was overdue; reported and reset in onPause together with
     * showNewsNum.
     */
    private int delayNewsNum = 0;
    /**
     * Ads placed in the list but not yet shown; while positive, onItemShown skips the overdue-ad
     * preload.
     */
    private int wait2ShowAdNum = 0;
    /**
     * Content view of the last shown card, so the adapter can be told that card left the screen
     * before the next one is bound.
     */
    private View lastShowView;
    /**
     * Identifies what the header currently shows: the card's mediaLogoUrl, "0" for the default
     * images, or "error" after a failed image load, which makes the next refresh reload instead of
     * skipping.
     */
    private String lastSourceCardType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy.
        instanceActive = true;

        log.i("LockRecyclerActivity onCreate");

        // Window background and flags are set before setContentView; applyWindowFlags also adds
        // the show-when-locked and dismiss-keyguard flags.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        applyWindowFlags(getWindow());

        setContentView(R.layout.activity_lock_recycler_viewpage);


        // Order matters: applyTheme finds the views and newsViewPager; initAdConfig sets the
        // counters and creates the queues; initData creates newsRepository and adLoader.
        // loadNewsList uses all of these.
        applyTheme();
        initAdConfig();
        initData();

        loadNewsList(false);
    }

    /**
     * 设置全面屏
     */
    public void applyWindowFlags(Window window) {

        // On API 21+ the window draws its own transparent status bar; on API 19–20 only the
        // translucent status and navigation flags exist.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // These flags let the activity appear above the lock screen and dismiss a non-secure
        // keyguard.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Overridden with an empty body, so nothing runs here; the background is set directly in
     * onCreate.
     */
    @Override
    protected void applyWindowBackground() {

    }

    private void applyTheme() {
        // The finish listener only logs and reports the slide-to-unlock event.
        new SlidingLayout(this).setOnFinishListener(new SlidingLayout.OnFinishListener() {
            @Override
            public void onFinish() {
                log.i("Slide Finish");
                // 数据上报--上报滑动解锁
                AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_unlock_by_slide");
            }
        });
        backgroundImg = (ImageView) findViewById(R.id.lock_bg_img);
        backgroundImg.setImageResource(R.drawable.lock_bg);

        iconImg = (ImageView) findViewById(R.id.lock_icon_img);
        appNameImg = (ImageView) findViewById(R.id.lock_app_name_img);
        timeTv = (TextView) findViewById(R.id.lock_time_tv);
        dateTv = (TextView) findViewById(R.id.lock_date_tv);
        weatherTv = (TextView) findViewById(R.id.lock_weather_tv);
        weatherTipTv = (TextView) findViewById(R.id.lock_weather_tip_tv);
        weatherImg = (ImageView) findViewById(R.id.lock_weather_img);
        guideTv = (TextView) findViewById(R.id.lock_guide_tv);
        // On screens shorter than 801 pixels the date and weather block is hidden.
        if (ScreenUtils.getScreenHeight(this) < 801) {
            findViewById(R.id.date_weather).setVisibility(View.GONE);
        }
        //显示布局界面
        if (!LockGuideHelper.checkGuideShown(this)) {
            guideTv.setVisibility(View.VISIBLE);
        } else {
            guideTv.setVisibility(View.GONE);
        }

        // init recyclerview
        newsViewPager = (LockRecyclerViewPage) findViewById(R.id.lock_news_view_pager);

        ViewGroup.LayoutParams para = newsViewPager.getLayoutParams();
        // The pager takes 400/640 of the screen height, for example 1920 * 400 / 640 = 1200 px;
        // multiplying first keeps the integer division exact.
        para.height = ScreenUtils.getScreenHeight(this) * 400 / 640;
        newsViewPager.requestLayout();

        // 设置列表关联布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false); //横向
        // Prefetching four items lets neighbouring cards be laid out before the user swipes to
        // them.
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(4);
        newsViewPager.setLayoutManager(layoutManager);
        newsViewPager.setLongClickable(true);

        // Forward moves go through onItemShown with ad-triggered loading allowed; backward moves
        // only refresh the header and report the swipe, so they never count cards or rotate
        // lastShowView.
        newsViewPager.addOnPageChangedListener(new LockRecyclerViewPage.PageChangeListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                log.i("****************************111********oldPosition: " + oldPosition + ", newPosition: " + newPosition);

                currentItem = newPosition;

                if (oldPosition < newPosition) {
                    isLeftSwipe = true;

                    if (isVisible) {
                        // 数据上报--上报向左滑动新闻卡片事件
                        AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_card_swipe_left");
                    }

                    onItemShown(newPosition, true);
                } else if (oldPosition > newPosition) {
                    isLeftSwipe = false;

                    LockFlowNewsInfo selectedNewsItem = adapter.getNewsInfo(newPosition);
                    refreshSourceCard(selectedNewsItem);

                    if (isVisible) {
                        // 数据上报--上报向右滑动新闻卡片事件
                        AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_card_swipe_right");
                    }
                }

            }
        });
        // Queue items are placed only once a forward scroll settles, so cards are not replaced
        // while they are moving.
        newsViewPager.setOnScrollIdleListen(new LockRecyclerViewPage.OnScrollIdleListener() {
            @Override
            public void onScrollIdle(int oldPosition, int newPosition) {
                log.i("************************************oldPosition: " + oldPosition + ", newPosition: " + newPosition);
                if (oldPosition < newPosition) {
                    insertAdIfNeeded(newPosition);
                }
            }
        });

        // Lifts the slide area above the navigation bar when the platform reports that one is
        // shown.
        int navigationBarHeight = getNavigationBarHeight();
        log.i("navigationBarHeight: " + navigationBarHeight);
        if (navigationBarHeight > 0) {
            setMargins(findViewById(R.id.lock_slide), 0, 0, 0, navigationBarHeight);
        }
        bindClickListeners();
    }

    private ClickHandler clickHandler;

    /**
     * Only the logo views are bound here; the weather views are bound by bindWeatherClicks once a
     * weather result arrives.
     */
    private void bindClickListeners() {
        if (clickHandler == null) {
            clickHandler = new ClickHandler();
        }

        iconImg.setOnClickListener(clickHandler);
        appNameImg.setOnClickListener(clickHandler);
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lock_icon_img:
                case R.id.lock_app_name_img:
                    // Tapping the logo or app name opens the main screen and closes the lock
                    // screen.
                    Intent intent = new Intent(LockViewPageActivity.this, MainHomeActivity.class);
                    startActivity(intent);
                    finish();

                    // 数据上报--上报点击图标或者logo的事件
                    AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_logo_click");
                    break;

                case R.id.lock_weather_img:
                case R.id.lock_weather_tv:
                case R.id.lock_weather_tip_tv:
                    // The weather page opens only after onWeatherLoaded has stored a link;
                    // otherwise the tap is only logged.
                    if (!TextUtils.isEmpty(WEATHER_WEB_URL)) {
                        log.i("weatherWebUrl: " + WEATHER_WEB_URL);
                        Intent weatherIntent = new Intent(LockViewPageActivity.this, CommonWebActivity.class);
                        weatherIntent.putExtra("isFromLock", true);
                        weatherIntent.putExtra("url", WEATHER_WEB_URL);
                        weatherIntent.putExtra("extra_from", 1);
                        startActivity(weatherIntent);

                        // 数据上报--上报点击天气面板时事件
                        AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_weather_click");
                    } else {
                        log.i("weatherWebUrl is null !!!");
                    }

                    break;
            }
        }
    }

    /**
     * 获取底部navigationbar的高度
     */
    private int getNavigationBarHeight() {
        // Looks up the platform's own resources by name and returns the navigation-bar height only
        // when the system config says the bar is shown; otherwise it returns 0.
        int navigationBarHeight = 0;
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        int rid = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (rs.getBoolean(id)) {
            // 获取NavigationBar的高度
            navigationBarHeight = rs.getDimensionPixelSize(rid);
        }

        log.v("getNavigationBarHeight height:" + navigationBarHeight + ", resources.getBoolean(rid): " + rs.getBoolean(id));
        return navigationBarHeight;
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params carry no margins are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * 初始化viewpage屏幕信息
     */
    private void onItemShown(int position, boolean isRequestAd) {
        newsRepository.resetChannel();
        if (adapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        log.i("**************************************************************************position: " + position);
        // 滑动到了倒数第三项，拉取数据
        if (position >= adapter.getItemCount() - 3 - 1 && !adapter.isNoMore()) {
            log.i("滑到了倒数第三项，拉取数据");
            if (isRequestAd) {
                newsRepository.loadNews();
            }
        } else {
            log.i("没有触数据加载。。。");
        }

        // The first and last adapter positions are not treated as news cards; they only reset the
        // header to the default images.
        if (position == 0 || position == adapter.getItemCount() - 1) {
            log.i("********************setDefaultUI1**************");
            setDefaultUI();
            return;
        }

        final LockFlowNewsInfo selectedNewsItem = adapter.getNewsInfo(position);
        if (selectedNewsItem == null || selectedNewsItem.flowNewsInfo == null) {
            return;
        }

        // A card counts only when it is visible, reached by a forward swipe, unread and ads are
        // enabled; marking it read below stops it being counted again.
        if (isVisible && isLeftSwipe && selectedNewsItem.flowNewsInfo.ifRead == 0 && adFrequency > 0) {
            showNewsNum++;
            localOffset--;

            // Once localOffset is below zero an ad is overdue. Unless a placed ad is still waiting
            // to be shown, a preload fires when abs(localOffset) % 3 == 2, which happens at -2,
            // -5, -8 and so on: every third overdue card, starting with the second.
            if (localOffset < 0) {
                delayNewsNum++;

                //没有已填充但未展示的广告，则下一条起，每隔AD_PRE_REQUEST_NUM预加载一次广告，直到成功展示广告！！！
                if (wait2ShowAdNum <= 0 && (Math.abs(localOffset) % 3 == 2)) {
                    log.i("normalFrq: " + adFrequency + ", 没有已填充但未展示的广告，则下一条起，每隔AD_PRE_REQUEST_NUM预加载一次广告，直到成功展示广告");
                    adLoader.preloadAd();
                } else {
                    log.i("*****wait2ShowAdNum: " + wait2ShowAdNum + "， (Math.abs(localOffset) % AD_PRE_REQUEST_NUM == 1) " + (Math.abs(localOffset) % 3 == 1));
                }
            }

            log.i
                    ("**********isVisible: " + isVisible + ", isLeftSwipe: " + isLeftSwipe + ", selectedNewsItem.flowNewsinfo.ifread == 0:" + (selectedNewsItem.flowNewsInfo.ifRead == 0) + ", normalFrq: " + adFrequency);
            // adSpaceOffset counts down in step with localOffset but triggers an ad-space report
            // rather than an ad.
            adSpaceOffset--;
            selectedNewsItem.flowNewsInfo.ifRead = 1;

            log.i("localOffset 更新！！！localOffset: " + localOffset);
            // The first counted card requests an ad with needWait set, so an empty cache falls
            // back to a preload.
            if (adPreloadPending) {
                requestAdWithWait(false, true);
                adPreloadPending = false;
            }

            if (adSpaceOffset <= 0) {
                reportAdSpaceImpression(position);
            }
        } else {
            if (!isVisible) {
                log.i("It is invisible !!!");
            } else if (!isLeftSwipe) {
                log.i("It is right Swipe !!!");
            } else if (selectedNewsItem.flowNewsInfo.ifRead == 1) {
                log.i("It is readed !!!");
            }
        }

        // The adapter is told the previous card left view before lastShowView is replaced. If no
        // view is tagged with the new position, lastShowView keeps the old view.
        if (lastShowView != null) {
            log.i("lastShowView is Ad " + true);
            adapter.onAdItemUnShow();
        }

        // Pager item views are found by a tag equal to their adapter position.
        View curView = newsViewPager.findViewWithTag(position);
        if (curView != null) {
            lastShowView = curView.findViewById(R.id.content_layout);
        }

        if (isVisible) {
            // When an ad card comes into view it is bound and reported. One fewer placed ad is
            // waiting. localOffset restarts at adFrequency, and the next ad is preloaded. With
            // adFrequency 5, five more unread cards bring localOffset to 0, and the sixth makes it
            // overdue.
            if (selectedNewsItem.flowNewsInfo.isAd()) {
                if (lastShowView != null) {
                    adapter.bindAdItem(lastShowView, position, true);

                    log.i("上报 AdStatistics onAdItemShow...position: " + position);
                    adapter.onAdItemShow(position);

                    if (wait2ShowAdNum > 0) {
                        wait2ShowAdNum--;
                    }

                    log.i("lastShowView is Ad");
                    localOffset = adFrequency;
                    log.i("预加载下一广告*****, 重置localOffset：" + localOffset);
                    adLoader.preloadAd();// 展示广告时，预加载下一广告
                }
            } else {
                // 上报新闻展示
                AnalyticsReporter.reportNewsShow(selectedNewsItem.flowNewsInfo, null, null);
            }
        }

        // 刷新卡片信息
        refreshSourceCard(selectedNewsItem);

    }

    /**
     * Updates the header logo, name image and background from the card's source card. It is
     * skipped when invisible or when the logo URL matches the one already shown. A failed image
     * load sets the marker to "error", so the same URL is loaded again next time.
     */
    private void refreshSourceCard(LockFlowNewsInfo selectedNewsItem) {
        if (!isVisible) {
            log.i("The Activity is inVisible, not need reflesh !!!");
            return;
        }
        log.i("lastSourceCardUrl: " + lastSourceCardType);
        if (selectedNewsItem == null || selectedNewsItem.sourceCard == null || TextUtils.isEmpty(selectedNewsItem.sourceCard.mediaLogoUrl)) {
            log.i("********************setDefaultUI3**************");
            setDefaultUI();
            return;
        }

        if (lastSourceCardType.equals(selectedNewsItem.sourceCard.mediaLogoUrl)) {
            log.i("lastSourceCardType equal current source card type, not need reflesh !!!");
            return;
        }

        log.i("*****************************************************************************selectedNewsItem: " + selectedNewsItem.toString());

        lastSourceCardType = selectedNewsItem.sourceCard.mediaLogoUrl;
        log.i("lastSourceCardUrl: selectedNewsItem.sourceCard.mediaLogoUrl: " + selectedNewsItem.sourceCard.mediaLogoUrl + ", selectedNewsItem.sourceCard.sourceNamePicUrl: " + selectedNewsItem.sourceCard.sourceNamePicUrl);
        // Both listeners return false, so Glide still handles the result itself, including showing
        // the given fallback drawable on failure.
        SourceCardHelper.loadImageWithListener(LockViewPageActivity.this, selectedNewsItem.sourceCard.mediaLogoUrl, iconImg, R.drawable.lock_logo, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object o, Target k, boolean b) {
                lastSourceCardType = "error";
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object o1, Target k, boolean b, boolean b1) {
                return false;
            }
        });

        SourceCardHelper.loadImageWithListener(LockViewPageActivity.this, selectedNewsItem.sourceCard.sourceNamePicUrl, appNameImg, R.drawable.lock_app_name, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object o, Target k, boolean b) {
                lastSourceCardType = "error";
                return false;
            }

            @Override
            public boolean onResourceReady(Object o, Object o1, Target k, boolean b, boolean b1) {
                return false;
            }
        });

        log.i("lastSourceCardUrl: selectedNewsItem.sourceCard.cardStyle: " + selectedNewsItem.sourceCard.cardStyle);
        // Style "1" uses the bundled background and style "2" loads backgroundUrl as a bitmap. Any
        // other style calls setDefaultUI, which also sets the marker to "0", so a later card with
        // the same logo URL is refreshed again.
        switch (selectedNewsItem.sourceCard.cardStyle) {
            case "1": //默认UI
                backgroundImg.setImageResource(R.drawable.lock_bg);
                break;
            case "2": //背景图UI
                log.i("selectedNewsItem.sourceCard.backgroundUrl: " + selectedNewsItem.sourceCard.backgroundUrl);
                if (StringUtils.isNotEmpty(selectedNewsItem.sourceCard.backgroundUrl)) {
                    com.bumptech.glide.Glide.with(this)
                            .load(selectedNewsItem.sourceCard.backgroundUrl)
                            .asBitmap()
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    backgroundImg.setImageBitmap(resource);
                                }
                            });
                } else {
                    backgroundImg.setImageResource(R.drawable.lock_bg);
                }
                break;
            default:
                log.i("********************setDefaultUI2**************");
                setDefaultUI();
                break;
        }

    }

    /**
     * Restores the bundled header images; "0" marks this state so repeated calls do nothing until
     * a source card replaces it.
     */
    private void setDefaultUI() {
        if (!isVisible) {
            log.i("The Activity is inVisible, not need reflesh !!!");
            return;
        }

        if (lastSourceCardType.equals("0")) {
            log.i("last lastSourceCardType is 0, not need reflesh !!!");
            return;
        }

        lastSourceCardType = "0";
        backgroundImg.setImageResource(R.drawable.lock_bg);
        iconImg.setImageResource(R.drawable.lock_logo);
        appNameImg.setImageResource(R.drawable.lock_app_name);
    }


    @SuppressLint("SimpleDateFormat")
    private void initData() {
        handler = new Handler();

        ticker = new LockTimeTicker(handler, this);
        newsRepository = new LockNewsLoader(this);
        newsRepository.checkExpiry();

        adLoader = new LockAdManager(this);
        InitiateService.startAdConfigRequest(XZAplication.getInstance());

        weatherPresenter = new LockWeatherLoader(this, this);
        weatherPresenter.setWeather(null);
        weatherPresenter.requestWeatherIfStale();

        // Posted 500 ms after onResume and removed in onPause if it has not run yet. When the
        // guide is visible, it starts the hide animation, then fades the guide out and sets it to
        // GONE 2000 ms later.
        initRunnable = new Runnable() {
            @Override
            public void run() {
                if (!initDone) {
                    log.i("LockRecyclerActivity init");
                    initDone = true;

                    if (guideTv.getVisibility() == View.VISIBLE) {
                        LockGuideHelper.hideGuideView(guideTv);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockGuideHelper.fadeOut(guideTv);
                                guideTv.setVisibility(View.GONE);
                            }
                        }, 2000L);
                    }
                }
            }
        };

        // Registered with NotificationMgr in onPause and removed in onResume and onDestroy, so
        // collect changes made on another screen while this one is behind reach the adapter by the
        // Bundle keys "id" and "isCollect".
        collectObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data == null) {
                    log.i("date is null !!!");
                    return;
                }
                Bundle dataBundle = (Bundle) data;
                String id = dataBundle.getString("id");
                boolean isCollect = dataBundle.getBoolean("isCollect");

                adapter.updateCollectState(id, isCollect);
            }
        };
        // Only a WeatherInfo under the "data" key is passed on; other bundles are ignored.
        weatherObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
                Parcelable parcelable = (bundle != null ? bundle.getParcelable("data") : null);
                if (parcelable != null) {
                    if (parcelable instanceof WeatherInfo && weatherPresenter != null) {
                        weatherPresenter.setWeather((WeatherInfo) parcelable);
                    }
                }
            }
        };
        // A refresh event reloads with forceClean set, so the cached list is skipped and fresh
        // news is requested.
        refreshObserver = new EventEye.IObserver() {
            @Override
            public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
                loadNewsList(true);
            }
        };

        EventEye.registerObserver("ACTION_ON_WEATHER_BACK", "LockViewPageActivity", weatherObserver);
        EventEye.registerObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockViewPageActivity", refreshObserver);
    }

    /**
     * Builds a new list and adapter. Unless forced, the saved list comes first and the pager
     * resumes one card after the saved read position. nextAdPosition is then that read position
     * plus any positive localOffset: read position 7 and localOffset 3 give nextAdPosition 10 and
     * start item 8. Without cache the list starts empty at item 1, and news is requested at the
     * end.
     */
    private void loadNewsList(boolean forceClean) {
        boolean isNoCacheNews = true;
        int initCurrentItem = 1;

        log.i("forceCleanCache: " + forceClean);
        forceCleanCache = forceClean;

        newsList = new ArrayList<>();
        if (!forceClean) {
            //1. 有重组完成的新闻列表，优先读取
            List<LockFlowNewsInfo> cacheList = newsRepository.readCache(getApplicationContext());
            if (!ListUtils.isEmpty(cacheList)) {
                isNoCacheNews = false;

                newsList.addAll(cacheList);
                initCurrentItem = newsRepository.findReadPosition(getApplicationContext(), newsList);

                //重置nextAdPosition起始位置
                if (localOffset > 0) {
                    nextAdPosition = initCurrentItem + localOffset;
                } else {
                    nextAdPosition = initCurrentItem;
                }

                startInsertAdPos = nextAdPosition;
                log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + initCurrentItem);
                // The start moves past the read card only when the list has a next position.
                if (initCurrentItem < newsList.size()) {
                    initCurrentItem++;
                }
            }
        }

        currentItem = initCurrentItem;

        // Each call replaces the adapter, but refreshQueue, replacedNews and the ad sets keep
        // their contents.
        adapter = new LockNewsAdapter(LockViewPageActivity.this, newsList, newsRepository, newsViewPager);
        adapter.setClickInterceptor(new LockNewsAdapter.ClickInterceptor() {
            @Override
            public boolean intercept(int position) {
                log.i("onItemClick: " + position);
                return false;
            }
        });
        newsViewPager.setAdapter(adapter);

        wait2ShowAdNum = 0;
        //定位到接上次阅读信息的位置
        log.i("scrollToPosition, initCurrentItem: " + initCurrentItem);
        newsViewPager.smoothScrollToPosition(initCurrentItem);

        // An ad position behind the start item is pulled up to it, so an ad never lands on a card
        // already passed.
        if (nextAdPosition < initCurrentItem) {
            nextAdPosition = initCurrentItem;
            startInsertAdPos = nextAdPosition;
            log.i("startInsertAdPos: " + startInsertAdPos + ", initCurrentItem: " + initCurrentItem);
        }

        requestAd(false);

        // Tries to place a queued item right away at the start position; with nothing queued this
        // only requests an ad.
        insertAdIfNeeded(currentItem);

        log.i("isNoCacheNews: " + isNoCacheNews);
        if (isNoCacheNews) {
            log.i("没有缓存资讯。。。。");
            newsRepository.loadNews();
        }
    }

    /**
     * Reports an ad-space impression for a position once and restarts the adSpaceOffset countdown
     * at adFrequency.
     */
    private void reportAdSpaceImpression(int position) {
        if (!reportedAdSpaces.contains(new Integer(position))) {
            log.i("上报 AdStatistics.adspace_impression， position：" + position);
            adSpaceOffset = adFrequency;
            AdStatistics.reportImpression("7", 0);
            reportedAdSpaces.add(new Integer(position));
        } else {
            log.i("The adSpace has reported !!!");
        }
    }

    /**
     * Reads the spacing settings and the saved counters. On the very first lock screen,
     * localOffset uses the configured default offset. A saved localOffset larger than the current
     * frequency also falls back to the default, and a negative adSpaceOffset is clamped to 0.
     */
    private void initAdConfig() {
        adFrequency = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("7");
        defaultOffset = AdConfig.getInstance(XZAplication.getInstance()).getOffset("7");
        localOffset = SPUtils.getInt(XZAplication.getInstance(), "key_local_offset");
        adSpaceOffset = SPUtils.getInt(XZAplication.getInstance(), "key_adspace_offset");

        //首次打开锁屏的第一个广告，直接使用默认值
        if (SPUtils.getBoolean(XZAplication.getInstance(), "is_first_open_lock", true)) {
            localOffset = defaultOffset;
            SPUtils.putBoolean(XZAplication.getInstance(), "is_first_open_lock", false);
        }
        log.i
                ("localOffset: " + localOffset + ", normalOffset: " + defaultOffset + ", nextAdPosition: " + nextAdPosition + ", adSpaceOffset: " + adSpaceOffset);
        if (localOffset > adFrequency) {
            localOffset = defaultOffset;
        }

        if (adSpaceOffset <= 0) {
            adSpaceOffset = 0;
        }

        //设置起始位置
        if (nextAdPosition < 0) {
            if (localOffset > 0) {
                nextAdPosition = localOffset;
            } else {
                nextAdPosition = 0;
            }
        }

        startInsertAdPos = nextAdPosition;
        log.i("************************startInsertAdPos: " + startInsertAdPos);
        // The collections are created only once and then reused.
        if (refreshQueue == null) {
            refreshQueue = new LinkedList<LockFlowNewsInfo>();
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

    /**
     * Same as requestAdWithWait without the preload fallback when no ad is ready.
     */
    private void requestAd(Boolean preferCache) {
        requestAdWithWait(preferCache, false);
    }

    /**
     * loadAd returns an ad that is ready now, or null. A returned ad already queued is skipped by
     * contentId, and a new one is typed and queued. With null and needWait set, a preload starts,
     * and its success arrives in onAdLoaded, which calls requestAd again.
     */
    private void requestAdWithWait(Boolean preferCache, boolean needWait) {
        if (adFrequency <= 0) {
            log.i("not need insert ad !!! normalFrq: " + adFrequency);
            return;
        }

        FlowNewsinfo flowNewsinfo = adLoader.loadAd("7", this, preferCache);
        if (flowNewsinfo != null) {
            if (addedAdIds.contains(flowNewsinfo.contentId)) {
                log.i("The ad has added to list, waiting !!!");
                return;
            }
            log.i("广告读取成功。。。");
            LockFlowNewsInfo lockFlowNewsInfo = new LockFlowNewsInfo(flowNewsinfo);
            LockNewsTypeHelper.setNewsType(lockFlowNewsInfo);
            enqueueRefresh(lockFlowNewsInfo);
            addedAdIds.add(flowNewsinfo.contentId);
        } else {
            log.i("未读取到广告 ！！！");
            if (needWait) {
                adLoader.preloadAd();
            }
        }
    }

    /**
     * A null item is ignored, so the queue never holds null entries from here.
     */
    private void enqueueRefresh(LockFlowNewsInfo lockFlowNewsInfo) {
        if (lockFlowNewsInfo != null) {
            log.i("add refleashtsk to queue, lockFlowNewsinfo.toString(): " + lockFlowNewsInfo.toString());
            refreshQueue.add(lockFlowNewsInfo);
        }
    }

    /**
     * Consumes at most one queue entry per call. With nothing queued it only requests an ad, so
     * that ad is placed on a later settle. When nextAdPosition is not below the last position the
     * entry stays queued. Ads go to insertAdInline and displaced news to deferReplace.
     */
    private void insertAdIfNeeded(int position) {
        //向右滑动时，不需要刷新
        if (position < lastSelectPos) {
            log.i("slip right, not need indert");
            return;
        }

        if (adFrequency <= 0) {
            log.i("not need insert ad !!! normalFrq: " + adFrequency);
            return;
        } else {
            if (refreshQueue == null || refreshQueue.size() <= 0) {
                log.i("There is no reflash tsk !!!");
                requestAd(false);//正常加载，不加入等待逻辑
                return;
            }
        }

        if (adapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        if (nextAdPosition >= adapter.getItemCount() - 1) {
            log.i("The news list is not enough to insert ad !!! waiting ... nextAdPosition: " + nextAdPosition + ", (lockAdapter.getItemCount() - 1) = " + (adapter.getItemCount() - 1));
            return;
        }

        LockFlowNewsInfo curLockFlowNewsInfo = refreshQueue.removeFirst();

        if (curLockFlowNewsInfo == null) {
            log.i("The reflesh tsk is error !!!");
        } else {
            if (curLockFlowNewsInfo.flowNewsInfo != null && curLockFlowNewsInfo.flowNewsInfo.isAd()) {
                insertAdInline(position, curLockFlowNewsInfo);
            } else {
                //非广告资讯，放到已插入广告之后
                deferReplace(position, curLockFlowNewsInfo);
            }

            lastSelectPos = position;
        }
    }

    /**
     * 将新闻直接替换成广告
     */
    private void insertAdInline(int position, LockFlowNewsInfo curLockFlowNewsInfo) {
        log.i("curSelectPos: " + position + ", nextAdPosition: " + nextAdPosition);
        if (adapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        if (!isVisible) {
            replaceItemAt(nextAdPosition, curLockFlowNewsInfo);
            return;
        }

        //如果当前的view position+2 > refreshposition，需要把角标滞后>refreshposition
        if ((position + 2) > nextAdPosition) {
            int changePosition = position + 2;
            if (changePosition >= (adapter.getItemCount() - 1)) {
                log.i("The news list is not enough to insert ad !!! waiting ... changePosition : " + changePosition + ", lockAdapter.getItemCount() - 1: " + (adapter.getItemCount() - 1));
                refreshQueue.addFirst(curLockFlowNewsInfo); //重新把元素放回队首
                return;
            } else {
                nextAdPosition = changePosition;
            }
        }

        replaceItemAt(nextAdPosition, curLockFlowNewsInfo);
    }

    /**
     * 替换指定位置的item
     */
    private void replaceItemAt(int position, LockFlowNewsInfo curLockFlowNewsInfo) {
        LockFlowNewsInfo tempLockFlowNewsInfo = adapter.getNewsInfo(position);
        if (tempLockFlowNewsInfo == null) {
            log.i("tempLockFlowNewsInfo is null !!!");
            refreshQueue.addFirst(curLockFlowNewsInfo); //如果资讯为空，则重新放到队列首
            nextAdPosition++; //角标位置后移
        } else {
            enqueueRefresh(tempLockFlowNewsInfo.copy()); //将取代的新闻放回队列
            log.i("update position " + nextAdPosition);
            adapter.updateItem(nextAdPosition, curLockFlowNewsInfo);
            wait2ShowAdNum++;//待展示广告数量增加

            lastInsertAdPos = nextAdPosition;
            nextAdPosition += adFrequency;
        }
    }

    /**
     * 将用于填充的广告/新闻放入已经成功展示的新闻之后
     */
    private void deferReplace(int position, LockFlowNewsInfo curLockFlowNewsInfo) {
        log.i("curSelectPos: " + position + ", lastInserAdPos: " + lastInsertAdPos);
        if (adapter == null) {
            log.e("lockAdapter is null !!!");
            return;
        }

        int changePosition = lastInsertAdPos + 2;
        if ((position + 2) > changePosition) {
            changePosition = position + 2;
            if (changePosition >= (adapter.getItemCount() - 1)) {
                log.i("The news list is not enough to insert ad !!! waiting ...");
                replacedNews.add(curLockFlowNewsInfo);
                return;
            }
        }

        LockFlowNewsInfo tempLockFlowNewsInfo = adapter.getNewsInfo(changePosition);
        if (tempLockFlowNewsInfo == null) {
            log.i("tempLockFlowNewsInfo is null !!!");
        } else {
            replacedNews.add(tempLockFlowNewsInfo.copy()); //将取代的新闻放回队列
            log.i("update position news: " + changePosition);
            adapter.updateItem(changePosition, curLockFlowNewsInfo);
        }
    }

    /**
     * The first touch starts an ad request and a preload, unless a counted card already did so.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adPreloadPending) {
            log.i("用户触摸屏幕，触发预加载广告");
            requestAd(false);
            adLoader.preloadAd();
            adPreloadPending = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each call pushes a default Configuration into the resources, so user display settings such
     * as font scale take their default values here; on any exception the plain resources are
     * returned.
     */
    @Override
    public Resources getResources() {
        Resources resources;
        try {
            resources = super.getResources();
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            log.e("Exception e: " + e.toString());
            resources = super.getResources();
        }
        return resources;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.i("***************onNewIntent*********************");
        if (newsRepository != null) {
            newsRepository.checkExpiry();
        }
    }

    @Override
    protected void onResume() {
        log.i("LockRecyclerActivity onResume");
        super.onResume();
        needRecreate = true;
        ticker.start();
        if (!initDone) {
            handler.postDelayed(initRunnable, 500L);
        }

        if (isScreenOn(this)) {
            isTiming = true;
            log.i("开始计时");
            DataReporter.enterList("0x0713ff");
            isVisible = true;
            onItemShown(currentItem, false);
        }

        if (homeKeyWatcher == null) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            // Pressing Home closes the lock screen and reports that unlock path; recent apps does
            // nothing.
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomeKey() {
                    finish();
                    log.i("onHomePressed");
                    // 数据上报--上报Home键解锁
                    AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_unlock_by_homekey");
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
     * 判断是否是处于亮屏状态
     * return true 亮屏，false息屏
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }

    @Override
    protected void onPause() {
        log.i("LockRecyclerActivity onPause");
        super.onPause();

        isVisible = false;

        ticker.stop();
        if (!initDone) {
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

    @Override
    public void onLoaderAttached(AdLoader loader) {
    }

    @Override
    public void onAdLoaded(ArrayList<AdModel> arrayList, String slotId) {
        log.i("*************请求广告返回成功******************");
        requestAd(false);//读取缓存广告
    }

    @Override
    public void onAdFailed(String slotId, String error) {
        log.i("*************请求广告返回失败******************");
    }

    @Override
    public void onAdClicked(AdModel adModel, String slotId) {

    }

    @Override
    public void onAdShown(AdModel adModel, String slotId) {
    }

    @Override
    public void onNewsLoaded(final ArrayList<LockFlowNewsInfo> flowNewsinfoList) {
        if (!isFinishing()) {
            final ArrayList<LockFlowNewsInfo> mergedList = new ArrayList<LockFlowNewsInfo>();
            if (replacedNews.size() > 0) {
                log.i("将被替换资讯放入下一屏首位！！！");
                mergedList.addAll(replacedNews);
            }
            mergedList.addAll(flowNewsinfoList);
            replacedNews.clear();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    log.i("更新数据！！！");
                    appendNews(mergedList);
                }
            };

            handler.post(r);
        }

    }

    /**
     * Adds the batch to newsList and the adapter, passing the last item's loading view when it is
     * on screen. When the list was empty before, it scrolls to position 1, the first card.
     */
    private void appendNews(final ArrayList<LockFlowNewsInfo> flowNewsinfoList) {
        if (flowNewsinfoList != null && flowNewsinfoList.size() > 0) {
            if (adapter == null && adapter.isNoMore()) {
                log.i("lockAdapter is null or lockAdapter.mIsFainOrOver: " + adapter.isNoMore());
                return;
            }

            int preCount = newsList.size();
            newsList.addAll(flowNewsinfoList);

            log.i("addNewsData....flowNewsinfoList.size(): " + flowNewsinfoList.size());

            View lastView = newsViewPager.findViewWithTag(adapter.getItemCount() - 1);
            View loadingView = null;
            if (lastView != null) {
                loadingView = lastView.findViewById(R.id.loading_id);
            }
            adapter.appendNews(flowNewsinfoList, loadingView);

            if (preCount == 0) {
                newsViewPager.smoothScrollToPosition(1);
            }

            awaitingFirstLoad = false;
        } else {
            log.i("flowNewsinfoList is null, not need reflesh !!!");
        }
    }

    @Override
    public void onNewsLoadFailed() {
        log.i("*****************************************loadFailOrOver...");
        if (!isFinishing()) {
            if (replacedNews.size() > 0) {
                final ArrayList<LockFlowNewsInfo> mergedList = new ArrayList<LockFlowNewsInfo>();
                mergedList.addAll(replacedNews);
                replacedNews.clear();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        log.i("更新数据！！！");
                        appendNews(mergedList);
                    }
                };
                handler.post(r);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.showNoMore(null);
                    }
                });
            }
        }
    }

    @Override
    public void onWeatherLoaded(WeatherInfo weatherData) {
        if (weatherData != null) {
            weatherTv.setText(weatherData.temp);
            weatherTipTv.setText(weatherData.description);
            com.bumptech.glide.Glide.with(this).load(weatherData.icon)
                    .asBitmap()
                    .into(weatherImg);

            WEATHER_WEB_URL = weatherData.link2;
            bindWeatherClicks();
        }
    }

    private void bindWeatherClicks() {
        if (clickHandler == null) {
            clickHandler = new ClickHandler();
        }

        weatherTv.setOnClickListener(clickHandler);
        weatherImg.setOnClickListener(clickHandler);
        weatherTipTv.setOnClickListener(clickHandler);
    }

    @Override
    public void onTimeChanged(String timeStr, String dateStr) {
        timeTv.setText(timeStr);
        dateTv.setText(dateStr);
    }

    /**
     * Opens the detail page marked as coming from the lock screen. It reports the click, slides
     * the page in from the right and saves the item to reading history.
     */
    public void openNewsDetail(final FlowNewsinfo item) {
        Intent intent = DetailNavigator.createDetailIntent(this, item);
        intent.putExtra("isFromLock", true);
        log.i("*************************startActivity******************");
        startActivity(intent);
        log.i("*************************startActivity1******************");


        // 上报新闻详情页面
        AnalyticsReporter.reportNewsClick(item, "2", (String) null, (String) null);
        overridePendingTransition(R.anim.slide_right_in, R.anim.animation_null);
        // 保存历史记录
        HistoryNewsManager.getInstance().saveNews(item, false, null);
    }

    /**
     * Request code 100 is matched in onActivityResult.
     */
    public void gotoSetting(View view) {
        Intent intent = new Intent(this, LockSettingActivity.class);
        startActivityForResult(intent, 100);

        // 数据上报--上报点击锁屏设置事件
        AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_setting");
    }

    @Override
    public void onBackPressed() {
        if (this != null && !this.isFinishing()) {
            super.onBackPressed();
            log.i("back key");

            // 数据上报--上报返回键解锁
            AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_unlock_by_backkey");
        }
    }

    @Override
    protected void onDestroy() {
        log.i("LockRecyclerActivity onDestroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        instanceActive = false;
        homeKeyWatcher = null;
        EventEye.unRegisterrObserver("ACTION_ON_WEATHER_BACK", "LockViewPageActivity", weatherObserver);
        EventEye.unRegisterrObserver("ACTION_ON_LOCKNEWS_REFRESH", "LockViewPageActivity", refreshObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);

        //磁盘存储，方便复用
        SPUtils.putInt(XZAplication.getInstance(), "key_local_offset", localOffset);
        SPUtils.putInt(XZAplication.getInstance(), "key_adspace_offset", adSpaceOffset);

        if (newsList != null) {
            log.i("newsList.size(): " + newsList.size() + ", localOffset: " + localOffset + ", adSpaceOffset: " + adSpaceOffset);
            newsRepository.saveCache(newsList, currentItem);
        }
        //退出锁屏的时候，释放锁屏广告回调
        AdManager.getInstance().removeCallback("7");
        newsRepository.detach();

        weatherPresenter = null;
        ticker = null;
        super.onDestroy();

        // 数据上报--上报锁屏解锁
        AnalyticsReporter.trackEvent(LockViewPageActivity.this.getApplicationContext(), "lockscreen_unlock");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            boolean isOn = data.getBooleanExtra(LockSettingActivity.EXTRA_SWITCH_STATE, true);
            if (!isOn) {
                finish();
            }
        }
    }
}
