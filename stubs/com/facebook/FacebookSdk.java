// Stand-in for the Facebook SDK's FacebookSdk: the stand-ins need no app id or server, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
