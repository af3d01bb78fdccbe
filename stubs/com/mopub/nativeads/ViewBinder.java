// Stand-in for MoPub's ViewBinder (nothing is rendered here: no MoPub ad is served).
package com.mopub.nativeads;

public final class ViewBinder {
    public static final class Builder {
        public Builder(int layoutId) {
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
