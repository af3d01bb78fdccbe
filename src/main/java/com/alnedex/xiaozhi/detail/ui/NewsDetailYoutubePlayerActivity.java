/*
 * Shows a news item's video in a YouTube player with the native detail fragment beneath it, and
 * reports viewing progress to analytics. onCreate reads the intent first and stops there if it
 * lacks a news item. It then attaches the fragment, builds the header and SlidingLayout, and
 * starts the player from the URL that resolveContent picks. onNewsLoaded runs resolveContent again
 * once details arrive. playState and playProcess come from the intent, saved state or applyTheme,
 * and feed initialize. Lifecycle and player callbacks report start, progress and end events, while
 * load-state callbacks drive the danmaku button's enabled state and icon.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.animation.ObjectAnimator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.misadex.view.InterstitialDialog;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MemCacheHelper;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.UIUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseYouTubePlayerActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.CaptureActivity;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.detail.SelectionListener;
import com.alnedex.xiaozhi.detail.fragment.NewsDetailNativeFragment;
import com.alnedex.xiaozhi.detail.fragment.NewsDetailNativeYoutubeFragment;
import com.alnedex.xiaozhi.detail.model.LoadStateCallback;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.d.ActionListener;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.widget.FloatWindowManager;
import com.alnedex.xiaozhi.widget.danmaku.Danmaku;
import com.alnedex.xiaozhi.widget.danmaku.DanmakuHeartLayout;
import com.alnedex.xiaozhi.widget.danmaku.DanmakuView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fragment's selection, detail, load-state and action listener, as the danmaku click
 * listener and as the swipe-back finish listener, so most of its callbacks are driven from outside
 * the activity.
 */
public class NewsDetailYoutubePlayerActivity extends BaseYouTubePlayerActivity implements SelectionListener, NewsDetailNativeYoutubeFragment.DetailListener, LoadStateCallback, ActionListener, DanmakuHeartLayout.DanmakuClickListener, SlidingLayout.OnFinishListener {
    private final String unexpectedDisconnectCode = "UNEXPECTED_SERVICE_DISCONNECTION";
    private YouTubePlayerView playerView;
    private FlowNewsinfo newsInfo;
    private int source;
    private FlowNewsinfo fromNewsInfo;
    private NewsDetailNativeYoutubeFragment nativeFragment;
    private NewsDetailHeader header;
    private int position;
    private Context context;
    private InterstitialDialog adDialog;
    private String className = "";
    /**
     * Playback position in milliseconds, as applyTheme fills it from getCurrentTimeMillis; also
     * read from the intent's "play_process" extra and from saved state.
     */
    private int playProcess = 0;
    /**
     * Passed to initialize together with the URL and position; applyTheme refreshes it from
     * isPlaying before the theme switch.
     */
    private boolean playState = true;
    private SlidingLayout slidingLayout;
    private ImageButton danmakuButton = null;
    /**
     * Starts true and is replaced in onCreate by the persisted "hide_danmaku" preference, which
     * defaults to hidden.
     */
    private boolean danmakuHidden = true;
    private String lastPlayedUrl = null;
    /**
     * Any callbacks posted here are dropped in onDestroy.
     */
    private Handler handler = new Handler();
    private boolean floatAdEnabled = false;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void onFullscreen(boolean state) {
        super.onFullscreen(state);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        super.onInitializationSuccess(provider, youTubePlayer, restored);
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // The error reason's string form is logged and also sent as the error_code of a
        // video_play_error event.
        super.onError(errorReason);
        log.i("YouTubePlayer.ErrorReason errorReason: " + errorReason.toString());
        reportError(errorReason.toString());
    }

