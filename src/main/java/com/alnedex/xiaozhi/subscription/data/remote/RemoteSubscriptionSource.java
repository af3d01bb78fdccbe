/*
 * Implements the subscription data source over the network through NewsApi. List, single-source,
 * follow-state and per-source news requests each go out asynchronously, and their results are
 * mapped onto the data source callbacks. A JSON response counts as success only when its "code"
 * field is 200; any other code, or a transport failure, takes the error path. Follow state is not
 * tracked here, so callers have to take it from another source.
 */
package com.alnedex.xiaozhi.subscription.data.remote;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 远程数据源的实现类。
 */
public class RemoteSubscriptionSource implements SubscriptionDataSource {

    private static RemoteSubscriptionSource instance;

    private RemoteSubscriptionSource() {

    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static RemoteSubscriptionSource getInstance() {

        if (instance == null) {
            instance = new RemoteSubscriptionSource();
        }
        return instance;
    }

    @Override
    public void fetchSubscriptions(int limit, int page, @NonNull final ListCallback callback) {
        NewsApi.getSubscriptions(limit, page, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt yields 0 when "code" is missing, so such a response goes to onError. The
                // parsed list is copied into a new ArrayList before it is handed to the callback.
                if (response.optInt("code") == 200) {
                    List<Subscription> newsList = Subscription.parseList(response.optJSONArray("data"));
                    callback.onSuccess(new ArrayList<>(newsList));
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailed(int code, JSONObject jsonObj, String msg) {
                callback.onError();
            }
        });
    }

    @Override
    public void getSubscription(@NonNull String media, @NonNull final SingleCallback callback) {
        NewsApi.getSourceInfo(media, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("code") == 200) {
                    // Parses the "data" object of a 200 response into one Subscription.
                    Subscription subscription = Subscription.parse(response.optJSONObject("data"));
                    callback.onSuccess(subscription);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailed(int code, JSONObject jsonObj, String msg) {
                callback.onError();
            }
        });
    }

    @Override
    public void setSubscribed(@NonNull String sourceName, int action, @NonNull final SubscriptionStateCallback callback) {
        // The action value goes to the server unchanged. onSuccess means the request succeeded,
        // for subscribe and unsubscribe alike. onFailure means the change was not applied.
        NewsApi.updateSourceHandle(sourceName, action, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Unlike the other handlers, this one also guards against a null response and
                // treats it as a failure.
                if (response != null && response.optInt("code") == 200) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailed(int code, JSONObject jsonObj, String msg) {
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean isSubscribed(@NonNull String sourceName) {
        // There is no remote lookup for follow state, so the answer is always false.
        return false;
    }

    @Override
    public void fetchFlowNews(@NonNull String sourceName, int count, @Nullable String lastPublishTime, @NonNull final FlowNewsCallback callback) {
        // lastPublishTime works as the paging cursor. The media page presenter passes null for its
        // first page and the last shown item's publishTime afterwards.
        NewsApi.getSourceNews(sourceName, count, lastPublishTime, new ResultCallback<FlowNews>() {
            @Override
            public void onResult(FlowNews result) {
                if (result.newsList != null) {
                    callback.onSuccess(result.newsList);
                } else {
                    // A result without a news list goes down the same error path as a failed
                    // request, so callers see a single failure signal.
                    onError("");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError();
            }
        });
    }
}
