/*
 * Hosts the three-tab home screen (home feed, video, user) and coordinates the work around it: tab
 * switching, interstitial ads, one-time guides, deep links and the teardown of app-wide
 * singletons. onCreate restores a few saved fields, builds the tab fragments through
 * initFragments, attaches the shared YouTube player fragment, registers event observers and asks
 * for location permission, and onDestroy undoes those registrations and releases caches. Refresh
 * callbacks from the feed drive the home tab's icon through the posted updateTabState state
 * machine and also set bits in pullGuideCondition, which gates the pull guide. Interstitials go
 * through showInterstitial, which checks frequency with AdManager, retries briefly and can fall
 * back to offline ads; the back key uses it for an exit ad before the double-press exit.
 */
package com.alnedex.xiaozhi.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misadex.AdModel;
import com.misadex.limit.DailyAdLimiter;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.offline.OfflineAds;
import com.misadex.setting.AdConfig;
import com.misadex.view.InterstitialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.MemCacheHelper;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.core.utils.UIUtils;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.UidManager;
import com.alnedex.datasdk.location.LocationBiz;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.language.CacheCleaner;
import com.alnedex.mata.R;
import com.alnedex.model.config.AdAnimation;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.setting.VersionData;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.datasdk.network.RequestManager;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.InputMethodLeakFixer;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.CaptureActivity;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.common.ForegroundReporter;
import com.alnedex.xiaozhi.common.PermissionUtils;
import com.alnedex.xiaozhi.common.RateDialog;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.main.adapter.TabFragmentSwitcher;
import com.alnedex.xiaozhi.main.d.ActionListener;
import com.alnedex.xiaozhi.main.d.PlayerControl;
import com.alnedex.xiaozhi.main.fragment.BaseStaticYouTubePlayerFragment;
import com.alnedex.xiaozhi.main.fragment.HomeFragment;
import com.alnedex.xiaozhi.main.fragment.UserFragment;
import com.alnedex.xiaozhi.main.fragment.VideoFragment;
import com.alnedex.xiaozhi.offline.OfflineNewsCache;
import com.alnedex.xiaozhi.offline.OfflineUtils;
import com.alnedex.xiaozhi.push.gcm.PushNotifier;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.setting.BeginnerGuideChecker;
import com.alnedex.xiaozhi.setting.ThirdLoginActivity;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.subscription.SubscriptionStateChecker;
import com.alnedex.xiaozhi.update.ApkUpdateHelper;
import com.alnedex.xiaozhi.update.UpdateControl;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.userguide.ViewAttachHelper;
import com.alnedex.xiaozhi.userguide.guides.PullGuideView;
import com.alnedex.xiaozhi.widget.FloatWindowManager;
import com.alnedex.xiaozhi.widget.recyclerview.SharedRecycledViewPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 首页
 */
public class MainHomeActivity extends BaseFragmentActivity implements PermissionUtils.PermissionResultCallback, ActionListener, PlayerControl {
    /**
     * Preference key that records the video tab's "new" badge as seen; once true, initFragments
     * detaches the badge on later launches.
     */
    private final String KEY_NEW_VIDEO = "new_video";
    /**
     * Preference key holding how many times the pull guide has been handled; showPullGuide shows
     * the guide only while it reads 0.
     */
    private final String KEY_GUIDE_PULL = "guide_pull";
    /**
     * The four values below are the states of the home tab icon kept in tabState; updateTabState
     * compares the new state with the previous one to decide whether the icon changes.
     */
    private final int TAB_STATE_HOME = 1;
    private final int TAB_STATE_REFRESHING = 2;
    private final int TAB_STATE_REFRESH_DONE = 3;
    private final int TAB_STATE_REFRESH_IDLE = 4;
    /**
     * Tag used both to add the player fragment and to find it again in the fragment manager after
     * recreation.
     */
    public static String YOUTUBE_FRAGMENT_TAG = "YouTuberFragment";
    /**
     * Kept in tab order: index 0 home, 1 video, 2 user, matching the positions handled by
     * extraCheckedListener and the fragment tags "0", "1", "2".
     */
    public ArrayList<Fragment> fragments = null;
    private CommonLog log = LogFactory.createLog();
    private RadioGroup tabGroup;
    private TabFragmentSwitcher tabSwitcher = null;
    private Context context = null;
    /**
     * 用于管理返回退出Toast提示
     */
    private long lastBackPressTime = 0;
    private HomeFragment homeFragment = null;
    private UserFragment userFragment = null;
    private VideoFragment videoFragment = null;
    /**
     * Set when a tap switches to the home tab so that the click listener can tell a switching tap
     * from a tap on the already selected tab.
     */
    private boolean isChangeToTopPage = false;
    private boolean isChangeToVideoTab = false;
    /**
     * Position of the selected tab, 0 to 2; saved under "currntPage" and read by the scroll, tip
     * and guide logic, which act only for certain pages.
     */
    private int currentPage = 0;
    /**
     * Posts UI work and delayed tasks; onDestroy clears all of its pending callbacks, unlike
     * mainHandler.
     */
    private Handler handler = null;
    /**
     * Preference key whose stored value counts how often showTextOnlyDialog has been reached,
     * capped at 3.
     */
    public static String SHOW_UPDATE_TIMES_KEY = "show update times";
    private RadioButton homeTabButton;
    private RadioButton videoTabButton;
    private RadioButton userTabButton;
    private NotificationMgr notificationMgr;
    private Observer newMessageObserver;
    private Observer updateMessageObserver;
    /**
     * True once onCreate has run through initFragments; saved and restored so that a recreated
     * activity does not handle the launch deep link a second time.
     */
    private boolean isCreated;
    /**
     * 用于统计页面停留时间
     */
    private long resumeTime;
    /**
     * Set when the launch intent carries key_enter_from 2; the first onResume then skips the
     * interstitial logic and clears the flag.
     */
    private boolean enteredFromPush = false;

    /**
     * 视频Tab的new标记
     */
    private View newVideoPrompt;

    /**
     * RefreshGuide
     */
    private View refreshGuideView;
    /**
     * refresh guide shown state
     */
    private int refreshGuideState = -1;

    private PullGuideView pullGuideView;
    /**
     * -1 until showPullGuide has read the stored count in this instance; after that it holds that
     * count (plus one if the guide is shown), so later calls return at once.
     */
    private int pullGuideCount = -1;

    /**
     * Bit mask: 0x01 after a refresh with items, 0x02 once the location-permission step is over;
     * the pull guide needs 0x03. Saved across recreation.
     */
    private int pullGuideCondition = 0;
    /**
     * Set by an intent with target_offline; showUserGuide consumes it once and skips the guide for
     * that call.
     */
    private boolean fromOffline = false;
    /**
     * 启动时，判断是否展示新用户引导的变量
     */
    private int userGuideState = -1;

    /**
     * text-only mode dialog
     */
    private Dialog textOnlyDialog;


