/*
 * Builds and drives the user tab: the layout is inflated once, every row and switch is wired to
 * this fragment as listener, and the logged-in account is shown in the header. After initViews,
 * storeStateInArguments loads the user, seeds the text-only switch and language label, and
 * registers five observers on the shared notification manager. These observers refresh the header,
 * the message and settings red dots and the lock-screen row, posting to a shared handler where
 * needed. onActivityCreated and onResume recompute red dots, night-mode switch, interest row,
 * lock-screen row and may start a weather refresh. onDestroy removes the observers and pending
 * handler work; onDestroyView unregisters from the account manager.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ScreenSaverConfig;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.PiAccountManager;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AppShareHelper;
import com.alnedex.xiaozhi.history.UserHistoryActivity;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.interest.activity.InterestKeywordSelectActivity;
import com.alnedex.xiaozhi.lock.biz.LockGuideHelper;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.d.ActionListener;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.offline.activity.OfflineDownloadActivity;
import com.alnedex.xiaozhi.push.gcm.PushNotifier;
import com.alnedex.xiaozhi.service.InitiateService;
import com.alnedex.xiaozhi.service.KeepAliveService;
import com.alnedex.xiaozhi.setting.LanguageActivity;
import com.alnedex.xiaozhi.setting.ThirdLoginActivity;
import com.alnedex.xiaozhi.setting.UserFeedbackNewActivity;
import com.alnedex.xiaozhi.setting.UserMessageActivity;
import com.alnedex.xiaozhi.setting.UserSettingActivity;
import com.alnedex.xiaozhi.subscription.channel.SubscriptionActivity;
import com.alnedex.xiaozhi.update.ApkUpdateHelper;
import com.alnedex.xiaozhi.user.biz.ui.UserCollectActivity;
import com.alnedex.xiaozhi.user.biz.ui.UserComicsCollectActivity;
import com.alnedex.xiaozhi.widget.CCircleImageView;
import com.umeng.fb.FeedbackAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * A single instance handles every click and every switch change for the tab, dispatching on the
 * view id in onClick and onCheckedChanged.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Cached so that a later onCreateView returns the same tree instead of inflating again and
     * registering listeners and observers a second time.
     */
    private View rootView;
    private RelativeLayout lockScreenNewsLayout;
    private FeedbackAgent feedbackAgent;
    private CCircleImageView headImage;
    private ImageView loginFlagView;
    private SwitchCompat lockScreenNewsSwitch;
    private SwitchCompat textOnlySwitch;
    private SwitchCompat modeSwitch;
    private TextView nicknameView;
    private TextView languageView;
    private PiAccountManager piAccountManager;
    /**
     * Null means logged out; onClick relies on this to decide whether tapping the avatar opens the
     * login screen.
     */
    private UserInfo user;
    private NotificationMgr notificationMgr;

    private ImageView userMsgRedPoint;
    private ImageView userSettingRedPoint;

    private View interestView;

    private final String messageReadPointKey = "msg_read_point";

    private ImageView offlineGuideView;
    private TextView lockGuideSettingView;
    private CommonLog log = LogFactory.createLog();
    /**
     * Set false while code itself sets the text-only switch, so onCheckedChanged still saves the
     * setting but skips the analytics event and the toast.
     */
    private Boolean isUserChange = true;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle inState) {
        // Only the first call inflates and initialises; every later call returns the cached
        // rootView with its listeners and observers already in place.
        if(rootView == null) {
            // Inflated without a parent, which is why InflateParams is suppressed; layout params
            // of the XML root are not resolved against a container here.
            rootView = inflater.inflate(R.layout.tab_user, null);
            initViews(rootView);

            // Must follow initViews, because it writes into the switches, text views and red dots
            // found there.
            storeStateInArguments();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        headImage = (CCircleImageView) rootView.findViewById(R.id.head_img);
        headImage.setOnClickListener(this);
        loginFlagView = (ImageView) rootView.findViewById(R.id.login_flag);
        // The avatar's background mode follows the application's night flag as it is when the view
        // is built.
        if (XZAplication.getInstance().nightMode) {
            headImage.setIsBgMode(true);
        } else {
            headImage.setIsBgMode(false);
        }


        nicknameView = (TextView) rootView.findViewById(R.id.nickname_tv);
        userMsgRedPoint = (ImageView) rootView.findViewById(R.id.user_msg_red_point);
        userSettingRedPoint = (ImageView) rootView.findViewById(R.id.user_setting_red_point);
        RelativeLayout userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.user_info_rel);
        textOnlySwitch = (SwitchCompat) rootView.findViewById(R.id.user_text_only_switch);
        textOnlySwitch.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.user_text_only_layout).setOnClickListener(this);
        lockScreenNewsSwitch = (SwitchCompat) rootView.findViewById(R.id.user_lock_screen_news_switch);
        // Restored from preferences before the listener is attached on the next line, so this
        // restore does not call onCheckedChanged or KeepAliveService.
        lockScreenNewsSwitch.setChecked(SPUtils.getBoolean(getContext(), "key_lock_news_switch"));
        lockScreenNewsSwitch.setOnCheckedChangeListener(this);

        lockScreenNewsLayout = (RelativeLayout) rootView.findViewById(R.id.user_lock_screen_news_layout);
        lockScreenNewsLayout.setOnClickListener(this);
        lockGuideSettingView = (TextView) rootView.findViewById(R.id.lock_guide_setting_tv);

        RelativeLayout languageLayout = (RelativeLayout) rootView.findViewById(R.id.languageLayout);
        languageLayout.setOnClickListener(this);
        languageView = (TextView) rootView.findViewById(R.id.languageTv);
        rootView.findViewById(R.id.user_history).setOnClickListener(this);
        rootView.findViewById(R.id.user_offline_layout).setOnClickListener(this);

        modeSwitch = (SwitchCompat) rootView.findViewById(R.id.user_mode_switch);
        // No listener is attached here; syncModeSwitch attaches it later, so the switch can be set
        // to the current theme without calling applyTheme.
        modeSwitch.setClickable(true);
        rootView.findViewById(R.id.user_mode_layout).setOnClickListener(this);
        rootView.findViewById(R.id.user_msg_rel).setOnClickListener(this);
        rootView.findViewById(R.id.user_score_rel).setOnClickListener(this);
        RelativeLayout featuredRel = (RelativeLayout) rootView.findViewById(R.id.user_featured_rel);
        featuredRel.setOnClickListener(this);

        interestView = rootView.findViewById(R.id.user_interest_rel);
        interestView.setOnClickListener(this);
        rootView.findViewById(R.id.user_subscription_rel).setOnClickListener(this);

        // For this flavor the featured row is hidden.
        if(AppShareHelper.isNoticiasProFlavor()) {
            featuredRel.setVisibility(View.GONE);
        }

        offlineGuideView = (ImageView) rootView.findViewById(R.id.offline_guide_new);
        // The offline badge is visible while the manager says the guide is shown;
        // gotoOfflineActivity hides it and clears that flag.
        offlineGuideView.setVisibility(OfflineDownloadManager.isGuideShown() ? View.VISIBLE : View.GONE);

        RelativeLayout userComicsCollect = (RelativeLayout) rootView.findViewById(R.id.user_comics_collect_rel);
        // The comics favourites row is clickable only when the flavor string is exactly
        // "noticias"; for any other flavor it is hidden.
        if(SdkConfig.getInstance().getFlavor().equals("noticias"))
            userComicsCollect.setOnClickListener(this);
        else
            userComicsCollect.setVisibility(View.GONE);

        rootView.findViewById(R.id.user_collect_rel).setOnClickListener(this);
        rootView.findViewById(R.id.user_feedback_rel).setOnClickListener(this);
        rootView.findViewById(R.id.user_setting_rel).setOnClickListener(this);

        // The language row is shown for this flavor; otherwise it keeps the visibility from the
        // layout.
        if(AppShareHelper.isHotodayFlavor()) {
            languageLayout.setVisibility(View.VISIBLE);
        }

        // From KitKat on, the status bar height is added to the top margin of both the background
        // and the info block; e.g. a 10 px margin with a 24 px status bar becomes 34 px.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View userBg = rootView.findViewById(R.id.tab_user_bg);
            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) userBg.getLayoutParams();;
            params1.setMargins(params1.leftMargin, params1.topMargin + StatusBarHelper.getStatusBarHeight(getActivity()), params1.rightMargin, params1.bottomMargin);
            userBg.setLayoutParams(params1);

            View userInfoRel = rootView.findViewById(R.id.user_info_rel);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userInfoRel.getLayoutParams();;
            params.setMargins(params.leftMargin, params.topMargin + StatusBarHelper.getStatusBarHeight(getActivity()), params.rightMargin, params.bottomMargin);
            userInfoRel.setLayoutParams(params);
        }
    }

    /**
     * 加载用户信息并注册事件监听
     */
    private void storeStateInArguments() {
        // The feedback agent is set up before the account is read.
        captureState();

        // The account manager is obtained under this class's name; onDestroyView unregisters the
        // same key, so both must stay in step.
        piAccountManager = PiAccountManager.getInstance(getActivity().getApplicationContext(), UserFragment.class.getName());
        user = piAccountManager.getUser();
        applyRestoredState();
        //程序设置开关状态时不当作用户操作
        isUserChange = false;

        // Checked when the stored image setting equals the WIFI mode. If that changes the switch
        // state, onCheckedChanged runs and writes the same setting back, but with isUserChange
        // false no event or toast is produced.
        textOnlySwitch.setChecked(GlideImageLoader.getLoadImgSetting(getContext()) == GlideImageLoader.SETTING_IMG_LOAD_WIFI);

        isUserChange = true;


        // The saved index is used only when it lies inside the language array; e.g. -1, or 5 with
        // a four-entry array, leaves the label as inflated.
        int lan = LanguageManager.getLanguageIndex(getActivity().getApplicationContext());
        String[] language_str = getResources().getStringArray(R.array.setting_language_list);
        if (lan>=0 && lan<language_str.length)
        languageView.setText(language_str[lan]);

        notificationMgr = NotificationMgr.getInstance();
        // Calls applyRestoredState directly on whatever thread sends the notification, unlike the
        // login observer, which posts to the handler.
        userInfoObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                log.d("userInfoObserver.update");
                applyRestoredState();
            }
        };

        // The handler is bound to the thread running this code, the main thread during
        // onCreateView, so runnables posted by the observers touch views there. Each observer
        // repeats the null check before posting.
        if(handler == null) {
            handler = new Handler();
        }
        // Login changes are posted to the handler, so the header refresh runs on the handler's
        // thread even when the event comes from a background thread.
        loginStateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if(handler == null) {
                    handler = new Handler();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyRestoredState();
                    }
                });
            }
        };

        // Any NEW_MESSAGE notification turns the message dot on; the data is only cast, and a cast
        // failure is caught and logged. onResume later recomputes the dot from the unread state.
        newMessageObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                try {
                    Bundle bundle = (Bundle) data;
                    if(handler == null) {
                        handler = new Handler();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userMsgRedPoint.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        // Ignored when the bundle's isUserRequest is true; otherwise the settings dot is
        // recomputed from ApkUpdateHelper on the handler. Data that is null or not a Bundle throws
        // inside the try and is only logged.
        updateMessageObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                try {
                    Bundle bundle = (Bundle) data;
                    boolean isUserRequest = bundle.getBoolean("isUserRequest");
                    if(!isUserRequest) {
                        if(handler == null) {
                            handler = new Handler();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(ApkUpdateHelper.hasUpdateMessage(getActivity().getApplicationContext())) {
                                    userSettingRedPoint.setVisibility(View.VISIBLE);
                                } else {
                                    userSettingRedPoint.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        // Same rule as in onResume: with no screen-saver config, or with it disabled, the row is
        // hidden and the saved switch value removed; otherwise the row is shown and the switch
        // restored. Runs on the notifying thread.
        lockNewsStateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                ScreenSaverConfig screenSaverConfig = ConfigManager.getInstance(getActivity().getApplicationContext()).getScreenSaverConfig();
                if (screenSaverConfig == null || !screenSaverConfig.screenSaverEnabled) {
                    lockScreenNewsLayout.setVisibility(View.GONE);
                    SPUtils.remove(getActivity().getApplicationContext(), "key_lock_news_switch");
                } else {
                    lockScreenNewsLayout.setVisibility(View.VISIBLE);
                    lockScreenNewsSwitch.setChecked(SPUtils.getBoolean(getContext(), "key_lock_news_switch"));
                }
            }
        };
        // Each event name here must match the one passed to removeObserver in onDestroy, or the
        // observer stays registered after the fragment is gone.
        notificationMgr.addObserver("USER_INFO_CHANGE", userInfoObserver);
        notificationMgr.addObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        notificationMgr.addObserver("NEW_MESSAGE", newMessageObserver);
        notificationMgr.addObserver("UPDATE_MESSAGE", updateMessageObserver);
        notificationMgr.addObserver("ACTION_ON_LOCKNEWS_STATE", lockNewsStateObserver);
    }

    private void captureState() {
        // sync and the two open calls run on the calling thread; only updateUserInfo is moved to a
        // new background thread.
        feedbackAgent = new FeedbackAgent(getActivity().getApplicationContext());
        feedbackAgent.sync();
        feedbackAgent.openAudioFeedback();
        feedbackAgent.openFeedbackPush();
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedbackAgent.updateUserInfo();
            }
        }).start();
    }

    private void applyRestoredState() {
        // Observers can fire after the activity is gone or finishing, so nothing is touched then.
        if (getActivity() == null || getActivity().isFinishing()) {
            log.i("Activity is null !!!");
            return;
        }
        // The user is read again on every call, so the field follows logins and logouts reported
        // by the observers.
        user = piAccountManager.getUser();
        log.i("user: " + user);

        // Logged-out state: default avatar, no login flag, and the login prompt as nickname.
        if(user == null) {
            headImage.setImageResource(R.drawable.user_default_avatar);
            loginFlagView.setVisibility(View.GONE);
            nicknameView.setText(getResources().getString(R.string.me_login_tip));

        } else {

            // Login types 1, 2 and 3 each pick their own flag drawable, with a night variant
            // chosen by the application's night flag; any other value hides the flag.
            if(user.thirdLoginType == 1) {
                if(XZAplication.getInstance().nightMode) {
                    loginFlagView.setImageResource(R.drawable.user_login_fb_night);
                } else {
                    loginFlagView.setImageResource(R.drawable.user_login_fb);

                }
                loginFlagView.setVisibility(View.VISIBLE);
            } else if(user.thirdLoginType == 2) {
                if(XZAplication.getInstance().nightMode) {
                    loginFlagView.setImageResource(R.drawable.user_login_gg_night);
                } else {
                    loginFlagView.setImageResource(R.drawable.user_login_gg);
                }

                loginFlagView.setVisibility(View.VISIBLE);
            } else if(user.thirdLoginType == 3) {
                if(XZAplication.getInstance().nightMode) {
                    loginFlagView.setImageResource(R.drawable.user_login_tw_night);
                } else {
                    loginFlagView.setImageResource(R.drawable.user_login_tw);

                }
                loginFlagView.setVisibility(View.VISIBLE);
            } else{
                loginFlagView.setVisibility(View.GONE);
            }
            // An empty or missing nickname falls back to the default nickname string.
            if(StringUtils.isNotEmpty(user.nickName)) {nicknameView.setText(user.nickName);}else
            {
                nicknameView.setText(R.string.news_detail_nick_name);
            }
            // A non-empty head URL is loaded with the default head image as placeholder; an empty
            // one shows that default image directly.
            if(user != null && !TextUtils.isEmpty(user.headUrl)) {
                LogFactory.createLog("@xyz").i("user.headurl = " + user.headUrl+ "   " + getContext());
                GlideImageLoader.getInstance().loadImage(getContext(), headImage, user.headUrl, R.drawable.user_center_head_default, 0, false, true, false, null);
            }else
            {
                headImage.setImageResource(R.drawable.user_center_head_default);
            }


        }

    }

    /**
     * The listener is removed before a programmatic change so that applyTheme is not called, and
     * then attached in both branches. E.g. switch off while night mode is on: listener cleared,
     * switch set on, listener attached.
     */
    private void syncModeSwitch() {
        if(modeSwitch.isChecked() != ((XZAplication)getActivity().getApplication()).nightMode) {
            modeSwitch.setOnCheckedChangeListener(null);
            modeSwitch.setChecked(((XZAplication)getActivity().getApplication()).nightMode);
        }
        modeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.user_text_only_switch:
                log.d(textOnlySwitch.isChecked() ? "开启无图模式" : "关闭无图模式");
                // Checked maps to the WIFI image setting and unchecked to AUTO; this is saved for
                // programmatic changes too, not only for user taps.
                GlideImageLoader.setLoadImgSetting(getContext(), textOnlySwitch.isChecked() ? GlideImageLoader.SETTING_IMG_LOAD_WIFI : GlideImageLoader.SETTING_IMG_LOAD_AUTO);

                if (isUserChange)
                {
                    AnalyticsReporter.trackEvent(getContext(), textOnlySwitch.isChecked() ? "textonly_man_open" : "textonly_man_close");
                    if (textOnlySwitch.isChecked())
                        ToastUtils.showLong(getContext(), R.string.home_no_img_turn_on_prompt);
                }
                break;
            case R.id.user_mode_switch:
                // The switch is made unclickable while the theme is applied. The event name
                // reflects the state before the switch: night mode on gives "night_close". The
                // host activity must implement ActionListener for the cast to succeed.
                modeSwitch.setClickable(false);
                AnalyticsReporter.trackEvent(getActivity(), ((XZAplication)getActivity().getApplicationContext()).nightMode ? "night_close" : "night_open");
                ((ActionListener)getActivity()).applyTheme();
                break;
            case R.id.user_lock_screen_news_switch:
                // Turning the switch on or off updates the lock monitor, the saved preference and
                // the analytics event together, from the new isChecked value.
                KeepAliveService.setLockMonitor(getContext(), isChecked);
                SPUtils.putBoolean(getContext(), "key_lock_news_switch", isChecked);
                AnalyticsReporter.trackEvent(XZAplication.getInstance(), isChecked ? "lockscreen_on" : "lockscreen_off");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_img:
                // Only a logged-out user is sent to the login screen; tapping the avatar while
                // logged in does nothing.
                if(user == null) {
                    startActivity(new Intent(getActivity(), ThirdLoginActivity.class));
                    AnalyticsReporter.trackEvent(getContext(), "me_login_click");

                }
                break;
            case R.id.user_info_rel:
                if(user != null) {
                    AnalyticsReporter.trackEvent(getContext(), "me_personalPage");
                }
                break;
            case R.id.user_subscription_rel:
                AnalyticsReporter.trackEvent(getActivity(), "me_subscription_entry");
                gotoSubscription();
                break;
            case R.id.user_collect_rel:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), UserCollectActivity.class);
                getActivity().startActivity(intent);
                AnalyticsReporter.trackEvent(getContext(), "me_favorite");
                break;
            case R.id.user_msg_rel:
                // 这里打开我的消息
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                intent = new Intent(getActivity(), UserMessageActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.user_history:
                // A repeated tap on the same id within the quick-click window is dropped, so the
                // history screen is not opened twice.
                if (CommonUtils.isQuickClick(view.getId())) {
                    return;
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                intent = new Intent(getActivity(), UserHistoryActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.user_offline_layout:
                if (CommonUtils.isQuickClick(view.getId())) {
                    return;
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                gotoOfflineActivity();
                break;
            case R.id.user_comics_collect_rel:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                intent = new Intent(getActivity(), UserComicsCollectActivity.class);
                getActivity().startActivity(intent);
                AnalyticsReporter.trackEvent(getContext(), "comic_mycomic_click");
                break;
            case R.id.user_lock_screen_news_layout:
                // Tapping the row flips the switch, which then goes through onCheckedChanged; the
                // quick-click check is keyed on the switch id, not the row id.
                if(!CommonUtils.isQuickClick(R.id.user_lock_screen_news_switch)) {
                    lockScreenNewsSwitch.setChecked(!lockScreenNewsSwitch.isChecked());
                }
                break;
            case R.id.user_mode_layout:
                if(CommonUtils.isQuickClick(R.id.user_mode_layout)) {
                    return;
                }
                if(getActivity() == null) {
                    return;
                }
                // toggle reaches onCheckedChanged only if syncModeSwitch has already attached the
                // listener.
                modeSwitch.toggle();
                break;
            case R.id.user_text_only_layout:
                // The row flips the text-only switch while isUserChange is true, so the analytics
                // event and, when turned on, the toast follow.
                textOnlySwitch.setChecked(!textOnlySwitch.isChecked());
                break;
            case R.id.user_interest_rel:
                AnalyticsReporter.trackEvent(getActivity(), "me_interest");
                openInterestSelect();
                break;
            case R.id.languageLayout:
                startActivity(new Intent(getContext(), LanguageActivity.class));
                break;
            case R.id.user_feedback_rel:
                // 打开意见反馈界面
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                intent = new Intent(getActivity(), UserFeedbackNewActivity.class);
                // The feedback screen receives the id of the default conversation from a newly
                // created feedback agent.
                intent.putExtra("conversation_id", new FeedbackAgent(getActivity()).getDefaultConversation().getId());
                getActivity().startActivity(intent);
                AnalyticsReporter.trackEvent(getContext(), "me_feedback");
                break;
            case R.id.user_setting_rel:
                // 跳转到设置界面
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                intent = new Intent(getActivity(), UserSettingActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * 打开兴趣选择界面
     */
    private void openInterestSelect() {
        Intent intent = new Intent(getActivity(), InterestKeywordSelectActivity.class);
        getActivity().startActivity(intent);
    }

    private void gotoSubscription(){
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
        getActivity().startActivity(intent);
    }

    private void gotoOfflineActivity(){
        // After launching the offline screen, the badge is hidden and the guide flag cleared, so
        // initViews keeps it hidden on later inflations.
        startActivity(new Intent(getActivity(), OfflineDownloadActivity.class));
        AnalyticsReporter.trackEvent(getContext(), "offline_reading_tab");

        offlineGuideView.setVisibility(View.GONE);
        OfflineDownloadManager.setGuideShown(false);
    }

    /**
     * Shared by all posting observers and by the lock guide fade-out; created lazily, and its
     * queue is emptied in onDestroy.
     */
    private Handler handler = null;
    private Observer userInfoObserver;
    private Observer loginStateObserver;
    private Observer newMessageObserver;
    private Observer updateMessageObserver;
    private Observer lockNewsStateObserver;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The settings dot and mode switch are set once the activity exists; onResume repeats the
        // same checks on every return to the tab.
        if(ApkUpdateHelper.hasUpdateMessage(getActivity().getApplicationContext())) {
            userSettingRedPoint.setVisibility(View.VISIBLE);
        } else {
            userSettingRedPoint.setVisibility(View.GONE);
        }

        syncModeSwitch();
        interestView.setVisibility(InterestManager.getInstance().hasInterests(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both red dots are recomputed on every resume, overriding whatever the observers set
        // while the tab was hidden.
        if (PushNotifier.hasUnreadMessages(getActivity().getApplicationContext())) {
            userMsgRedPoint.setVisibility(View.VISIBLE);
        } else {
            userMsgRedPoint.setVisibility(View.GONE);
        }

        if (ApkUpdateHelper.hasUpdateMessage(getActivity().getApplicationContext())) {
            userSettingRedPoint.setVisibility(View.VISIBLE);
        } else {
            userSettingRedPoint.setVisibility(View.GONE);
        }
        // The incremental config is restored first so that the screen-saver config read next is
        // current.
        ConfigManager.getInstance(getActivity().getApplicationContext()).restoreIncrConfig(getActivity().getApplicationContext());
        ScreenSaverConfig screenSaverConfig = ConfigManager.getInstance(getActivity().getApplicationContext()).getScreenSaverConfig();
        if (screenSaverConfig == null || !screenSaverConfig.screenSaverEnabled) {
            lockScreenNewsLayout.setVisibility(View.GONE);
            SPUtils.remove(getActivity().getApplicationContext(), "key_lock_news_switch");
        } else {
            lockScreenNewsLayout.setVisibility(View.VISIBLE);
            lockScreenNewsSwitch.setChecked(SPUtils.getBoolean(getContext(), "key_lock_news_switch"));
        }
        AnalyticsReporter.onPageStart("UserFragment");

        syncModeSwitch();

        interestView.setVisibility(InterestManager.getInstance().hasInterests(getActivity()) ? View.VISIBLE : View.GONE);

        //这里每次切换到我的界面，去判断一下是否应该重新请求天气，如果应该，则请求天气。
        //if条件为判断请求或更新相隔时间是否大于1小时
        long pastTime = SPUtils.getLong(XZAplication.getInstance(), "request_weather_time_ms");
        long currentTIme = System.currentTimeMillis();
        // Requests a weather refresh when the stored time and now differ by more than 3,600,000
        // ms. E.g. a request 90 minutes ago gives 5,400,000, so InitiateService is started with
        // cmd 2. The absolute value also triggers for a stored time over an hour in the future.
        if(Math.abs(pastTime - currentTIme) > 1 * 60 * 60 * 1000) {
            Intent localIntent = new Intent(getActivity(), InitiateService.class);
            localIntent.putExtra("cmd", 2);
            getActivity().startService(localIntent);
        }

        // The host must be MainHomeActivity. Its openUserTab flag is consumed here; the guide
        // label appears only if LockGuideHelper.pendingGuide is also set, and both flags are
        // cleared so the guide shows once.
        MainHomeActivity act = (MainHomeActivity) getActivity();
        if (act.openUserTab) {
            act.openUserTab = false;
            if (LockGuideHelper.pendingGuide) {
                LockGuideHelper.pendingGuide = false;
                lockGuideSettingView.setVisibility(View.VISIBLE);
                // Posted so the label is laid out before hideGuideView runs; the fade-out follows
                // 2000 ms later on the shared handler, which onDestroy clears.
                lockGuideSettingView.post(new Runnable() {
                    @Override
                    public void run() {
                        LockGuideHelper.hideGuideView(lockGuideSettingView);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockGuideHelper.fadeOut(lockGuideSettingView);
                            }
                        }, 2000);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started by onPageStart in onResume.
        AnalyticsReporter.onPageEnd("UserFragment");
    }


    @Override
    public void onDestroy() {
        // Each observer is removed under the same event name it was added with; the null checks
        // cover a fragment whose view was never created.
        if(notificationMgr != null && userInfoObserver != null) {
            notificationMgr.removeObserver("USER_INFO_CHANGE", userInfoObserver);
        }
        if(notificationMgr != null && loginStateObserver != null) {
            notificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginStateObserver);
        }
        if(notificationMgr != null && newMessageObserver != null) {
            notificationMgr.removeObserver("NEW_MESSAGE", newMessageObserver);
        }
        if(notificationMgr != null && updateMessageObserver != null) {
            notificationMgr.removeObserver("UPDATE_MESSAGE", updateMessageObserver);
        }

        if(notificationMgr != null && lockNewsStateObserver != null) {
            notificationMgr.removeObserver("ACTION_ON_LOCKNEWS_STATE", lockNewsStateObserver);
        }

        // Passing null drops every pending runnable, including posted header refreshes and the
        // delayed guide fade-out.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The offline download manager's listener is cleared when the fragment is destroyed.
        OfflineDownloadManager.getInstance().clearListener();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Uses the same key as the getInstance call in storeStateInArguments.
        piAccountManager.unRegister(UserFragment.class.getName());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
