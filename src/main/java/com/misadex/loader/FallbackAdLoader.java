/*
 * Wraps one provider's AdLoader within a chain of providers for a placeholder, coordinated by
 * AdManager. When the wrapped loader answers, this wrapper removes itself from AdManager's loader
 * list for the placeholder, reports response and fill statistics, preloads images, caches results
 * for most placeholders and calls AdManager.loadAdSwitchProvider again. On failure it reports the
 * error, decides whether the whole request ended in no fill, destroys the wrapped loader and calls
 * loadAdSwitchProvider with the retry count plus one. The scenario given at view registration is
 * kept and copied onto each ad, so later shown and click reports carry it.
 */
package com.misadex.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.limit.DailyAdLimiter;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.bumptech.glide.Priority;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.se.event.EventEye;

import java.util.ArrayList;
import java.util.List;

public class FallbackAdLoader implements AdLoader {
    /**
     * Start of the whole request across providers; the initializer value is always replaced by the
     * constructor argument.
     */
    private long requestTime = System.currentTimeMillis();
    private AdLoader delegate;
    public  String requestSource;
    public String adPlaceholder;
    public AdProvider adProvider;
    /**
     * Number of providers already tried for this request; compared with the placeholder's provider
     * count to spot the last attempt.
     */
    public int retryCount;


    /**
     * Request id used for pending-fill statistics; when it is empty, failures never report a
     * no-fill.
     */
    private String requestId;
    /**
     * Scenario used for statistics; replaced by any non-empty scenario given when a view is
     * registered or shown.
     */
    private String scenario;


    public FallbackAdLoader(String requestSource, String adPlaceHolder , AdProvider adProvider, int retryCount, AdLoader loader, long requestTime, String requestId, String scenario){
        this.requestSource = requestSource;
        this.adPlaceholder = adPlaceHolder;
        this.adProvider = adProvider;
        this.retryCount = retryCount;
        this.delegate = loader;
        this.requestTime = requestTime;
        this.requestId = requestId;
        this.scenario = scenario;
    }

