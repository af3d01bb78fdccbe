/*
 * Callback with one no-argument method signalling that an operation has finished.
 */
package com.alnedex.datasdk;

public interface Listener  {
    void onComplete();
}