    private void reportError(String errorReason) {
        // Nothing is reported without a non-empty content id; if adding error_code fails, the
        // stack trace is printed and the event is still sent without that field.
        if (newsInfo != null&&!TextUtils.isEmpty(newsInfo.contentId)) {
            JSONObject jsonObject = BackgroundAliveReporter.createContentIdJson(newsInfo.contentId);
            try {
                jsonObject.put("error_code", errorReason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            log.i("errorReason: " + errorReason);
            AnalyticsReporter.trackEventJson(this,"video_play_error",jsonObject);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        super.onInitializationFailure(provider, result);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must stay identical to the ones read in onRestoreInstanceState, or playback
        // state is lost on recreation.
        outState.putBoolean("play statue", playState);
        outState.putInt("play process", playProcess);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The defaults true and 0 match the field initializers, so a bundle missing the keys
        // restores the fresh-start state.
        playState = savedInstanceState.getBoolean("play statue", true);
        playProcess = savedInstanceState.getInt("play process", 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means no views or player are created for an intent
        // without a news item.
        if (!parseIntent(getIntent())) {
            finish();
            return;
        }

        setContentView(R.layout.news_detail_youtube_play_activity);
        context = this;
        playerView = (YouTubePlayerView) findViewById(R.id.detail_video_view);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is looked up by the tag NewsDetailNativeFragment's class name and cast to
        // the YouTube variant, so after recreation the existing instance is shown instead of a
        // second one being added.
        nativeFragment = (NewsDetailNativeYoutubeFragment) fragmentManager.findFragmentByTag(NewsDetailNativeFragment.class.getName());
        if (nativeFragment == null) {
            nativeFragment = NewsDetailNativeYoutubeFragment.newInstance(getIntent());
            fragmentTransaction.add(R.id.news_detail_native_activity_fragmentcontainer, nativeFragment, NewsDetailNativeFragment.class.getName());
        } else {
            fragmentTransaction.show(nativeFragment);
        }

        fragmentTransaction.commitAllowingStateLoss();
        // Running the pending transaction at once attaches the fragment before the header takes it
        // as its click listener.
        getSupportFragmentManager().executePendingTransactions();
        header = (NewsDetailHeader) findViewById(R.id.news_detail_native_header);
        header.setHeadClickListener(nativeFragment);
        // Must exist before updateFullscreenLayout runs below, which enables or disables its
        // sliding view.
        slidingLayout = new SlidingLayout(this);
        slidingLayout.setOnFinishListener(this);
        // If neither a paragraph URL nor videoId is available yet, initPlayer does nothing and the
        // player waits for onNewsLoaded.
        initPlayer(resolveContent(newsInfo));
        updateFullscreenLayout();

        danmakuButton = ((NewsDetailHeader) findViewById(R.id.news_detail_native_header)).getmDanmakuBtn();
        // Stays disabled until onLoadStateChanged or onDataReady reports that loading has ended.
        danmakuButton.setEnabled(false);
        danmakuButton.setVisibility(View.VISIBLE);
        danmakuHidden = SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
        ((NewsDetailHeader) findViewById(R.id.news_detail_native_header)).setDanmakuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while toggling and re-enabled at the end, so a second tap
                // cannot interleave with the switch.
                danmakuButton.setEnabled(false);
                // Each branch updates the icon, the fragment's danmaku layout, the field and the
                // persisted preference together, so all four stay in step.
                if (!danmakuHidden) {
                    danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
                    nativeFragment.danmakuLayout.setVisibility(View.GONE);
                    danmakuHidden = true;
                    SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
                    AnalyticsReporter.trackEvent(v.getContext(),"danmuswitch_off");
                } else {
                    danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
                    nativeFragment.danmakuLayout.setVisibility(View.VISIBLE);
                    if (nativeFragment.danmakuList != null && nativeFragment.danmakuList.size() > 0) {
                        // Scrolling starts only when there are danmaku and the container is not
                        // already running; posting defers it until after the visibility change has
                        // been processed.
                        if (!nativeFragment.danmakuLayout.danmakuContainer.isRunning()) {
                            nativeFragment.danmakuLayout.danmakuContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    nativeFragment.danmakuLayout.danmakuContainer.startScroll();
                                }
                            });
                        }
                    }
                    danmakuHidden = false;
                    SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", false);
                    AnalyticsReporter.trackEvent(v.getContext(),"danmuswitch_on");
                }
                danmakuButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with reportReadingEnd in onPause, so each visible period is reported once.
        reportReadingStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Progress is reported before the end event and before super.onPause, while the player can
        // still give its position.
        reportReadProgress();
        reportReadingEnd();
        super.onPause();
    }


    @Override
    public void onPaused() {
        // Pause, stop and seek all report progress before the base class handles them, so a seek
        // records the position it leaves.
        reportReadProgress();
        super.onPaused();
    }

    @Override
    public void onStopped() {
        reportReadProgress();
        super.onStopped();
    }

    @Override
    public void onSeekTo(int i) {
        reportReadProgress();
        super.onSeekTo(i);
    }

    @Override
    protected void onDestroy() {
        // The ad dialog is dismissed and queued handler work is removed before the activity is
        // torn down.
        DialogHelper.dismissDialog(adDialog);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When enabled, the floating ad is shown in portrait and hidden in any other orientation.
        if(floatAdEnabled){
            View wrapper = findViewById(R.id.floatAd);
            if(wrapper!=null){
                wrapper.setVisibility(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT?View.VISIBLE:View.GONE);
            }
        }
    }

    @Override
    protected void updateFullscreenLayout() {
        if (playerView != null) {
            LanguageManager.initLanguage(getApplicationContext());
            ViewGroup.LayoutParams playerParams = playerView.getLayoutParams();
            // Fullscreen hides the header, lets the player fill the screen and disables
            // swipe-back; otherwise the header returns, the player wraps its content and
            // swipe-back is re-enabled.
            if (super.isFullscreen()) {
                header.setVisibility(View.GONE);
                playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.setLayoutParams(playerParams);
                slidingLayout.getSlidingView().setEnable(false);
            } else {
                header.setVisibility(View.VISIBLE);
                playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                playerView.setLayoutParams(playerParams);
                slidingLayout.getSlidingView().setEnable(true);
            }
        }
    }

    @Override
    public void onDanmakuViewClick(DanmakuView view) {
        //弹幕点击
    }

    @Override
    public void onDanmakuClick(Danmaku danmaku) {
        //弹幕点击
    }

    @Override
    public void applyTheme() {
        log.i("changeThemeAndReflesh");
        //保存状态
        playState = super.isPlaying();
        playProcess = super.getCurrentTimeMillis();

        if (((XZAplication) getApplicationContext()).nightMode) {
            AnalyticsReporter.trackEvent(this, "article_night_close");
        } else {
            AnalyticsReporter.trackEvent(this, "article_night_open");
        }

        MemCacheHelper.getInstance().put("KEY_SCREEN_CAPTURE", UIUtils.captureContent(this));

        if (XZAplication.getInstance().nightMode) {
            XZAplication.getInstance().setNightMode(false);
            log.i("切换到白天模式");
        } else {
            XZAplication.getInstance().setNightMode(true);
            log.i("切换到夜间模式");
        }

        CaptureActivity.start(this, "KEY_SCREEN_CAPTURE");
    }

    /**
     * Returns false for a null intent or when no "extra_info" news item is present; the other
     * extras fall back to source 1, position 0 and play position 0.
     */
    public boolean parseIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Setting the class loader lets the app's Parcelable types be read back from the
            // extras.
            extras.setClassLoader(getClass().getClassLoader());
            newsInfo = intent.getParcelableExtra("extra_info");
            source = extras.getInt("extra_src", 1);
            fromNewsInfo = intent.getParcelableExtra("extra_info_from");
            playProcess = intent.getIntExtra("play_process", 0);
            position = extras.getInt("extra_position", 0);
            className = extras.getString("extra_class");
        }

