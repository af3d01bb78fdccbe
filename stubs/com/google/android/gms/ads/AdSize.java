// Stand-in for Google Mobile Ads' AdSize (the stand-in banner never loads, so the size is not kept).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
