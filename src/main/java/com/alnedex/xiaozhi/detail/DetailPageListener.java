package com.alnedex.xiaozhi.detail;

/**
 * Callbacks of a detail page's "more" menu.
 */
public interface DetailPageListener {

    void openShareOptions();

    /** Re-applies the text size. */
    void refreshLayout();

    void reloadPage();
}
