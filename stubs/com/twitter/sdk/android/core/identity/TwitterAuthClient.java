// Stand-in for Twitter Kit's TwitterAuthClient. No Twitter login exists here: authorize starts an activity for
// result (request code getRequestCode()) whose intent carries the account named by the system property
// "mata.signin.account" ("id:name:email", id numeric). When that intent comes back as the result (RESULT_OK)
// through onActivityResult, the callback gets success with that session (also made TwitterCore's active
// session); with no property set, or any other result, it gets failure (the sign-in was cancelled).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final String EXTRA_ACCOUNT = "account";
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE")
                .putExtra(EXTRA_ACCOUNT, System.getProperty("mata.signin.account")), getRequestCode());
    }

    public int getRequestCode() {
        return 140;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != getRequestCode() || callback == null) {
            return;
        }
        pending = null;
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        String[] parts = (account + "::").split(":", -1);
        if (resultCode != Activity.RESULT_OK || account == null || !parts[0].matches("\\d+")) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(Long.parseLong(parts[0]), parts[1], parts[2]);
        TwitterCore.getInstance().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
