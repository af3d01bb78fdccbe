/*
 * Detail page listener that is also told when to refresh.
 */
package com.alnedex.xiaozhi.detail;

public interface DetailRefreshListener extends DetailPageListener {

    void onRefresh();
}
