package com.misadex;

import android.text.TextUtils;
import android.view.View;

import com.misadex.loader.AdLoader;

import java.util.UUID;

/**
 * One loaded ad from any provider: its fields, the provider's raw ad object, the loader that produced it
 * and, once built, its view. adKey/uuid are unique per model (AdManager caches by them). The model expires
 * ttl ms after loadTime, which loaders restamp on each load.
 */
public class AdModel {
    public String title, description, body, desc, callToAction, ctaText, actionText, buttonText;
    public String imageUrl, extraImageUrl, iconUrl, adIconUrl, platformIconUrl, tagIconUrl, tagImageUrl, flagUrl, labelUrl;
    public String clickUrl, linkUrl, adId, adKey, uuid, adName;
    public String adPlaceHolder, adPlaceholder, placeholder, placeHolder, placeId, placeholderId, adSpaceId, adHolder, slotId;
    public String placementId, adUnitId, adspaceId, tAdspaceId;
    public String adOriginSource, adSource, reportSource, source, sourceName, providerName, provider, familyName, platform;
    public String scenario, scene, requestId, trackInfo, trackingId, position, serverTime, sizeType, template, style, displayTime;
    public String adData;
    public int adType, adFormat, displayType, styleType, subStyleType, adStyleType, googleStyleType, mediaType, slotType, layoutType;
    public int flag, priority, limitType, loadStatus, index, itemPosition, pagePosition, adSpacePosition, adspacePosition;
    public int imageWidth, imageHeight;
    public long loadTime, createTime, timestamp;
    public boolean shown, clicked, reported, impressionReported, isViewRegistered;

    private final long ttl;
    private AdLoader loader;
    private Object ad;
    private View view;

    public AdModel(long ttl) {
        this.ttl = ttl;
        createTime = loadTime = timestamp = System.currentTimeMillis();
        adKey = uuid = UUID.randomUUID().toString();
    }

    public void bindAd(AdLoader loader, Object ad) {
        this.loader = loader;
        this.ad = ad;
    }

    public void bindAd(AdLoader loader, Object ad, View view) {
        bindAd(loader, ad);
        this.view = view;
    }

    public void bind(AdLoader loader, Object ad) {
        bindAd(loader, ad);
    }

    public void setAdObject(AdLoader loader, Object ad) {
        bindAd(loader, ad);
    }

    public void bindAdView(AdLoader loader, Object ad, View view) {
        bindAd(loader, ad, view);
    }

    public void bindBannerAd(AdLoader loader, Object ad, View view) {
        bindAd(loader, ad, view);
    }

    public AdLoader getAdLoader() {
        return loader;
    }

    public AdLoader getLoader() {
        return loader;
    }

    public AdLoader getReporter() {
        return loader;
    }

    public Object getAdResponse() {
        return ad;
    }

    public Object getAd() {
        return ad;
    }

    public Object getAdObject() {
        return ad;
    }

    public Object getRawAd() {
        return ad;
    }

    public Object getNativeAd() {
        return ad;
    }

    public View getAdView() {
        return view;
    }

    public View getView() {
        return view;
    }

    public View getBannerView() {
        return view;
    }

    public boolean isExpired() {
        return willExpireIn(0);
    }

    /** True when the model is expired, or will be within ms. */
    public boolean willExpireIn(long ms) {
        return System.currentTimeMillis() + ms - loadTime > ttl;
    }

    /** A native ad with no headline, or with neither image nor icon, cannot be shown. */
    public boolean isInvalid() {
        return TextUtils.isEmpty(title) || (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(iconUrl));
    }

    @Override
    public String toString() {
        return "AdModel{adKey=" + adKey + ", adId=" + adId + ", source=" + adSource + ", title=" + title
                + ", adType=" + adType + ", styleType=" + styleType + ", loadTime=" + loadTime + ", ttl=" + ttl + "}";
    }
}
