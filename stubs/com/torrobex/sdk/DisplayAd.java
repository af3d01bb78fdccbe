// Stand-in for the Torrobex ad SDK's DisplayAd (banner): loadAd answers no fill, so it has no view to play.
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;

public class DisplayAd implements Ad {
    private AdListener listener;

    public DisplayAd(Context context, String placement, Map<String, Object> options) {
    }

    public void setWidth(int width) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(long delayMillis) {
        NoFill.answer(this, listener, delayMillis);
    }

    @Override
    public String getAdId() {
        return null;
    }

    public View getView(Activity activity) {
        return null;
    }

    public void play() {
    }

    public void stop() {
    }

    public void mute() {
    }

    public void destroy() {
        listener = null;
    }
}
