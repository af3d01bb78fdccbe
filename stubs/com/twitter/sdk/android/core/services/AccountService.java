// Stand-in for Twitter Kit's AccountService: verifyCredentials answers (on the main looper) with the user of
// the signed-in session (id, name and screen name, email), or fails without a session.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    /** The pending call (Retrofit's Call in the real kit); only enqueue is used. */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(final Callback<User> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (session == null) {
                            callback.failure(new TwitterException("No active session"));
                        } else {
                            callback.success(new Result<>(new User(session.getUserId(), session.getUserName(), session.email)));
                        }
                    }
                });
            }
        };
    }
}
