package com.alnedex.xiaozhi.widget.floatingMenu;

/**
 * Taps on a FloatingMenuView.
 */
public interface FloatingMenuListener {

    /** Share target tapped: 0 Facebook, 1 Twitter, 2 Google+, 3 WhatsApp, 4 more. */
    void shareTo(int position);

    /** 0 when the menu opens, 1 when it closes. */
    void onShareMenuAction(int position);
}
