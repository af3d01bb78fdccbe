/*
 * Sets the operations shared by the subscription sources and the repository that combines them:
 * reads and subscription changes answer asynchronously through callbacks that carry either a
 * result or a bare error, while isSubscribed answers directly.
 */
package com.alnedex.xiaozhi.subscription.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.List;

public interface SubscriptionDataSource {

    interface ListCallback {

        void onSuccess(List<Subscription> subscriptions);

        void onError();
    }

    interface FlowNewsCallback {

        void onSuccess(List<FlowNewsinfo> flowNewsInfos);

        void onError();
    }

    interface SingleCallback {

        void onSuccess(Subscription subscription);

        void onError();
    }

    /**
     * Reports whether the change asked of setSubscribed was applied.
     */
    interface SubscriptionStateCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * SubscriptionPresenter calls this with limit 10 and pages counting from 1.
     */
    void fetchSubscriptions(int limit, int page, @NonNull ListCallback callback);

    void getSubscription(@NonNull String source, @NonNull SingleCallback callback);

    void setSubscribed(@NonNull String source, int sourceType, @NonNull SubscriptionStateCallback callback);

    boolean isSubscribed(@NonNull String source);

    /**
     * lastPublishTime may be null; the repository forwards it unchanged to the remote source.
     */
    void fetchFlowNews(@NonNull String source, int count, @Nullable String lastPublishTime, @NonNull FlowNewsCallback callback);
}
