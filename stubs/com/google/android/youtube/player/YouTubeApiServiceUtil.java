// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil: the stand-in player is available unless the
// system property mata.youtube.service is "missing" (a device without the YouTube app).
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return "missing".equals(System.getProperty("mata.youtube.service")) ? YouTubeInitializationResult.SERVICE_MISSING : YouTubeInitializationResult.SUCCESS;
    }
}
