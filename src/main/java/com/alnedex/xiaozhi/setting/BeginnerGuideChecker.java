/*
 * Returns true only when the stored "person_beginner_guide_mongolia_layer" flag is unset or false
 * and the account manager reports no current user; the user is logged on every call.
 */
package com.alnedex.xiaozhi.setting;

import android.content.Context;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.PiAccountManager;

/**
 * 未登录且未看过新手引导时需要显示引导
 */
public class BeginnerGuideChecker {

    public static boolean shouldShowGuide(Context context) {
        PiAccountManager accountManager = PiAccountManager.getInstance(context.getApplicationContext(),BeginnerGuideChecker.class.getName());
        UserInfo mUser=accountManager.getUser();
        // Unregisters under the same class-name key passed to getInstance, once the user has been
        // read.
        accountManager.unRegister(BeginnerGuideChecker.class.getName());
        LogFactory.createLog("@@").i("mUser = "+mUser+"   ");

        if (!SPUtils.getBoolean(context, "person_beginner_guide_mongolia_layer", false)
                && mUser==null) {
            return true;
        }
        return false;
    }
}
