/*
 * Wraps the Facebook SDK for login and link sharing, and reports results through a
 * ProviderCallback or to analytics. Both login and share lazily create one shared CallbackManager,
 * register their SDK callback on it and then start an SDK screen. The SDK delivers those results
 * only after the host activity passes its result to onActivityResult, which hands it to that same
 * CallbackManager. A successful login starts an asynchronous Graph "me" request, and its JSON is
 * reduced to an id, a name, a picture URL and a bundled user object before callback.onLogin fires.
 * A successful share sends the "share_success_f" analytics event.
 */
package com.alnedex.xiaozhi.user.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper extends ThirdPartyProvider {

    /**
     * Created by the first login or share and reused afterwards. onActivityResult does nothing
     * while it is still null, so a result that arrives before any login or share is dropped.
     */
    private CallbackManager callbackManager;

    @SuppressWarnings("deprecation")
    public void login(final Activity activity, final int loginType, final ProviderCallback callback) {

        // A null activity returns silently, so the callback never fires in that case.
        if (activity == null) {
            return;
        }

        // Runs on every call, so the SDK is initialized before the CallbackManager and
        // LoginManager below are used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        LoginManager loginManager = LoginManager.getInstance();
        Set<String> permissions = new HashSet<>();
        permissions.add("public_profile");
        permissions.add("email");
        // Starts the login screen. The outcome reaches the callback registered below only after
        // onActivityResult passes the activity result to callbackManager.
        loginManager.logInWithReadPermissions(activity, permissions);
        //注册回调接口
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            // A cancelled login reports nothing, so the caller gets neither onLogin nor
            // onLoginFailed.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException ex) {
                callback.onLoginFailed(activity, ex);
            }

            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            // Sends a Graph "me" request with the new access token. The completion callback, not
            // this method, chooses between onLogin and onLoginFailed.
            public void handleLoginResult(LoginResult result) {
                GraphRequest request = GraphRequest.newMeRequest(
                        result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null object means the request returned no user JSON. That case
                                // is reported as a failure with no throwable.
                                if (object == null) {
                                    callback.onLoginFailed(activity, null);
                                    return;
                                }


                                String id = object.optString("id");
                                String name = object.optString("name");
                                // The picture URL is built from the id alone, so it is formed even
                                // when the id is empty. That case is rejected just below.
                                String photo = "https://graph.facebook.com/" + id + "/picture?type=large&redirect=true";
                                String email = object.optString("email");
                                JSONObject userFriends = object.optJSONObject("friends");
                                // An empty id counts as a failed login and is never passed on. For
                                // example, a response without an "id" field makes optString return
                                // "".
                                if (StringUtils.isNotEmpty(id)) {
                                    callback.onLogin(activity, loginType, id, name, photo, buildUserJson(email, userFriends, object));
                                } else {
                                    callback.onLoginFailed(activity, null);
                                }
                            }

                        });
                // The fields list asks for profile fields, plus the same fields for each friend
                // nested under friends. The "friends" object read in the callback comes from this
                // nesting.
                Bundle parameters = new Bundle();
                //填写要请求的参数
                parameters.putString("fields", "id,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,updated_time,verified,email," +
                        "friends{id,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,updated_time,verified,email}");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });

    }

    /**
     * Shows the SDK share dialog for a link with a title, a description and an optional image. The
     * result comes back through callbackManager, so the host must pass its activity result to
     * onActivityResult.
     */
    public void share(final Activity activity, String platform, String title, String description, String link, String imageUrl, Handler handler,final FlowNewsinfo newsInfo,final String fromSource) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            public void handleShareResult(Sharer.Result result) {
                // If news info and a non-empty source are both present, the event carries from,
                // content_id, an 8-wide hex content_type and scenario. Otherwise a plain event is
                // sent. A JSONException is only printed, so the event still goes out with whatever
                // fields were added before it.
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
                    LogFactory.createLog("tj").i("统计成功与否 ：" + "share_success_f");
                    AnalyticsReporter.trackEventJson(activity, "share_success_f",jsonObject);
                } else {
                    AnalyticsReporter.trackEvent(activity, "share_success_f");
                }
                log.d("success");
            }

            @Override
            public void onCancel() {
                log.d("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                log.d("error");
                // runOnUiThread puts the failure dialog on the main thread, whatever thread the
                // SDK callback runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showLoadResult(activity, activity.getString(R.string.share_failed), DialogHelper.LoadResult.FAIL);
                    }
                });

            }
        });
        // If the dialog cannot show link content, nothing is shown and no callback fires. An empty
        // imageUrl becomes null, so the link has no image.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent sfc = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(link))
                    .setImageUrl(StringUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl))
                    .build();

            shareDialog.show(sfc);
        }
    }

    /**
     * The host activity must call this from its own onActivityResult, or neither the login
     * callback nor the share callback runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void logout() {
        // Clears the SDK's login state. The callbackManager field is left as it is.
        LoginManager.getInstance().logOut();
    }

    /**
     * 用户信息封装
     */
    private JSONObject buildUserJson(String email, JSONObject userFriends, JSONObject publicProfie) {
        // The email is added only when it is non-empty. Friends and the full profile are put as
        // given, and org.json's put with a null value removes the key, so a response without
        // friends yields no "userFriends" key.
        JSONObject json = new JSONObject();
        try {

            if (StringUtils.isNotEmpty(email)) {
                json.put("email", email);
            }

            json.put("userFriends", userFriends);

            json.put("publicProfie", publicProfie);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
