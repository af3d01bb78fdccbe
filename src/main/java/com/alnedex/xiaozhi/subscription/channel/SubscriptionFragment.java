/*
 * Shows a paged list of subscriptions and serves as the view for SubscriptionPresenter. The
 * constructor builds the presenter over the shared repository, and the presenter hands itself back
 * through setPresenter, so it exists before any lifecycle callback. onCreateView only calls
 * refresh, which arms the loading view; the actual load begins in start when the fragment becomes
 * visible, and scrolling to the last row asks for the next page. A login-change observer just sets
 * a flag that forces a refresh on the next show, and loading state is mirrored to the host
 * activity when it implements PlayerControl.
 */
package com.alnedex.xiaozhi.subscription.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.mata.R;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.main.d.PlayerControl;
import com.alnedex.xiaozhi.main.fragment.NewsBaseFragment;
import com.alnedex.xiaozhi.subscription.data.Subscription;
import com.alnedex.xiaozhi.subscription.data.SubscriptionRepository;
import com.alnedex.xiaozhi.subscription.data.local.LocalSubscriptionSource;
import com.alnedex.xiaozhi.subscription.data.remote.RemoteSubscriptionSource;
import com.alnedex.xiaozhi.subscription.mediapage.SubscriptionMediaPageActivity;
import com.alnedex.xiaozhi.widget.listview.ILoadingRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SubscriptionFragment extends NewsBaseFragment implements SubscriptionContract.View2 {

    private SubscriptionContract.Presenter presenter;

    /**
     * Created in onCreate rather than onCreateView, so it and its items outlive a destroyed view
     * and the same adapter is reattached when the view is rebuilt.
     */
    private SubscriptionAdapter adapter;

    private ILoadingRelativeLayout loadingView;
    private View guideView;
    private RecyclerView recyclerView;

    /**
     * Stays null when the host activity does not implement PlayerControl, in which case
     * setLoadingVisible does nothing.
     */
    private PlayerControl parentHost;

    private NotificationMgr notificationManager;
    /**
     * Set by loginStateObserver and cleared in onVisibilityChanged when the pending refresh is
     * applied.
     */
    private boolean needsRefresh;

    /**
     * The presenter is not kept here; its constructor calls setPresenter on this fragment. Every
     * instance, including ones the system recreates through this no-arg constructor, gets its own
     * presenter over the single repository returned by create.
     */
    public SubscriptionFragment() {
        new SubscriptionPresenter(SubscriptionRepository.create(RemoteSubscriptionSource.getInstance(),
                LocalSubscriptionSource.getInstance()), this);
    }

    public static SubscriptionFragment newInstance() {
        return new SubscriptionFragment();
    }

    @Override
    public void setPresenter(SubscriptionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // itemClickListener is already non-null here because field initializers run during
        // construction, before onCreate.
        adapter = new SubscriptionAdapter(new ArrayList<>(0), itemClickListener);

        notificationManager = NotificationMgr.getInstance();
        // The observer stays registered until destroy, so login changes made while paused are
        // recorded too.
        notificationManager.addObserver("LOGIN_STATE_CHANGE", loginStateObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.removeObserver("LOGIN_STATE_CHANGE", loginStateObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_fragment, container, false);

        loadingView = (ILoadingRelativeLayout) view.findViewById(R.id.subscriptionLoadingView);
        guideView = view.findViewById(R.id.subscriptionGuideRL);
        recyclerView = (RecyclerView) view.findViewById(R.id.subscriptionRV);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the last adapter position is visible, e.g. with 10 items a last
                // visible position of 9 gives 9 + 1 == 10. This can hold on many consecutive
                // scroll events; the presenter's loading and finished flags drop the repeats.
                if (layoutManager.findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
                    presenter.loadMore();
                }
            }
        });

        // refresh only marks the next start as a first load; no request is sent until start runs
        // from onVisibilityChanged.
        presenter.refresh();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PlayerControl) {
            parentHost = (PlayerControl) getActivity();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            // A login change seen while hidden is applied here, before start, so that start shows
            // the loading view; start itself restarts paging at page 1 on every show.
            if (needsRefresh) {
                needsRefresh = false;
                presenter.refresh();
            }
            presenter.start();

            // Reports the loading view's current state to the host again; before onCreateView has
            // run loadingView is null and this reports false.
            setLoadingVisible(loadingView != null && loadingView.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Forces a full reload with the loading view, but only while the fragment is resumed and
     * marked visible; otherwise nothing happens.
     */
    public void applyRestoredState() {
        if (isResumed() && getUserVisibleHint()) {
            presenter.refresh();
            presenter.start();
        }
    }

    @Override
    protected String captureState() {
        return "0x010180";
    }

    /**
     * Each show method sets all three views so only one of loading view, list and guide is visible
     * at a time, then tells the host whether loading is in progress.
     */
    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        recyclerView.setVisibility(View.GONE);
        guideView.setVisibility(View.GONE);

        setLoadingVisible(true);
    }

    @Override
    public void showSubscriptions(List<Subscription> subscriptions) {
        adapter.setItems(subscriptions);
        loadingView.setVisibility(View.GONE);
        loadingView.hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        guideView.setVisibility(View.GONE);

        setLoadingVisible(false);
    }

    @Override
    public void appendSubscriptions(List<Subscription> subscriptions) {
        // Adds to the list last passed to setItems, which the adapter keeps as its backing list,
        // so that list is modified in place.
        adapter.addItems(subscriptions);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        loadingView.hideLoading();
        recyclerView.setVisibility(View.GONE);
        guideView.setVisibility(View.VISIBLE);

        setLoadingVisible(false);
    }

    @Override
    public void showError() {
        // Errors reuse the empty guide layout.
        showEmpty();
    }

    @Override
    public void showMediaPage(String source) {
        SubscriptionMediaPageActivity.start(getContext(), source);
    }

    @Override
    public boolean isActive() {
        // The presenter skips every view call when this is false, so results arriving after the
        // fragment leaves its activity do not touch views.
        return isAdded();
    }
    private Observer loginStateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Only flags the change; the reload waits until the fragment is next shown.
            needsRefresh = true;
        }
    };


    private void setLoadingVisible(boolean visible) {
        if (parentHost != null) {
            if (visible) {
                parentHost.onRefreshStart();
            } else {
                parentHost.onRefreshDone(false);
            }
        }
    }

    private OnSubscriptionClickListener itemClickListener = new OnSubscriptionClickListener() {
        @Override
        public void onSubscriptionClick(Subscription subscription) {
            // The presenter answers by calling showMediaPage with the same source.
            presenter.onSourceSelected(subscription.getSource());
        }
    };

    /**
     * Static, so it holds no reference to the fragment; all rows use one holder type, so
     * onBindViewHolder casts without checking the view type.
     */
    private static class SubscriptionAdapter extends RecyclerView.Adapter {

        private List<Subscription> items;
        private OnSubscriptionClickListener clickListener;

        SubscriptionAdapter(List<Subscription> items, OnSubscriptionClickListener clickListener) {
            this.items = items;
            // Falling back to the no-op EMPTY listener means item clicks never need a null check.
            this.clickListener = clickListener == null ? OnSubscriptionClickListener.EMPTY : clickListener;
        }

        void setItems(List<Subscription> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        void addItems(List<Subscription> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((SubscriptionItemHolder) viewHolder, position);
        }

        public SubscriptionItemHolder createItemHolder(final ViewGroup parent, final int viewType) {
            return new SubscriptionItemHolder(View.inflate(parent.getContext(), R.layout.subscription_item, null));
        }

        public void bindItemHolder(SubscriptionItemHolder holder, int position) {
            Context context = holder.itemView.getContext();

            // Captured by the click listener created below; a new listener is set on every bind,
            // so a recycled row always acts on the item it currently shows.
            final Subscription subscription = items.get(position);

            GlideImageLoader.getInstance().loadImage(context, holder.logoView, subscription.getLogoUrl(), R.drawable.media_logo_default, null);
            holder.sourceView.setText(subscription.getSource());
            holder.followerCountView.setText(context.getString(R.string.follower_count, subscription.getFollowersCount()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that CommonUtils.isQuickClick reports as quick are ignored.
                    if (!CommonUtils.isQuickClick()) {
                        clickListener.onSubscriptionClick(subscription);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so setItems(null) gives zero rows here.
            return items == null ? 0 : items.size();
        }

        class SubscriptionItemHolder extends RecyclerView.ViewHolder {

            ImageView logoView;
            TextView sourceView;
            TextView followerCountView;

            SubscriptionItemHolder(View itemView) {
                super(itemView);

                logoView = (ImageView) itemView.findViewById(R.id.subscriptionLogoIV);
                sourceView = (TextView) itemView.findViewById(R.id.subscriptionSourceTV);
                followerCountView = (TextView) itemView.findViewById(R.id.subscriptionFollowerCountTV);
            }
        }

    }

    public interface OnSubscriptionClickListener {

        /**
         * Shared no-op listener used by the adapter when none is given.
         */
        OnSubscriptionClickListener EMPTY = new OnSubscriptionClickListener() {

            @Override
            public void onSubscriptionClick(Subscription subscription) {
            }
        };

        void onSubscriptionClick(Subscription subscription);
    }
}
