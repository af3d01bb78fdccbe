// Stand-in for Twitter Kit's TwitterSession (also keeps the account's email for the stand-in AccountService).
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;
    public final String email;

    public TwitterSession(long userId, String userName, String email) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
