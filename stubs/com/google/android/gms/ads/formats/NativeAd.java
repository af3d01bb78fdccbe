// Stand-in for Google Mobile Ads' formats.NativeAd (base of the native ad formats; none is ever served here).
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
