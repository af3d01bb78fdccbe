/*
 * Exposes app, device, network and location values to JavaScript in a WebView as string getters
 * the page calls by name. Almost every getter reads the SdkConfig singleton at call time, so the
 * page sees the current value rather than one captured at construction. The only state kept here
 * is an error description, which the host activity sets after a failed load and an error page
 * reads back through getErrorMsg.
 */
package com.alnedex.xiaozhi.detail.subject;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.core.utils.NetWorkUtil;

public class DeviceInfoBridge{

	private Context context;
	
	/**
	 * Set by the host's load-error callback before the error page loads; null until then.
	 */
	private String errorMsg;

	public DeviceInfoBridge(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Page script can reach only methods carrying this annotation, so a new getter meant for the
	 * page needs it too.
	 */
	@JavascriptInterface
	public String getProductId() {
		return SdkConfig.getInstance().getProductId();
	}

	@JavascriptInterface
	public String getPromotion() {
		return SdkConfig.getInstance().getPromotion();
	}
	
	@JavascriptInterface
	public String getUid() {
		return SdkConfig.getInstance().getUid();
	}
	
	@JavascriptInterface
	public String getFuid() {
		return SdkConfig.getInstance().getFuid();
	}

	@JavascriptInterface
	public String getAppVer() {
		return SdkConfig.getInstance().getAppVer();
	}

	@JavascriptInterface
	public String getSdkVer() {
		return SdkConfig.getInstance().getSdkVer();
	}
	
	@JavascriptInterface
	public String getApiVer() {
		return SdkConfig.getInstance().getApiVer();
	}

	@JavascriptInterface
	public String getLtk() {
		return SdkConfig.getInstance().getLtk();
	}

	@JavascriptInterface
	public String getNetwork() {
		// Queries NetWorkUtil live with the SDK's application context instead of SdkConfig, and
		// converts the result with String.valueOf.
		return String.valueOf(NetWorkUtil.getNetworkType(DataSdk.appContext));
	}
	
	@JavascriptInterface
	public String getImei() {
		return SdkConfig.getInstance().getImei();
	}

	@JavascriptInterface
	public String getAid() {
		return SdkConfig.getInstance().getAid();
	}

	@JavascriptInterface
	public String getIdfa() {
		// Always returns an empty string.
		return "";
	}

	@JavascriptInterface
	public String getBrand() {
		return SdkConfig.getInstance().getBrand();
	}
	
	@JavascriptInterface
	public String getModel() {
		return SdkConfig.getInstance().getModel();
	}
	
	@JavascriptInterface
	public String getOsv() {
		return SdkConfig.getInstance().getOsv();
	}

	@JavascriptInterface
	public String getPlatform() {
		return SdkConfig.getInstance().getPlatform();
	}
	
	@JavascriptInterface
	public String getLanguage() {
		return SdkConfig.getInstance().getLanguage();
	}

	@JavascriptInterface
	public String getAppLan() {
		return SdkConfig.getInstance().getAppLan();
	}

	
	@JavascriptInterface
	public String getMcc() {
		return SdkConfig.getInstance().getMcc();
	}
	
	@JavascriptInterface
	public String getMnc() {
		return SdkConfig.getInstance().getMnc();
	}
	
	@JavascriptInterface
	public String getNmcc() {
		return SdkConfig.getInstance().getNmcc();
	}
	
	@JavascriptInterface
	public String getNmnc() {
		return SdkConfig.getInstance().getNmnc();
	}
	
	@JavascriptInterface
	public String getLac() {
		return SdkConfig.getInstance().getLac();
	}
	
	@JavascriptInterface
	public String getCellId() {
		return SdkConfig.getInstance().getCellId();
	}
	
	@JavascriptInterface
	public String getLongitude() {
		return SdkConfig.getInstance().getLongitude();
	}
	
	@JavascriptInterface
	public String getLatitude() {
		return SdkConfig.getInstance().getLatitude();
	}
	
	@JavascriptInterface
	public String getMac() {
		return SdkConfig.getInstance().getMac();
	}
	
	@JavascriptInterface
	public String getErrorMsg() {
		// The fixed prefix is joined with the stored text, so if setErrorMsg was never called the
		// result ends in the text null.
		return "Webpage not avaliable because :br" + errorMsg;
	}
	
	/**
	 * Has no JavascriptInterface annotation, so only native code can change the message, not the
	 * page.
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
