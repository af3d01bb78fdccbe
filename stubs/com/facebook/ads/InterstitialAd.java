// Stand-in for Facebook Audience Network's InterstitialAd: loadAd answers no fill, so there is never one to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.answer(this, listener);
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
