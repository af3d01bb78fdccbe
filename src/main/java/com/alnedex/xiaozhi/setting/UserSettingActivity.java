/*
 * Settings screen that sends clicks on the font size, three push switch rows, cache clearing,
 * update check, about, rating, share, privacy, terms and logout rows to one click handler switched
 * on view id. onCreate finds views in initViews and then, in setupSettings, loads saved
 * preferences and attaches listeners; setupSettings must come second because it uses the switches
 * and logout button found first. onResume recomputes the cache size on a worker thread, posts the
 * text back through the main-thread handler, and refreshes the font label and update red dot.
 * onDestroy unregisters from the update control, login and account managers and the UPDATE_MESSAGE
 * observer, and drops pending handler callbacks.
 */
package com.alnedex.xiaozhi.setting;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.db.dao.NewsHistoryDao;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.mata.R;
import com.alnedex.se.PiAccountManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.common.RateDialog;
import com.alnedex.xiaozhi.common.ShareToMoreActivity;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.debug.DebugSettingActivity;
import com.alnedex.xiaozhi.detail.adapter.ShareGridAdapter;
import com.alnedex.xiaozhi.detail.model.ComicsStorage;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.fragment.UserFragment;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.offline.OfflineUtils;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.update.ApkUpdateHelper;
import com.alnedex.xiaozhi.update.UpdateControl;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.ViewWrapper;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.Observable;
import java.util.Observer;

