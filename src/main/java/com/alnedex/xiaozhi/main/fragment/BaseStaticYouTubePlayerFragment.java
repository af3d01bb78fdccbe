/*
 * Manages one shared YouTube player fragment that list screens reuse to play one feed video at a
 * time, reporting viewing data as playback goes on. Callers get the singleton, attach a container
 * with setContainer, then call loadVideo, which stores the video and news item and asks the player
 * library to initialize. The library answers with onInitializationSuccess, where the player is
 * kept and the video cued or loaded, or with onInitializationFailure, which opens the original
 * detail page instead. Playback callbacks drive the play-duration, read-progress and read-end
 * reports from the stored news item. Release paths report a final position, free the player and
 * clear per-video state, and releaseAll also drops the singleton so the next getInstance builds a
 * new fragment.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;

import org.json.JSONException;
import org.json.JSONObject;

public final class BaseStaticYouTubePlayerFragment extends YouTubePlayerSupportFragment implements
        YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    /**
     * Shared fragment, created lazily by getInstance and cleared only by releaseAll; loadVideo
     * initializes this object rather than the receiver, so library callbacks arrive here.
     */
    public static BaseStaticYouTubePlayerFragment instance;
    /**
     * Static container that holds the player view; it is hidden by releaseAll, by hideAndRelease
     * and when initialization finds no video id, and releasePlayer nulls it, so setContainer must
     * be called again before a later hide can reach it.
     */
    private static FrameLayout container;

    /**
     * Set only in onInitializationSuccess and nulled on release, initialization failure or
     * destroy; every player call here is guarded by a null check and catches
     * IllegalStateException.
     */
    private YouTubePlayer player;

    /**
     * Per-video details saved by loadVideo; the reports and the detail-page fallback read them,
     * and releasePlayer clears videoId and newsInfo.
     */
    private String videoId;
    private FlowNewsinfo newsInfo;
    private int playPosition;
    private String channel;
    /**
     * When true at initialization success, the video is loaded instead of only cued; it is reset
     * to false once used.
     */
    private boolean pendingLoad = false;

    /**
     * The view returned by the library's onCreateView, kept statically so getPlayerView returns it
     * from any reference.
     */
    private static YouTubePlayerView playerView;

    private YouTubePlayer.PlaybackEventListener playerListener;


    /**
     * Returns the shared fragment, creating it on first use or after releaseAll has cleared it.
     */
    public static BaseStaticYouTubePlayerFragment getInstance() {
        if (instance == null) {
            instance = new BaseStaticYouTubePlayerFragment();
        }
        return instance;
    }

    /**
     * Full teardown: hides the container, releases the player with its final reports, then drops
     * every static reference so the old fragment and view are no longer held and the next
     * getInstance starts fresh.
     */
    public static void releaseAll() {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， release...");
        if(container != null) {
            container.setVisibility(View.GONE);
        }
        if (instance != null) {
            instance.releasePlayer();
        }
        playerView = null;
        container = null;
        instance = null;
    }

    /**
     * Hides and releases like releaseAll but keeps the singleton and the cached player view for
     * reuse.
     */
    public static void hideAndRelease() {
        if(container != null) {
            container.setVisibility(View.GONE);
        }
        if (instance != null) {
            instance.releasePlayer();
        }
    }

    /**
     * Playback position in milliseconds, or 0 when there is no instance or no player.
     */
    public static int getStaticProgress() {
        if (instance != null) {
            return instance.getProgress();
        }
        return 0;
    }

    public static void setContainer(FrameLayout view) {
        container = view;
    }

    public static BaseStaticYouTubePlayerFragment getCurrentInstance() {
        return instance;
    }

    public YouTubePlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onCreate...");
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onCreateView...");
        playerView = (YouTubePlayerView) super.onCreateView(layoutInflater, viewGroup, bundle);
        return playerView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onSaveInstanceState1...");
    }

    public void setPlayerListener(YouTubePlayer.PlaybackEventListener listener) {
        playerListener = listener;
    }

    /**
     * Releases any existing player first, with its final reports, stores the new details, then
     * starts initialization on the shared instance; the video itself is cued or loaded only once
     * the library calls onInitializationSuccess. If instance is null, only the details are stored,
     * and initialization exceptions are logged rather than thrown.
     */
    public void loadVideo(final String playerId, FlowNewsinfo newsInfo, final int playPosition, String channel) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， setVideoId...");
        if (player != null) {	// 播放器存在的情况下释放播放器（释放播放器完成后从onInitializationSuccess回调接收点，再进行loadVideo）
            releasePlayer();
        }
        this.videoId = playerId;
        this.newsInfo = newsInfo;
        this.playPosition = playPosition;
        this.channel = channel;
        if (null != instance) {
            try {
                // 初始化播放器
                LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， initialize...");
                // Passing the instance as listener routes the result to onInitializationSuccess or
                // onInitializationFailure.
                instance.initialize(com.alnedex.core.config.AppConfig.YOUTUBE_KEY, instance);
            } catch (Exception e) {
                LogFactory.createLog().e("BaseStaticYouTubePlayerFragment， Exception e: " + e.toString());
            }
        }
        if (playerId != null && !playerId.equals(this.videoId)) { 	// 换视频Id，通知播放器更换视频Id
            this.videoId = playerId;
            if (player != null) {
                try {
                    player.cueVideo(playerId);
                } catch (IllegalStateException e) {
                    LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
                }
            }
        }
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Does nothing without a player, so a second call reports nothing more.
        if (player != null) {
            // Final reports need both a video id and a news item; reportProgress runs before
            // release because it reads position and duration from the live player.
            if (!TextUtils.isEmpty(videoId) && (newsInfo != null)) {
                LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， 上报播放数据...");
                reportProgress();
                DataReporter.reportContentReadEnd(newsInfo.scenario, newsInfo.contentId, newsInfo.cpack, null, null);
            }

            try {
                player.release();
                LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， releasePlay...");
            } catch (IllegalStateException e) {
                LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
            }
            // Clearing the video and news item stops later callbacks from reporting against this
            // video; playPosition and channel keep their values.
            player = null;
            videoId = null;
            newsInfo = null;
            container = null;
        }
    }

    /**
     * Public counterpart of getCurrentTime used by getStaticProgress; milliseconds, or 0 without a
     * player or when the call throws.
     */
    public int getProgress() {
        int progress = 0;
        if (player != null) {
            try {
                LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， getPlayProgress...");
                progress = player.getCurrentTimeMillis();
            } catch (IllegalStateException e) {
                LogFactory.createLog().e("BaseStaticYouTubePlayerFragment， java.lang.IllegalStateException e: " + e.toString());
            }
        }
        return progress;
    }

    @Override
    public void onDestroy() {
        // Releases the player without the progress and read-end reports that releasePlayer sends.
        if (player != null) {
            try {
                LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onDestroy...");
                player.release();
            } catch (IllegalStateException e) {
                LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
            }
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        // Stored before the setup calls so other methods can reach the player even if one of those
        // calls throws.
        this.player = player;
        try {
            player.setFullscreenControlFlags(8);
            // This fragment registers itself for all three listener roles; the external
            // playerListener is only forwarded onPlaying.
            player.setOnFullscreenListener(this);
            player.setPlayerStateChangeListener(this);
            player.setPlaybackEventListener(this);
            player.setShowFullscreenButton(false);
            LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onInitializationSuccess..." + ", wasRestored: " + wasRestored);
        } catch (IllegalStateException e) {
            LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
        }

        if (player != null && player.isPlaying()) {
            try {
                player.release();
            } catch (IllegalStateException e) {
                LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
            }
            this.player = null;
        }

        // With wasRestored true and a non-empty id, nothing is loaded and the state is kept.
        if (!wasRestored && !TextUtils.isEmpty(videoId)) {			// 播放视频id不为空，且播放器不是恢复的
            try {
                // pendingLoad picks loadVideo, which starts playback, over cueVideo, which only
                // prepares the video.
                if(pendingLoad) {
                    pendingLoad = false;
                    player.loadVideo(videoId);
                } else {
                    player.cueVideo(videoId);
                }
                player.cueVideo(videoId);
            } catch (IllegalStateException e) {
                LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
            }
        } else if (TextUtils.isEmpty(videoId)) { 					// 播放视频id为空，隐藏播放容器
            LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， playerId is null !!!");
            videoId = null;
            newsInfo = null;
            if(container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (!TextUtils.isEmpty(videoId)) {	// 有视频id时，初始化播放器失败，跳原文详情页
            LogFactory.createLog().e("BaseStaticYouTubePlayerFragment， onInitializationFailure...");
            openDetailPage(getActivity());
        }
        // Cleared on every failure, with or without a video id, so later calls see no player.
        player = null;
    }

    /**
     * 当调用失败或调用回调初始化失败，跳原文详情页
     */
    private void openDetailPage(Activity mActivity) {
        // Skips navigation when the activity is missing or finishing; otherwise opens the original
        // detail page only when the news item, its video and that video's id are all present,
        // logging whichever is missing.
        if (mActivity != null && !mActivity.isFinishing()) {
            com.google.android.youtube.player.YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(mActivity);

            if (null == newsInfo) {
                LogFactory.createLog().i("mFlowNewsinfo is null !!!");
            } else if (null == newsInfo.video) {
                LogFactory.createLog().i("mFlowNewsinfo.list_video is null !!!");
            } else if (TextUtils.isEmpty(newsInfo.video.videoId)) {
                LogFactory.createLog().i("mFlowNewsinfo.list_video.video_id is null !!!");
            } else {
                LogFactory.createLog().i("strart newsWebview!!!");
                DetailNavigator.openOriginalDetail(mActivity, newsInfo, playPosition, channel, newsInfo.video.videoId);
            }
        } else {
            LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， activity is finish !!!");
        }
    }

    /**
     * Both this and getDuration fall back to 0, which reportProgress treats as unknown and skips.
     */
    private int getCurrentTime() {
        try {
            if (player != null) {
                return player.getCurrentTimeMillis();
            }
        } catch (IllegalStateException e) {
            LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
        }
        return 0;
    }

    private int getDuration() {
        try {
            if (player != null) {
                return player.getDurationMillis();
            }
        } catch (IllegalStateException e) {
            LogFactory.createLog().e("BaseStaticYouTubePlayerFragment，" + " java.lang.IllegalStateException e: " + e.toString());
        }
        return 0;
    }

    /**
     * Sends play duration and percentage watched only when position, duration and news item are
     * all known. Example: 30000 ms into a 120000 ms video reports 30000 and 30000 * 100 / 120000 =
     * 25; multiplying before dividing keeps the integer percentage from truncating to 0.
     */
    private void reportProgress() {
        int progress = getCurrentTime();
        int duration = getDuration();
        LogFactory.createLog().i("progress: " + progress + ", duration: " + duration);
        if ((progress > 0) && (duration > 0) && newsInfo != null) {
            DataReporter.reportContentPlayDuration(newsInfo.scenario, newsInfo.contentId, progress);
            DataReporter.reportContentReadProgress(newsInfo.scenario, newsInfo.contentId, progress * 100 / duration);
        }
    }

    /**
     * Tracks a video_play_error analytics event holding the content id and error code; skipped
     * without a news item, a non-empty content id or an attached context, and a JSON failure only
     * loses the error_code field.
     */
    private void reportError(String errorCode) {
        Context context = getContext();
        if (newsInfo != null && !TextUtils.isEmpty(newsInfo.contentId)
                && context != null) {
            JSONObject profile = BackgroundAliveReporter.createContentIdJson(newsInfo.contentId);
            try {
                profile.put("error_code",errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsReporter.trackEventJson(getContext(), "video_play_error",profile);
        }
    }

    /**
     * enter fullscreen
     */
    @Override
    public void onFullscreen(boolean b) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onFullscreen..., b: " + b);
    }

    @Override
    public void onPlaying() {
        // Each play start calls startContentReading for the stored item, then notifies
        // playerListener if one is set.
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onPlaying...");
        if (newsInfo != null) {
            DataReporter.startContentReading(newsInfo.scenario, newsInfo.contentId, 0);
        }
        if(playerListener != null) {
            playerListener.onPlaying();
        }
    }

    /**
     * Pause and stop both send progress and close the reading report opened in onPlaying; a seek
     * only sends progress.
     */
    @Override
    public void onPaused() {
        reportProgress();
        if (newsInfo != null) {
            DataReporter.reportContentReadEnd(newsInfo.scenario, newsInfo.contentId, newsInfo.cpack, null, null);
        }
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onPaused...");
    }

    @Override
    public void onStopped() {
        reportProgress();
        if (newsInfo != null) {
            DataReporter.reportContentReadEnd(newsInfo.scenario, newsInfo.contentId, newsInfo.cpack, null, null);
        }
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onStopped...");
    }

    @Override
    public void onBuffering(boolean b) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onBuffering...");
    }

    @Override
    public void onSeekTo(int i) {
        reportProgress();
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onSeekTo..., i: " + i);
    }

    @Override
    public void onLoading() {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onLoading...");
    }

    @Override
    public void onLoaded(String s) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onLoaded...s: " + s);
    }

    @Override
    public void onAdStarted() {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onAdStarted...");
    }

    @Override
    public void onVideoStarted() {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onVideoStarted...");
    }

    @Override
    public void onVideoEnded() {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onVideoEnded...");
    }

    /**
     * Player errors become analytics events through reportError; a null reason is only logged.
     */
    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        LogFactory.createLog().i("BaseStaticYouTubePlayerFragment， onError..., errorReason: " + errorReason);
        if(errorReason != null) {
            reportError(errorReason.toString());
        }
    }
}