    /**
     * advertisement interstitial
     */
    private InterstitialDialog interstitialDialog;

    /**
     * Used for work posted from onCreate and the guide; onDestroy does not remove its callbacks,
     * since only handler is cleared there.
     */
    private Handler mainHandler = new Handler();
    /**
     * True only for a fresh launch (no saved state) until the first interstitial attempt in
     * onResume.
     */
    private boolean showStartupInterstitial;
    /**
     * Becomes true whenever an interstitial for placeholder "17" is recorded, and stops onResume
     * from requesting that placeholder again in this instance.
     */
    private boolean pushInterstitialShown;

    /**
     * Called with the result of the version check started in onCreate; the Bundle's "data"
     * Parcelable is handed to UpdateControl together with the local version code. Nothing happens
     * if the activity is finishing or the data is absent.
     */
    private EventEye.IObserver versionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(EventEye.CustomObservable customObservable, Bundle bundle) {
            if (isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            VersionData versionData = bundle.getParcelable("data");
            if (versionData != null) {
                int channelNo = UpdateControl.getInstance(context, MainHomeActivity.this, "MainTabActivity").getLocalVersionCode();
                UpdateControl.getInstance(context, MainHomeActivity.this, "MainTabActivity").handleVersionData(false, channelNo, versionData);
            }

        }
    };

