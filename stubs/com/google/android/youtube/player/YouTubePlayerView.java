// Stand-in for the YouTube Android Player API's YouTubePlayerView: initialize reports success on the main
// looper with a player that plays nothing (a loaded video reports onLoading/onLoaded and never starts).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        reportInitialized(this, listener);
    }

    static void reportInitialized(final YouTubePlayer.Provider provider, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(provider, new SilentPlayer(), false);
            }
        });
    }

    /** The player: keeps its listeners and the video it was given, and plays nothing. */
    static final class SilentPlayer implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private OnFullscreenListener fullscreenListener;
        private boolean released;

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            check();
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            check();
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void play() {
            check(); // nothing to play
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            check();
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            check();
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public boolean isPlaying() {
            check();
            return false;
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public void loadVideo(String videoId) {
            cueVideo(videoId);
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            cueVideo(videoId);
        }

        @Override
        public void cueVideo(String videoId, int timeMillis) {
            cueVideo(videoId);
        }

        @Override
        public void cueVideo(String videoId) {
            check();
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }

        @Override
        public int getCurrentTimeMillis() {
            check();
            return 0;
        }

        @Override
        public int getDurationMillis() {
            check();
            return 0;
        }

        private void check() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
