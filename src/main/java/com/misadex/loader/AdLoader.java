/*
 * Declares the contract each ad provider loader implements: loadAd starts a load and reports to
 * its callback, the report and register methods tie a loaded AdModel to impressions and views, and
 * destroy releases provider objects.
 */
package com.misadex.loader;

import android.content.Context;
import android.view.View;

import com.misadex.AdModel;

import java.util.List;

/**
 * One loader per provider and slot; results go to the AdLoadCallback given to loadAd.
 */
public interface AdLoader {
    void loadAd(Context context, int adType, AdLoadCallback callback);

    void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra);

    void registerView(AdModel adModel, String scenario, String timestamp, String extra, View view);

    /**
     * Works like registerView but also takes the views that should handle clicks; the Facebook
     * loader falls back to the single view when this list is null or empty.
     */
    public void registerViewWithList(AdModel adModel, String scenario, String timestamp, String extra, View view, List<View> clickViews);

    void onUnshown();

    void destroy();

    void setClickListener(ClickListener clickListener);

    interface ClickListener {
        void onClick();
    }
}
