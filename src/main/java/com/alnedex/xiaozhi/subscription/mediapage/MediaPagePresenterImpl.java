/*
 * Drives the media page for one source. start resets paging, hides the follow buttons and loads
 * the source details and the interest lists. loadMore then pages the source's news using the last
 * item's publish time as a cursor. A follow click sends subscribe or unsubscribe, updates the
 * stored subscription and follower count, and broadcasts the change. After a new subscription it
 * may also append one interest to the user's channel list on the server and in local storage.
 * Every view update from an asynchronous callback is guarded by view.isActive().
 */
package com.alnedex.xiaozhi.subscription.mediapage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;
import com.alnedex.xiaozhi.subscription.data.local.LocalSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.remote.RemoteSubscriptionSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class MediaPagePresenterImpl implements SubscriptionMediaPageContract.MediaPagePresenter {

    @NonNull
    private final SubscriptionMediaPageContract.MediaPageView view;
    @NonNull
    private final SubscriptionRepository repository;
    @NonNull
    private final String sourceName;
    /**
     * Set only after a successful load while the view is active. It stays null otherwise, and in
     * that case onFollowClicked does nothing.
     */
    private Subscription subscription;

    /**
     * Publish time of the last news item shown, passed as the cursor for the next page. It is
     * reset to null in start, so paging begins again from the first page.
     */
    private String nextCursor;

    /**
     * Filled asynchronously by loadInterests with the user's interests and with all interests.
     * updateInterests reads both lists and keeps them in step after a successful channel update.
     */
    private ArrayList<UserInterest> subscribedInterests;
    private ArrayList<UserInterest> otherInterests;

    MediaPagePresenterImpl(@NonNull String sourceName,
                           @NonNull SubscriptionRepository repository,
                           @NonNull SubscriptionMediaPageContract.MediaPageView view) {

        this.sourceName = sourceName;
        this.repository = repository;
        this.view = view;
        // The presenter registers itself with the view here, so constructing it is enough to wire
        // the two together.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // New empty lists are created before the asynchronous loads, so a restart discards any
        // earlier contents.
        loadInterests();
        nextCursor = null;
        // The follow buttons stay hidden until the subscription loads and showFollowState picks
        // one of them.
        view.hideFollowButtons();
        view.applyRestoredState();
        loadSubscription(sourceName);
    }

    private void loadInterests() {

        this.subscribedInterests = new ArrayList<>();
        this.otherInterests = new ArrayList<>();

        InterestChannelManager.getUserInterests(XZAplication.getInstance(), new InterestChannelManager.InterestCallback() {

            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> interests) {
                if (interests != null && interests.size() > 0) {
                    subscribedInterests.addAll(interests);
                }
            }

            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> interests) {
            }

            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> interests) {
            }
        });

        InterestChannelManager.getAllInterests(XZAplication.getInstance(), new InterestChannelManager.InterestCallback() {

            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> interests) {
            }

            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> interests) {
                if (interests != null && interests.size() > 0) {
                    otherInterests.addAll(interests);
                }
            }

            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> interests) {
            }
        });
    }

    @Override
    public void loadMore() {
        // Uses the cursor left by the previous page, which is null on the first call.
        loadFeed(sourceName, nextCursor);
    }

    private void loadSubscription(String source) {

        repository.getSubscription(source, new SubscriptionDataSource.SingleCallback() {

            @Override
            public void onSuccess(Subscription subscription) {
                if (view.isActive()) {
                    MediaPagePresenterImpl.this.subscription = subscription;
                    // Follow state comes from the repository's isSubscribed rather than from the
                    // fetched data. It then decides which follow button is shown.
                    MediaPagePresenterImpl.this.subscription.setSubscribed(repository.isSubscribed(sourceName));

                    view.showBanner(subscription.getBackgroundImageUrl());
                    view.showLogo(subscription.getLogoUrl());
                    view.showFollowerCount(subscription.getFollowersCount());
                    view.showSourceName(sourceName);
                    view.showDescription(subscription.getDescription());
                    view.showFollowState(MediaPagePresenterImpl.this.subscription.isSubscribed());
                    view.setFollowEnabled(true);
                }
            }

            @Override
            public void onError() {
                if (view.isActive()) {
                    // The follow buttons are enabled even on failure. With subscription still
                    // null, a click is ignored.
                    view.setFollowEnabled(true);
                }
            }
        });
    }

    private void loadFeed(String source, String scrollVersion) {

        SubscriptionDataSource.FlowNewsCallback callback = new SubscriptionDataSource.FlowNewsCallback() {

            @Override
            public void onSuccess(List<FlowNewsinfo> news) {
                if (view.isActive()) {
                    if (news.isEmpty()) {
                        view.showEmpty();
                    } else {
                        // The last item's publishTime becomes the cursor for the next loadMore.
                        // For example, a page whose last item has publishTime T sends T as
                        // lastPublishTime on the next request.
                        nextCursor = news.get(news.size() - 1).publishTime;
                        view.showDivider();
                        view.showNews(new ArrayList<>(news));
                    }
                }
            }

            @Override
            public void onError() {
                if (view.isActive()) {
                    view.showLoadError();
                }
            }
        };
        // Requests pages of 10 items.
        repository.fetchFlowNews(source, 10, scrollVersion, callback);
    }

    @Override
    public void onExitClicked() {
        view.finishPage();
    }

    @Override
    public void onFollowClicked(@NonNull final Context context) {

        if (subscription != null) {
            // The buttons are disabled during the request to block repeated taps. Both callbacks
            // re-enable them when the view is still active.
            view.setFollowEnabled(false);
            final boolean subscribed = this.subscription.isSubscribed();
            // Action 2 unsubscribes and action 1 subscribes, the same values
            // LocalSubscriptionSource uses to remove or add a name.
            final int action = subscribed ? 2 : 1;

            if (subscribed) {
                AnalyticsReporter.trackEvent(context, "subscription_media_page_unsubscribe");
            } else {
                AnalyticsReporter.trackEvent(context, "subscription_media_page_subscribe");
            }
            // The request goes through a repository built here from the remote and local singleton
            // sources, not through the repository field.
            SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance())
                    .setSubscribed(sourceName, action, new SubscriptionDataSource.SubscriptionStateCallback() {

                        @Override
                        public void onSuccess() {

                            subscription.setSubscribed(!subscribed);
                            // The stored count is set before the clamp, so only the displayed
                            // value is floored at zero. For example, 0 followers plus an
                            // unsubscribe stores -1 and displays 0.
                            int count = subscription.getFollowersCount() + (subscribed ? -1 : 1);
                            subscription.setFollowersCount(count);
                            if (count < 0) {
                                count = 0;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("SUBSCRIPTION_INFO", subscription);
                            // Observers are notified even when the view is gone, so other
                            // listeners still receive the new state.
                            EventEye.notifyObservers("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_INFO", bundle);

                            if (view.isActive()) {
                                view.showFollowState(!subscribed);
                                view.showFollowerCount(count);
                                if (!subscribed) {
                                    // Only a new subscription can add an interest; unsubscribing
                                    // leaves the interests unchanged.
                                    updateInterests(context);
                                }
                                view.setFollowEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (view.isActive()) {
                                view.setFollowEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Adds the interest whose scenario is "0x010180" to the user's interests when it is not
     * already there. It relies on the lists filled by loadInterests; if they are still empty,
     * nothing happens.
     */
    private void updateInterests(Context context) {

        // 已关注列表中已有订阅频道时无需更新。
        for (UserInterest interest : subscribedInterests) {
            if ("0x010180".equals(interest.scenario)) {
                return;
            }
        }
        // 到未关注列表中去寻找。
        UserInterest addingInterest = null;
        for (UserInterest interest : otherInterests) {
            if ("0x010180".equals(interest.scenario)) {
                addingInterest = interest;
                break;
            }
        }
        if (addingInterest != null) {

            // Works on a copy, so the presenter's lists change only after the server accepts the
            // new channel list.
            ArrayList<UserInterest> subscribedInterests = new ArrayList<>(this.subscribedInterests);
            // 将新增的关注添加到列表尾部。
            subscribedInterests.add(addingInterest);

            final UserInterest added = addingInterest;
            NewsApi.updateChannels(InterestChannelManager.serializeInterests(subscribedInterests), new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    // 同步本地缓存的兴趣列表。
                    MediaPagePresenterImpl.this.subscribedInterests.add(added);
                    MediaPagePresenterImpl.this.otherInterests.remove(added);

                    // Records the update time before saving both lists, then broadcasts the new
                    // user interest list.
                    SPUtils.put(XZAplication.getInstance(), InterestChannelManager.getUserChannelTimeKey(XZAplication.getInstance()),
                            System.currentTimeMillis());
                    InterestChannelManager.saveUserInterests(XZAplication.getInstance(), MediaPagePresenterImpl.this.subscribedInterests,
                            MediaPagePresenterImpl.this.otherInterests);

                    Bundle data = new Bundle();
                    data.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    data.putParcelableArrayList("data2", MediaPagePresenterImpl.this.subscribedInterests);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, data);
                }

                // A failed update is ignored, and the local lists keep their earlier contents.
                @Override
                public void onFailed(int i, JSONObject jsonObject, String s) {

                }
            });
        }
    }
}
