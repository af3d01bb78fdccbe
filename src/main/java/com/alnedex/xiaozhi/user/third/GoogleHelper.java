/*
 * Drives Google Sign-In and Google+ link sharing through startActivityForResult. onActivityResult
 * resolves both by request code: 1000 for sign-in and 1001 for share. Results arrive later, so the
 * calling activity, the login type, the callback and the optional news details are kept in fields
 * between the launch and onActivityResult, which clears the activity and news fields afterwards.
 * Sign-in reuses one options object and one auto-managed API client, and signs out any connected
 * session before each new sign-in intent.
 */
package com.alnedex.xiaozhi.user.third;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelper extends ThirdPartyProvider {

    private GoogleSignInOptions signInOptions;
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * Held from a launch until its result arrives, and set to null at the end of every
     * onActivityResult call.
     */
    private Activity activity;
    private int loginType;
    /**
     * onActivityResult calls this on a sign-in result, so it relies on an earlier login call
     * having set it.
     */
    private ProviderCallback callback;
    /**
     * Set by the share overloads. The overload without news details resets newsInfo and fromSource
     * to null, so details from an earlier share are not reported.
     */
    private FlowNewsinfo newsInfo;
    private String fromSource;

    public void login(Activity activity, int loginType, ProviderCallback callback) {

        if (activity == null) {
            return;
        }


        try {
            // Built once. It requests an ID token, email, id and profile, and the token's client
            // id comes from a string resource.
            if (signInOptions == null) {
                signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.google_token))
                        .requestEmail()
                        .requestId()
                        .requestProfile()
                        .build();
            }

            if (googleApiClient == null) {
                // enableAutoManage needs a FragmentActivity, so a plain Activity makes the cast
                // throw. That exception, like any other in this block, is only printed, and login
                // then starts nothing.
                googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(activity)
                        .enableAutoManage((FragmentActivity) activity, null)
                        .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInOptions)
                        .build();
            }
            if(googleApiClient.isConnected()) {
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient);

            }
            Intent loginIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            activity.startActivityForResult(loginIntent, 1000);
            // These fields are set after the launch call. If startActivityForResult throws, they
            // keep their previous values.
            this.callback = callback;
            this.activity = activity;
            this.loginType = loginType;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The title and description are joined with a newline, and the link becomes the content URL.
     * Request code 1001 lets onActivityResult recognise the result. Callers must handle
     * ActivityNotFoundException when no app accepts the intent.
     */
    public void share(Activity activity, String platform, String title, String description, String link, String imageUrl) throws ActivityNotFoundException {
        Intent shareIntent = new com.google.android.gms.plus.PlusShare.Builder(activity)
                .setType("image/*")
                .setStream((Uri) null)
                .setText((CharSequence) String.format("%s\n%s", title, description))
                .setContentUrl(Uri.parse(link))
                .getIntent();
        activity.startActivityForResult(shareIntent, 1001);
        this.activity = activity;
        this.newsInfo = null;
        this.fromSource = null;
    }

    public void share(Activity activity, String platform, String title, String description, String link, String imageUrl,FlowNewsinfo newsInfo,String fromSource) throws ActivityNotFoundException {
        Intent shareIntent = new com.google.android.gms.plus.PlusShare.Builder(activity)
                .setType("image/*")
                .setStream((Uri) null)
                .setText((CharSequence) String.format("%s\n%s", title, description))
                .setContentUrl(Uri.parse(link))
                .getIntent();
        activity.startActivityForResult(shareIntent, 1001);
        this.activity = activity;
        this.newsInfo = newsInfo;
        this.fromSource = fromSource;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a sign-in result with RESULT_OK is examined, so a cancelled sign-in gets no
        // callback at all.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    // A missing photo becomes an empty string, not null, both in onLogin and in
                    // the user JSON.
                    String photo = "";
                    if (acct.getPhotoUrl() != null) {
                        photo = acct.getPhotoUrl().toString();
                    }

                    callback.onLogin(activity, loginType, acct.getId(), acct.getDisplayName(), photo, 
                            buildUserJson(acct.getId(), photo, acct.getEmail()));
                } else {
                    callback.onLoginFailed(activity, null);
                }
            } else {
                callback.onLoginFailed(activity, null);
            }
        }
        // A successful share sends "share_success_g". It carries content details only when news
        // info and a non-empty source were stored by the share call.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (newsInfo != null && !TextUtils.isEmpty(fromSource)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("from", fromSource);
                    jsonObject.put("content_id", newsInfo.contentId);
                    jsonObject.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
                    jsonObject.put("scenario", newsInfo.scenario);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogFactory.createLog("tj").i("统计成功与否 ：" + "share_success_g");
                AnalyticsReporter.trackEventJson(activity, "share_success_g",jsonObject);
            } else {
                AnalyticsReporter.trackEvent(activity, "share_success_g");
            }
        }
        // Cleared after every result, whatever its request code.
        activity = null;
        newsInfo=null;
        fromSource=null;
    }

    public void logout() {

    }

    /**
     * 用户信息封装
     */
    private JSONObject buildUserJson(String id, String photo, String email) {
        // The id and the photo are always put, and the email only when it is non-empty. A null id
        // removes the "id" key, because org.json's put drops null values.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("photoUrl", photo);

            if (StringUtils.isNotEmpty(email)) {
                json.put("email", email);
            }
        } catch (JSONException e) {
            log.e(e);
        }
        return json;
    }
    /**
     * Acts only on a connected client. After auto-management stops and the client disconnects, the
     * field is set to null, so the next login builds a new client bound to the activity it is
     * given.
     */
    public void disconnect(FragmentActivity activity){  //退出当前登录账户。
        if(googleApiClient != null  &&  googleApiClient.isConnected()){
           googleApiClient.stopAutoManage(activity);
             googleApiClient.disconnect();
             googleApiClient = null;

        }
    }

}
