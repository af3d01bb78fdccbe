// Part of the Torrobex ad SDK stand-in: no ads are served here, so every load answers AdError "No fill" to its
// listener on the main looper (after the requested delay).
package com.torrobex.sdk;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static void answer(final Ad ad, final AdListener listener, long delayMillis) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, AdError.NO_FILL);
            }
        }, delayMillis);
    }
}
