// Stand-in for MoPub's NativeAd (never served here: MoPubNative answers no fill).
package com.mopub.nativeads;

import android.view.View;

public abstract class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public abstract BaseNativeAd getBaseNativeAd();

    public abstract void prepare(View view);

    public abstract void destroy();

    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);
}
