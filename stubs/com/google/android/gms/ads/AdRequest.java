// Stand-in for Google Mobile Ads' AdRequest. No ads are served here: every load made with a request answers
// onAdFailedToLoad(ERROR_CODE_NO_FILL) to its AdListener on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    void answerNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
