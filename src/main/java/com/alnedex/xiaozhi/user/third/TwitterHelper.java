package com.alnedex.xiaozhi.user.third;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.twitter.sdk.android.core.identity.h;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.u;
import com.twitter.sdk.android.core.w;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterHelper extends ThirdPartyProvider {

	private h authClient;

	h getAuthClient() {
		if (authClient == null) {
			synchronized (ThirdLoginManager.class) {
				if (authClient == null) {
					authClient = new h();
				}
			}
		}
		return authClient;
	}

	public void login(final Activity activity, final int loginType,final ProviderCallback callback) {
		if (activity == null) {
			return;
		}
		getAuthClient().a(activity,new com.twitter.sdk.android.core.c_2<w>() {
			@Override
			public void a(k<w> result) {
				String userId = String.valueOf(result.a.c());
				String userName = result.a.d();
				LogFactory.createLog("@@").i("twitter 第一次登录 userId = " + userId + "   userName = " + userName);
				if(callback!=null){
					callback.onLogin(activity, loginType, userId, userName, null, null);
				}
			}

			@Override
			public void a(u e) {
				if(callback!=null){
					callback.onLoginFailed(activity, e);
				}else{
					ToastUtils.showShort(activity, R.string.login_fail);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == getAuthClient().a()) {
			getAuthClient().a(requestCode, resultCode, intent);
		}
	}

	public void logout() {

	}

	public static JSONObject buildUserInfo(String email,boolean
			geoEnabled,String location, String friendsCount){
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
