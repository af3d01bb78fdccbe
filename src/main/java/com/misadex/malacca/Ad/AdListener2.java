/*
 * Callbacks for ad loading, load failure, click and show events, as the ad manager reports them.
 */
package com.misadex.malacca.Ad;

import com.misadex.malacca.Ad.model.Ads;

import java.util.List;

public interface AdListener2 {
    void onAdFailed(String errorStr);
    void onAdsLoaded(List<Ads> list);
    void onAdClicked(Ads adsBean);
    void onAdShown(String scenario,String timestamp,String adID);
}
