package com.alnedex.xiaozhi.main.d;

/**
 * Playback control for one video; loadVideo pairs a video id with a play position.
 */
public interface PlayerControl {

    void pause();

    void stop();

    void resume();

    boolean isPlaying();

    boolean requestPlay(boolean permanent);

    void loadVideo(String videoId, int playPosition);

    void setFullscreen(boolean fullscreen);
}
