// Stand-in for the Torrobex ad SDK's InterstitialAd: loadAd answers no fill, so there is never one to show.
package com.torrobex.sdk;

import android.content.Context;

public class InterstitialAd implements Ad {
    public interface InterstitialAdListener extends AdListener {
        void onInterstitialDisplayed(Ad ad);

        void onInterstitialDismissed(Ad ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placement) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(long delayMillis) {
        NoFill.answer(this, listener, delayMillis);
    }

    @Override
    public String getAdId() {
        return null;
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
        listener = null;
    }
}
