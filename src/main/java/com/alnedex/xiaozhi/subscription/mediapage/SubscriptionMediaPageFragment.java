/*
 * Shows a source's details as a list header above that source's news feed, and implements the view
 * side of the media page contract. onCreateView binds the header, wires load-more and the click
 * listeners to the presenter, registers two observers and then calls presenter.start. One observer
 * applies read, comment and click changes posted for this list to matching items. The other
 * applies collect changes by content id. The presenter pushes header data, follow state and news
 * pages in through the contract methods, each guarded by isActive.
 */
package com.alnedex.xiaozhi.subscription.mediapage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.main.adapter.NewsFeedAdapter;
import com.alnedex.xiaozhi.main.fragment.ChannelFragment;
import com.alnedex.xiaozhi.widget.listview.IListView;
import com.alnedex.xiaozhi.widget.listview.LoadingCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SubscriptionMediaPageFragment extends ChannelFragment implements View.OnClickListener,
        SubscriptionMediaPageContract.MediaPageView {

    private SubscriptionMediaPageContract.MediaPagePresenter presenter;

    private ImageView exitImage;
    private IListView listView;

    private ImageView bgImage;
    private ImageView logoImage;
    private TextView descText;
    private TextView sourceText;
    private TextView followerCountText;
    private TextView followText;
    private TextView followingText;
    private View dividerView;

    private NewsFeedAdapter adapter;
    /**
     * Passed to the adapter at construction. The observers below read and update items in this
     * list by position, news id and content id.
     */
    private ArrayList<FlowNewsinfo> newsInfos = new ArrayList<>(0);

    public static SubscriptionMediaPageFragment newInstance() {

        return new SubscriptionMediaPageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new NewsFeedAdapter(getActivity(), newsInfos, "SubscriptionMediaPageFragment", new MutableBoolean(false), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subscription_media_page_fragment, container, false);

        exitImage = (ImageView) root.findViewById(R.id.exitIV);
        listView = (IListView) root.findViewById(R.id.subscriptionContentLV);

        // The source details are inflated as a list header so they scroll together with the news.
        View headerView = View.inflate(getContext(), R.layout.subscription_detail_view, null);

        bgImage = (ImageView) headerView.findViewById(R.id.subscriptionBgIV);
        logoImage = (ImageView) headerView.findViewById(R.id.subscriptionLogoIV);
        sourceText = (TextView) headerView.findViewById(R.id.subscriptionSourceTV);
        followerCountText = (TextView) headerView.findViewById(R.id.subscriptionFollowerCountTV);
        followText = (TextView) headerView.findViewById(R.id.subscriptionFollowTV);
        followingText = (TextView) headerView.findViewById(R.id.subscriptionFollowingTV);
        descText = (TextView) headerView.findViewById(R.id.subscriptionDescTV);
        dividerView = headerView.findViewById(R.id.subscriptionDividerView);

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Pull-to-refresh does nothing; only load-more reaches the presenter, which pages on from
        // the last publish time.
        listView.setPullCallBackListener(new LoadingCallbacks.StateListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        listView.startLoading();

        exitImage.setOnClickListener(this);
        followText.setOnClickListener(this);
        followingText.setOnClickListener(this);

        // Both observers are registered here and removed in onDestroy.
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", "SubscriptionMediaPageFragment", flowNewsObserver);
        NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);

        // start runs after every header view is bound because it immediately calls
        // hideFollowButtons and applyRestoredState. It also requires that the presenter was
        // already set through setPresenter.
        presenter.start();

        AnalyticsReporter.trackEvent(getContext(), "subscription_media_page_show");

        return root;
    }

    private EventEye.IObserver flowNewsObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(EventEye.CustomObservable customObservable, Bundle paramBundle) {
            if (paramBundle != null) {
                String extraClass = paramBundle.getString("extra_class");
                // errcode is only logged. It is -100 for events from another list, -1 for no
                // position, -2 for no item, -3 for a position past the list end, -5 when the item
                // is not found, -4 when it is found but unchanged, and 0 when it is updated.
                int errcode = -100;
                if ("SubscriptionMediaPageFragment".equals(extraClass)) {
                    int positon = paramBundle.getInt("extra_position", -1);
                    FlowNewsinfo flownews = paramBundle.getParcelable("extra_info");
                    if (positon <= -1) {
                        errcode = -1;
                    } else if (flownews == null) {
                        errcode = -2;
                    } else if (newsInfos != null && newsInfos.size() > positon) {
                        FlowNewsinfo target = newsInfos.get(positon);
                        boolean flowNewsExisted = false;
                        // When the item at the given position has a different newsId, the whole
                        // list is searched for a matching newsId or contentId.
                        if (target.newsId != flownews.newsId) {
                            for (int i = 0; i < newsInfos.size(); ++i) {
                                target = newsInfos.get(i);
                                if (target.newsId == flownews.newsId || flownews.contentId.equals(target.contentId)) {
                                    flowNewsExisted = true;
                                    break;
                                }
                            }
                        } else {
                            flowNewsExisted = true;
                        }
                        if (!flowNewsExisted) {
                            errcode = -5;
                        } else {

                            int ifRead = flownews.ifRead;
                            int commentCount = flownews.commentCount;
                            // The click count is raised to at least the comment count. For
                            // example, 12 comments and 5 clicks store 12 as the click count.
                            int clickCount = flownews.commentCount > flownews.clickCount ? flownews.commentCount : flownews.clickCount;
                            boolean hasChanges = !(target.ifRead == ifRead && target.commentCount == commentCount && target.clickCount == clickCount);
                            if (hasChanges) {
                                target.ifRead = ifRead;
                                target.commentCount = commentCount;
                                target.clickCount = clickCount;
                            }
                            // The list is redrawn only when a field actually changed.
                            if (hasChanges) {
                                onDataChanged();
                                adapter.notifyDataSetChanged();
                                errcode = 0;
                            } else {
                                errcode = -4;
                            }
                        }
                    } else {
                        errcode = -3;
                    }
                }
                LogFactory.createLog().v(String.format("onFlowNewsChangedListener Channel %s retCode %d", "SubscriptionMediaPageFragment", errcode));

            }
        }
    };

    private Observer collectObserver = new Observer() {

        @Override
        public void update(Observable observable, Object paramObject) {
            // Only the first item whose contentId matches, ignoring case, is updated. The adapter
            // is not notified here; onResume refreshes it when the page comes back.
            Bundle data = (Bundle) paramObject;
            String contentId = data.getString("id");
            boolean collected = data.getBoolean("isCollect");
            if (contentId != null) {
                for (int i = 0; i < newsInfos.size(); i++) {
                    FlowNewsinfo news = newsInfos.get(i);
                    if (news != null && contentId.equalsIgnoreCase(news.contentId)) {
                        news.setCollected(collected);
                        break;
                    }
                }
            }
            return;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Enter and exit are reported with the same list identifier that captureState returns.
        DataReporter.enterList("0x010180");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        DataReporter.exitList("0x010180");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the two observers added in onCreateView so they stop updating this
        // fragment's list.
        EventEye.unRegisterrObserver("ACTION_ON_FLOWNEWS_CHANGED", "SubscriptionMediaPageFragment", flowNewsObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
    }

    @Override
    protected String captureState() {
        return "0x010180";
    }

    @Override
    public void setPresenter(SubscriptionMediaPageContract.MediaPagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before each view update from a callback, so results that
        // arrive after the fragment is detached are dropped.
        return isAdded();
    }

    @Override
    public void showBanner(String url) {
        GlideImageLoader.getInstance().loadImage(getContext(), bgImage, url, R.drawable.media_banner_default, null);
    }

    @Override
    public void showLogo(String url) {
        GlideImageLoader.getInstance().loadImage(getContext(), logoImage, url, R.drawable.media_logo_default, null);
    }

    @Override
    public void showFollowerCount(int count) {
        followerCountText.setText(getString(R.string.follower_count, count));
    }

    @Override
    public void showSourceName(String name) {
        sourceText.setText(name);
    }

    @Override
    public void showDescription(String description) {
        descText.setText(description);
    }

    @Override
    public void showNews(List<FlowNewsinfo> news) {
        // Appends the page through the adapter and ends the list's loading state.
        adapter.addNews(news);
        listView.finishLoading(2, null);
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showLoadError() {
        showEmpty();
    }

    @Override
    public void hideFollowButtons() {
        followText.setVisibility(View.GONE);
        followingText.setVisibility(View.GONE);
    }

    @Override
    public void showFollowState(boolean followed) {
        // For a known state, exactly one of the two follow buttons is visible.
        if (followed) {
            followText.setVisibility(View.GONE);
            followingText.setVisibility(View.VISIBLE);
        } else {
            followText.setVisibility(View.VISIBLE);
            followingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFollowEnabled(boolean enabled) {
        followText.setEnabled(enabled);
        followingText.setEnabled(enabled);
    }

    @Override
    public void showDivider() {
        // Shown once news arrives; applyRestoredState hides it again on start.
        listView.setDividerHeight(2);
        dividerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyRestoredState() {
        listView.setDividerHeight(0);
        dividerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finishPage() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Both follow buttons lead to the same toggle, and the presenter picks subscribe or
            // unsubscribe from its stored state.
            case R.id.subscriptionFollowTV:
            case R.id.subscriptionFollowingTV:
                presenter.onFollowClicked(getContext());
                break;

            case R.id.exitIV:
                presenter.onExitClicked();
                break;
        }
    }
}
