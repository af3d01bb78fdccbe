/*
 * Callback run when a shown interstitial ad is dismissed.
 */
package com.misadex.loader;

public interface DismissListener {
    void onDismissed();
}