        if (newsInfo == null) {
            return false;
        }

        // Source 3 also stores the item's list images in FlowNewsCache; resolveContent does the
        // same for that source.
        if (source == 3) {
            FlowNewsCache.getInstance().putImages(newsInfo, newsInfo.listImages);
        }
        return true;
    }

    public void initPlayer(String url) {
        log.i("initPlayer......");
        // An empty URL is skipped, so initialize is only called once a URL or videoId exists.
        if (!TextUtils.isEmpty(url)) {
            super.initialize(url, playProcess, playState, playerView);
        }
    }


    @Override
    public void onStart() {
        LogFactory.createLog("@@").i("从新开始播放");
        super.onStart();
    }

    @Override
    public void onItemSelected(int position) {
        // Position 0 slides a visible floating ad right by its right margin plus its width, e.g.
        // margin 16 and width 120 end at translationX 136; any other position slides it back to 0,
        // both over 250 ms.
        if (position == 0) {
            View floatEntry = findViewById(R.id.floatAd);
            if(floatEntry!=null&& floatEntry.getVisibility()==View.VISIBLE) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatEntry.getLayoutParams();
                float preX = floatEntry.getTranslationX();
                // slide the floating ad out past its right margin
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(floatEntry, "translationX", preX, lp.rightMargin + floatEntry.getWidth());
                objectAnimator.setDuration(250);
                objectAnimator.start();
            }
        } else {
            View floatEntry = findViewById(R.id.floatAd);
            if(floatEntry!=null&& floatEntry.getVisibility()==View.VISIBLE) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(floatEntry, "translationX", floatEntry.getTranslationX(), 0);
                objectAnimator.setDuration(250);
                objectAnimator.start();
            }
        }
    }

    /**
     * Scans every paragraph, so the last one with a non-empty video URL wins, falling back to
     * info.videoId when none has one. For [text, video "a", video ""] it returns "a". For source
     * 3, info.video ends as the last video paragraph's video, here the empty one. The argument
     * must not be null.
     */
    public String resolveContent(FlowNewsinfo info) {
        String url = "";
        if (info.newsDetailInfo != null) {
            List<NewsDetailParagraph> paragraphs = info.newsDetailInfo.paragraphs;
            if (paragraphs != null) {
                NewsDetailParagraph paragraph;
                for (int i = 0; i < paragraphs.size(); i++) {
                    paragraph = paragraphs.get(i);
                    if (paragraph != null && paragraph.video != null) {
                        if (source == 3) {
                            info.video = paragraph.video;
                            FlowNewsCache.getInstance().putImages(info, info.listImages);
                        }
                        if (!TextUtils.isEmpty(paragraph.video.url)) {
                            url = paragraph.video.url;
                        }
                    }
                }
            }
        }
        return TextUtils.isEmpty(url) ? info.videoId : url;
    }

    @Override
    public void onNewsLoaded(FlowNewsinfo info) {
        LogFactory.createLog().i("onDetailLoadCompleted");
        // Resolves again from the loaded details, which may supply a URL the initial item lacked.
        initPlayer(resolveContent(info));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The float window is hidden on every key press, before any other handling.
        FloatWindowManager.hide();

        // Back handling runs only when the base class consumes the key: on the first back press
        // the fragment is told to finish, the main screen is started when the app is not ready and
        // the launch did not come from the lock screen, and the activity finishes.
        boolean b = super.onKeyDown(keyCode, event);
        if (b) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getRepeatCount() == 0) {

                if (nativeFragment != null) {
                    nativeFragment.onFinish();
                }

                if (!XZAplication.getInstance().isAppReady() && !getIntent().getBooleanExtra("isFromLock", false)) {
                    startActivity(new Intent(this, MainHomeActivity.class));
                }

                this.finish();
                b = true;
            } else {
                b = super.onKeyDown(keyCode, event);
            }
        }
        return b;
    }

    @Override
    public void onFinish() {
        // Called when the swipe-back gesture completes: progress is reported while the player
        // still exists, then the player is released, the fragment is notified and the activity
        // finishes.
        reportReadProgress();
        super.releasePlayer();
        if (nativeFragment != null) {
            nativeFragment.onFinish();
        }
        this.finish();
        log.i("onFinish");
    }

    @Override
    public void onLoadStateChanged(boolean isLoading) {
        // While loading, the button is disabled with the danmaku_no icon; afterwards it is enabled
        // with the on or off icon matching danmakuHidden.
        if (isLoading) {
            danmakuButton.setEnabled(false);
            danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_no));
        } else {
            danmakuButton.setEnabled(true);
            if (!danmakuHidden) {
                danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
            } else {
                danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
            }
        }
    }

    @Override
    public void onDataReady() {
        // Same end state as a finished load in onLoadStateChanged.
        danmakuButton.setEnabled(true);
        if (!danmakuHidden) {
            danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_on));
        } else {
            danmakuButton.setImageDrawable(getResources().getDrawable(R.drawable.danmaku_off));
        }
    }


    private void reportReadProgress() {
        int currentTimeMillis = getCurrentTimeMillis();
        int durationMillis = getDurationMillis();
        // Requires both values to be positive, which also guards the division. Depth is a whole
        // percentage, e.g. 30000 of 120000 ms gives 25.
        if (currentTimeMillis > 0 && durationMillis > 0) {
            AnalyticsReporter.reportNewsRead(newsInfo, currentTimeMillis);
            int readDepth = currentTimeMillis * 100 / durationMillis;
            AnalyticsReporter.reportNewsReadDepth(newsInfo, readDepth);
            LogFactory.createLog().i("onPlayProgressChanged : " + readDepth);
        }
    }

    private void reportReadingStart() {
        int pageMode = getPageMode();
        HashMap<String, String> params = null;
        // getPageMode returns only 1 or 2, so the page_mode parameter is always included.
        if (pageMode != 0) {
            params = new HashMap<>();
            params.put("page_mode", String.valueOf(pageMode));
        }
        log.i("阅读时长统计 原生页 start pageMode:" + pageMode);
        AnalyticsReporter.reportNewsReadStart(newsInfo, 1, params);
    }

    private void reportReadingEnd() {
        String fromId = null;
        String type = null;

        if (fromNewsInfo != null) {
            fromId = fromNewsInfo.contentId;
            // The source item's content type is formatted by intToHexString with width 8 before
            // being sent.
            type = StringUtils.intToHexString(fromNewsInfo.contentType, 8);
        }
        log.i("阅读时长统计 原生页 end");
        AnalyticsReporter.reportNewsReadEnd(newsInfo, fromId, type);
    }

    private int getPageMode() {
        // A linkType of 256 yields mode 2 and every other value yields 1; newsInfo must be
        // non-null.
        if (newsInfo.linkType == 256) {
            return 2;
        }
        return 1;
    }
}
