package com.alnedex.xiaozhi.user.biz.b;

/**
 * Told when an item of a selectable list is ticked or unticked in edit mode.
 */
public interface SelectionListener {
    void onItemSelected(long id);

    void onItemDeselected(long id);
}
