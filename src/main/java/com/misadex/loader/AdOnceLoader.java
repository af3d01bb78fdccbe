/*
 * Wraps another AdLoader for a single load with no fallback. It records where the request came
 * from, works out a display type for the placeholder, and starts the wrapped loader with a
 * callback of its own. That callback filters or preloads the returned ads, broadcasts an ad-back
 * event and passes the result to the caller's callback. An empty result or a failure ends in
 * onAdFailed, which also destroys the wrapped loader. Clicks and displays are reported through
 * AdStatistics before being forwarded, and every view and lifecycle call goes straight to the
 * wrapped loader.
 */
package com.misadex.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.limit.DailyAdLimiter;
import com.misadex.adapter.malacca.MalaccaAdAdapter;
import com.misadex.setting.AdProvider;
import com.bumptech.glide.Priority;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.se.event.EventEye;

import java.util.ArrayList;
import java.util.List;

public class AdOnceLoader implements AdLoader {

    public  String requestSource;
    public String adPlaceholder;
    public AdProvider adProvider;
    /**
     * Loader that performs the actual request; every AdLoader call on this wrapper ends up here.
     */
    public AdLoader delegate;

    public AdOnceLoader(String requestSource, String adPlaceHolder , AdProvider adProvider , AdLoader loader){
        this.requestSource = requestSource;
        this.adPlaceholder = adPlaceHolder;
        this.adProvider = adProvider;
        this.delegate = loader;
    }

