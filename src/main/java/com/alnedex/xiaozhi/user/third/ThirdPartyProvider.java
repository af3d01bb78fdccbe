package com.alnedex.xiaozhi.user.third;

import android.app.Activity;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import org.json.JSONObject;

/**
 * Base of the Facebook, Google and Twitter login helpers; they report through ProviderCallback.
 */
public abstract class ThirdPartyProvider {
    protected CommonLog log = LogFactory.createLog();

    public interface ProviderCallback {
        void onLogin(Activity activity, int loginType, String userId, String userName, String photoUrl, JSONObject userInfo);

        void onLoginFailed(Activity activity, Throwable throwable);
    }
}
