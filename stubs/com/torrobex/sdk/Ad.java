// Stand-in for the Torrobex ad SDK's Ad.
package com.torrobex.sdk;

public interface Ad {
    String getAdId();
}
