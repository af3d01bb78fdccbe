/*
 * Combines a remote and a local source behind one shared instance. List and flow-news reads go
 * only to the remote source; single lookups try the local source first and fall back to remote,
 * remembering each found item in a map keyed by source; subscription changes go to both sources;
 * isSubscribed asks only the local source. After each non-empty list fetch it adds the returned
 * source names to the string set stored through SPUtils under subscribed_sources.
 */
package com.alnedex.xiaozhi.subscription.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubscriptionRepository implements SubscriptionDataSource {

    /**
     * Set by the first create call; later calls return it and ignore their arguments.
     */
    private static SubscriptionRepository instance = null;

    private final SubscriptionDataSource remoteSource;
    private final SubscriptionDataSource localSource;

    /**
     * Created on the first successful getSubscription; a later lookup for the same source
     * overwrites its entry.
     */
    private Map<String, Subscription> subscriptionCache;
    private boolean cacheLoaded = false;

    private SubscriptionRepository(@NonNull SubscriptionDataSource remoteSource,
                                   @NonNull SubscriptionDataSource localSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    public static SubscriptionRepository create(SubscriptionDataSource remoteSource,
                                                SubscriptionDataSource localSource) {
        if (instance == null) {
            instance = new SubscriptionRepository(remoteSource, localSource);
        }

        return instance;
    }

    @Override
    public void fetchSubscriptions(int limit, int page, @NonNull final ListCallback callback) {
        remoteSource.fetchSubscriptions(limit, page, new ListCallback() {

            @Override
            public void onSuccess(List<Subscription> subscriptions) {
                // The caller gets the page before the source names are stored.
                callback.onSuccess(subscriptions);

                if (!subscriptions.isEmpty()) {
                    Set<String> subscribedSource = SPUtils.get(XZAplication.getAppContext(), "subscribed_sources", new HashSet<String>());
                    boolean modified = false;
                    for (Subscription subscription : subscriptions) {
                        // E.g. a stored set {a} and a page with a and b adds only b and writes
                        // once; a page whose sources are all stored writes nothing.
                        if (!subscribedSource.contains(subscription.getSource())) {
                            subscribedSource.add(subscription.getSource());
                            modified = true;
                        }
                    }

                    if (modified) {
                        SPUtils.put(XZAplication.getAppContext(), "subscribed_sources", subscribedSource);
                    }
                }
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    @Override
    public void getSubscription(@NonNull final String source, @NonNull final SingleCallback callback) {
        // Only a local error falls through to the remote lookup; a remote error goes to the
        // caller.
        localSource.getSubscription(source, new SingleCallback() {

            @Override
            public void onSuccess(Subscription subscription) {
                if (subscriptionCache == null) {
                    subscriptionCache = new LinkedHashMap<>();
                }
                subscriptionCache.put(source, subscription);

                callback.onSuccess(subscription);
            }

            @Override
            public void onError() {
                remoteSource.getSubscription(source, new SingleCallback() {

                    @Override
                    public void onSuccess(Subscription subscription) {
                        if (subscriptionCache == null) {
                            subscriptionCache = new LinkedHashMap<>();
                        }
                        subscriptionCache.put(source, subscription);

                        callback.onSuccess(subscription);
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });
            }
        });
    }

    @Override
    public void setSubscribed(@NonNull String source, int status, @NonNull SubscriptionStateCallback callback) {
        // The same callback goes to both sources, so a caller can hear from each of them.
        localSource.setSubscribed(source, status, callback);

        remoteSource.setSubscribed(source, status, callback);
    }

    @Override
    public boolean isSubscribed(@NonNull String source) {
        // Answered from the local source alone, without a remote call.
        return localSource.isSubscribed(source);
    }

    @Override
    public void fetchFlowNews(@NonNull String source, int count, @Nullable String lastPublishTime, @NonNull FlowNewsCallback callback) {
        remoteSource.fetchFlowNews(source, count, lastPublishTime, callback);
    }
}
