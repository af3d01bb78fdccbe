/*
 * Callback that receives the index of the item the user picked.
 */
package com.alnedex.xiaozhi.detail;

public interface SelectionListener {

    void onItemSelected(int position);
}