    @Override
    public void loadAd(Context context, int adCount, AdLoadCallback callback) {
        // The analytics event name is REQUEST_FROM joined to the placeholder, e.g. REQUEST_FROM3,
        // labelled with the source; it is skipped when no source is set.
        if (!TextUtils.isEmpty(requestSource)) {
            AnalyticsReporter.trackEventWithLabel(context, "REQUEST_FROM"+adPlaceholder, requestSource);
        }

        // Computed once before the request so the callback can stamp it onto ads of special
        // placeholders.
        int adType_get = resolveAdType(delegate, adProvider, adPlaceholder);

        delegate.loadAd(context, adCount, new AdLoadCallback() {
            @Override
            public void onAdLoaded(ArrayList<AdModel> adList, String adPlaceholder) {
                LogFactory.createLog().i("AlnedexAdCallback loadAd onSuccess adPlaceHolder " + adPlaceholder + " adProviderName " + adProvider.adProviderName);

                // A null or empty list is treated like a provider failure and routed to this
                // callback's onAdFailed, so the caller sees a no-fill error and the wrapped loader
                // is destroyed.
                if (adList != null && adList.size()>0) {
                    // Placeholders 1 and 5 get the daily-limit filter; any other placeholder keeps
                    // the full list.
                    if ("1".equals(adPlaceholder) || "5".equals(adPlaceholder)) {
                        ArrayList<AdModel> validAdList = new ArrayList<>();
                        for (AdModel  adListItem :  adList){
                            // The limiter is asked with the MD5 of the ad title, so ads with equal
                            // titles are judged under the same key.
                            if (DailyAdLimiter.getInstance(context.getApplicationContext()).shouldShowAd(MD5Util.getMD5(adListItem.title))) {
                                if (AdOnceLoader.isSpecialPlaceholder(adPlaceholder)) {
                                    adListItem.adType = adType_get;
                                }
                                // The main image is fetched at IMMEDIATE priority and the icon and
                                // extra image at LOW, so the main image is queued ahead of the
                                // others.
                                GlideImageLoader.preload(context,adListItem.imageUrl, Priority.IMMEDIATE);
                                GlideImageLoader.preload(context,adListItem.iconUrl, Priority.LOW);
                                GlideImageLoader.preload(context,adListItem.extraImageUrl, Priority.LOW);
                                validAdList.add(adListItem); 
                            }
                        }
                        if (validAdList.size()>0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("adPlaceHolder", adPlaceholder);
                            EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);
                            if (callback!=null) {
                                callback.onAdLoaded(validAdList, adPlaceholder);
                            }
                        } else {
                            // Every ad was rejected by the limiter, so the request ends as a no
                            // fill with the same handling as an empty list.
                            onAdFailed("no fill", adPlaceholder);
                        }
                    } else {
                        for (AdModel  item :  adList){
                            if (AdOnceLoader.isSpecialPlaceholder(adPlaceholder)) {
                                item.adType = adType_get;
                            }
                            GlideImageLoader.preload(context,item.imageUrl, Priority.IMMEDIATE);
                            GlideImageLoader.preload(context,item.iconUrl, Priority.LOW);
                            GlideImageLoader.preload(context,item.extraImageUrl, Priority.LOW);

                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("adPlaceHolder", adPlaceholder);
                        EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);
                        if (callback!=null) {
                            callback.onAdLoaded(adList, adPlaceholder);
                        }
                    }
                } else {
                    onAdFailed("no fill", adPlaceholder);
                }
            }

            @Override
            public void onAdFailed(String err, String adPlaceholder) {
                LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceholder + " adProviderName " + adProvider.adProviderName + " errMsg " + err);
                if (callback!=null) {
                    callback.onAdFailed(err, adPlaceholder);
                }
                // A failed single load releases the wrapped loader; nothing is retried.
                AdOnceLoader.this.destroy();
            }

            @Override
            public void onAdClicked(AdModel adModel, String adPlaceholder) {
                AdStatistics.reportAdClicked(context, adModel);
                AdStatistics.notifyAdClick(context, adPlaceholder, AdOnceLoader.this.adProvider.adProviderName);
                LogFactory.createLog().d("AdOnceLoader - Report ad click. adPlaceHolder="+adPlaceholder);
                if (callback!=null){
                    callback.onAdClicked(adModel, adPlaceholder);
                }
            }

            @Override
            public void onAdShown(AdModel adModel, String adPlaceholder) {
                AdStatistics.reportAdShown(context, adModel);
                LogFactory.createLog().d("AdOnceLoader - Report ad show. adPlaceHolder="+adPlaceholder);
                if (callback!=null){
                    callback.onAdShown(adModel, adPlaceholder);
                }
            }

            @Override
            public void onLoaderAttached(AdLoader adLoader) {
                if (callback!=null){
                    // Hands the caller this wrapper rather than the inner loader, so later view
                    // registration and destroy calls pass through it.
                    callback.onLoaderAttached(AdOnceLoader.this);
                }
            }
        });
    }

    @Override
    public void registerView(AdModel adModel, String scenario, String timestamp, String extra, View view) {
        delegate.registerView(adModel, scenario, timestamp, extra, view);
    }

    @Override
    public void registerViewWithList(AdModel adModel, String scenario, String timestamp, String extra, View view, List<View> views) {
        delegate.registerViewWithList(adModel, scenario, timestamp, extra, view, views);
    }

    @Override
    public void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra) {
        delegate.reportAdShown(adModel, scenario, timestamp, extra);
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


    /**
     * Checks in order: provider adType 3 gives 41; placeholder 14 gives 21; placeholders 2, 3 or
     * 13 give 15 when display is 1 and otherwise keep 17; placeholder 15 gives 27; provider adType
     * 2 gives 51; display 1 gives 49 or 47 and display 2 gives 45 or 43, the first value when the
     * provider name equals a fixed name ignoring case; anything else gives 17. Example:
     * placeholder 3, adType 0, display 2 gives 17.
     */
    public static int resolveAdType(AdLoader loader, AdProvider adProvider, String adPlaceholder) {
        int adType_get = 17;
        if (adProvider.adType == 3) {
            adType_get = 41;
        } else if ("14".equalsIgnoreCase(adPlaceholder)) {
            adType_get = 21;
        } else if (isSpecialPlaceholder(adPlaceholder)) {
            if (1 == adProvider.display) {
                adType_get = 15;
            } else if (2 == adProvider.display) {
                // keeps the default type
            }
        } else if ("15".equals(adPlaceholder)) {
            adType_get = 27;
        } else if (2 == adProvider.adType) {
            adType_get = 51;
        } else if (1 == adProvider.display) {
            adType_get = "Google".equalsIgnoreCase(adProvider.adProviderName) ? 49 : 47;
        } else if (2 == adProvider.display) {
            adType_get = "Google".equalsIgnoreCase(adProvider.adProviderName) ? 45 : 43;
        }
        return adType_get;
    }


    /**
     * Returns 1 unless the loader is a MalaccaAdAdapter, in which case that adapter's own display
     * type is used.
     */
    public static int getAdType(AdLoader loader) {
        int adType = 1;
        if (loader instanceof MalaccaAdAdapter) {
            adType = ((MalaccaAdAdapter)loader).getDisplayType();
        }
        return adType;
    }

    /**
     * True for placeholders 2, 3, 13 and 14, compared ignoring case; null gives false.
     */
    public static boolean isSpecialPlaceholder(String adPlaceholder) {
        return "2".equalsIgnoreCase(adPlaceholder) ||
               "3".equalsIgnoreCase(adPlaceholder) ||
               "13".equalsIgnoreCase(adPlaceholder) ||
               "14".equalsIgnoreCase(adPlaceholder);
    }
}
