package com.alnedex.xiaozhi.subscription;

import android.content.Context;

import com.alnedex.core.utils.SPUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户是否关注了媒体源（"subscribed_sources"，LocalSubscriptionSource 保存）
 */
public class SubscriptionStateChecker {

    public static boolean isSubscribed(Context context) {
        Set<String> subscribed = SPUtils.get(context, "subscribed_sources", new HashSet<String>());
        return subscribed != null && !subscribed.isEmpty();
    }
}
