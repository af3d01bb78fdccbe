/*
 * Keeps the set of followed source names in shared preferences under the key "subscribed_sources"
 * and answers follow-state queries from that set. It has no local copies of lists, single sources
 * or news, so those fetches report an error to the callback straight away.
 */
package com.alnedex.xiaozhi.subscription.data.local;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地数据源的实现类。
 * 关注列表保存到 sp 中。
 */
public class LocalSubscriptionSource implements SubscriptionDataSource {

    private static LocalSubscriptionSource instance;

    private LocalSubscriptionSource() {

    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static LocalSubscriptionSource getInstance() {

        if (instance == null) {
            instance = new LocalSubscriptionSource();
        }
        return instance;
    }

    @Override
    public void fetchSubscriptions(int limit, int page, @NonNull ListCallback callback) {
        callback.onError();
    }

    @Override
    public void getSubscription(@NonNull String media, @NonNull SingleCallback callback) {
        callback.onError();
    }

    @Override
    public void setSubscribed(@NonNull String sourceName, int action, @NonNull SubscriptionStateCallback callback) {
        boolean success = false;

        // An empty set is the default when nothing is stored yet. Action 1 adds the name and
        // action 2 removes it. Any other action value, or a name already in the requested state,
        // leaves success false, so nothing is written back.
        Set<String> subscribed = SPUtils.get(XZAplication.getInstance(), "subscribed_sources", new HashSet<String>());
        switch (action) {
            case 1: {
                if (!subscribed.contains(sourceName)) {
                    subscribed.add(sourceName);
                    success = true;
                }
            }
            break;

            case 2: {
                if (subscribed.contains(sourceName)) {
                    subscribed.remove(sourceName);
                    success = true;
                }
            }
            break;
        }

        if (success) {
            SPUtils.put(XZAplication.getInstance(), "subscribed_sources", subscribed);
        }
    }

    @Override
    public boolean isSubscribed(@NonNull String sourceName) {
        Set<String> subscribed = SPUtils.get(XZAplication.getInstance(), "subscribed_sources", new HashSet<String>());
        // The null check covers SPUtils handing back null. A missing key yields the empty default
        // set and therefore false.
        return subscribed != null && subscribed.contains(sourceName);
    }

    @Override
    public void fetchFlowNews(@NonNull String sourceName, int count, @Nullable String lastPublishTime, @NonNull FlowNewsCallback callback) {
        callback.onError();
    }
}