public class UserSettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView fontSizeText; // 字体大小
    private SwitchCompat pushMsgSwitch; // 推送消息
    private SwitchCompat pushCommentSwitch; // 推送评论
    private SwitchCompat pushOngoingSwitch; // 快速阅读
    private TextView cacheSizeText; // 这里显示缓存大小

    private ImageView shareArrowImg; //箭头
    private LinearLayout shareItemLayout; //分享项布局

    private ImageView updateRedPoint; // 更新红点

    /**
     * Only the first five characters reach the screen, so "2.6.1.0.0.6" displays as "V2.6.1".
     */
    private static final String version = "2.6.1.0.0.6"; // 当前版本
    /**
     * Stops a second clearing thread from starting while one runs; set on the main thread and
     * reset by the worker when it ends.
     */
    private boolean isClearingCache = false;//是否在清除缓存
    /**
     * Set in onCreate and nulled in onDestroy; the cache-clearing worker checks it for null before
     * touching read history.
     */
    private Context activityContext; // 上下文
    /**
     * Created in setupSettings on the UI thread, so everything posted to it runs on the main
     * looper; onResume and the about row need it to exist.
     */
    private Handler handler = null;// 主线程handler
    private NotificationMgr notificationMgr;
    private ThirdLoginManager thirdLoginManager;
    /**
     * Registered under UPDATE_MESSAGE in setupSettings and removed under the same key in
     * onDestroy.
     */
    private Observer updateObserver;
    private PiAccountManager accountManager;
    private Button logoutButton;
    /**
     * Delayed launch of the About screen, which a quick second tap cancels in debuggable builds.
     */
    private Runnable aboutRunnable;
    /**
     * Chooses which animator pair the next share-row tap runs; flipped after each tap.
     */
    private boolean shareExpanded;
    /**
     * ObjectAnimator drives the share items' height through this wrapper's "height" property,
     * which it reaches through a setHeight method.
     */
    private ViewWrapper shareWrapper;
    private ObjectAnimator arrowExpandAnimator;
    private ObjectAnimator arrowCollapseAnimator;
    private ObjectAnimator shareExpandAnimator;
    private ObjectAnimator shareCollapseAnimator;

    /**
     * Labels indexed by the stored font size type; filled in onCreate before onResume first reads
     * it.
     */
    private String[] fontSizeNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_setting);
        ApkUpdateHelper.clearUpdateMessage(getApplicationContext());
        activityContext = this;
        // Registered under this class name; onActivityResult forwards results to it and onDestroy
        // unregisters with the same key.
        thirdLoginManager = ThirdLoginManager.getInstance(this, UserSettingActivity.class.getName());

        fontSizeNames = getResources().getStringArray(R.array.news_detail_news_size);
        initViews();
        setupSettings();
    }

    private void initViews() {
        setTitle(R.string.setting);
        setLeftButtonImage(R.drawable.header_back_selector);
        updateRedPoint = (ImageView) findViewById(R.id.user_update_red_point);

        // 字体大小
        RelativeLayout fontSizeBtn = (RelativeLayout) findViewById(R.id.font_size_layout);
        fontSizeBtn.setOnClickListener(this);
        fontSizeText = (TextView) findViewById(R.id.font_size_tv);

        // 推送消息
        RelativeLayout pushMsgBtn = (RelativeLayout) findViewById(R.id.push_msg_layout);
        pushMsgBtn.setOnClickListener(this);
        pushMsgSwitch = (SwitchCompat) findViewById(R.id.push_msg_switch);

        //推送评论
        RelativeLayout pushCommentBtn = (RelativeLayout) findViewById(R.id.push_comment_layout);
        pushCommentBtn.setOnClickListener(this);
        pushCommentSwitch = (SwitchCompat) findViewById(R.id.push_comment_switch);
        
        // 显示常驻通知
        RelativeLayout pushOngoingBtn = (RelativeLayout) findViewById(R.id.push_ongoing_layout);
        pushOngoingBtn.setOnClickListener(this);
        pushOngoingSwitch = (SwitchCompat) findViewById(R.id.push_ongoing_switch);

        // 清除缓存按钮
        RelativeLayout clearCacheBtn = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_id);
        clearCacheBtn.setOnClickListener(this);

        // 检查更新
        RelativeLayout update = (RelativeLayout) findViewById(R.id.update_layout);
        update.setOnClickListener(this);

        // 关于我们
        RelativeLayout aboutUsBtn = (RelativeLayout) findViewById(R.id.about_layout);
        aboutUsBtn.setOnClickListener(this);

        // 去评分
        RelativeLayout rateBtn = (RelativeLayout) findViewById(R.id.rate_layout);
        rateBtn.setOnClickListener(this);

        // 分享
        RelativeLayout shareBtn = (RelativeLayout) findViewById(R.id.share_layout);
        shareBtn.setOnClickListener(this);
        shareArrowImg = (ImageView) findViewById(R.id.share_arrow_img);
        shareItemLayout = (LinearLayout) findViewById(R.id.share_item_layout);

        // 隐私
        RelativeLayout privacyBtn = (RelativeLayout) findViewById(R.id.privacy_layout);
        privacyBtn.setOnClickListener(this);

        // 条款
        RelativeLayout termsBtn = (RelativeLayout) findViewById(R.id.terms_layout);
        termsBtn.setOnClickListener(this);

        TextView verstionTv = (TextView) findViewById(R.id.setting_current_version);
        // substring(0, 5) keeps "2.6.1" of the constant, so the label reads "V2.6.1".
        verstionTv.setText(String.format("V%s", version.substring(0, 5)));

        // Four icons give grid positions 0 to 3; position 3 is the "more" entry handled separately
        // below.
        final ShareGridAdapter shareAdapter = new ShareGridAdapter(this, new int[]{R.drawable
                .share_fb, R.drawable
                .share_t, R.drawable.share_w, R.drawable.share_more});
        GridView shareGrid = (GridView) findViewById(R.id.share_grid);
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = getString(R.string.setting_share_text);
                // The store link is built from getPackageName, so it follows the installed
                // application id.
                String url = "https://play.google.com/store/apps/details?id=" +
                        getPackageName();
                // Position 3 skips ShareUtil and opens ShareToMoreActivity with the text and the
                // link, with share_to=more added, joined by a newline.
                if(position==3){
                    String more_url = url + "&share_to=more";
                    Intent shareIntent = new Intent(getApplicationContext(), ShareToMoreActivity.class);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", content, more_url));
                    startActivity(shareIntent);
                }else {
                    // Position 2 is handed to ShareUtil as 3, while positions 0 and 1 pass through
                    // unchanged; the changed value is also what shareTo below receives.
                    if(position == 2)
                        position = 3;
                    ShareUtil.share(UserSettingActivity.this, position, content, "", url, null);
                }
                // Runs for every position, tagged "set_share", after the share has been started.
                NewsSharedDialog.shareTo(activityContext, position, "set_share", null, 0);
            }
        });
        shareWrapper = new ViewWrapper(shareItemLayout);
        // Expanding turns the arrow from 0 to -90 degrees and grows the share row from 0 to 56 dp,
        // and collapsing reverses both, each over 300 ms.
        arrowExpandAnimator = ObjectAnimator.ofFloat(shareArrowImg, "rotation", 0, -90).setDuration(300);
        arrowCollapseAnimator = ObjectAnimator.ofFloat(shareArrowImg, "rotation", -90, 0).setDuration(300);
        shareExpandAnimator = ObjectAnimator.ofInt(shareWrapper, "height", 0, DensityUtils.dp2px
                (this, 56)).setDuration(300);
        shareCollapseAnimator = ObjectAnimator.ofInt(shareWrapper, "height", DensityUtils.dp2px
                        (this, 56),
                0).setDuration(300);

        logoutButton = (Button) findViewById(R.id.log_out_btn);
        logoutButton.setOnClickListener(this);

        SlidingLayout slidingLayout = new SlidingLayout(this);
    }

    private void setupSettings() {
        // 推送通知
        pushMsgSwitch.setChecked(AppSettingsPrefs.isPushEnabled(activityContext));
        pushMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettingsPrefs.setPushEnabled(activityContext, isChecked);
                // Runs after the new value is stored, so the rebuilt report sees the changed
                // setting.
                BackgroundAliveReporter.buildAliveReportJson(activityContext);
            }
        });

        //评论回复推送消息
        pushCommentSwitch.setChecked(AppSettingsPrefs.isCommentPushEnabled(activityContext));
        pushCommentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettingsPrefs.setCommentPushEnabled(activityContext, isChecked);
                BackgroundAliveReporter.buildAliveReportJson(activityContext);
            }
        });

        // 常驻通知
        pushOngoingSwitch.setChecked(AppSettingsPrefs.isOngoingPushEnabled(activityContext));
        pushOngoingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettingsPrefs.setOngoingPushEnabled(activityContext, isChecked);
                // Passes the new on/off state, with the application instance, to
                // FlowNewsCache.loadNewsList before the switch event is tracked.
                FlowNewsCache.getInstance().loadNewsList(XZAplication.getInstance(), isChecked);

                AnalyticsReporter.trackEvent(activityContext,
                        isChecked ? "quickread_switched_on" : "quickread_switched_off");

                // The tip mark is written only when turning the switch on; turning it off leaves
                // the mark as is.
                if (isChecked) {
                    AppSettingsPrefs.markOngoingPushTipShown(XZAplication.getInstance());
                }
            }
        });

        notificationMgr = NotificationMgr.getInstance();

        // The null check keeps an existing handler if setupSettings runs again.
        if (handler == null)
            handler = new Handler();

        updateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Expects data to be a Bundle; only user-requested updates refresh the dot, and
                // the refresh is posted through handler so the view is touched on the main thread
                // whatever thread notifies.
                boolean isUserRequest = ((Bundle) data).getBoolean("isUserRequest");
                if (isUserRequest)
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Same rule as updateRedPointVisibility: a stored update_version_code
                            // of 727 shows the dot, while 726 or an absent value (default 0) hides
                            // it.
                            int version = (Integer) SPUtils.get(activityContext, "update_version_code", 0);
                            if (version > 726)
                                updateRedPoint.setVisibility(View.VISIBLE);
                            else {
                                updateRedPoint.setVisibility(View.GONE);
                            }
                        }
                    });

            }
        };
        notificationMgr.addObserver("UPDATE_MESSAGE", updateObserver);

        // Built once; onClick posts and removes this same instance, which removeCallbacks needs in
        // order to find it.
        if (aboutRunnable == null) {
            aboutRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(UserSettingActivity.this, UserAboutUsActivity.class);
                    startActivity(intent);
                }
            };
        }

        // Registered under this class name and unregistered in onDestroy; the logout button shows
        // only while getUser returns a user.
        accountManager = PiAccountManager.getInstance(getApplicationContext(), UserSettingActivity.class.getName());

        logoutButton.setVisibility(accountManager.getUser() != null ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 计算缓存文件大小
        try {
            // Sums the Glide image cache size, the ComicsStorage cache size and the offline
            // manager's cached count off the main thread; on any exception the label keeps its
            // previous text.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final long cacheSize = GlideImageLoader.getImgCacheSize(getApplicationContext()) +
                                ComicsStorage.getCacheSize() +
                                OfflineDownloadManager.getInstance().getCachedCount();
                        // Posted to handler because the label may only be changed from the main
                        // thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                cacheSizeText.setText(getString(R.string.setting_cache_size,
                                        FileUtil.FormetFileSize(cacheSize)));
                            }

                        });
                    } catch (Exception e) {
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refreshed on every resume, so a size chosen in SettingFontActivity shows on return.
        updateFontSizeText();

        // Re-evaluated here on its own, since the observer reacts only to user-requested update
        // messages.
        updateRedPointVisibility();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.log_out_btn:
                if (!isFinishing()) {
                    DialogHelper.createConfirmDialog(this,
                            null,
                            getResources().getString(R.string.log_out_confirm),
                            getResources().getString(R.string.cancel),
                            getResources().getString(R.string.log_out),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do log out
                                    accountManager.logout(UserSettingActivity.this, new DownloadCallback() {
                                        @Override
                                        public void onFailure(String errorMsg) {
                                            logger.i("logout onFailure");
                                        }

                                        @Override
                                        public void onSuccess(Object obj) {
                                            // Expects obj to be a String message; onFailure only
                                            // logs, so the button stays as it was.
                                            handleLogout((String) obj);
                                        }

                                        public void handleLogout(String msg) {

                                            // Also logs out the third-party login manager
                                            // registered under UserFragment's name, then notifies
                                            // LOGIN_STATE_CHANGE observers with null data.
                                            ThirdLoginManager.getInstance(UserSettingActivity.this, UserFragment.class.getName()).logout();
                                            NotificationMgr.getInstance().notify("LOGIN_STATE_CHANGE", null);

                                            // Visibility comes from getUser again rather than
                                            // being hidden outright, so the button stays if a user
                                            // is still reported.
                                            logoutButton.setVisibility(accountManager.getUser() != null ? View.VISIBLE : View.GONE);

                                            logger.i(msg);
                                        }
                                    });
                                }
                            });
                }
                break;
            case R.id.font_size_layout:
                startActivity(new Intent(this, SettingFontActivity.class));
                break;
            case R.id.push_msg_layout:
                // Row taps only flip the switch, and the switch's change listener does the saving,
                // so a row tap and a direct toggle go the same way.
                pushMsgSwitch.setChecked(!pushMsgSwitch.isChecked());
                break;
            case R.id.push_comment_layout:
                pushCommentSwitch.setChecked(!pushCommentSwitch.isChecked());
                break;
            case R.id.push_ongoing_layout:
                pushOngoingSwitch.setChecked(!pushOngoingSwitch.isChecked());
                break;
            case R.id.clear_cache_layout:

                DialogHelper.createConfirmDialog(this,
                        getString(R.string.setting_clear_cache),
                        getString(R.string.cache_clear_confirm),
                        getString(R.string.cache_clear_cancel),
                        getString(R.string.cache_clear_done),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The label changes as soon as the user confirms, before the
                                // worker finishes; confirming again while a clear runs only resets
                                // the label.
                                cacheSizeText.setText(R.string.the_cleared_cache);
                                if (!isClearingCache) {
                                    isClearingCache = true;
                                    OfflineDownloadManager.getInstance();
                                    // On a worker thread, deletes Glide images, offline files,
                                    // offline account and cache, and comics storage, then read
                                    // history, in that order.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GlideImageLoader.deleteImgCache(getApplicationContext());
                                            OfflineUtils.clearOfflineFiles();
                                            OfflineDownloadManager.getInstance().resetAccount();
                                            OfflineDownloadManager.getInstance().clearCache();
                                            ComicsStorage.deleteAll();

                                            // activityContext is nulled in onDestroy, so if the
                                            // screen closes first the read history step is
                                            // skipped.
                                            if (activityContext != null) {
                                                Context appContext = activityContext.getApplicationContext();
                                                NewsHistoryDao readRecordDao = new NewsHistoryDao(appContext);
                                                readRecordDao.clearAll();
                                            }
                                            isClearingCache = false;
                                        }
                                    }).start();
                                }
                            }
                        });

                break;
            case R.id.rate_layout:
                RateDialog.openStore(this);
                AnalyticsReporter.trackEvent(this, "settings_rate");
                break;

            case R.id.share_layout:
                // Runs the expand pair when collapsed and the collapse pair when expanded; the
                // flag flips at once, not when the animation ends.
                if(!shareExpanded) {
                    arrowExpandAnimator.start();
                    shareExpandAnimator.start();
                }else{
                    arrowCollapseAnimator.start();
                    shareCollapseAnimator.start();
                }
                shareExpanded=!shareExpanded;
                break;
            case R.id.update_layout:
                AnalyticsReporter.trackEvent(this, "update_check");
                // The UpdateControl instance is keyed "UserSettingActivity", the same key
                // onDestroy unregisters.
                UpdateControl.getInstance(activityContext, this, "UserSettingActivity").check(true, this);
                break;
            case R.id.about_layout:
                // One tap opens About 500 ms later; a second tap within that window that
                // isQuickClick accepts removes the pending runnable and opens DebugSettingActivity
                // instead.
                if (isDebuggable(activityContext)) {
                    if (CommonUtils.isQuickClick(view.getId())) {
                        handler.removeCallbacks(aboutRunnable);
                        Intent intent = new Intent(this, DebugSettingActivity.class);
                        startActivity(intent);
                    } else {
                        handler.postDelayed(aboutRunnable, 500);
                    }
                } else {
                    // Builds that are not debuggable open About at once, with no delay window.
                    startActivity(new Intent(this, UserAboutUsActivity.class));
                }
                break;
            case R.id.privacy_layout:
                Intent privacy = new Intent(this, CommonWebActivity.class);
                privacy.putExtra("url", getString(R.string.privacy_policy_url));
                privacy.putExtra("title", getString(R.string.setting_privacy));
                // extra_from is 2 for privacy and 3 for terms; both pages take their url and title
                // from string resources.
                privacy.putExtra("extra_from", 2);
                startActivity(privacy);
                break;
            case R.id.terms_layout:

                Intent learn = new Intent(this, CommonWebActivity.class);
                learn.putExtra("url", getString(R.string.terms_url));
                learn.putExtra("title", getString(R.string.setting_terms));
                learn.putExtra("extra_from", 3);
                startActivity(learn);
                break;
            default:
                break;
        }
    }

    /**
     * Tests FLAG_DEBUGGABLE in the application info flags; returns false if the lookup throws.
     */
    public boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }

        return debuggable;
    }

    private void updateFontSizeText() {
        // The stored type indexes fontSizeNames directly, so it must lie between 0 and the array
        // length minus one.
        fontSizeText.setText(fontSizeNames[AppSettingsPrefs.getFontSizeType(activityContext)]);
    }

    private void updateRedPointVisibility() {
        // The cast expects the value under update_version_code to be stored as an int; a stored
        // 727 or higher shows the dot.
        int version = (Integer) SPUtils.get(this, "update_version_code", 0);
        if (version > 726)
            updateRedPoint.setVisibility(View.VISIBLE);
        else {
            updateRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its requestCode, is forwarded to thirdLoginManager.
        thirdLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistration uses the same keys as registration: "UserSettingActivity" for
        // UpdateControl and the class name for the login and account managers.
        UpdateControl.getInstance(activityContext, this, "UserSettingActivity").unRegister
                ("UserSettingActivity");
        thirdLoginManager.unRegister(UserSettingActivity.class.getName());
        accountManager.unRegister(UserSettingActivity.class.getName());
        // Cleared only after the UpdateControl lookup above has used it.
        activityContext = null;

        if (notificationMgr != null)
            if (updateObserver != null) {
                notificationMgr.removeObserver("UPDATE_MESSAGE", updateObserver);
            }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
