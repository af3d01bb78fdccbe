// Stand-in for the Torrobex ad SDK's NativeAd: loadAd answers no fill, so it never holds ad assets.
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

public class NativeAd implements Ad {
    /** Shows a native ad's media; empty here, as no ad is ever loaded. */
    public static class MediaView extends FrameLayout {
        public MediaView(Activity activity, Map<String, Object> options) {
            super(activity);
        }

        public void setNativeAd(NativeAd nativeAd) {
        }

        public void stop() {
        }
    }

    private AdListener listener;

    public NativeAd(Context context, String placement) {
    }

    public void setSize(Rect size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(long delayMillis) {
        NoFill.answer(this, listener, delayMillis);
    }

    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    @Override
    public String getAdId() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }
}
