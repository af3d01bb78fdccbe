/*
 * Pages through subscriptions ten at a time for the list view. start resets to page 1, bumps a
 * generation number and loads; loadMore asks for the current page. A request is skipped while one
 * is in flight or once a short page has marked the end, and results from an older generation are
 * dropped so a restart is not overwritten by stale data.
 */
package com.alnedex.xiaozhi.subscription.channel;

import android.support.annotation.NonNull;

import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionDataSource;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;

import java.util.List;

class SubscriptionPresenter implements SubscriptionContract.Presenter {

    private final SubscriptionRepository repository;
    private final SubscriptionContract.View2 view;

    //if should show loading state of view.
    private boolean firstLoad = true;
    private boolean loading = false;
    private boolean finished = false;
    private int page;
    /**
     * Incremented by each start; every request remembers the value it was sent under.
     */
    private int generation;

    SubscriptionPresenter(@NonNull SubscriptionRepository repository, @NonNull SubscriptionContract.View2 view) {
        this.repository = repository;
        this.view = view;

        view.setPresenter(this);
    }


    @Override
    public void refresh() {
        firstLoad = true;
    }

    @Override
    public void start() {
        page = 1;
        generation++;
        loading = false;
        finished = false;

        if (firstLoad) {
            view.showLoading();

            firstLoad = false;
        }

        loadMore();
    }

    @Override
    public void loadMore() {
        fetchSubscriptions(10, page);
    }

    private void fetchSubscriptions(final int limit, final int page) {
        if (loading || finished) {
            return;
        }

        loading = true;
        final int requestGeneration = generation;

        repository.fetchSubscriptions(limit, page, new SubscriptionDataSource.ListCallback() {

            @Override
            public void onSuccess(List<Subscription> subscriptions) {
                // E.g. start runs while a generation-1 request is pending: generation becomes 2
                // and loading is reset, so a new request goes out, and the late generation-1 reply
                // returns here without touching state.
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                // E.g. 7 items with limit 10 ends paging; exactly 10 keeps it open, and a
                // following empty page on page 2 or later shows nothing.
                if (subscriptions.size() < limit) {
                    finished = true;
                }

                if (!view.isActive()) {
                    return;
                }

                if (subscriptions.isEmpty()) {
                    if (page == 1) {
                        view.showEmpty();
                    }

                } else {
                    // Advances the field, not the captured page parameter, and only when items
                    // came back, so a failed page is requested again on the next loadMore.
                    SubscriptionPresenter.this.page++;

                    if (page == 1) {
                        view.showSubscriptions(subscriptions);
                    } else {
                        view.appendSubscriptions(subscriptions);
                    }
                }
            }

            @Override
            public void onError() {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;

                if (!view.isActive()) {
                    return;
                }

                // Errors after page 1 are silent; loading is already cleared, so the next scroll
                // retries the same page.
                if (page == 1) {
                    view.showError();
                }
            }
        });
    }

    @Override
    public void onSourceSelected(String source) {
        view.showMediaPage(source);
    }
}
