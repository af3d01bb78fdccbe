/*
 * Wraps TwitterAuthClient for login. authorize starts the Twitter authorization flow, and its
 * session callback runs only after the host passes its activity result to onActivityResult, which
 * sends matching request codes to the same lazily created client. Success gives the
 * ProviderCallback only the user id and name; buildUserInfo assembles the extra profile fields
 * that the caller fetches later.
 */
package com.alnedex.xiaozhi.user.third;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterHelper extends ThirdPartyProvider {

	private TwitterAuthClient authClient;

	/**
	 * Double-checked creation under ThirdLoginManager's class lock, so every call reuses one
	 * client. Authorization has to finish on the same client that started it.
	 */
	TwitterAuthClient getAuthClient() {
		if (authClient == null) {
			synchronized (ThirdLoginManager.class) {
				if (authClient == null) {
					authClient = new TwitterAuthClient();
				}
			}
		}
		return authClient;
	}

	public void login(final Activity activity, final int loginType,final ProviderCallback callback) {
		if (activity == null) {
			return;
		}
		getAuthClient().authorize(activity,new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				String userId = String.valueOf(result.data.getUserId());
				String userName = result.data.getUserName();
				LogFactory.createLog("@@").i("twitter 第一次登录 userId = " + userId + "   userName = " + userName);
				// The photo and the user info are passed as null. ThirdLoginManager fetches the
				// rest with verifyCredentials for login type 3.
				if(callback!=null){
					callback.onLogin(activity, loginType, userId, userName, null, null);
				}
			}

			@Override
			public void failure(TwitterException e) {
				if(callback!=null){
					callback.onLoginFailed(activity, e);
				}else{
					ToastUtils.showShort(activity, R.string.login_fail);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results with other request codes are ignored.
		if (requestCode == getAuthClient().getRequestCode()) {
			getAuthClient().onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void logout() {

	}

	public static JSONObject buildUserInfo(String email,boolean
			geoEnabled,String location, String friendsCount){
		// The email, location and follower count are added only when they are non-empty;
		// geoEnabled is always present.
		JSONObject json = new JSONObject();
		try {
			if (StringUtils.isNotEmpty(email)) {
				json.put("email", email);
			}
			if(StringUtils.isNotEmpty(location)){
				json.put("location", location);
			}
			if(StringUtils.isNotEmpty(friendsCount)){
				json.put("followersCount", friendsCount);
			}
			json.put("geoEnabled",geoEnabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
