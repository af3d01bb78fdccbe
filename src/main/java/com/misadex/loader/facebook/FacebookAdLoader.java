/*
 * Loads Facebook Audience Network native or interstitial ads for one slot and reports the results
 * through an AdLoadCallback. loadAd stores the callback, attaches this loader to it, then builds a
 * NativeAd, or an InterstitialAd when adType is 41, whose listener forwards errors, loads and
 * clicks. On a load, one AdModel kept for the loader's whole lifetime is filled with slot,
 * provider and creative data and handed back in a one-item list. Callers then register views or
 * report the ad as shown, call showInterstitial for interstitials, and call destroy to release the
 * SDK objects.
 */
package com.misadex.loader.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdOnceLoader;
import com.misadex.loader.AdStatistics;
import com.misadex.loader.DismissListener;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdLoader implements AdLoader {
    /**
     * Created once in the constructor and reused by every load, so its clicked and shown flags
     * carry over between loads; this class never resets them.
     */
    private AdModel adModel = null;

    private NativeAd nativeAd = null;
    private InterstitialAd interstitialAd = null;
    private String placementId;
    private String slotId;
    private AdLoadCallback callback;
    private ClickListener clickListener;
    private DismissListener dismissListener;
    /**
     * Last non-empty scenario passed to reportAdShown; copied into the model by fillBaseInfo and
     * reportAdShown.
     */
    private String sceneTag;

    public FacebookAdLoader(Context context, AdProvider ad, String slotId2) {
        this.placementId = ad.adUnitId;
        this.slotId = slotId2;
        // The model gets the TTL that AdConfig holds for this slot under the "Facebook" provider
        // name.
        adModel = new AdModel(AdConfig.getInstance(context).getProviderTtl(slotId2, "Facebook"));
    }

    @Override
    public void loadAd(final Context context, final int adType, final AdLoadCallback callback2) {
        // The listeners read this field rather than the argument, so a later loadAd redirects
        // callbacks for loads already in flight.
        this.callback = callback2;
        if (callback2 != null) {
            callback2.onLoaderAttached(this);
        }
        // Interstitial requests return early, so nativeAd keeps whatever value it had before.
        if (adType == 41) {
            loadInterstitialAd(context, placementId, adType);
            return;
        }
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogFactory.createLog().i("FBAdNative loadAd onError() " + (adError == null ? null : adError.getErrorMessage()));
                String errorCode = adError == null ? "adError=null" : "" + adError.getErrorCode();
                if (callback != null) {
                    callback.onAdFailed(errorCode, slotId);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogFactory.createLog().i("FBAdNative loadAd onAdLoaded()");
                ArrayList<AdModel> adModels = new ArrayList<AdModel>();
                // A callback from an ad that is no longer the current nativeAd (replaced by a
                // newer load, or nulled by destroy) is not filled in, yet onAdLoaded is still
                // called below with an empty list.
                if (nativeAd == null || ad != nativeAd) {
                    LogFactory.createLog().i("FBAdNative == null || ad != FBAdNative");
                } else {
                    LogFactory.createLog().i("FBAdNative loadAd success! ");
                    fillAdInfo(context, ad, adType);

                    // The native path sets loadStatus to 1; the interstitial path, through
                    // setAdType, does not touch it.
                    adModel.loadStatus = 1;
                    adModel.setAdObject(FacebookAdLoader.this, nativeAd);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    adModels.add(adModel);
                }
                if (callback != null) {
                    callback.onAdLoaded(adModels, slotId);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogFactory.createLog().i("FBAdNative loadAd onAdClicked()");

                // The clicked flag limits onAdClicked to one report per model, while clickListener
                // is told about every click.
                if (callback != null && !adModel.clicked) {
                    adModel.clicked = true;
                    callback.onAdClicked(adModel, slotId);
                }
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogFactory.createLog().i("FBAdNative loadAd onLoggingImpression()");
            }
        });
        nativeAd.loadAd();
    }

    /**
     Facebook内容SDK
     注册view接口
     */
    @Override
    public void registerView(AdModel info, String scenario, String timestamp, String extra, View view) {

        // A null view ends the call early; with a view but no nativeAd nothing is registered, yet
        // success is still logged.
        if (view == null) {
            LogFactory.createLog().i("FBAdNative register view fail ");
            return;
        }

        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
        }

        LogFactory.createLog().i("FBAdNative register view success ");
    }

    /**
     Facebook内容SDK
     注册view接口
     */
    @Override
    public void registerViewWithList(AdModel info, String scenario, String timestamp, String extra, View view, List<View> views) {

        if (view == null) {
            LogFactory.createLog().i("FBAdNative register view fail ");
            return;
        }

        // A non-empty list restricts the clickable views to that list; a null or empty list
        // registers the whole view instead.
        if (views != null && views.size() > 0) {
            if (nativeAd != null) {
                nativeAd.registerViewForInteraction(view, views);
            }
        } else {
            if (nativeAd != null) {
                nativeAd.registerViewForInteraction(view);
            }
        }

        LogFactory.createLog().i("FBAdNative register view success ");
    }

    @Override
    public void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra) {
        if (callback != null) {
            // An empty scenario keeps the last non-empty one, which fillBaseInfo also copies on the
            // next load. Without a callback, nothing is updated at all.
            if (!TextUtils.isEmpty(scenario)) {
                sceneTag = scenario;
            }

            if (adModel != null) {
                adModel.scene = sceneTag;
            }

            // The shown flag limits onAdShown to one report per model, even if reportAdShown is
            // called again.
            if (adModel != null && !adModel.shown) {
                adModel.shown = true;
                callback.onAdShown(adModel, slotId);
            }
        } else {
            LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
        }
    }

    @Override
    public void onUnshown() {
        LogFactory.createLog().i("onUnShow");
    }

    /**
     * Nulling both fields also makes any later load callback from these ads take the empty-list
     * branch in onAdLoaded.
     */
    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Type 1 is always supported and type 2 never; type 3 is supported only for the trimmed
     * placeholders "8", "9", "10", "11", "12" and "17". For example ("9 ", 3) gives true, ("13",
     * 3) gives false, and any other type gives false.
     */
    public static boolean isAdTypeSupported(String adPlaceholder, int adType) {
        boolean isSupported = false;
        if (1 == adType) {
            isSupported = true;
        } else if (2 == adType) {
            isSupported = false;
        } else if (3 == adType) {
            if (adPlaceholder.trim().equals("8") || adPlaceholder.trim().equals("9") || adPlaceholder.trim().equals("10")
                    || adPlaceholder.trim().equals("11") || adPlaceholder.trim().equals("12") || adPlaceholder.trim().equals("17")) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Copies the base fields and the native creative fields (title and body run through
     * unicodeToString, image, icon, id, call to action) into the shared model, then picks the type
     * fields.
     */
    private void fillAdInfo(Context context, Ad ad,  int adType) {
        fillBaseInfo();

        if (nativeAd != null) {
            adModel.title = UnicodeUtils.unicodeToString(nativeAd.getAdTitle());//title
            adModel.body = UnicodeUtils.unicodeToString(nativeAd.getAdBody());//body
            adModel.imageUrl = nativeAd.getAdCoverImage().getUrl();//image
            adModel.adId = nativeAd.getId();

            adModel.iconUrl = nativeAd.getAdIcon().getUrl();
            adModel.callToAction = nativeAd.getAdCallToAction();
        }

        // Special placeholders keep the requested adType and leave displayType unchanged. Other
        // slots get adType 23: slot "15" gets displayType 27, any other slot gets the requested
        // type, so slot "3" loaded with adType 1 ends with adType 23 and displayType 1.
        if(AdOnceLoader.isSpecialPlaceholder(slotId)){
            adModel.adType = adType;
        }else{
            adModel.adType = 23;
            if("15".equals(slotId)){
                adModel.displayType = 27;
            }else{
                adModel.displayType = adType;
            }
        }
    }

    /**
     * The interstitial path sets only the base fields and displayType; adModel.adType keeps its
     * previous value.
     */
    private void setAdType(int adType){
        fillBaseInfo();
        adModel.displayType = adType;
    }

    /**
     * loadTime is stamped on every successful load, so it always reflects the latest one.
     */
    private void fillBaseInfo() {
        adModel.slotId = slotId;
        adModel.placementId = placementId;
        adModel.provider = "Facebook";
        adModel.familyName = adModel.provider;//fill family name
        adModel.loadTime = System.currentTimeMillis();//广告加载成功的时间
        adModel.scene =sceneTag;
    }

    @Override
    public void setClickListener(ClickListener clickListener2) {
        this.clickListener = clickListener2;
    }

    private void loadInterstitialAd(final Context context, String placementId, final int adType) {
        interstitialAd = new InterstitialAd(context, placementId);
        // startTime is taken when this listener is built, right before loadAd, so endTime minus
        // startTime at load time gives the request latency in milliseconds.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            // 初始化一个时间参数
            long startTime = System.currentTimeMillis();

            @Override
            public void onError(Ad ad, AdError adError) {
                LogFactory.createLog().i("FBAdNative loadInterstitialAd onError() " + (adError == null ? null : adError.getErrorMessage()));
                String errorCode = adError == null ? "adError=null" : "" + adError.getErrorCode();
                if (callback != null) {
                    callback.onAdFailed(errorCode, slotId);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ArrayList<AdModel> adModels = new ArrayList<AdModel>();
                // Same stale-ad check as the native path: a mismatched ad produces an empty list,
                // and in that case the request is not reported to AdStatistics.
                if (interstitialAd == null || ad != interstitialAd) {
                    LogFactory.createLog().i("onAdLoaded()- mInterstitialAd == null || ad != mInterstitialAd");
                } else {
                    LogFactory.createLog().i("onAdLoaded()- loadInterstitialAd success! ");

                    // 上报广告的状态
                    long endTime = System.currentTimeMillis();
                    AdStatistics.reportRequestResponse(slotId, 1, 1, "Facebook", FacebookAdLoader.this.placementId, endTime - startTime);
                    setAdType(adType);
                    adModel.setAdObject(FacebookAdLoader.this, interstitialAd);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    adModels.add(adModel);
                }
                if (callback != null) {
                    callback.onAdLoaded(adModels, slotId);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogFactory.createLog().i("loadInterstitialAd onAdClicked()");
                if (callback != null && !adModel.clicked) {
                    adModel.clicked = true;
                    callback.onAdClicked(adModel, slotId);
                }
                if (clickListener != null) {
                    clickListener.onClick();
                }

                //插页式广告点击回传内容
                AdStatistics.notifyAdClick(context, slotId, "Facebook");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            // The listener set by showInterstitial is told first, then onUnshown runs; that call
            // only logs here.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
                onUnshown();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * The dismiss listener is stored only when an interstitial exists, so calling this before a
     * load or after destroy shows nothing and keeps the old listener.
     */
    public void showInterstitial(DismissListener dismissListener2) {
        LogFactory.createLog().i("FB show interstitialAd isShow = " + adModel.shown);
        if (interstitialAd != null) {
            interstitialAd.show();
            dismissListener = dismissListener2;
        }
    }

    /**
     * Returns null when the model holds an interstitial or any other non-native object.
     */
    public static NativeAd getNativeAd(AdModel adModel) {
        Object ad = adModel.getAdObject();
        if (ad instanceof NativeAd) {
            return (NativeAd)ad;
        }
        return null;
    }
}
