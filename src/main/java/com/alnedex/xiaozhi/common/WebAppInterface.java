/*
 * A bridge object whose @JavascriptInterface methods a WebView page can call. They cover clipboard
 * copy, opening URLs, a share dialog, opening another news detail, subscription actions, and
 * getters that return SdkConfig device and app values as strings. The constructor creates a
 * SubscriptionPresenter only when the news item has a subscription status; without it, every
 * subscription method does nothing or returns "". The share dialog is kept in a field so that
 * onDestroy, which the owning screen must call, can dismiss it and unregister the presenter's
 * observer.
 */
package com.alnedex.xiaozhi.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.presenter.SubscriptionPresenter;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebAppInterface {

    private CommonLog log = LogFactory.createLog();
    /**
     * Holds the same activity instance as mActivity and is used for system services and for
     * starting activities.
     */
    public Context mContext;
    public Activity mActivity;
    /**
     * Holds the latest share dialog and is replaced on every shareDialog call, so onDestroy
     * dismisses only the most recent one.
     */
    private NewsSharedDialog mShareDialog;
    private SubscriptionPresenter mSubscriptionPresenter;

    public final static int GETINFO_SUCCESS = 5;

    public WebAppInterface(Activity activity, Handler handler, FlowNewsinfo newsinfo) {
        mActivity = activity;
        mContext = activity;
        // newsinfo must be non-null. A null subscriptionStatus leaves the presenter null.
        if (newsinfo.subscriptionStatus != null) {
            mSubscriptionPresenter = new SubscriptionPresenter(mContext, newsinfo, handler);
        }
    }
    
    
    @JavascriptInterface
    public void copy(String text) {
    	if ( !StringUtils.isEmpty(text) ) {
    		// Above API 11 the content ClipboardManager is used; otherwise the older text variant
    		// is used. Empty or null text copies nothing.
    		if ( android.os.Build.VERSION.SDK_INT > 11 ) {
    			ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    			copy.setText(text);
       		} else {
       			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
       			clipboardManager.setText(text);
       		}
    	}
    }

    @JavascriptInterface
    public void openUrl(String url) {
    	if ( !StringUtils.isEmpty(url) ) {
    		Uri uri = Uri.parse(url);
    		// The context is an activity, so no new-task flag is needed. A URL that no installed
    		// app can handle is only logged.
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		try {
    			mContext.startActivity(intent);
    		} catch (ActivityNotFoundException e) {
    			log.i("openUrl: no activity for " + url);
    		}
    	}
    }

    //功能：分享新闻
    @JavascriptInterface
    public void shareDialog(final String url, final String title, final String content, final String imageUrl, final String description){
        log.i("web show share Dialog");
        NewsSharedDialog.ShareItemListener shareItemListener = new NewsSharedDialog.ShareItemListener() {
            @Override
            public void onItemSelected(Dialog dialog, int id) {
                try {
                    dialog.dismiss();
                    // Unlike AppShareHelper, this passes url to shareTo even when it is empty, and
                    // it adds imageUrl to the list even if it is empty or null.
                    NewsSharedDialog.shareTo(mContext, id ,"WebAppInterface",url,0);
                    ArrayList<String> imgList = new ArrayList<>();
                    imgList.add(imageUrl);
                    // Arguments go by position: title fills ShareUtil's content slot, description
                    // its message slot and the JS content argument its link slot, matching how
                    // AppShareHelper calls it.
                    ShareUtil.share(mActivity,id,title,description,content,imgList);
                } catch (Exception e) {
                    // Share failures are printed and swallowed, so the page gets no signal that
                    // sharing failed.
                    e.printStackTrace();
                }
            }
        };
        mShareDialog = new NewsSharedDialog.ShareDialogBuilder(mContext, shareItemListener).build();
        if (mShareDialog != null) {
            mShareDialog.show();
        }
    }

    @JavascriptInterface
    public String getProductId() {
        // Each getter below reads SdkConfig when it is called, not when this object is built.
        String productId = SdkConfig.getInstance().getProductId();
        return productId;
    }

    @JavascriptInterface
    public String getPromotion() {
        String promotion = SdkConfig.getInstance().getPromotion();
        return promotion;
    }

    @JavascriptInterface
    public String getUid() {
        String uid = SdkConfig.getInstance().getUid();
        return uid;
    }

    @JavascriptInterface
    public String getFuid() {
        String fuid = SdkConfig.getInstance().getFuid();
        return fuid;
    }

    @JavascriptInterface
    public String getAppVer() {
        String appVer = SdkConfig.getInstance().getAppVer();
        return appVer;
    }

    @JavascriptInterface
    public String getSdkVer() {
        String sdkVer = SdkConfig.getInstance().getSdkVer();
        return sdkVer;
    }

    @JavascriptInterface
    public String getApiVer() {
        String apiVer = SdkConfig.getInstance().getApiVer();
        return apiVer;
    }

    @JavascriptInterface
    public String getLtk() {
        String ltk = SdkConfig.getInstance().getLtk();
        return ltk;
    }

    @JavascriptInterface
    public String getNetwork() {
        // Returns the numeric network type from NetWorkUtil as a decimal string. It reads
        // DataSdk's application context rather than this activity.
        int network = NetWorkUtil.getNetworkType(DataSdk.appContext);
        return String.valueOf(network);
    }

    @JavascriptInterface
    public String getImei() {
        String imei = SdkConfig.getInstance().getImei();
        return imei;
    }

    @JavascriptInterface
    public String getAid() {
        String aid = SdkConfig.getInstance().getAid();
        return aid;
    }

    @JavascriptInterface
    public String getIdfa() {
        // Always returns an empty string.
        String idfa = "";
        return idfa;
    }

    @JavascriptInterface
    public String getBrand() {
        String brand = SdkConfig.getInstance().getBrand();
        return brand;
    }

    @JavascriptInterface
    public String getModel() {
        String model = SdkConfig.getInstance().getModel();
        return model;
    }

    @JavascriptInterface
    public String getOsv() {
        String osv = SdkConfig.getInstance().getOsv();
        return osv;
    }

    @JavascriptInterface
    public String getPlatform() {
        String platform = SdkConfig.getInstance().getPlatform();
        return platform;
    }

    @JavascriptInterface
    public String getLanguage() {
        String language = SdkConfig.getInstance().getLanguage();
        return language;
    }

    @JavascriptInterface
    public String getAppLan() {
        String appLan = SdkConfig.getInstance().getAppLan();
        return appLan;
    }

    @JavascriptInterface
    public String getMcc() {
        String mcc = SdkConfig.getInstance().getMcc();
        return mcc;
    }

    @JavascriptInterface
    public String getMnc() {
        String mnc = SdkConfig.getInstance().getMnc();
        return mnc;
    }

    @JavascriptInterface
    public String getNmcc() {
        String nw_mcc = SdkConfig.getInstance().getNmcc();
        return nw_mcc;
    }

    @JavascriptInterface
    public String getNmnc() {
        String nw_mnc = SdkConfig.getInstance().getNmnc();
        return nw_mnc;
    }

    @JavascriptInterface
    public String getLac() {
        String lac = SdkConfig.getInstance().getLac();
        return lac;
    }

    @JavascriptInterface
    public String getCellId() {
        String cell_id = SdkConfig.getInstance().getCellId();
        return cell_id;
    }

    @JavascriptInterface
    public String getLongitude() {
        String longitude = SdkConfig.getInstance().getLongitude();
        return longitude;
    }

    @JavascriptInterface
    public String getLatitude() {
        String latitide = SdkConfig.getInstance().getLatitude();
        return latitide;
    }

    @JavascriptInterface
    public String getMac() {
        String mac = SdkConfig.getInstance().getMac();
        return mac;
    }


    @JavascriptInterface
    public void startOtherDetail(String jsonStr){
        // Null or empty input is logged and the method returns without navigating.
        if(TextUtils.isEmpty(jsonStr)){
            log.i("jsonStr is null !!!");
            return;
        }
        log.i("startOtherDetail"+jsonStr);
        JSONObject jsonObject = null;
        // A string that is not a JSON object leaves jsonObject null, which ends the call after
        // logging.
        try{
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e){
            log.e("Exception e: " + e.toString());
        }

        if(jsonObject == null){
            log.i("jsonObject is null !!!");
            return;
        }

        FlowNewsinfo flowNewsinfo = FlowNewsinfo.FlowNewsinfoJsonParser.parse(jsonObject);
        // link type 64 carries its video id in the json
        if(flowNewsinfo != null && flowNewsinfo.linkType == 64){
            flowNewsinfo.videoId = jsonObject.optString("video_id");
        }
        log.i("startOtherDetail, flowNewsinfo.link_type: " + flowNewsinfo.linkType);
        log.i("startOtherDetail, flowNewsinfo.videoId: " + flowNewsinfo.videoId);
        // The detail screen is started first, and only then is the item written to history through
        // HistoryNewsManager.
        Intent intent = DetailNavigator.createDetailIntent(mContext,flowNewsinfo);
        mContext.startActivity(intent);
        HistoryNewsManager.getInstance().saveNews(flowNewsinfo, false, null);
    }

    @JavascriptInterface
    public String getSubInfo() {
        // Returns "" when no presenter exists, which happens when the news item had no
        // subscription status.
        return mSubscriptionPresenter != null ? mSubscriptionPresenter.getSubscriptionJson() : "";
    }

    @JavascriptInterface
    public void subscription() {
        if (mSubscriptionPresenter != null) {
            mSubscriptionPresenter.toggleSubscription();
        }
    }

    @JavascriptInterface
    public void goSubMediaPage() {
        if (mSubscriptionPresenter != null) {
            mSubscriptionPresenter.openSubscriptionMediaPage();
        }
    }

    @JavascriptInterface
    public String getNightMode() {
        // Returns "1" in night mode and "0" otherwise.
        return XZAplication.getInstance().nightMode ? "1" : "0";
    }

    public void onDestroy() {
        // The owning screen calls this when it is destroyed, so the presenter stops observing and
        // an open share dialog is closed. mShareDialog is still null if the page never opened one.
        if (mSubscriptionPresenter != null) {
            mSubscriptionPresenter.unregisterObserver();
        }
        DialogHelper.dismissDialog(mShareDialog);
    }
}