    /**
     * Public flag set when an intent targets position 2; it is never reset in this class.
     */
    public boolean openUserTab;
    private View userGuideView;
    /**
     * When a tap switches tabs, the checked-change path sets isChangeToTopPage first, so this
     * callback only clears the flag. A tap on the home tab while it is already selected reaches
     * notifyScenario("button") instead.
     */
    private View.OnClickListener homeTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isChangeToTopPage) {
                log.i("MainHomeActivity B: It is changed to toppage just !");
                isChangeToTopPage = false;
            } else {
                if (homeFragment != null) {
                    homeFragment.notifyScenario("button");
                }
            }
        }
    };

    /**
     * Same pattern as the home tab: the first tap after switching only clears isChangeToVideoTab,
     * and later taps on the selected video tab send the "button" scenario to the video fragment.
     */
    private View.OnClickListener videoTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isChangeToVideoTab) {
                log.i("MainHomeActivity C: It is changed to isChangeToVideoTab just !");
                isChangeToVideoTab = false;
            } else {
                if (videoFragment != null) {
                    videoFragment.sendScenarioToChannel("button");
                }
            }
        }
    };
    private Drawable homeTabDrawable;
    private Drawable refreshDrawable;
    private AnimationDrawable refreshAnimation;

    /**
     * Last state applied by updateTabState; it changes only inside the posted runnable, so each
     * queued call compares against the state left by the one before it.
     */
    private int tabState = TAB_STATE_HOME;
    /**
     * Runs each time the selected tab changes and receives the tab position. Each branch logs an
     * analytics event, resets the home tab icon and may show a one-time guide. currentPage is
     * updated last, so the guide checks made inside the switch still see the previous page.
     */
    private TabFragmentSwitcher.ExtraCheckedListener extraCheckedListener = new TabFragmentSwitcher.ExtraCheckedListener() {
        @Override
        public void onExtraCheckedChanged(RadioGroup group, int checkedId, int position) {
            log.i("OnRgsExtraCheckedChangedListener A:" + position + " checked! ");

            if (DataSdk.isDebugEnabled()) {
                DataSdk.resetSessionCounter();
            }
            switch (position) {
                case 0:
                    AnalyticsReporter.trackEvent(MainHomeActivity.this, "tab_Index");
                    isChangeToTopPage = true;
                    // On returning to the home tab the icon switches to the idle refresh frame,
                    // unless a refresh is still running (see updateTabState).
                    updateTabState(TAB_STATE_REFRESH_IDLE);
                    showPullGuide();
                    break;
                case 1:
                    AnalyticsReporter.trackEvent(MainHomeActivity.this, "tab_Video");
                    isChangeToVideoTab = true;
                    updateTabState(TAB_STATE_HOME);
                    // The badge is detached once, the first time the video tab is selected while
                    // it is visible, and the preference keeps it hidden on later launches.
                    if (newVideoPrompt != null && newVideoPrompt.getVisibility() == View.VISIBLE) {//设置new样式
                        ViewAttachHelper.detachFromParent(newVideoPrompt);
                        //记住新样式已展示
                        SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), MainHomeActivity.this.KEY_NEW_VIDEO, true);
                    }
                    showPullGuide();
                    break;
                case 2:
                    AnalyticsReporter.trackEvent(MainHomeActivity.this, "tab_Me");
                    updateTabState(TAB_STATE_HOME);
                    showUserGuide();
                    break;
                default:
                    break;
            }
            currentPage = position;
        }
    };

    /**
     * 广告点击后按配置展示悬浮动画
     */
    private EventEye.IObserver adClickObserver = new EventEye.IObserver() {
        // For each configured animation whose ad source matches the clicked ad's source
        // (case-insensitive), is enabled and contains the ad space id, the floating window is
        // shown with that animation's duration and delay. Null entries are skipped, and several
        // matches each call show.
        @Override
        public void onUpdate(EventEye.CustomObservable customObservable, Bundle bundle) {
            if (isFinishing()) {
                log.i("MainHomeActivity is finish !!!");
                return;
            }
            String adSource = bundle.getString("ad_source");

            String adspaceId = bundle.getString("adspace_id");
            LogFactory.createLog("Seiya").i("AlnedexAdConfig.AD_SOURCE : " + adSource);
            LogFactory.createLog("Seiya").i("AlnedexAdConfig.ADSPACE_ID : " + adspaceId);
            List<AdAnimation> animations = ConfigManager.getInstance(context.getApplicationContext()).getAdAnimations();
            if (animations != null && animations.size() > 0) {
                for (AdAnimation animation : animations) {
                    if (null == animation) {
                        continue;
                    }

                    if (!TextUtils.isEmpty(adSource) && adSource.equalsIgnoreCase(animation.adSource) && animation.enabled && AdAnimation.containsPosition(adspaceId, animation)) {
                        FloatWindowManager.show(animation.duration, animation.delay);
                        LogFactory.createLog("Seiya").i("createLogWindow");
                    } else {
                        LogFactory.createLog("Seiya").i("create not LogWindow");
                    }
                }
            }
        }
    };


    /**
     * The base class is given null, so it receives no saved state; the fields this activity needs
     * are read from savedInstanceState directly below.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(null);

        Intent it = getIntent();
        // A missing intent or extra counts as 1; only 2 marks a launch from a push.
        int from = it != null ? it.getIntExtra("key_enter_from", 1) : 1;
        if (from == 2) {
            enteredFromPush = true;
        }

        // Keys must match those written in onSaveInstanceState, including the "currntPage"
        // spelling.
        if (savedInstanceState != null) {
            //恢复动画更新
            tabState = savedInstanceState.getInt("state", TAB_STATE_HOME);
            //恢复首页fragment与播放器状态
            isCreated = savedInstanceState.getBoolean("isCreated", false);
            currentPage = savedInstanceState.getInt("currntPage", 0);
            //恢复操作指引
            pullGuideCondition = savedInstanceState.getInt("guide_pull_meet_condition", 0);
        }

        ScreenUtils.setLayoutStable(this);
        setContentView(R.layout.activity_home);
        ((XZAplication) getApplication()).setAppReady(true);
        context = getApplicationContext();
        handler = new Handler();

        //初始化sdk统计id
        UidManager.getInstance(getApplicationContext());
        //预加载插屏广告
        loadInterstitialAds();
        // Registered before the version check starts on the next line; onDestroy unregisters it
        // with the same action and name.
        EventEye.registerObserver("ACTION_CHECK_VERSION", "MainHomeActivity", versionObserver);
        UpdateControl.getInstance(context, MainHomeActivity.this, "MainTabActivity").check(false, context);
        setTheme(XZAplication.getInstance().nightMode ? R.style.NightModeTheme : R.style.DayModeTheme);
        //检查是否弹出评分弹窗
        RateDialog.checkRateTrigger(this, 0, handler);

        //Activate facebook sdk
        AppEventsLogger.activateApp(getApplicationContext());

        // isCreated is still false on a fresh start and on a recreation whose saved state lacked
        // the flag; a restore that saved true skips the deep link.
        if (!isCreated) {
            //页面未重建时处理deeplink
            handleDeepLink(getIntent());
        }

        // Fragments must exist before selectTargetTab, which needs tabSwitcher and the tab buttons
        // set up in initFragments.
        initFragments(savedInstanceState);
        addYouTubeFragment(savedInstanceState);

        // Set only after the deep-link check above, so it is saved as true on any later
        // onSaveInstanceState.
        isCreated = true;
        initPushService();
        selectTargetTab(getIntent());

        // Fresh launches get the startup interstitial in onResume; recreations do not.
        showStartupInterstitial = savedInstanceState == null;

        // If permission is already granted the 0x02 bit is set here; otherwise it is set later in
        // onPermissionResult, whatever the user answers.
        if (PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            pullGuideCondition |= 0x02;
            LocationBiz.getInstance().requestLocationAsync(getApplicationContext());
        } else {
            PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        EventEye.registerObserver("ACTION_ON_AD_CLICK", "MainHomeActivity", adClickObserver);
        // From API 19 on, the status_bar view grows by the status bar's height.
        if (Build.VERSION.SDK_INT >= 19) {
            View statusbar = findViewById(R.id.status_bar);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) statusbar.getLayoutParams();
            lp.height += StatusBarHelper.getStatusBarHeight(this);
            statusbar.setLayoutParams(lp);
        }
    }

    /**
     * The player fragment lives in a static field shared across instances. On recreation it is
     * taken back from the fragment manager by tag, and it is created only when none exists. Errors
     * thrown while initializing the player are printed and do not stop the fragment from being
     * placed. commitAllowingStateLoss lets the transaction go through even after state has been
     * saved.
     */
    public void addYouTubeFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                BaseStaticYouTubePlayerFragment.instance = (BaseStaticYouTubePlayerFragment) fragmentManager.findFragmentByTag(YOUTUBE_FRAGMENT_TAG);
            }
        }

        if (BaseStaticYouTubePlayerFragment.instance == null) {
            BaseStaticYouTubePlayerFragment.instance = BaseStaticYouTubePlayerFragment.getInstance();
        }
        try {
            BaseStaticYouTubePlayerFragment.instance.initialize(com.alnedex.core.config.AppConfig.YOUTUBE_KEY, BaseStaticYouTubePlayerFragment.instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.add_youtube_view, BaseStaticYouTubePlayerFragment.instance, YOUTUBE_FRAGMENT_TAG).commitAllowingStateLoss();

        log.i("Add YouTubeFragment ok !!!!");
    }

    /***
     * load Interstitial Ads
     */

    private void loadInterstitialAds() {
        // Placeholder "1" is preloaded here only while AdManager reports it as not due.
        if (!AdManager.getInstance().isInterstitialDue(context, "1")) {
            AdManager.getInstance().preLoadAd(context, "LOADING_PAGE_3", "1", "");
        }

        //每次打开App都执行preLoadAll
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (0 == AdConfig.getInstance(XZAplication.getInstance()).getHighEcpmSwitch("8")) {
                    AdManager.getInstance().preLoadInterstitialAd(XZAplication.getInstance(), "MAINHOME_6", "8", "");
                    LogFactory.createLog().i("High ECPM do not load exit interstitial");
                }
                AdManager.getInstance().preLoadAll(context);
                AdManager.getInstance().preLoadInterstitialAd(XZAplication.getInstance(), "MAINHOME_6", "12", "");
                AdManager.getInstance().preLoadInterstitialAd(XZAplication.getInstance(), "MAINHOME_6", "11", "");
                AdManager.getInstance().preLoadInterstitialAd(XZAplication.getInstance(), "MAINHOME_6", "16", "");
            }
        });
    }


    /**
     * Acts only when newsId is non-empty and numeric. linkType is read as hexadecimal, so "1a"
     * gives 26; it keeps the default 2 when the extra is absent or cannot be parsed. A deferred
     * link is handed to FlowNewsCache, and any other link opens the detail screen at once.
     */
    private void handleDeepLink(Intent intent) {
        intent.getStringExtra("type");
        String newsId = intent.getStringExtra("newsId");
        String linkType = intent.getStringExtra("linkType");
        boolean isDeffer = intent.getBooleanExtra("isDeffer", false);
        if (StringUtils.isNotEmpty(newsId) && StringUtils.isNumber(newsId)) {
            LogFactory.createLog().d("deeplink newsId:" + newsId + ", linkType:" + linkType);
            FlowNewsinfo flowNewsinfo = new FlowNewsinfo();
            flowNewsinfo.scenario = "0x070fff";
            flowNewsinfo.contentId = newsId;
            flowNewsinfo.linkType = 2;
            if (StringUtils.isNotEmpty(linkType)) {
                try {
                    flowNewsinfo.linkType = Integer.parseInt(linkType, 16);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (isDeffer) {
                FlowNewsCache.openDeeplink(flowNewsinfo);
            } else {
                DetailNavigator.openDetailWithSource(this, flowNewsinfo);
            }
        }
    }

    /**
     * 根据Intent选择应该出现的Tab.
     */
    private void selectTargetTab(Intent intent) {
        // Positions 0, 1 and 2 select home, video and user; -1 or any other value leaves the tab
        // unchanged.
        final int targetPosition = intent.getIntExtra("target_position", -1);
        String offline = intent.getStringExtra("target_offline");

        if (offline != null && offline.equalsIgnoreCase("target_offline")) {
            fromOffline = true;
        }
        // tabSwitcher is null only before initFragments has run, so an intent handled earlier
        // would select no tab.
        if (targetPosition != -1 && tabSwitcher != null) {
            if (targetPosition == 2) {
                openUserTab = true;
            }
            // Posted so that the simulated click runs after the current setup finishes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (targetPosition) {
                        case 0:
                            // The click is skipped when home is already selected, because a click
                            // on the selected home tab would trigger the feed's "button" scenario.
                            if (tabGroup.getCheckedRadioButtonId() != homeTabButton.getId()) {
                                homeTabButton.performClick();
                            }
                            break;
                        case 1:
                            videoTabButton.performClick();
                            break;
                        case 2:
                            userTabButton.performClick();
                            break;
                    }
                }
            });

        }
    }

    /**
     * A new intent can open a deep link and switch tabs without recreating the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
        selectTargetTab(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The foreground label depends on whether the launch intent came from the guide flow.
        boolean isFromGuide = getIntent().getBooleanExtra("isFromGuide", false);
        ForegroundReporter.reportGoForeground(this, isFromGuide ? "LanGoFory" : "appIconGoFor");
    }

    /**
     * Refreshes the user tab badge, prepares cached news, starts the dwell timer and may show an
     * interstitial. A fresh launch uses placeholder "9"; a push launch uses "17". Example: a
     * launch from a push first only clears enteredFromPush; on a later resume with the same
     * intent, showStartupInterstitial is still true, so "17" is requested.
     */
    @Override
    protected void onResume() {
        final int FROM_PUSH = 2;
        super.onResume();
        LogFactory.createLog("@@").i("MainHomeActivty   onResume");
        UpdateControl.getInstance(context, this, "MainTabActivity");
        updateUserTabIcon();
        if (homeFragment != null)
            homeFragment.prepareCachedNews();

        resumeTime = System.nanoTime();
        if (!enteredFromPush) {

            Intent it = getIntent();
            int from = it != null ? it.getIntExtra("key_enter_from", 1) : 1;
            boolean bFromPush = from == FROM_PUSH;

            // A push launch triggers the interstitial on its own only if none was recorded for
            // "17" in this instance and AdManager reports "17" as due.
            boolean should = bFromPush && !pushInterstitialShown && AdManager.getInstance().isInterstitialDue(XZAplication.getInstance(), "17");
            if (showStartupInterstitial || should) {

                String adPlaceHolder;
                if (bFromPush) {
                    adPlaceHolder = "17";
                } else {
                    adPlaceHolder = "9";
                }
                LogFactory.createLog("@@").i("push 过来准备显示插屏  adPlaceHolder= " + adPlaceHolder);

                //显示插屏广告
                showInterstitial(adPlaceHolder, "0x010100", new InterstitialDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        if (interstitialDialog != null) {
                            interstitialDialog.dismiss();
                        }
                    }
                });

                // Cleared whether or not an ad was actually shown, so the startup interstitial is
                // tried only once.
                showStartupInterstitial = false;
            }
        } else {
            enteredFromPush = false;
        }


        AdStatistics.reportClickToBack(context, "ad_during_click_to_back_time");
        DailyAdLimiter.getInstance(getApplicationContext());
        FloatWindowManager.dismiss();

        // Resuming on the user tab can show the one-time user guide.
        if (currentPage == 2) {
            showUserGuide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //统计首页停留时长
        if (XZAplication.getInstance().splashShown) {
            // nanoTime differences are divided by 1,000,000 to give milliseconds; for example,
            // 3,500,000,000 ns since onResume is reported as "3500".
            AnalyticsReporter.trackEventWithLabel(this, "first_listpage_dwelltime", String.valueOf((System.nanoTime() - resumeTime) / 1000000));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        log.i("MainHomeActivity onPause()");
    }

    /**
     * Guide views are detached before the base teardown; the rest releases app-wide singletons and
     * caches, which assumes this activity owns them for the app session.
     */
    @Override
    protected void onDestroy() {

        ViewAttachHelper.detachFromParent(refreshGuideView);
        ViewAttachHelper.detachFromParent(pullGuideView);
        ViewAttachHelper.detachFromParent(userGuideView);
        refreshGuideView = null;
        pullGuideView = null;
        userGuideView = null;

        // A NoClassDefFoundError from the base teardown is printed so that the cleanup below still
        // runs.
        try {
            super.onDestroy();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        DialogHelper.dismissDialog(interstitialDialog);
        DialogHelper.dismissDialog(textOnlyDialog);

        if (homeTabDrawable != null) {
            homeTabDrawable.setCallback(null);
        }
        if (refreshDrawable != null) {
            refreshDrawable.setCallback(null);
        }
        if (refreshAnimation != null) {
            refreshAnimation.setCallback(null);
        }

        extraCheckedListener = null;
        tabSwitcher.setExtraListener(null);

        homeTabClickListener = null;
        homeTabButton.setOnClickListener(null);

        // Clears every pending runnable on handler, including the retries in showInterstitial and
        // the guide timers; posts on mainHandler are not touched.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ThirdLoginManager.getInstance(context, MainHomeActivity.class.getName()).clearAllRegister();
        UpdateControl.getInstance(context, this, "MainTabActivity").unRegister("MainTabActivity");
        unregisterMessageObservers();

        EventEye.unRegisterrObserver("ACTION_CHECK_VERSION", "MainHomeActivity", versionObserver);
        EventEye.unRegisterrObserver("ACTION_ON_AD_CLICK", "MainHomeActivity", adClickObserver);

        CacheCleaner.clearCache(XZAplication.getInstance());
        // themeApplied is set to true on every back-key exit path, so these resets follow a user
        // exit.
        if (XZAplication.getInstance().themeApplied) {
            OfflineUtils.setDownloading(false);
            RequestTimeReporter.resetCounters();
        }

        ConfigManager.reset();

        ((XZAplication) getApplication()).setAppReady(false);
        //Deactivate fb sdk
        AppEventsLogger.deactivateApp(getApplicationContext());
        FlowNewsCache.resetInstance();
        ImageUtils.release();
        GlideImageLoader.relase();
        TextConverter.release();
        SharedRecycledViewPool.releaseInstance();
        LocationBiz.release();
        NotificationMgr.release();
        RequestManager.destroy();

        AdManager.getInstance().clearInvalid();

        InputMethodLeakFixer.fixLeak(this);
        DailyAdLimiter.getInstance(XZAplication.getInstance()).release();
        GlideImageLoader.getInstance();
        GlideImageLoader.autoClearImgCache(getApplication());
        GlideImageLoader.getInstance();
        GlideImageLoader.clearMemory(getApplicationContext());

        OfflineNewsCache.reset();

        log.i("onDestroy() - MainHomeActivity");
    }


    /**
     * Rebuilds the tab fragments, reusing those the fragment manager still holds by tag ("0" home,
     * "1" video, "2" user) when state was saved, and creating any that are missing. It then wires
     * the tab switcher and buttons, registers the message observers, sets up the video badge and
     * reapplies the saved tabState to the home icon.
     */
    private void initFragments(Bundle savedInstanceState) {
        List<Fragment> tmpFragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        if (savedInstanceState != null && tmpFragments != null) {// 恢复销毁前状态

            for (Fragment fragment : tmpFragments) {
                if (fragment == null) {
                    log.i("fragment is null !!!");
                    continue;
                }
                String tag = fragment.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    if ("0".equals(tag)) {
                        homeFragment = (HomeFragment) fragment;
                    } else if ("1".equals(tag)) {
                        videoFragment = (VideoFragment) fragment;
                    } else if ("2".equals(tag)) {
                        userFragment = (UserFragment) fragment;
                    }
                }
            }
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }

            if (videoFragment == null) {
                videoFragment = VideoFragment.storeStateInArguments();
            }

            if (userFragment == null) {
                userFragment = new UserFragment();
            }
        } else {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }

            if (videoFragment == null) {
                videoFragment = VideoFragment.storeStateInArguments();
            }

            if (userFragment == null) {
                userFragment = new UserFragment();
            }
        }

        // Cleared and refilled in a fixed order, so list indices always match tab positions.
        fragments.clear();
        fragments.add(homeFragment);
        fragments.add(videoFragment);
        fragments.add(userFragment);
        tabGroup = (RadioGroup) findViewById(R.id.menu_tabs);
        tabSwitcher = new TabFragmentSwitcher(MainHomeActivity.this, fragments, R.id.add_layout, tabGroup);
        tabSwitcher.setExtraListener(extraCheckedListener);

        homeTabButton = (RadioButton) findViewById(R.id.tab_rb_a);
        homeTabButton.setOnClickListener(homeTabClickListener);
        videoTabButton = (RadioButton) findViewById(R.id.tab_rb_b);
        videoTabButton.setOnClickListener(videoTabClickListener);
        userTabButton = (RadioButton) findViewById(R.id.tab_rb_d);
        registerMessageObservers();

        //设置new标记
        int visible = SPUtils.getBoolean(getApplicationContext(), KEY_NEW_VIDEO) ? View.GONE : View.VISIBLE;
        newVideoPrompt = findViewById(R.id.newPrompt);
        if (visible == View.VISIBLE) {
            newVideoPrompt.setVisibility(visible);
        } else {
            ViewAttachHelper.detachFromParent(newVideoPrompt);
        }

        // Reapplies the saved or default state so the home icon matches it after recreation.
        updateTabState(tabState);
    }

    /**
     * The work is posted, so calls apply in order on the main thread. HOME shows the plain icon;
     * REFRESHING starts the spinner, but only on page 0; DONE and IDLE show the first spinner
     * frame under narrower conditions. tabState is updated even when nothing is redrawn.
     */
    private void updateTabState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 首页动画Tab
                if (state == TAB_STATE_HOME) {
                    if (homeTabDrawable == null) {
                        homeTabDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.home_memu_toppage_selector);
                    }
                    homeTabButton.setText(getString(R.string.main_tab_home));
                    homeTabButton.setCompoundDrawablesWithIntrinsicBounds(null, homeTabDrawable, null, null);

                } else if (state == TAB_STATE_REFRESHING) {
                    if (currentPage == 0) {
                        if (refreshDrawable == null) {
                            refreshDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.loading_refresh);
                            refreshAnimation = (AnimationDrawable) refreshDrawable;
                        }
                        homeTabButton.setText(getString(R.string.main_tab_home_refresh));
                        homeTabButton.setCompoundDrawablesWithIntrinsicBounds(null, refreshDrawable, null, null);
                        if (!refreshAnimation.isRunning()) {
                            refreshAnimation.start();
                        }
                    }
                } else {// TAB_STATE_REFRESH_DONE & TAB_STATE_REFRESH_IDLE
                    // DONE applies only on page 0 when the previous state was not HOME; IDLE
                    // applies whenever the previous state was not REFRESHING. Example: REFRESHING
                    // on page 0 followed by DONE shows the stopped frame, while REFRESHING
                    // followed by IDLE changes nothing.
                    if ((tabState != TAB_STATE_HOME && state == TAB_STATE_REFRESH_DONE && currentPage == 0) || (state == TAB_STATE_REFRESH_IDLE && tabState != TAB_STATE_REFRESHING)) {
                        if (refreshDrawable == null) {
                            refreshDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.loading_refresh);
                            refreshAnimation = (AnimationDrawable) refreshDrawable;
                        }
                        if (refreshAnimation.isRunning()) {
                            refreshAnimation.stop();
                        }
                        // Frame 0 is shown as the idle "tap to refresh" image.
                        refreshAnimation.selectDrawable(0);
                        homeTabButton.setText(getString(R.string.main_tab_home_refresh));
                        homeTabButton.setCompoundDrawablesWithIntrinsicBounds(null, refreshDrawable, null, null);
                    }
                }
                tabState = state;
            }
        });
    }

    /**
     * The red-dot icon appears if any one of four sources has something pending: an app update,
     * unread push messages, the subscription check, or the beginner guide.
     */
    private void updateUserTabIcon() {
        if (ApkUpdateHelper.hasUpdateMessage(getApplicationContext())
                || PushNotifier.hasUnreadMessages(getApplicationContext())
                || SubscriptionStateChecker.isSubscribed(getApplicationContext())
                || BeginnerGuideChecker.shouldShowGuide(context)) {
            setUserTabIcon(R.drawable.home_memu_user_red_selector);
        } else {
            setUserTabIcon(R.drawable.home_memu_user_selector);
        }
    }

    private void setUserTabIcon(int id) {
        final int RED_DOT_ID = id;
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its minimum size first.
        Drawable img = getResources().getDrawable(RED_DOT_ID);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        userTabButton.setCompoundDrawables(null, img, null, null);
    }

    /**
     * A new message always turns on the red dot, while an update message recomputes the icon only
     * when its Bundle says it was not user-requested. Both post to handler, so the UI changes
     * happen on the main thread. A payload that is not a Bundle throws inside the try and is only
     * logged.
     */
    private void registerMessageObservers() {
        notificationMgr = NotificationMgr.getInstance();

        newMessageObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setUserTabIcon(R.drawable.home_memu_user_red_selector);
                        }
                    });
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        updateMessageObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                try {
                    Bundle b = (Bundle) o;
                    final Boolean isUserRequest = b.getBoolean("isUserRequest");
                    if (!isUserRequest) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateUserTabIcon();
                            }
                        });
                    }
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        notificationMgr.addObserver("NEW_MESSAGE", newMessageObserver);
        notificationMgr.addObserver("UPDATE_MESSAGE", updateMessageObserver);
        // Only in debug builds the user tab also counts a session and clears the news history on
        // each click.
        if (DataSdk.isDebugEnabled()) {
            userTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataSdk.countSession();
                    HistoryNewsManager.getInstance().clearAll();
                }
            });
        }
    }

    /**
     * Each observer is removed only if it was created, so this is harmless when initFragments
     * never ran.
     */
    private void unregisterMessageObservers() {
        if (notificationMgr != null && newMessageObserver != null)
            notificationMgr.removeObserver("NEW_MESSAGE", newMessageObserver);
        if (notificationMgr != null && updateMessageObserver != null)
            notificationMgr.removeObserver("UPDATE_MESSAGE", updateMessageObserver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back always returns true here, so the base class never handles it. Example: presses at
        // 10,000 ms and at 11,500 ms; the first is more than 2,000 ms after the last recorded
        // press and shows the toast (and maybe an exit ad), while the second falls within 2,000 ms
        // and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (userGuideView != null && userGuideView.isShown()) {
                dismissUserGuide();
            }

            FloatWindowManager.dismiss();

            // 是否两次点击返回，如果是返回直接退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                boolean isShowExitAd = false;

                lastBackPressTime = System.currentTimeMillis();

                // When the high-eCPM switch for "8" is 1, the priority ad list is shown; otherwise
                // the regular placeholder "8" interstitial is used. In both cases closing the ad
                // finishes the activity.
                if (1 == AdConfig.getInstance(XZAplication.getInstance()).getHighEcpmSwitch("8")) {
                    isShowExitAd = showHighEcpmInterstitial(new InterstitialDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (!isFinishing()) {
                                ((XZAplication) getApplicationContext()).setOpenStyle(false);
                                XZAplication.getInstance().themeApplied = true;
                                InterestManager.getInstance().reset();
                                LogFactory.createLog().i("InterstitialDialog finish");
                                finish();
                            }
                        }
                    });
                    LogFactory.createLog().i("High ECPM show");
                } else {
                    isShowExitAd = showInterstitial("8", "0x0714ff", new InterstitialDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (!isFinishing()) {
                                ((XZAplication) getApplicationContext()).setOpenStyle(false);
                                XZAplication.getInstance().themeApplied = true;
                                InterestManager.getInstance().reset();
                                LogFactory.createLog().i("InterstitialDialog finish");
                                finish();
                            }
                        }
                    });
                }


                //展示了退出广告时延迟弹出Toast
                if (isShowExitAd) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getApplicationContext(), getResources().getString(R.string.click_two_exit_app).toString(), Toast.LENGTH_SHORT);
                        }
                    }, 500);
                } else {
                    ToastUtils.show(getApplicationContext(), getResources().getString(R.string.click_two_exit_app).toString(), Toast.LENGTH_SHORT);
                }
            } else {
                ((XZAplication) getApplicationContext()).setOpenStyle(false);
                XZAplication.getInstance().themeApplied = true;
                InterestManager.getInstance().reset();
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The home icon state machine is driven only through the three refresh callbacks below.
     */
    @Override
    public void onRefreshStart() {
        updateTabState(TAB_STATE_REFRESHING);
    }

    /**
     * Marks the refresh finished and then re-checks the pull guide.
     */
    @Override
    public void onRefreshDone(boolean hasItems) {
        updateTabState(TAB_STATE_REFRESH_DONE);
        if (hasItems) {
            // Only a refresh with items sets bit 0x01 of the pull-guide condition. Without items
            // the guide is still re-checked.
            pullGuideCondition |= 0x01;
        }
        showPullGuide();
    }

    @Override
    public void onRefreshIdle() {
        updateTabState(TAB_STATE_REFRESH_IDLE);
    }

    @Override
    public void requestRefreshGuide() {
        showRefreshGuide();
    }

    @Override
    public boolean canScroll(boolean up) {
        // Only the home page delegates. On other pages scrolling is refused here, while isAtTop
        // below reports true.
        if (currentPage != 0) {
            return false;
        }
        return homeFragment.canScrollDirection(up);
    }

    @Override
    public boolean isAtTop() {
        // Pages other than home always report being at the top.
        if (currentPage == 0) {
            return homeFragment.isAtTop();
        }
        return true;
    }

    /**
     * Tips are forwarded only while the home page is selected; each forwarded tip can also lead to
     * the text-only prompt.
     */
    @Override
    public void scheduleTip(String tip, int channel) {
        if (currentPage == 0) {
            if (homeFragment != null) {
                homeFragment.scheduleTip(tip, channel);
                loadImageIfAllowed();
            }
        }
    }

    /**
     * 根据当前网络状态加载图片 （弹框提示）
     */
    private void loadImageIfAllowed() {
        // Nothing happens when images are already set to load only on WiFi, or when there is no
        // active network. Only mobile connections of the GPRS, EDGE, CDMA or 1xRTT types go on to
        // the prompt.
        if (GlideImageLoader.SETTING_IMG_LOAD_WIFI == GlideImageLoader.getLoadImgSetting(getApplication())) {
            log.i("The img load mode is only wifi !!!");
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return;
        }
        int networkType = ni.getType();
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                // mobile
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        showTextOnlyDialog();
                        break;
                }
                break;
        }
    }

    private void showTextOnlyDialog() {
        // The stored counter rises once per call while it is at most 3, and the dialog is built
        // only when it reaches exactly 3. Example: the stored values go 1, 2, 3 (dialog); the next
        // call computes 4, stores nothing, and the stored value stays 3, so the dialog never
        // returns.
        int times = SPUtils.getInt(getApplicationContext(), SHOW_UPDATE_TIMES_KEY);
        times++;
        log.i("times: " + times);
        if (times <= 3) {

            SPUtils.putInt(getApplicationContext(), SHOW_UPDATE_TIMES_KEY, times);

            if (times == 3) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AnalyticsReporter.trackEvent(MainHomeActivity.this, "textonly_dialog");
                        textOnlyDialog = DialogHelper.createTwoButtonDialog(MainHomeActivity.this, context.getResources().getString(R.string.home_no_img_title), context.getResources().getString(R.string.home_no_img_content), context.getResources().getString(R.string.home_no_img_no), context.getResources().getString(R.string.home_no_img_yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    AnalyticsReporter.trackEvent(MainHomeActivity.this, "textonly_cancel");
                                    dialog.dismiss();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting switches image loading to WiFi-only, which makes
                                // loadImageIfAllowed return early from then on.
                                if (dialog != null) {
                                    dialog.dismiss();
                                    AnalyticsReporter.trackEvent(MainHomeActivity.this, "textonly_sure");
                                    GlideImageLoader.setLoadImgSetting(context, GlideImageLoader.SETTING_IMG_LOAD_WIFI);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request 256 with RESULT_OK only notifies the feed; any other combination,
        // including 256 without OK, goes to the home fragment and to the third-party login
        // manager.
        if (256 == requestCode && resultCode == Activity.RESULT_OK) {
            if (homeFragment != null) {
                homeFragment.notifyScenario("Interests_submitted");
            }
        } else {
            if (homeFragment != null) {
                homeFragment.onActivityResult(requestCode, resultCode, data);
            }
            ThirdLoginManager.getInstance(this, MainHomeActivity.class.getName()).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 应用皮肤
     */
    @Override
    public void applyTheme() {
        // After 250 ms the current screen is captured into the memory cache under a key, the
        // day/night mode is flipped, and CaptureActivity is started with the same key so it can
        // find that capture.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                MemCacheHelper.getInstance().put("KEY_SCREEN_CAPTURE", UIUtils.captureContent(MainHomeActivity.this));
                if (XZAplication.getInstance().nightMode) {
                    setDayMode();
                    log.i("切换到白天模式");
                } else {
                    setNightMode();
                    log.i("切换到夜间模式");
                }
                CaptureActivity.start(MainHomeActivity.this, "KEY_SCREEN_CAPTURE");
            }
        }, 250);
    }


    @Override
    protected void applyHalfTranslucentTheme() {

    }

    protected void setDayMode() {
        XZAplication.getInstance().setNightMode(false);
    }

    protected void setNightMode() {
        XZAplication.getInstance().setNightMode(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        log.i("MainHomeActivity onSaveInstanceState()");
        try {
            if (outState != null) {
                // These keys are the same ones onCreate reads back, and must stay in step with it.
                outState.putInt("state", tabState);
                //保存首页fragment
                outState.putBoolean("isCreated", isCreated);
                outState.putInt("currntPage", currentPage);
                //保存操作指引
                outState.putInt("guide_pull_meet_condition", pullGuideCondition);
            }
            // A NoClassDefFoundError or any other exception from saving state is logged and does
            // not propagate.
            super.onSaveInstanceState(outState);
        } catch (java.lang.NoClassDefFoundError e) {
            log.e("java.lang.NoClassDefFoundError e: " + e.getMessage());
        } catch (Exception e) {
            log.e("Exception e: " + e.getMessage());
        }
    }

    /***
     * init Push
     */
    private void initPushService() {
        // News is preloaded into FlowNewsCache only when ongoing push is enabled in the app
        // settings.
        if (AppSettingsPrefs.isOngoingPushEnabled(context)) {
            FlowNewsCache.getInstance().loadNews();
        }
    }

    /**
     * Returns true whenever AdManager reports the placeholder as due, even if no ad turns up
     * later. When it is not due, the slot is only recorded. When it is due, an ad is tried at
     * once, then again after 500 ms and 1,000 ms. After the last miss a timeout is reported and an
     * offline ad is used for any placeholder except "8"; placeholder "8" uses its offline ad
     * immediately instead of retrying.
     */
    public boolean showInterstitial(final String adPlaceHolder, final String scenario, final InterstitialDialog.DismissListener dismissListener) {
        // Any dialog still open from an earlier call is closed first, because the field holds only
        // one.
        DialogHelper.dismissDialog(interstitialDialog);
        boolean isShow = false;
        if (!AdManager.getInstance().isInterstitialDue(XZAplication.getInstance(), adPlaceHolder)) {
            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
            if ("17".equals(adPlaceHolder)) {
                pushInterstitialShown = true;
            }
        } else {
            isShow = true;
            final long startTime = System.currentTimeMillis();
            // The same adId and start time are passed to every statistics call, so fill time is
            // measured from this first attempt.
            final String adId = AdStatistics.buildAdId(adPlaceHolder, scenario, -1);
            AdStatistics.reportImpression(adPlaceHolder, 0);
            AdStatistics.reportOriginalDemandB(adPlaceHolder, scenario, adId);
            AdManager.getInstance().loadAdIfEmpty(XZAplication.getInstance(), "MAINHOME_6", adPlaceHolder, scenario, adId);
            final AdModel ad = AdManager.getInstance().takeAd("", adPlaceHolder, scenario, false, false);
            if (ad != null) {
                AdStatistics.reportFillSuccessPending(ad, adPlaceHolder, scenario, System.currentTimeMillis() - startTime, adId);

                interstitialDialog = new InterstitialDialog.Builder(this, scenario, ad, XZAplication.getInstance().nightMode, dismissListener, adPlaceHolder).showAd();
                AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
                if ("17".equals(adPlaceHolder)) {
                    pushInterstitialShown = true;
                }
            } else {
                //在线广告未就绪时，退出插屏直接使用离线广告
                if ("8".equalsIgnoreCase(adPlaceHolder) && OfflineAds.hasOfflineAd(adPlaceHolder)) {
                    AdStatistics.reportFillTimeout(adPlaceHolder, scenario, 1L, adId);
                    showOfflineInterstitial(scenario, adPlaceHolder, dismissListener);
                    return true;
                }
                handler.postDelayed(new Runnable() {
                    // Kept in the runnable, so each call to showInterstitial starts its own count.
                    int retryCount = 0;

                    @Override
                    public void run() {
                        retryCount++;
                        AdModel ad = AdManager.getInstance().takeAd("", adPlaceHolder, scenario, false, false);
                        if (ad != null) {
                            AdStatistics.reportFillSuccessPending(ad, adPlaceHolder, scenario, System.currentTimeMillis() - startTime, adId);
                            interstitialDialog = new InterstitialDialog.Builder(MainHomeActivity.this, scenario, ad, XZAplication.getInstance().nightMode, dismissListener, adPlaceHolder).showAd();
                            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
                            if ("17".equals(adPlaceHolder)) {
                                pushInterstitialShown = true;
                            }
                        } else {
                            // The runnable reposts itself once; the second failed attempt
                            // (retryCount 2) ends the retries.
                            if (retryCount < 2) {
                                handler.postDelayed(this, 500);
                            } else {
                                AdStatistics.reportFillTimeout(adPlaceHolder, scenario, System.currentTimeMillis() - startTime, adId);
                                //Display offline alnedex ad here
                                if (!"8".equalsIgnoreCase(adPlaceHolder) && OfflineAds.hasOfflineAd(adPlaceHolder)) {
                                    showOfflineInterstitial(scenario, adPlaceHolder, dismissListener);
                                }
                            }
                        }
                    }
                }, 500);
            }

        }
        return isShow;
    }

    /**
     * If OfflineAds returns no ad, nothing is shown and nothing is recorded.
     */
    private void showOfflineInterstitial(final String scenario, final String adPlaceHolder, final InterstitialDialog.DismissListener dismissListener) {
        LogFactory.createLog().d("展示离线插屏广告：scenario = " + scenario + ", adPlaceHolder = " + adPlaceHolder);
        AdModel ad = OfflineAds.getOfflineAd(this, scenario, adPlaceHolder);
        if (ad != null) {
            interstitialDialog = new InterstitialDialog.Builder(this, scenario, ad, XZAplication.getInstance().nightMode, dismissListener, adPlaceHolder).showAd();
            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
            if ("17".equals(adPlaceHolder)) {
                pushInterstitialShown = true;
            }
        }
    }

    /**
     * Shows the whole priority list in one dialog; returns false when the list is null or empty.
     */
    private boolean showHighEcpmInterstitial(InterstitialDialog.DismissListener dismissListener) {
        boolean isShow = false;
        List<AdModel> list = AdManager.getInstance().getPriorityAds();
        if (list != null && list.size() > 0) {
            interstitialDialog = new InterstitialDialog.Builder(this).showList(list, dismissListener, XZAplication.getInstance().nightMode);
            LogFactory.createLog().i("displayHighECPMInterstitialAd");
            isShow = true;
        }
        return isShow;
    }


    @Override
    protected void applyWindowBackground() {
        StatusBarHelper.setBackground(this, null);
    }

    /**
     * Bit 0x02 is set whether or not permission was granted, so a refusal does not block the pull
     * guide; location is requested only on a grant.
     */
    @Override
    public void onPermissionResult(String permission, boolean isGranted) {

        if (isGranted) {
            switch (permission) {
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    LocationBiz.getInstance().requestLocationAsync(getApplicationContext());
                    break;
            }
        }
        pullGuideCondition |= 0x02;
        showPullGuide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The raw result is passed to PermissionUtils, which calls onPermissionResult on this
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * refreshGuideState makes this run at most once per instance, and the "refresh_guide"
     * preference makes it once per install. The guide is attached above the tab bar, 22 dp from
     * the left and 5 dp up. After 2,000 ms a 3,000 ms fade from alpha 1 to 0 starts, and its end
     * listener detaches the view.
     */
    private void showRefreshGuide() {
        if (refreshGuideState != -1) {
            return;
        }
        refreshGuideState++;

        if (SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "refresh_guide")) {
            return;
        }
        //保存操作指引状态，只展示一次
        SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), "refresh_guide", true);

        refreshGuideView = LayoutInflater.from(this).inflate(R.layout.guide_click_to_refresh, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(3000);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewAttachHelper.detachFromParent(refreshGuideView);
                        refreshGuideView = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                refreshGuideView.setAlpha(1);
                refreshGuideView.startAnimation(alphaAnimation);
                refreshGuideView.setVisibility(View.GONE);
            }
        }, 2000);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.tab);
        layoutParams.leftMargin = DensityUtils.dp2px(getApplicationContext(), 22);
        layoutParams.bottomMargin = DensityUtils.dp2px(getApplicationContext(), 5);

        ViewAttachHelper.addToGroup(container, refreshGuideView, layoutParams);
    }

    private void showPullGuide() {
        // Nothing happens unless installVersionCode equals 726, and the stored count is read only
        // once per instance.
        if (pullGuideCount != -1 || XZAplication.getInstance().installVersionCode != 726) {
            return;
        }
        // Bit 0x01 is set by onRefreshDone(true) and bit 0x02 by the location-permission path, so
        // the guide needs both (0x03). It shows only while page 0 or 1 is current.
        if (pullGuideCondition != 0x03 || (currentPage != 0 && currentPage != 1)) {
            return;
        }

        // The stored count is checked only here: a non-zero value stops the guide, while 0 is
        // raised to 1 and saved before the guide is shown, so it appears once per install.
        int visitCount = SPUtils.getInt(this, MainHomeActivity.this.KEY_GUIDE_PULL, 0);
        pullGuideCount = visitCount;
        if (visitCount != 0) {
            return;
        }

        pullGuideCount++;
        //保存操作指引状态，只展示一次
        SPUtils.putInt(MainHomeActivity.this, MainHomeActivity.this.KEY_GUIDE_PULL, pullGuideCount);

        handler.post(new Runnable() {
            long lastClickTime = 0;

            @Override
            public void run() {
                pullGuideView = new PullGuideView(MainHomeActivity.this);
                pullGuideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks within 800 ms of the previous one are ignored. A click during the
                        // pull-down phase starts the pull-up animation, and a click after that
                        // removes the guide.
                        long timeNow = System.currentTimeMillis();
                        if (Math.abs(timeNow - lastClickTime) < 800) {
                            return;
                        }
                        lastClickTime = timeNow;

                        if (pullGuideView.isPullingDown()) {
                            pullGuideView.startPullUpAnimation();
                        } else {
                            ViewAttachHelper.detachFromParent(pullGuideView);
                            pullGuideView = null;
                        }
                    }
                });

                ViewAttachHelper.attachToActivity(MainHomeActivity.this, pullGuideView);
            }
        });
    }

    /**
     * Shows the user-center guide at most once per instance and only when BeginnerGuideChecker
     * agrees. A pending fromOffline skips one call without using up that chance, because
     * userGuideState is not advanced on that path.
     */
    private void showUserGuide() {
        if (fromOffline || userGuideState != -1) {
            fromOffline = false;
            return;
        }
        userGuideState++;

        if (!BeginnerGuideChecker.shouldShowGuide(context)) {
            return;
        }

        SPUtils.putBoolean(context, "person_beginner_guide_mongolia_layer", true);
        userGuideView = LayoutInflater.from(this).inflate(R.layout.guide_usercenter, null);
        AnalyticsReporter.trackEvent(this, "login_guide_appear");

        // From KitKat on, the guide's content moves down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View dialogContainer = userGuideView.findViewById(R.id.viewContainer);
            ViewGroup.MarginLayoutParams containerLP = (ViewGroup.MarginLayoutParams) dialogContainer.getLayoutParams();
            containerLP.setMargins(
                    containerLP.leftMargin,
                    containerLP.topMargin + StatusBarHelper.getStatusBarHeight(this),
                    containerLP.rightMargin,
                    containerLP.bottomMargin
            );
            dialogContainer.setLayoutParams(containerLP);
        }

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the "iknown" button open the login screen and dismiss the guide
                // 300 ms later; a tap anywhere else dismisses it at once.
                switch (v.getId()) {
                    case R.id.head_img_guide:
                    case R.id.iknown:
                        Intent intent = new Intent(MainHomeActivity.this, ThirdLoginActivity.class);
                        startActivity(intent);
                        AnalyticsReporter.trackEvent(MainHomeActivity.this, "login_guide_jump");
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissUserGuide();
                            }
                        }, 300);
                        break;
                    default:
                        dismissUserGuide();
                        break;
                }
            }
        };
        userGuideView.setOnClickListener(onClickListener);
        userGuideView.findViewById(R.id.head_img_guide).setOnClickListener(onClickListener);
        userGuideView.findViewById(R.id.iknown).setOnClickListener(onClickListener);

        ViewAttachHelper.attachToActivity(this, userGuideView);

    }

    /**
     * The icon is recomputed because the beginner guide is one of the conditions that turn on the
     * red dot.
     */
    private void dismissUserGuide() {
        ViewAttachHelper.detachFromParent(userGuideView);
        userGuideView = null;
        updateUserTabIcon();
    }

}
