/*
 * Callback that receives the index of the page now showing.
 */
package com.alnedex.xiaozhi.detail;

public interface PageChangeListener {

    void onPageChanged(int position);
}
