/*
 * Sets the numeric dataType on an ad-wrapped item from its source and flag, so LockAdManager can
 * tag ads before inserting them into the feed. Items isMalacca accepts get 7. Items isGoogle
 * accepts get 8 for flag 33 and 9 for flag 35 or any other flag. Every other item gets 6.
 */
package com.alnedex.xiaozhi.lock.helper;

import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.presenter.LockAdManager;

public class LockNewsTypeHelper {
    public static void setNewsType(LockFlowNewsInfo lockFlowNewsInfo) {
        // A null wrapper or inner info leaves dataType unchanged.
        if (lockFlowNewsInfo == null || lockFlowNewsInfo.flowNewsInfo == null) {
            LogFactory.createLog().i("lockFlowNewsInfo is null, can't set !!!");
            return;
        }
        if (LockAdManager.isMalacca(lockFlowNewsInfo.flowNewsInfo)) {
            lockFlowNewsInfo.dataType = 7;
        } else if (LockAdManager.isGoogle(lockFlowNewsInfo.flowNewsInfo)) {
            if (lockFlowNewsInfo.flowNewsInfo.flag == 35) {
                lockFlowNewsInfo.dataType = 9;
                LogFactory.createLog().i("google type : " + lockFlowNewsInfo.dataType);
            } else if (lockFlowNewsInfo.flowNewsInfo.flag == 33) {
                lockFlowNewsInfo.dataType = 8;
                LogFactory.createLog().i("google type : " + lockFlowNewsInfo.dataType);
            } else {
                lockFlowNewsInfo.dataType = 9;
            }
        } else {
            lockFlowNewsInfo.dataType = 6;
        }
    }
}
