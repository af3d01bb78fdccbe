/*
 * Shows a news item's source as a subscription card at the bottom of a detail page, with its logo,
 * name, follower count, description and a follow/following button pair. setData fills the card
 * from the item's SubscriptionStatus, replaces its subscribed flag with the answer from a
 * SubscriptionRepository, and wires the clicks: the card area opens the media page, and either
 * button asks the repository for the opposite state. On success the shared status object is
 * flipped, the follower count adjusted and a SUBSCRIPTION_CHANGED event sent; an observer
 * registered for that event keeps the card in step with changes made elsewhere. After a successful
 * subscribe, ensureSubscribed uses the two interest lists filled by loadInterests to add a
 * matching interest to the user's channels.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.SubscriptionStatus;
import com.alnedex.mata.R;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;
import com.alnedex.xiaozhi.subscription.data.local.LocalSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.remote.RemoteSubscriptionSource;
import com.alnedex.xiaozhi.subscription.mediapage.SubscriptionMediaPageActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsDetailBottomSubscriptionView extends RelativeLayout {

    private TextView descText;
    private TextView followButton;
    private TextView followingButton;
    private TextView followerCountText;
    private TextView sourceText;
    private ImageView logoImage;
    private Context context;
    /**
     * Shared state: set in setData, then changed by the button callback and by the observer, and
     * read by both to decide which button is shown.
     */
    private SubscriptionStatus status;
    private EventEye.IObserver observer;
    /**
     * Filled by loadInterests from the user's own interests. Read and extended by
     * ensureSubscribed.
     */
    private ArrayList<UserInterest> followedInterests;
    /**
     * Filled by loadInterests from the video interests. ensureSubscribed removes the entry it
     * moves into followedInterests.
     */
    private ArrayList<UserInterest> pendingInterests;

    public NewsDetailBottomSubscriptionView(Context context) {
        super(context);
        initViews(context);
    }

    public NewsDetailBottomSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewsDetailBottomSubscriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public NewsDetailBottomSubscriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View rootView = inflate(context, R.layout.news_detail_bottom_subscription, this);
        sourceText = (TextView) rootView.findViewById(R.id.subscribeSourceTV);
        descText = (TextView) rootView.findViewById(R.id.subscribeDescTV);
        followButton = (TextView) rootView.findViewById(R.id.subscriptionFollowTV);
        followingButton = (TextView) rootView.findViewById(R.id.subscriptionFollowingTV);
        followerCountText = (TextView) rootView.findViewById(R.id.subscribeFollowerCountTV);
        logoImage = (ImageView) rootView.findViewById(R.id.subscriptionLogoIV);
    }


    public void setData(final FlowNewsinfo news) {
        // Items with this scenario return before anything is set, so the view keeps the visibility
        // and listeners it already had.
        if ("0x010180".equals(news.scenario)) {
            return;
        }
        status = news.subscriptionStatus;
        // The card is shown only with a non-empty source name and a valid status. Otherwise
        // nothing changes, not even visibility.
        if (!TextUtils.isEmpty(news.tSource) && status != null && status.isValidSubscription()) {
            final SubscriptionRepository repo = SubscriptionRepository
                    .create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance());
            // The flag delivered with the news item is replaced by what the repository reports for
            // this source name.
            status.setSubscribed(repo.isSubscribed(news.tSource));
            setVisibility(VISIBLE);
            // Resets both interest lists and requests them through callbacks. ensureSubscribed
            // reads whatever they hold at the time of a later subscribe.
            loadInterests();
            // 加载logo
            GlideImageLoader.getInstance().loadImage(getContext(), logoImage, status.getLogoUrl(), R.drawable.media_logo_default, null);
            sourceText.setText(news.tSource);
            // The count goes into the follower_count format string, so the text is always built
            // from the number held in status.
            followerCountText.setText(getContext().getString(R.string.follower_count, status.getFollowerCount()));
            if (TextUtils.isEmpty(status.getDescription())) {
                descText.setVisibility(GONE);
            } else {
                descText.setText(status.getDescription());
                descText.setVisibility(VISIBLE);
            }

            if (status.isSubscribed()) {
                followButton.setVisibility(GONE);
                followingButton.setVisibility(VISIBLE);
            } else {
                followButton.setVisibility(VISIBLE);
                followingButton.setVisibility(GONE);
                // The show event is tracked only when the follow button is visible, that is for
                // sources not yet subscribed.
                AnalyticsReporter.trackEvent(getContext(), "subscription_detail_show_btm");
            }
            OnClickListener followClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.bottomSubscriptionContainer:
                        case R.id.bottomSubscriptionLogSL:
                            // 点击订阅内容区，打开媒体主页
                            SubscriptionMediaPageActivity.start(getContext(), news.tSource);
                            break;
                        case R.id.subscriptionFollowTV:
                        case R.id.subscriptionFollowingTV:
                            //点击订阅/已订阅按钮，先禁用按钮，
                            followButton.setEnabled(false);
                            followingButton.setEnabled(false);
                            if (status.isSubscribed()) {
                                AnalyticsReporter.trackEvent(getContext(), "subscription_detail_unsubscribe_btm");
                            } else {
                                AnalyticsReporter.trackEvent(getContext(), "subscription_detail_subscribe_btm");
                            }
                            // 2 取消订阅，1 订阅
                            int state = status.isSubscribed() ? 2 : 1;
                            SubscriptionRepository
                                    .create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance())
                                    .setSubscribed(news.tSource, state, new SubscriptionDataSource.SubscriptionStateCallback() {
                                @Override
                                public void onSuccess() {
                                    followButton.setEnabled(true);
                                    followingButton.setEnabled(true);
                                    // 修改订阅状态，同时更新相关内存对象
                                    boolean subscribed = !status.isSubscribed();
                                    status.setSubscribed(subscribed);
                                    int followerCount = status.getFollowerCount();
                                    if (subscribed) {
                                        // Example: 10 followers and a subscribe gives 11. An
                                        // unsubscribe at 0 gives -1, which the next clamp turns
                                        // back into 0.
                                        followerCount++;
                                        followButton.setVisibility(GONE);
                                        followingButton.setVisibility(VISIBLE);
                                    } else {
                                        followerCount--;
                                        followButton.setVisibility(VISIBLE);
                                        followingButton.setVisibility(GONE);
                                    }
                                    followerCount = followerCount < 0 ? 0 : followerCount;
                                    status.setFollowerCount(followerCount);
                                    followerCountText.setText(getContext().getString(R.string.follower_count, followerCount));

                                    Bundle bundle = new Bundle();
                                    // The status is sent under the same key the observer below
                                    // checks. When that branch receives the bundle, it redraws the
                                    // values already stored in status.
                                    bundle.putParcelable("SUBSCRIPTION_STATUS", status);
                                    EventEye.notifyObservers(
                                            "SUBSCRIPTION_CHANGED",
                                            "SUBSCRIPTION_BOTTOM_STATUS", bundle);

                                    if (status.isSubscribed()) {
                                        // Only a subscribe adds the interest channel.
                                        // Unsubscribing never removes it.
                                        ensureSubscribed();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    followButton.setEnabled(true);
                                    followingButton.setEnabled(true);
                                }
                            });
                            break;
                    }
                }
            };
            followButton.setOnClickListener(followClickListener);
            followingButton.setOnClickListener(followClickListener);
            findViewById(R.id.bottomSubscriptionContainer).setOnClickListener(followClickListener);
            findViewById(R.id.bottomSubscriptionLogSL).setOnClickListener(followClickListener);
            // Keeps the card in step with subscription changes broadcast through EventEye. A
            // bundle carrying SUBSCRIPTION_INFO is checked first and takes precedence over
            // SUBSCRIPTION_STATUS.
            observer = new EventEye.IObserver() {
                @Override
                public void onUpdate(EventEye.CustomObservable o, Bundle bundle) {
                    if (bundle != null) {
                        boolean subscribed = status.isSubscribed();
                        int followerCount = status.getFollowerCount();
                        boolean isUpdate = false;
                        if (bundle.containsKey("SUBSCRIPTION_INFO")) {
                            Subscription subscription = bundle.getParcelable("SUBSCRIPTION_INFO");
                            // A change applies only when the incoming state differs from the local
                            // one. Example: local false and incoming true with 42 followers
                            // updates both the flag and the count. An incoming state equal to the
                            // local one is ignored.
                            if (subscription != null && subscription.isSubscribed() != subscribed) {
                                subscribed = subscription.isSubscribed();
                                followerCount = subscription.getFollowersCount();
                                isUpdate = true;
                            }
                        } else if (bundle.containsKey("SUBSCRIPTION_STATUS")) {
                            // The flag and the count still hold the values read from status, so
                            // this branch redraws the current state unchanged.
                            isUpdate = true;
                        }

                        if (isUpdate) {
                            status.setSubscribed(subscribed);
                            status.setFollowerCount(followerCount);
                            if (subscribed) {
                                followButton.setVisibility(GONE);
                                followingButton.setVisibility(VISIBLE);
                            } else {
                                followButton.setVisibility(VISIBLE);
                                followingButton.setVisibility(GONE);
                            }
                            followerCountText.setText(getContext().getString(R.string.follower_count, followerCount));
                        }
                    }
                }
            };
            // Registration happens on every setData call that passes the checks above.
            // onDetachedFromWindow unregisters the observer.
            EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_INFO", observer);
            EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_STATUS", observer);
        }
    }

    /**
     * Only two callbacks do anything: onUserInterestsLoaded from getUserInterests fills the
     * followed list, and onVideoInterestsLoaded from getAllInterests fills the pending list. The
     * other callbacks are empty.
     */
    private void loadInterests() {
        followedInterests = new ArrayList<>();
        pendingInterests = new ArrayList<>();
        InterestChannelManager.getUserInterests(getContext(), new InterestChannelManager.InterestCallback() {
            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> data) {
                // A null result leaves the list empty, so ensureSubscribed then finds nothing to
                // add.
                if (data != null) {
                    followedInterests.addAll(data);
                }
            }

            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> data) {
            }

            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> data) {
            }


        });
        InterestChannelManager.getAllInterests(getContext(), new InterestChannelManager.InterestCallback() {
            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> data) {
            }

            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> data) {
                if (data != null) {
                    pendingInterests.addAll(data);
                }
            }

            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> data) {
            }


        });
    }

    // 用户兴趣中没有订阅频道时，从待选兴趣中取出并提交
    private void ensureSubscribed() {
        // First checks the followed interests for the scenario. Only when it is missing there does
        // the pending list get searched. With either list still empty, no request is sent.
        boolean existed = false;
        for (UserInterest interest : followedInterests) {
            if ("0x010180".equals(interest.scenario)) {
                existed = true;
                break;
            }
        }
        if (!existed) {
            UserInterest subscription = null;
            for (UserInterest interest : pendingInterests) {
                if ("0x010180".equals(interest.scenario)) {
                    subscription = interest;
                    break;
                }
            }
            if (subscription != null) {
                final UserInterest newInterest = subscription;
                // The request is built from a copy, so the lists in memory change only after the
                // server accepts it. A failed update leaves both lists as they were.
                final ArrayList<UserInterest> nowList = new ArrayList<>(followedInterests);
                nowList.add(newInterest);
                String values = InterestChannelManager.serializeInterests(nowList);
                NewsApi.updateChannels(values, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        followedInterests.add(newInterest);
                        pendingInterests.remove(newInterest);
                        // Records the update time under the user channel key, then persists both
                        // lists.
                        SPUtils.putLong(context, InterestChannelManager.getUserChannelTimeKey(context), System.currentTimeMillis());
                        InterestChannelManager.saveUserInterests(context, followedInterests, pendingInterests);
                        Bundle b = new Bundle();
                        b.putString("data", "ACTION_UPDATE_INTEREST_USER");
                        // Observers of ACTION_UPDATE_INTEREST_USER receive the updated followed
                        // list under "data2".
                        b.putParcelableArrayList("data2", followedInterests);
                        EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, b);
                    }

                    @Override
                    public void onFailed(int errorCode, JSONObject response, String message) {
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // observer is null until setData passes its checks, so views that were never filled skip
        // unregistering.
        if (observer != null) {
            EventEye.unRegisterrObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_CHANGED", observer);
        }
    }
}
