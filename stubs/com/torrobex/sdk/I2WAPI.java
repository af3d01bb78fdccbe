// Stand-in for the Torrobex ad SDK's I2WAPI: there are no ads to preload here.
package com.torrobex.sdk;

import android.content.Context;

public class I2WAPI {
    public static void preload(Context context, String placement, int count) {
    }
}
