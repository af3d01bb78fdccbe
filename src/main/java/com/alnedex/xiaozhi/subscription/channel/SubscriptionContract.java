/*
 * Pairs the presenter and view of the subscription list: the view calls refresh, loadMore and
 * onSourceSelected, and the presenter answers by switching the view between loading, list, empty
 * and error states or by opening a source's media page.
 */
package com.alnedex.xiaozhi.subscription.channel;

import com.alnedex.xiaozhi.subscription.BasePresenter;
import com.alnedex.xiaozhi.subscription.MvpView;
import com.alnedex.xiaozhi.subscription.data.Subscription;

import java.util.List;

interface SubscriptionContract {

    interface Presenter extends BasePresenter {

        void refresh();

        void loadMore();

        void onSourceSelected(String source);
    }

    interface View2 extends MvpView<Presenter> {

        void showLoading();

        void showSubscriptions(List<Subscription> subscriptions);

        void appendSubscriptions(List<Subscription> subscriptions);

        void showEmpty();

        void showError();

        void showMediaPage(String source);
    }
}
