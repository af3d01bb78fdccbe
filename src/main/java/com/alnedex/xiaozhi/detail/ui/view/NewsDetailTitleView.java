/*
 * Fills a news detail header with the title and then either a plain source and time line or a
 * subscription card for the article's source that has follow and unfollow buttons. setData is the
 * entry point: it sets the title first and then picks one of these two paths. The card is inflated
 * from a ViewStub, and only once per view. Its click handler and an EventEye observer both read
 * and write the shared mSubscriptionStatus. The interest lists are loaded asynchronously when the
 * card is built, and addInterest uses them after a subscribe succeeds. The observer is
 * unregistered when the view leaves the window.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.StringUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.SubscriptionStatus;
import com.alnedex.datasdk.network.RequestManager;
import com.alnedex.mata.R;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.se.config.MustParam;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.debug.TextConverter;
import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;
import com.alnedex.xiaozhi.subscription.data.local.LocalSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.remote.RemoteSubscriptionSource;
import com.alnedex.xiaozhi.subscription.mediapage.SubscriptionMediaPageActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class NewsDetailTitleView extends RelativeLayout {

    private TextView mTitleTv;
    private TextView mSourceTv;
    private TextView mTimeTv;
    private Context mContext;
    private View mSubscriptionView;
    /**
     * Kept after setData so the card's click listener and setupSubscription can read tSource and
     * the publish times later.
     */
    private FlowNewsinfo newsInfo;
    /**
     * Shared state for the card: the click handler, the success callback and the observer all
     * update its subscribed flag and follower count.
     */
    private SubscriptionStatus mSubscriptionStatus;
    /**
     * Held in a field so onDetachedFromWindow can unregister the same instance; it stays null if
     * the card was never built.
     */
    private EventEye.IObserver interestObserver;
    /**
     * Filled asynchronously by getUserInterests in setupSubscription; it may still be empty when
     * addInterest reads it.
     */
    private ArrayList<UserInterest> interests;
    /**
     * Filled asynchronously by getAllInterests; addInterest takes the entry to add from here and
     * removes it after the server accepts the change.
     */
    private ArrayList<UserInterest> bottomInterests;

    public NewsDetailTitleView(Context context) {
        super(context);
        initView(context);
    }

    public NewsDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors end here; inflate attaches the layout to this view, so the findViewById
     * calls return its children.
     */
    private void initView(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.layout_detail_title, this);
        mTitleTv = (TextView) view.findViewById(R.id.news_detail_title);
        mSourceTv = (TextView) view.findViewById(R.id.news_detail_src);
        mTimeTv = (TextView) view.findViewById(R.id.news_detail_time);
    }

    /**
     * The card is shown only when all of these hold: scenario is not "0x010180", subscription is
     * not disabled, tSource is non-empty, and the status is non-null and subscribable. In that
     * case the early return skips setSource and setTime. In every other case the plain source and
     * time are shown.
     */
    public void setData(FlowNewsinfo newsInfo, String lanCode) {
        this.newsInfo = newsInfo;
        setTitle(newsInfo);
        if(!"0x010180".equals(this.newsInfo.scenario)) {
            if (!newsInfo.subscriptionDisabled) {
                mSubscriptionStatus = newsInfo.subscriptionStatus;
                if (!TextUtils.isEmpty(this.newsInfo.tSource)) {
                    if (mSubscriptionStatus != null && mSubscriptionStatus.getCanBeSubscribed()) {
                        final SubscriptionRepository repository = SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance());
                        // Replaces the incoming subscribed flag with the repository's answer for
                        // tSource before setupSubscription reads it to pick which button to show.
                        mSubscriptionStatus.setSubscribed(repository.isSubscribed(this.newsInfo.tSource));
                        setupSubscription();
                        return;
                    }
                }
            }
        }
        setSource(newsInfo);
        setTime(newsInfo);
        // Reads the title view's text, so it must run after setTitle. When the title is empty,
        // source and time are hidden even if setSource or setTime just made them visible.
        if(TextUtils.isEmpty(mTitleTv.getText().toString())){
            mSourceTv.setVisibility(GONE);
            mTimeTv.setVisibility(GONE);
        }
    }

    /**
     * Uses newsinfo.title first and falls back to newsDetailInfo.title. When the first is empty,
     * newsDetailInfo is dereferenced, so it must be non-null in that case.
     */
    private void setTitle(FlowNewsinfo newsinfo) {
        String title = "";
        if (!TextUtils.isEmpty(newsinfo.title)) {
            title = newsinfo.title;
        } else if (!TextUtils.isEmpty(newsinfo.newsDetailInfo.title)) {
            title = newsinfo.newsDetailInfo.title;
        }

        if (!TextUtils.isEmpty(title)) {
            String ts = null;
            // When any TextConverter flag is set, builds an HTML string in this order: the red
            // contentId, the blue decoded cpack, the translated title, then the title. For
            // example, with only showDetailContentId set, contentId "42" and title "Hi", the
            // result is "<font color='red'>42</font> Hi".
            if (TextConverter.showDetailContentId || TextConverter.showDetailCpack || TextConverter.showDetailCategories || TextConverter.translateEnabled) {
                StringBuilder sb = new StringBuilder(128);

                if (TextConverter.showDetailContentId) {
                    sb.append("<font color='red'>");
                    sb.append(newsinfo.contentId);
                    sb.append("</font> ");
                }

                if (TextConverter.showDetailCpack) {
                    sb.append("<font color='blue'>");
                    sb.append(new String(Base64.decode(newsinfo.cpack, Base64.NO_WRAP)));
                    sb.append("</font> ");
                }

                if (TextConverter.showDetailCategories) {
                    // Starts an asynchronous request. Its reply prepends to whatever text the
                    // title view holds when it arrives, which is normally the text set a few lines
                    // below.
                    loadCategories(newsinfo.contentId);
                }

                if (TextConverter.translateEnabled && newsinfo.translationTitle != null && newsinfo.translationTitle.length() != 0) {
                    sb.append(newsinfo.translationTitle);
                }
                sb.append(title);
                ts = sb.toString();
            }

            // ts is non-empty only when a flag was set, so normal titles go through setText as
            // plain text and any markup-like characters in them are shown literally.
            if (!TextUtils.isEmpty(ts)) {
                mTitleTv.setText(Html.fromHtml(ts));
            } else {
                mTitleTv.setText(title);
            }

            // Made visible explicitly because the view may have been hidden by an earlier call
            // with an empty title.
            mTitleTv.setVisibility(View.VISIBLE);
        } else {
            mTitleTv.setVisibility(View.GONE);
        }


    }

    /**
     * POSTs the contentId to the categories endpoint under AppConfig.SMART_HOST. The reply's whole
     * JSON text is shown in green in front of the current title.
     */
    private void loadCategories(String contentId) {
        Map<String, String> params = new HashMap<>();
        params.put("contentId", contentId);
        RequestManager.getInstance(DataSdk.appContext).sendRequest(Request.Method.POST,
                com.alnedex.core.config.AppConfig.SMART_HOST + "nlp_server/rest/nlp/getArticlCategories", params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleCategories((JSONObject) response);
                    }

                    public void handleCategories(JSONObject response) {
                        Log.i("@@", "nlp =  " + response.toString());
                        CharSequence text = mTitleTv.getText();
                        String s;
                        // Html.toHtml turns the current spans back into markup, so the red and
                        // blue prefixes keep their colors when the combined string is parsed
                        // again.
                        if (text instanceof Spanned) {
                            s = Html.toHtml((Spanned) text);
                        } else {
                            s = (String) text;
                        }
                        String rs = response.toString();
                        // Each reply adds one more green prefix in front of the text already
                        // there.
                        mTitleTv.setText(Html.fromHtml("<font color='green'>" + rs + "</font> " + s));
                        Log.i("@@", "s " + s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null error message into the text "null" before it
                        // is logged.
                        Log.i("@@", String.valueOf(error.getMessage()));
                    }
                }, false, false);
    }

    /**
     * Uses the same fallback order as setTitle: newsinfo.source first, then newsDetailInfo.source.
     */
    private void setSource(FlowNewsinfo newsinfo) {
        String source = "";
        if (!TextUtils.isEmpty(newsinfo.source)) {
            source = newsinfo.source;
        } else if (!TextUtils.isEmpty(newsinfo.newsDetailInfo.source)) {
            source = newsinfo.newsDetailInfo.source;
        }

        if (!StringUtils.isEmpty(source)) {
            // On screens 480 pixels wide or less, the source is kept to one line, cut with an
            // ellipsis at the end, and capped at 25 ems and 300 pixels.
            if (DeviceConfig.getDeviceWidth() <= 480) {
                mSourceTv.setSingleLine(true);
                // valueOf("END") resolves to TruncateAt.END.
                mSourceTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                mSourceTv.setMaxEms(25);
                mSourceTv.setMaxWidth(300);
            }
            mSourceTv.setVisibility(View.VISIBLE);
            mSourceTv.setText(source);
        } else {
            mSourceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts a publish time only if it is longer than 5 characters, trying newsinfo and then
     * newsDetailInfo; otherwise the time view is hidden and nothing else is done.
     */
    private void setTime(FlowNewsinfo newsinfo) {
        String timeTv = "";
        if (!TextUtils.isEmpty(newsinfo.publishTime) && newsinfo.publishTime.length() > 5) {
            timeTv = newsinfo.publishTime;
        } else if (!TextUtils.isEmpty(newsinfo.newsDetailInfo.publishTime) && newsinfo.newsDetailInfo.publishTime.length() > 5) {
            timeTv = newsinfo.newsDetailInfo.publishTime;
        } else {
            mTimeTv.setVisibility(View.GONE);
            return;
        }

        // A string of digits only, such as "1600000000", goes straight to DatesUtils as a
        // timestamp. Any other string is parsed as yyyy-MM-dd HH:mm:ss in GMT+8 and converted to
        // epoch seconds first.
        if (timeTv.matches("^\\d+$")) {
            mTimeTv.setText(DatesUtils.getTimeSytle(mContext, MustParam.getInstance(mContext).getLan(), timeTv));
        } else {
            try {
                LogFactory.createLog().i("NewsDetail mNewsDetailInfo publish_time : " + timeTv);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The date string is read as GMT+8 and turned into a timestamp in seconds
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                java.util.Date date = sdf.parse(timeTv);
                Long time = date.getTime() / 1000;
                // A result of zero keeps the original string. If parsing fails, the catch only
                // logs, and the time view keeps whatever text it had.
                timeTv = time != 0 ? time + "" : timeTv;
                mTimeTv.setText(DatesUtils.getTimeSytle(mContext, MustParam.getInstance(mContext).getLan(), timeTv));
            } catch (ParseException e) {
                LogFactory.createLog().e("ParseException : " + e.toString());
            }
        }
    }

    /**
     * The body runs only while mSubscriptionView is null. Inflating the stub sets it, so the
     * listeners, the observer and the interest loads are set up once per view.
     */
    private void setupSubscription() {

        if (mSubscriptionView == null) {

            interests = new ArrayList<>();
            bottomInterests = new ArrayList<>();

            // Each of the two loads fills only the list its own callback handles, and the other
            // callbacks are left empty. Neither load is awaited before the card is shown.
            InterestChannelManager.getUserInterests(getContext(),new InterestChannelManager.InterestCallback(){

                @Override
                public void onUserInterestsLoaded(ArrayList<UserInterest> newsUserInterests) {

                    if(newsUserInterests != null){
                        interests.addAll(newsUserInterests);
                    }
                }

                @Override
                public void onAllInterestsLoaded(ArrayList<UserInterest> newsBottomInterests) {

                }

                @Override
                public void onVideoInterestsLoaded(ArrayList<UserInterest> videoInterests) {

                }
            });

            InterestChannelManager.getAllInterests(getContext(),new InterestChannelManager.InterestCallback(){

                @Override
                public void onUserInterestsLoaded(ArrayList<UserInterest> newsUserInterests) {

                }

                @Override
                public void onAllInterestsLoaded(ArrayList<UserInterest> newsBottomInterests) {

                    if(newsBottomInterests != null){
                        bottomInterests.addAll(newsBottomInterests);
                    }
                }

                @Override
                public void onVideoInterestsLoaded(ArrayList<UserInterest> videoInterests) {

                }
            });

            // The card shows its own source name and time, so the plain source and time lines are
            // hidden.
            mSourceTv.setVisibility(View.GONE);
            mTimeTv.setVisibility(View.GONE);

            ViewStub stub = (ViewStub) findViewById(R.id.subscriptionStub);
            mSubscriptionView = stub.inflate();

            final ImageView mediaLogoIV = (ImageView) mSubscriptionView.findViewById(R.id.subscribeLogoIV);
            final TextView mediaTitleTV = (TextView) mSubscriptionView.findViewById(R.id.subscribeSourceTV);
            final TextView mediaFollowerTV = (TextView) mSubscriptionView.findViewById(R.id.subscribeFollowerCountTV);
            final TextView subscribeNewsTimeTV = (TextView) mSubscriptionView.findViewById(R.id.subscribeNewsTimeTV);
            final TextView followTV = (TextView) mSubscriptionView.findViewById(R.id.subscriptionFollowTV);
            final TextView followingTV = (TextView) mSubscriptionView.findViewById(R.id.subscriptionFollowingTV);

            // Shows media_logo_default as the placeholder while the logo URL loads.
            GlideImageLoader.getInstance().loadImage(mContext, mediaLogoIV, mSubscriptionStatus.getLogoUrl(), R.drawable.media_logo_default, null);

            mediaTitleTV.setText(newsInfo.tSource);
            mediaFollowerTV.setText(mContext.getString(R.string.follower_count, mSubscriptionStatus.getFollowerCount()));
            // Falls back to the detail publish time. Unlike setTime, there is no length check and
            // no GMT+8 parsing, so the string goes to DatesUtils exactly as it is.
            String mediaTimeStr = newsInfo.publishTime;

            if(TextUtils.isEmpty(mediaTimeStr)){
                mediaTimeStr = newsInfo.newsDetailInfo.publishTime;

            }
            if(!StringUtils.isEmpty(mediaTimeStr))
                subscribeNewsTimeTV.setText(DatesUtils.getTimeSytle(mContext, MustParam.getInstance(mContext).getLan(), mediaTimeStr));
            else
                subscribeNewsTimeTV.setVisibility(GONE);
            // Only one of the follow and following buttons is visible at a time. The show event is
            // tracked only when the card offers the follow button.
            if (mSubscriptionStatus.isSubscribed()) {
                followTV.setVisibility(View.GONE);
                followingTV.setVisibility(View.VISIBLE);
            } else {
                followTV.setVisibility(View.VISIBLE);
                followingTV.setVisibility(View.GONE);

                AnalyticsReporter.trackEvent(getContext(), "subscription_detail_show");
            }

            // One listener serves three views, told apart by id. A click on the card root reaches
            // the first case only if its id is subscribeLayout.
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.subscribeLayout:
                            SubscriptionMediaPageActivity.start(getContext(), newsInfo.tSource);
                            break;
                        case R.id.subscriptionFollowTV:
                        case R.id.subscriptionFollowingTV:
                            // Both buttons stay disabled until the repository calls back, so a
                            // second request cannot start while one is pending. Either outcome
                            // re-enables them.
                            followTV.setEnabled(false);
                            followingTV.setEnabled(false);
                            if (mSubscriptionStatus.isSubscribed()) {
                                AnalyticsReporter.trackEvent(getContext(), "subscription_detail_unsubscribe");
                            } else {
                                AnalyticsReporter.trackEvent(getContext(), "subscription_detail_subscribe");

                            }
                            // 2 unsubscribes, 1 subscribes
                            int oper = mSubscriptionStatus.isSubscribed() ? 2 : 1;
                            final SubscriptionRepository repository = SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(), LocalSubscriptionSource.getInstance());
                            // oper is computed from the state before the request. Local state
                            // changes only inside onSuccess, so on failure the buttons keep their
                            // old look.
                            repository.setSubscribed(newsInfo.tSource, oper, new SubscriptionDataSource.SubscriptionStateCallback() {

                                @Override
                                public void onFailure() {
                                    followTV.setEnabled(true);
                                    followingTV.setEnabled(true);
                                }

                                @Override
                                public void onSuccess() {
                                    followTV.setEnabled(true);
                                    followingTV.setEnabled(true);
                                    // Flips the flag, moves the follower count by one and clamps
                                    // it at zero. For example, a count of 0 after an unsubscribe
                                    // would become -1 and is stored as 0.
                                    boolean curStatus = !mSubscriptionStatus.isSubscribed();
                                    mSubscriptionStatus.setSubscribed(curStatus);
                                    int followerCount = mSubscriptionStatus.getFollowerCount();
                                    if (curStatus == true) {
                                        followerCount++;
                                        followTV.setVisibility(View.GONE);
                                        followingTV.setVisibility(View.VISIBLE);
                                    } else {
                                        followerCount--;
                                        followTV.setVisibility(View.VISIBLE);
                                        followingTV.setVisibility(View.GONE);
                                    }
                                    if(followerCount < 0 )
                                        followerCount = 0;
                                    mSubscriptionStatus.setFollowerCount(followerCount);
                                    mediaFollowerTV.setText(mContext.getString(R.string.follower_count, followerCount));

                                    // Broadcasts the updated status under SUBSCRIPTION_CHANGED
                                    // with the SUBSCRIPTION_STATUS tag so other views can sync
                                    // with it.
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("SUBSCRIPTION_STATUS", mSubscriptionStatus);
                                    EventEye.notifyObservers("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_STATUS", bundle);

                                    // Runs only after a subscribe, never after an unsubscribe.
                                    if(mSubscriptionStatus.isSubscribed()){
                                        addInterest();
                                    }
                                }
                            });

                            break;
                    }
                }
            };

            followTV.setOnClickListener(listener);
            followingTV.setOnClickListener(listener);
            mSubscriptionView.setOnClickListener(listener);

            // A SUBSCRIPTION_INFO bundle is applied only when its subscribed flag differs from the
            // local one, and then its follower count is taken too. For example, local false with
            // 10 followers and incoming true with 11 shows following and 11, while an incoming
            // flag equal to the local one is ignored. A bundle with SUBSCRIPTION_STATUS only
            // redraws from the current mSubscriptionStatus and does not read the bundle's value.
            interestObserver = new EventEye.IObserver() {

                @Override
                public void onUpdate(EventEye.CustomObservable customObservable, Bundle bundle) {
                    if (bundle != null) {
                        boolean subscribe = mSubscriptionStatus.isSubscribed();
                        int folowerCount = mSubscriptionStatus.getFollowerCount();
                        boolean flag = false;
                        if (bundle.containsKey("SUBSCRIPTION_INFO")) {
                            Subscription tempSubscription = bundle.getParcelable("SUBSCRIPTION_INFO");
                            if (tempSubscription != null && tempSubscription.isSubscribed() != subscribe) {
                                flag = true;
                                subscribe = tempSubscription.isSubscribed();
                                folowerCount = tempSubscription.getFollowersCount();
                            }
                        } else if (bundle.containsKey("SUBSCRIPTION_STATUS")) {
                            flag = true;
                        }
                        if (flag) {
                            mSubscriptionStatus.setSubscribed(subscribe);
                            mSubscriptionStatus.setFollowerCount(folowerCount);
                            if (subscribe) {
                                followTV.setVisibility(View.GONE);
                                followingTV.setVisibility(View.VISIBLE);
                            } else {
                                followTV.setVisibility(View.VISIBLE);
                                followingTV.setVisibility(View.GONE);
                            }
                            mediaFollowerTV.setText(mContext.getString(R.string.follower_count, folowerCount));
                        }

                    }
                }
            };
            
            // Registered under two tags, SUBSCRIPTION_INFO and SUBSCRIPTION_BOTTOM_STATUS, with
            // the same observer instance.
            EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_INFO", interestObserver);
            EventEye.registerObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_BOTTOM_STATUS", interestObserver);
        }
    }

    // Adds the subscription channel to the user's interests if it is not there yet
    private void addInterest(){

        // First checks whether the user's interests already hold an entry with scenario
        // "0x010180". If they do, nothing more happens.
        boolean flag = false;
        for(UserInterest userInterest:interests){
            if("0x010180".equals(userInterest.scenario)){
                flag = true;
                break;
            }
        }

        if(!flag){
            UserInterest tempInterest = null;
            // The entry to add has to come from bottomInterests. If the async load has not filled
            // it yet, nothing is sent.
            for(UserInterest userInterest:bottomInterests){
                if("0x010180".equals(userInterest.scenario)){
                    tempInterest = userInterest;
                    break;
                }
            }

            if(tempInterest != null){

                // The server gets a copy with the new entry, so interests stays unchanged until
                // the update succeeds. On failure nothing local changes.
                ArrayList<UserInterest> tempInterests = new ArrayList<>(interests);
                tempInterests.add(tempInterest);
                // A final alias lets the callback refer to the chosen entry.
                final UserInterest selected = tempInterest;
                NewsApi.updateChannels(InterestChannelManager.serializeInterests(tempInterests), new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {

                        // On success the entry moves from bottomInterests to interests. The change
                        // time is stored in milliseconds, both lists are saved, and the new user
                        // list is broadcast under ACTION_UPDATE_INTEREST_USER.
                        interests.add(selected);
                        bottomInterests.remove(selected);
                        SPUtils.putLong(mContext, InterestChannelManager.getUserChannelTimeKey(mContext),System.currentTimeMillis());

                        InterestChannelManager.saveUserInterests(mContext,interests,bottomInterests);

                        Bundle bundle = new Bundle();
                        bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                        bundle.putParcelableArrayList("data2", interests);
                        EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                    }

                    @Override
                    public void onFailed(int status, JSONObject object, String message) {
                    }
                });
            }
        }



    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The observer exists only if setupSubscription built the card, so views that took the
        // plain source and time path skip this step.
        if (interestObserver != null)
            EventEye.unRegisterrObserver("SUBSCRIPTION_CHANGED", "SUBSCRIPTION_CHANGED", interestObserver);
    }
}
