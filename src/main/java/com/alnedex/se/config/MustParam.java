package com.alnedex.se.config;

import android.content.Context;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.PiAccountManager;

import java.util.Map;

/**
 * se 模块的公共参数：语言保存在 "must_param" 偏好中，其余取自 SdkConfig 和当前登录用户
 */
public class MustParam {
	private static final String FILE = "must_param";
	private static MustParam instance;
	private Context context;

	private MustParam(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MustParam getInstance(Context context) {
		if (instance == null) {
			instance = new MustParam(context);
		}
		return instance;
	}

	public String getLan() {
		return SharedPreferenceHelp.getStringFromSharedPreference(context, FILE, "lan");
	}

	public void setLan(String lan) {
		SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, FILE, "lan", lan);
	}

	public void setApp_lan(String appLan) {
		SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, FILE, "app_lan", appLan);
	}

	public void setCid(String cid) {
		SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, FILE, "cid", cid);
	}

	public String getProduct() {
		return SdkConfig.getInstance().getProductId();
	}

	/**
	 * 分发渠道
	 */
	public String getSrc() {
		return SdkConfig.getInstance().getPromotion();
	}

	/**
	 * 当前登录用户的 ltk，未登录为 ""
	 */
	public String getLocalToken() {
		UserInfo user = PiAccountManager.getInstance(context, MustParam.class.getName()).getUser();
		return user == null || user.ltk == null ? "" : user.ltk;
	}

	public void mappingParams(Map<String, Object> params) {
		SdkConfig.getInstance().addCommonParams(params);
		SdkConfig.putParam(params, "lan", getLan(), false);
		SdkConfig.putParam(params, "app_lan", SharedPreferenceHelp.getStringFromSharedPreference(context, FILE, "app_lan"), true);
		SdkConfig.putParam(params, "cid", SharedPreferenceHelp.getStringFromSharedPreference(context, FILE, "cid"), false);
		SdkConfig.putParam(params, "ltk", getLocalToken(), true);
	}
}