    @Override
    public void loadAd(Context context, int adCount, AdLoadCallback callback) {
        if (!TextUtils.isEmpty(requestSource)) {
             AnalyticsReporter.trackEventWithLabel(context, "REQUEST_FROM"+adPlaceholder, requestSource);
        }

        // The type is computed as in AdOnceLoader. adType is the wrapped loader's display type, 1
        // for anything that isn't a MalaccaAdAdapter, and is sent as request_count in response
        // reports.
        int adType_get = AdOnceLoader.resolveAdType(delegate, adProvider, adPlaceholder);
        int adType = AdOnceLoader.getAdType(delegate);
        delegate.loadAd(context, adType_get, new AdLoadCallback() {
            // Set when this callback object is built, just before the request starts, so response
            // durations cover only this provider, while requestTime covers the whole chain.
            long startReqTime = System.currentTimeMillis();

            @Override
            public void onAdLoaded(ArrayList<AdModel> adList, String adPlaceholder) {
                LogFactory.createLog().i("AlnedexAdCallback loadAd onSuccess adPlaceHolder " + adPlaceholder + " adProviderName " + adProvider.adProviderName);
                // Done first on both success and failure, so the list stops holding this loader
                // once it has answered.
                AdManager.LoaderList loaderList = AdManager.getInstance().loaderLists.get(adPlaceholder);
                if (loaderList!=null) {
                    loaderList.removeLoader(FallbackAdLoader.this);
                }
                if (adList != null && adList.size()>0) {
                    // The success report uses the list size as the response count and the
                    // provider's ad unit id as t_adspace_id.
                    AdStatistics.reportRequestResponse(adPlaceholder, adType, adList.size(), FallbackAdLoader.this.adProvider.adProviderName,
                            FallbackAdLoader.this.adProvider.adUnitId, System.currentTimeMillis() - this.startReqTime);
                    AdStatistics.reportRequestFill(adPlaceholder, System.currentTimeMillis() - requestTime);
                    if ("1".equals(adPlaceholder) || "5".equals(adPlaceholder)) {
                        ArrayList<AdModel> validAdList = new ArrayList<>();
                        for (AdModel  adListItem :  adList){
                            // every ad is kept; only limited ads that may still be shown get their images preloaded
                            if (1 == adListItem.limitType && DailyAdLimiter.getInstance(context.getApplicationContext()).shouldShowAd(MD5Util.getMD5(adListItem.title))) {
                                GlideImageLoader.preload(context,adListItem.imageUrl, Priority.IMMEDIATE);
                                GlideImageLoader.preload(context,adListItem.iconUrl, Priority.LOW);
                                GlideImageLoader.preload(context,adListItem.extraImageUrl, Priority.LOW);
                            }
                            validAdList.add(adListItem); 
                        }
                        if (validAdList.size()>0) {
                            // Results are cached in AdManager. Then loadAdSwitchProvider is called
                            // with the same retry count, and with -1 and an empty id in place of
                            // this request's time and request id.
                            AdManager.getInstance().cacheAds(adPlaceholder, validAdList);
                            AdManager.getInstance().loadAdSwitchProvider(context, FallbackAdLoader.this.requestSource, adPlaceholder,
                                    FallbackAdLoader.this.retryCount, -1L, "", FallbackAdLoader.this.scenario);
                            Bundle bundle = new Bundle();
                            bundle.putString("adPlaceHolder", adPlaceholder);
                            bundle.putInt("AdCount", validAdList.size());
                            EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);
                            if (callback!=null) {
                                callback.onAdLoaded(validAdList, adPlaceholder);
                            }
                        } else {
                            AdManager.getInstance().loadAdSwitchProvider(context, FallbackAdLoader.this.requestSource, adPlaceholder,
                                    ++FallbackAdLoader.this.retryCount, FallbackAdLoader.this.requestTime, FallbackAdLoader.this.requestId, FallbackAdLoader.this.scenario);
                        }
                    } else {
                        for (AdModel adListItem :  adList) {
                            GlideImageLoader.preload(context,adListItem.imageUrl, Priority.IMMEDIATE);
                            GlideImageLoader.preload(context,adListItem.iconUrl, Priority.LOW);
                            GlideImageLoader.preload(context,adListItem.extraImageUrl, Priority.LOW);

                        }
                        // Placeholders 2, 3, 13 and 14 skip caching and the follow-up provider
                        // call; their ads go only to the callback and the ad-back event.
                        if (!AdOnceLoader.isSpecialPlaceholder(adPlaceholder)) {
                            AdManager.getInstance().cacheAds(adPlaceholder, adList);
                            AdManager.getInstance().loadAdSwitchProvider(context, FallbackAdLoader.this.requestSource, adPlaceholder,
                                    FallbackAdLoader.this.retryCount, -1L, "", FallbackAdLoader.this.scenario);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("adPlaceHolder", adPlaceholder);
                        // Unlike AdOnceLoader, the broadcast also carries AdCount, the number of
                        // ads passed on.
                        bundle.putInt("AdCount", adList.size());
                        EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);
                        if (callback!=null) {
                            callback.onAdLoaded(adList, adPlaceholder);
                        }
                    }
                } else {
                    // An empty or null list counts as a failure and runs the full failure path,
                    // including the next provider call.
                    onAdFailed("no fill", adPlaceholder);
                }
            }

            @Override
            public void onAdFailed(String err, String adPlaceholder) {
                LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceholder + " adProviderName " + adProvider.adProviderName + " errMsg " + err);
                AdManager.LoaderList loaderList = AdManager.getInstance().loaderLists.get(adPlaceholder);
                if (loaderList!=null) {
                    loaderList.removeLoader(FallbackAdLoader.this);
                }
                // The failure report has a response count of 0 and carries the provider's error
                // text.
                AdStatistics.reportRequestResponseError(adPlaceholder, adType, 0, FallbackAdLoader.this.adProvider.adProviderName,
                        FallbackAdLoader.this.adProvider.adUnitId, err, System.currentTimeMillis() - startReqTime);
                // times is the attempt count including this one; retryCount itself is left
                // unchanged. Example: with 3 providers configured, retryCount 2 gives times 3,
                // which meets the count.
                int times = FallbackAdLoader.this.retryCount;
                times++;
                // no-fill is reported only once the last provider for this placeholder has failed
                if (!TextUtils.isEmpty(FallbackAdLoader.this.requestId) && times >= AdConfig.getInstance(context).getProviderCount(adPlaceholder)) {
                    AdStatistics.reportNoFill(adPlaceholder, FallbackAdLoader.this.scenario, System.currentTimeMillis() - requestTime, FallbackAdLoader.this.requestId);
                }
                // The caller hears of each provider's failure, not just the last one.
                if (callback!=null) {
                    callback.onAdFailed(err, adPlaceholder);
                }
                // The wrapped loader is released before the next provider is requested with times
                // as its retry count.
                FallbackAdLoader.this.destroy();
                AdManager.getInstance().loadAdSwitchProvider(context, FallbackAdLoader.this.requestSource, adPlaceholder,
                        times, FallbackAdLoader.this.requestTime, FallbackAdLoader.this.requestId,FallbackAdLoader.this.scenario);
            }

            @Override
            public void onAdClicked(AdModel adModel, String adPlaceholder) {
                AdStatistics.reportAdClicked(context, adModel);
                // Click reports use the ad's own fields, including the scenario copied onto it at
                // registration.
                AdStatistics.notifyAdClick(context, adPlaceholder, FallbackAdLoader.this.adProvider.adProviderName);
                if (callback!=null){
                    callback.onAdClicked(adModel, adPlaceholder);
                }
            }

            @Override
            public void onAdShown(AdModel adModel, String adPlaceholder) {
                AdStatistics.reportAdShown(context, adModel);
                if (callback!=null) {
                    callback.onAdShown(adModel, adPlaceholder);
                }
            }

            @Override
            public void onLoaderAttached(AdLoader adLoader) {
                if (callback!=null){
                    // The caller receives this wrapper, so later registration calls pass through
                    // the scenario handling below.
                    callback.onLoaderAttached(FallbackAdLoader.this);
                }
            }
        });
    }

    @Override
    public void registerView(AdModel adModel, String scenario, String timestamp, String extra, View view) {
        // A non-empty scenario replaces the stored one; an empty one keeps whatever was stored.
        // The chosen value is copied onto the ad before the wrapped loader sees it.
        if (!TextUtils.isEmpty(scenario)){
            this.scenario = scenario;
        } else {
            LogFactory.createLog().d("register() - scenario = null");
        }
        adModel.scenario = this.scenario;
        delegate.registerView(adModel, this.scenario, timestamp, extra, view);
    }

    @Override
    public void registerViewWithList(AdModel adModel, String scenario, String timestamp, String extra, View view, List<View> views) {
        // Same scenario rule as registerView.
        if (!TextUtils.isEmpty(scenario)){
            this.scenario = scenario;
        } else {
            LogFactory.createLog().d("register() - scenario = null");
        }
        adModel.scenario = this.scenario;
        delegate.registerViewWithList(adModel, this.scenario, timestamp, extra, view, views);
    }

    @Override
    public void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra) {
        // Same scenario rule as registerView.
        if (!TextUtils.isEmpty(scenario)){
            this.scenario = scenario;
        } else {
            LogFactory.createLog().d("register() - scenario = null");
        }
        adModel.scenario = this.scenario;
        delegate.reportAdShown(adModel, this.scenario, timestamp, extra);
    }

    @Override
    public void onUnshown() {
        delegate.onUnshown();
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void setClickListener(ClickListener clickListener) {
        delegate.setClickListener(clickListener);
    }

}
