// Stand-in for MoPub's MoPubStaticNativeAdRenderer (nothing is rendered here: no MoPub ad is served).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
