// Stand-in for the Facebook SDK's LoginManager. No Facebook login exists here: logInWithReadPermissions starts
// an activity for result (request code CallbackManager.LOGIN_REQUEST_CODE) whose intent carries the account
// named by the system property "mata.signin.account" ("id:name:email"). When that intent comes back as the
// result (RESULT_OK) through CallbackManager.onActivityResult, the callback gets onSuccess with that account;
// with no property set, or any other result, it gets onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    static final String EXTRA_ACCOUNT = "account";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putExtra(EXTRA_ACCOUNT, System.getProperty("mata.signin.account"));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
                if (resultCode != Activity.RESULT_OK || account == null || account.isEmpty()) {
                    callback.onCancel();
                    return;
                }
                String[] parts = (account + "::").split(":", -1);
                callback.onSuccess(new LoginResult(new AccessToken(parts[0], parts[1], parts[2])));
            }
        });
    }

    public void logOut() {
        // the stand-in keeps no session: each login asks again
    }
}
