// Stand-in for Twitter Kit's TwitterCore: keeps the session the stand-in TwitterAuthClient signed in.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private volatile TwitterSession activeSession;

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
