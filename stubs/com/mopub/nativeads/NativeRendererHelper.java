// Stand-in for MoPub's NativeRendererHelper.
package com.mopub.nativeads;

import android.widget.ImageView;

public final class NativeRendererHelper {
    public static void addPrivacyInformationIcon(ImageView imageView, String imageUrl, String clickThroughUrl) {
        // never reached: no MoPub ad is served, so there is no privacy icon to show
    }
}
