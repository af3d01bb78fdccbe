/*
 * Drives the follow/unfollow block of an article page for the article's source.
 * getSubscriptionJson refreshes the subscribed flag from SubscriptionRepository and returns a JSON
 * string for the page. toggleSubscription asks the repository to flip that flag, then updates the
 * SubscriptionStatus shared on newsInfo and posts the new state to the Handler as message 101. An
 * EventEye observer, registered in the constructor and removed by unregisterObserver, applies
 * changes made elsewhere in the same way. After a successful subscribe, subscribeInterest also
 * adds the interest with a fixed scenario to the user's channels, using two lists that
 * loadUserInterests fills asynchronously at construction.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.SubscriptionStatus;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.mata.R;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.subscription.data.local.LocalSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.remote.RemoteSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;
import com.alnedex.xiaozhi.subscription.mediapage.SubscriptionMediaPageActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPresenter {
    
    /**
     * Used for resources, analytics, the media page and interest loading; it is never cleared
     * here.
     */
    private Context context;
    
    private FlowNewsinfo newsInfo;
    /**
     * Set while a toggle request is in flight so repeated taps are ignored; either repository
     * callback resets it.
     */
    private boolean subscribing = false;//订阅状态
    private EventEye.IObserver observer;
    /**
     * Receives message 101 carrying the "subJson" string; when null, results are built but not
     * delivered.
     */
    private Handler handler = null;
    
    /**
     * Both lists are filled asynchronously by loadUserInterests; subscribeInterest reads them and
     * moves one entry from the available list to the followed list.
     */
    private ArrayList<UserInterest> followedInterests;//用户已经订阅的兴趣
    private ArrayList<UserInterest> availableInterests;// 所有兴趣  后面有订阅逻辑调用
    
    /**
     * Registration happens here, so each instance needs a matching unregisterObserver call.
     */
    public SubscriptionPresenter(Context context, FlowNewsinfo newsInfo, Handler handler) {
        this.context = context;
        this.newsInfo = newsInfo;
        this.handler = handler;
        registerObserver();
    }

    public void registerObserver() {
        loadUserInterests();

        observer = new EventEye.IObserver() {
            @Override
            public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
                // Only a bundle carrying a Subscription whose state differs from the local status
                // changes anything, so an update this presenter already applied is not sent to the
                // handler twice.
                if (bundle == null || newsInfo.subscriptionStatus == null) {
                    return;
                }
                SubscriptionStatus subscriptionStatus = newsInfo.subscriptionStatus;
                boolean isSubscribedLocal = subscriptionStatus.isSubscribed();
                if (bundle.containsKey("SUBSCRIPTION_INFO")) {
                    Subscription subscription = bundle.getParcelable("SUBSCRIPTION_INFO");
                    if (subscription != null && subscription.isSubscribed() != isSubscribedLocal) {
                        isSubscribedLocal = subscription.isSubscribed();
                        int num = subscription.getFollowersCount();
                        // The follower count is taken from the event rather than adjusted locally.
                        subscriptionStatus.setSubscribed(isSubscribedLocal);
                        subscriptionStatus.setFollowerCount(num);
                        if(isSubscribedLocal){
                            sendSubscribeResult(num,context.getResources().getString(R.string.subscription_following),isSubscribedLocal);
                        }else {
                            sendSubscribeResult(num,context.getResources().getString(R.string.subscription_follow),isSubscribedLocal);
                        }

                    }
                }
            }
        };
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_INFO", observer);
    }

    public String getSubscriptionJson() {
        // Every exit other than the built JSON returns an empty string: this scenario, a missing
        // status, or a JSON error.
        if("0x010180".equals(newsInfo.scenario))
            return "";
        
        if (newsInfo == null || newsInfo.subscriptionStatus == null)
            return "";
        
        SubscriptionStatus subscriptionStatus = newsInfo.subscriptionStatus;
        
        // The repository's answer for tSource overrides the status that came with the article, so
        // the page reflects subscriptions made since it was fetched.
        boolean isSubscribed = SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance()).isSubscribed(newsInfo.tSource);
        subscriptionStatus.setSubscribed(isSubscribed);
        
        if (subscriptionStatus != null) {
            JSONObject object = new JSONObject();
            try {
                // Flags are sent as 1 or 0, and sub_follow is the button label matching the
                // current state.
                object.putOpt("can_be_subscribed", subscriptionStatus.getCanBeSubscribed() ? 1 : 0);
                object.putOpt("is_subscribed", subscriptionStatus.isSubscribed() ? 1 : 0);
                object.putOpt("logo_url", subscriptionStatus.getLogoUrl());
                object.putOpt("description", subscriptionStatus.getDescription());
                object.putOpt("follower_count", subscriptionStatus.getFollowerCount());
                object.putOpt("sub_follow", subscriptionStatus.isSubscribed() ? context.getResources().getString(R.string.subscription_following) : context.getResources().getString(R.string.subscription_follow));
                object.putOpt("sub_seguidores", context.getResources().getString(R.string.subscription_seguidores));
                String app_name=getAppName();
                object.putOpt("app_name",app_name);
                object.putOpt("sub_source", newsInfo.tSource);
                LogFactory.createLog().i("SubscriptionStatus toString : " + object.toString());
                AnalyticsReporter.trackEvent(context, "subscription_detail_show");
                
                
                
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            
        }
        
        return "";
        
    }
    
    /**
     * Example: a package name with segments a.b.c.d yields "c", one with fewer than three segments
     * yields "", and one containing the checked literal yields that literal.
     */
    private String getAppName(){
        String name = context.getPackageName();
        if(!TextUtils.isEmpty(name)&&name.contains("hotoday")){
            name = "hotoday";
        }else {
            String[] str = name.split("\\.");
            if(str!=null&&str.length>=3){
                name = str[2];
            }else {
                name = "";
            }
        }

        return name;
    }
    
    public void toggleSubscription() {
        // Re-entry guard: a second tap while a request is pending only logs.
        if (subscribing) {
            LogFactory.createLog().i("It is Subscribing");
            return;
        }
        subscribing = true;
        
        if (newsInfo == null || newsInfo.subscriptionStatus == null)
            return;

        SubscriptionStatus subscriptionStatus = newsInfo.subscriptionStatus;
        if (subscriptionStatus.isSubscribed()) {
            AnalyticsReporter.trackEvent(context, "subscription_detail_unsubscribe");
        } else {
            AnalyticsReporter.trackEvent(context, "subscription_detail_subscribe");
        }

        // Sends 2 when currently subscribed and 1 otherwise, so the request is always the opposite
        // of the current state.
        int operation = subscriptionStatus.isSubscribed() ? 2 : 1;
        SubscriptionRepository subscriptionRepository = SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance());
        subscriptionRepository.setSubscribed(newsInfo.tSource, operation, new SubscriptionDataSource.SubscriptionStateCallback() {
            @Override public void onSuccess() {
                subscribing = false;
                LogFactory.createLog().i("Subscribe onSuccess");
                // The new state is flipped from the local status at completion time, not taken
                // from the operation sent.
                boolean isSubscribed = !subscriptionStatus.isSubscribed();
                subscriptionStatus.setSubscribed(isSubscribed);
                // Example: 5 followers and a subscribe send and store 6; an unsubscribe from 5
                // gives 4.
                int num = subscriptionStatus.getFollowerCount();
                if(isSubscribed){
                    num++;
                    sendSubscribeResult(num,context.getResources().getString(R.string.subscription_following),isSubscribed);
                }else {
                    num--;
                    sendSubscribeResult(num,context.getResources().getString(R.string.subscription_follow),isSubscribed);
                }
                // The count stored in the status is kept at zero or above.
                if(num<0){
                    num=0;
                }
                subscriptionStatus.setFollowerCount(num);

                // Only a subscribe, not an unsubscribe, also adds the interest channel.
                if(subscriptionStatus.isSubscribed()){
                    subscribeInterest();
                }
            }
            
            @Override public void onFailure() {
                subscribing = false;
                LogFactory.createLog().i("Subscribe onFailed");
            }
        });
    }

    /**
     * Payload is is_subscribed as 1 or 0, the sub_follow label and follower_count, serialized into
     * the message bundle under "subJson" with what = 101.
     */
    private void sendSubscribeResult(int followerCount,String Sub_follow,boolean isSubscribed){
        JSONObject object = new JSONObject();
        try {
            object.putOpt("is_subscribed", (isSubscribed ? 1 : 0));
            object.putOpt("sub_follow",  Sub_follow );
            object.putOpt("follower_count", followerCount);

        } catch (JSONException e) {e.printStackTrace();}
        if (handler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("subJson", object.toString());
            message.setData(bundle);
            message.what = 101;
            handler.sendMessage(message);
            LogFactory.createLog().i("javascript:subSuccess");
        }
    }
    
    public void openSubscriptionMediaPage() {
        // Opens the media page for the article's source.
        SubscriptionMediaPageActivity.start(context, newsInfo.tSource);
        LogFactory.createLog().i("goSubMediaPage");
    }
    
    public void unregisterObserver() {
        if (observer != null) {
            EventEye.unRegisterrObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_INFO", observer);
        }
    }

    /**
     * Both lists are replaced before the loads start; each request fills one list through its own
     * callback and ignores the other two callbacks.
     */
    private void loadUserInterests() {
        followedInterests = new ArrayList<UserInterest>();
        availableInterests = new ArrayList<UserInterest>();

        InterestChannelManager.getUserInterests(context, new InterestChannelManager.InterestCallback() {
            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> interests) {
                if(interests !=null)
                    followedInterests.addAll(interests);
            }

            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> interests) {

            }

            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> interests) {

            }
        });

        InterestChannelManager.getAllInterests(context, new InterestChannelManager.InterestCallback() {
            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> interests) {
            }

            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> interests) {
                if(interests !=null)
                    availableInterests.addAll(interests);
            }

            @Override
            public void onVideoInterestsLoaded(ArrayList<UserInterest> interests) {
            }
        });

    }

    private void subscribeInterest(){
        // Stops if the user already follows the interest with this scenario, so it is never added
        // twice.
        for(UserInterest interest: followedInterests){
            if("0x010180".equals(interest.scenario)){
                return;
            }
        }

        UserInterest selected = null;
        // If loading has not finished yet, availableInterests may still be empty and nothing is
        // added.
        for(UserInterest interest: availableInterests){
            if("0x010180".equals(interest.scenario)){
                selected = interest;
                break;
            }
        }

        if(selected !=null){
            // The server receives the full followed list plus the new entry; the local lists
            // change only after it succeeds.
            ArrayList<UserInterest> newinterest = new ArrayList<>(followedInterests);
            newinterest.add(selected);
            final UserInterest finalSelected = selected;
            NewsApi.updateChannels(InterestChannelManager.serializeInterests(newinterest),  new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // 状态同步
                    followedInterests.add(finalSelected);
                    availableInterests.remove(finalSelected);
                    //设置更新偏好文件数据
                    SPUtils.putLong(context, InterestChannelManager.getUserChannelTimeKey(context), System.currentTimeMillis());
                    InterestChannelManager.saveUserInterests(context, followedInterests, availableInterests);
                    //通知框架  更新兴趣列表
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    bundle.putParcelableArrayList("data2", followedInterests);

                    // Observers of ACTION_UPDATE_INTEREST_USER receive the updated followed list
                    // under "data2".
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                }

                @Override
                public void onFailed(int error, JSONObject result, String reason) {
                }
            });
        }
    }
}
