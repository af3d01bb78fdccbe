/*
 * Defines the callback an ad loader uses to report a load result or failure, a click, a display,
 * and the loader the caller should hold.
 */
package com.misadex.loader;

import com.misadex.AdModel;

import java.util.ArrayList;

public interface AdLoadCallback {
    void onAdLoaded(ArrayList<AdModel> adList, String adPlaceholder);

    void onAdFailed(String errMsg, String adPlaceholder);

    void onAdClicked(AdModel model, String adPlaceholder);

    void onAdShown(AdModel model, String adPlaceholder);

    void onLoaderAttached(AdLoader adLoader);
}
