package com.alnedex.xiaozhi.application;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.alnedex.core.utils.StringUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Owns the YouTube player of a detail page: initialises it with the video and start position,
 * follows fullscreen changes (back leaves fullscreen) and answers position queries.
 */
public class BaseYouTubePlayerActivity extends BaseFragmentActivity implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.OnFullscreenListener {

    private YouTubePlayer player;
    private String videoId;
    private int startMillis;
    private boolean autoPlay;
    private boolean fullscreen;

    /** url may be a YouTube link or a bare video id. */
    public void initialize(String url, int startMillis, boolean autoPlay, YouTubePlayerView playerView) {
        String id = StringUtils.getVideoId(url);
        this.videoId = TextUtils.isEmpty(id) ? url : id;
        this.startMillis = startMillis;
        this.autoPlay = autoPlay;
        if (player != null) {
            loadVideo();
        } else {
            playerView.initialize(com.alnedex.core.config.AppConfig.YOUTUBE_KEY, this);
        }
    }

    private void loadVideo() {
        if (autoPlay) {
            player.loadVideo(videoId, startMillis);
        } else {
            player.cueVideo(videoId, startMillis);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        player = youTubePlayer;
        player.setPlaybackEventListener(this);
        player.setPlayerStateChangeListener(this);
        player.setOnFullscreenListener(this);
        if (!restored) {
            loadVideo();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        log.e("YouTube player initialization failed: " + result);
        player = null;
    }

    public boolean isPlayerReady() {
        return player != null;
    }

    public void startPlayer() {
        if (player != null) {
            player.play();
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public int getCurrentTimeMillis() {
        try {
            return player == null ? 0 : player.getCurrentTimeMillis();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDurationMillis() {
        try {
            return player == null ? 0 : player.getDurationMillis();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Lays the page out for the current fullscreen state. */
    protected void updateFullscreenLayout() {
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
        updateFullscreenLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullscreen && player != null) {
            player.setFullscreen(false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (IllegalStateException e) {
                log.e(e);
            }
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPlaying() {
        log.i("onPlaying");
    }

    @Override
    public void onPaused() {
        log.i("onPaused");
    }

    @Override
    public void onStopped() {
        log.i("onStopped");
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        log.i("onBuffering " + isBuffering);
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        log.i("onSeekTo " + newPositionMillis);
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String videoId) {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        log.e("YouTube player error: " + errorReason);
    }
}
