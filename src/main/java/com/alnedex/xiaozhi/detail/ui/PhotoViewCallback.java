/*
 * Declares notifications for a photo view being dismissed or changing index.
 */
package com.alnedex.xiaozhi.detail.ui;

public interface PhotoViewCallback {
    void onDismiss();

    void onPositionChanged(int index);
}
