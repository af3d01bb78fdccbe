package com.alnedex.xiaozhi.main.d;

/**
 * The home screen as its channel pages see it: the tab's refresh state, the refresh guide, whether
 * the feed may scroll the header away, and tips scheduled for a channel.
 */
public interface PlayerControl {

    void onRefreshStart();

    void onRefreshIdle();

    void requestRefreshGuide();

    boolean isAtTop();

    boolean canScroll(boolean up);

    void scheduleTip(String tip, int channel);

    void onRefreshDone(boolean hasItems);
}
