/*
 * Shows one news article as a scrolling list of typed rows, with a footer bar and an overlay of
 * scrolling comments. The article comes from the launch intent or from restored state. Presenters
 * fetch the detail body, a poll, related news and comments, and each result is appended as rows to
 * one flat list that backs the RecyclerView adapter. Index fields record where each section starts
 * in that list, so scrolling, image reloads and comment paging can reach those rows. On wifi the
 * three follow-up requests run together and their rows are appended only once all have answered;
 * otherwise each callback appends its own section and then starts the next request. Lifecycle
 * hooks report read start, end and depth, register and unregister event observers, and release
 * presenters, ads and the web view.
 */
package com.alnedex.xiaozhi.detail.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.loader.AdManager;
import com.misadex.setting.AdConfig;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.language.CacheCleaner;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import android.animation.AnimatorListenerAdapter;
import com.alnedex.xiaozhi.anim.GuideAnimator;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.common.GuideLoginDialogHelper;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.SelectionListener;
import com.alnedex.xiaozhi.detail.adapter.NewsDetailAdapter;
import com.alnedex.xiaozhi.detail.model.DetailModule;
import com.alnedex.xiaozhi.detail.model.LoadStateCallback;
import com.alnedex.xiaozhi.detail.model.NewsDetailCallback;
import com.alnedex.xiaozhi.detail.model.Poll;
import com.alnedex.xiaozhi.detail.model.RefreshCallback;
import com.alnedex.xiaozhi.detail.presenter.CommentPresenter;
import com.alnedex.xiaozhi.detail.presenter.DetailMenuPresenter;
import com.alnedex.xiaozhi.detail.presenter.NewsDetailPresenter;
import com.alnedex.xiaozhi.detail.presenter.PollPresenter;
import com.alnedex.xiaozhi.detail.presenter.RelevantNewsPresenter;
import com.alnedex.xiaozhi.detail.presenter.ShareMenuView;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;
import com.alnedex.xiaozhi.detail.ui.PhotoViewCallback;
import com.alnedex.xiaozhi.detail.ui.view.NewsAdView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailFootView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailTitleView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailWebParent;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.adapter.ChannelListAdapter;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.widget.LoadingAnimationView;
import com.alnedex.xiaozhi.widget.danmaku.Danmaku;
import com.alnedex.xiaozhi.widget.danmaku.DanmakuHeartLayout;
import com.alnedex.xiaozhi.widget.danmaku.DanmakuView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The fragment is the callback target for detail loading, refresh, comment, text-size, header,
 * danmaku and swipe-to-finish events. The presenters built in initData receive it as their
 * listener, so their callbacks arrive here and change itemList directly.
 */
public class NewsDetailNativeFragment extends BaseFragment implements NewsDetailCallback, RefreshCallback, CommentPresenter.CommentListener,
        DetailMenuPresenter.OnTextSizeChangedListener, NewsDetailHeader.HeaderClickListener, DanmakuHeartLayout.DanmakuClickListener,
        SlidingLayout.OnFinishListener {
    /**
     * The article on screen. It is null until getDataFromIntent or onRestoreState fills it. Once
     * the detail request succeeds, its newsDetailInfo is replaced by the loaded detail, and the
     * footer and share code read it from then on.
     */
    private FlowNewsinfo newsInfo;
    /**
     * The article the reader came from, if any. reportReadEnd attaches its id and 8-digit hex type
     * to the read-end event; when it is null, both values are sent as null.
     */
    private FlowNewsinfo fromNewsInfo = null;
    /**
     * Read from "extra_src", defaulting to 1. The value 3 makes getDataFromIntent cache the
     * article's list images, and makes onDestroy send the push-back event and record it for
     * RequestTimeReporter.
     */
    private int source = 0;
    private String url;
    /**
     * Starts as an empty string but is replaced by the "extra_class" extra, which may be null.
     * finishWithResult broadcasts the read state only when this value is non-null.
     */
    private String fromClass = "";
    /**
     * The poll, related list and both comment lists are the same instances handed to the
     * presenters in initData. They are parcelled in onSaveState, so a recreated fragment starts
     * from the saved data and does not begin empty.
     */
    private Poll poll;
    private ArrayList<FlowNewsinfo> recommendList;
    private ArrayList<NewsDetailComment> hotComments;
    private ArrayList<NewsDetailComment> allComments;

    private boolean fromLock;

    /**
     * A snapshot of the comment presenter's state. onSaveState fills it through saveState, and
     * initData and onRestoreState push it back with restoreState.
     */
    private CommentPresenter.ICommentPresenterSaveState commentSaveState;

    private NewsDetailPresenter newsDetailPresenter;
    private PollPresenter pollPresenter;
    private RelevantNewsPresenter recommendPresenter;
    private CommentPresenter commentPresenter;
    private DetailMenuPresenter sharePresenter;

    private boolean pendingAdRefresh = false;
    private boolean pendingNetRefresh = false;

    /**
     * The highest adapter position ever seen as the last visible row. It only grows, and
     * reportRecommendData uses it to estimate how many related items actually came on screen.
     */
    private int lastVisiblePosition = -1;

    /**
     * Set when initData finds newsInfo already present, meaning the fragment was rebuilt from
     * saved state. The ad callback then skips promoting the top banner.
     */
    private boolean fromSavedState = false;

    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private NewsDetailFootView footView;
    private LoadingAnimationView loadingView;
    private LinearLayoutManager layoutManager;
    private NewsDetailAdapter adapter;
    /**
     * Every row shown by the adapter, in display order. Each row's itemType picks how it is drawn.
     * The position fields below hold indices into this list, taken as its size just before a
     * section was appended.
     */
    private ArrayList<BaseDetail> itemList;

    private ShareMenuView shareMenu;

    private LoadStateCallback detailCallback;
    private PhotoViewCallback progressCallback;

    /**
     * Comment overlay. bindViews sets this fragment as its click listener; it is released in
     * onDestroy.
     */
    public DanmakuHeartLayout danmakuLayout;
    /**
     * Null until comments first produce a list. onLocalReplyAdded treats null as "no overlay items
     * yet" and then creates the list and notifies the host.
     */
    public ArrayList<Danmaku> danmakus;

    /**
     * The code uses this as the adapter position of the article body holder when it looks up the
     * web view, reloads images, refreshes text size and measures read depth. A value of 0 means
     * the body has not been added yet.
     */
    private int newsItemPosition = 0;
    /**
     * Size of itemList right after the fixed article rows, which is where the poll, related and
     * comment sections begin.
     */
    private int contentEndPosition = 0;
    private int pollPosition = 0;
    private int recommendPosition = 0;
    /**
     * The index just past the divider row that closes the related-news section.
     * reportRecommendData compares it with lastVisiblePosition.
     */
    private int recommendEndPosition = 0;
    private int commentPosition = 0;
    /**
     * Where the "all comments" header sits. onAllCommentsLoaded cuts the list back to this index
     * before rebuilding the comment tail.
     */
    private int allCommentPosition = 0;

    /**
     * Measured height of the body row, 0 until measured. Together with webVisibleHeight it gives
     * the read-depth percentage in reportReadProgress.
     */
    private int webItemHeight;
    private int webVisibleHeight;
    /**
     * Found lazily from the body row's holder in loadWebView. Once it is non-null, loadWebView
     * returns at once, so the web content is loaded a single time.
     */
    private NewsDetailWebParent webParent;

    /**
     * Checked once when the article body arrives. It decides whether the remaining sections are
     * merged after parallel requests or appended one by one in a chain.
     */
    private boolean wifiConnected = false;

    /**
     * True while a detail request is outstanding. loadData and the retry click both check it to
     * avoid a second request, and onNewsInfoLoaded clears it whether the load succeeds or fails.
     */
    private boolean loadingMore = false;

    /**
     * Static, so it is shared by every instance. The last call to newInstanceWithAutoDanmaku
     * decides auto-play for every fragment created afterwards.
     */
    private static boolean autoPlayDanmaku = true;

    // Bits of the parts loaded on wifi: 1 poll, 2 recommendations, 4 comments
    private int loadedMask;

    /**
     * Bound to the looper of the thread that constructs the fragment. onDestroy removes all of its
     * pending callbacks, including the delayed top-banner task.
     */
    private Handler handler = new Handler();

    /**
     * Index of the article in the list it was opened from, read from "extra_position" with a
     * default of 0. finishWithResult sends it back so that list can find the row.
     */
    private int position;

    /**
     * Starts true and is cleared once the title view detaches, meaning the reader has scrolled
     * past it. After that, a late ad load no longer scrolls the list back to the top.
     */
    private boolean scrollToTopBanner = true;

    /**
     * Sets the shared auto-play flag before building the fragment, so the flag is already in place
     * when comments load and showDanmakus reads it.
     */
    public static NewsDetailNativeFragment newInstanceWithAutoDanmaku(Intent intent, boolean autoplay) {
        LogFactory.createLog();
        autoPlayDanmaku = autoplay;
        return newInstance(intent);
    }

    /**
     * Stores the whole launch intent in the arguments under "data". initData later unpacks it
     * through getDataFromIntent.
     */
    public static NewsDetailNativeFragment newInstance(Intent intent) {
        NewsDetailNativeFragment fragment = new NewsDetailNativeFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.news_detail_native_fragment, container, false);
            if (initData()) {
                bindViews(rootLayout);
                registerObservers();
                setupAdapter();
            } else {
                getActivity().finish();
            }
        }
        setVisible(true);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webParent != null) {
            webParent.onResume();
        }
        reportReadStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webParent != null) {
            webParent.onPause();
        }
        if (commentPresenter != null) {
            commentPresenter.closeReplyHelper();
        }
        reportReadProgress();
        reportReadEnd();
    }

    /**
     * Estimates how many related items were shown. The gap is recommendEndPosition - 1 -
     * (lastVisiblePosition + 1). For example, with end 20, last visible 15 and 6 items, the gap is
     * 3, so the first 3 items are reported. When the gap is negative, all 6 are reported. With
     * last visible -1, the size becomes negative and nothing is reported.
     */
    private void reportRecommendData() {
        if (null != this.recommendList) {
            LogFactory.createLog().i("reportRecommendData recommendAdIndex : " + this.recommendEndPosition);
            LogFactory.createLog().i("reportRecommendData theLastVistableItemPosition : " + this.lastVisiblePosition);
            int size;
            if (this.recommendEndPosition - 1 - (this.lastVisiblePosition + 1) < 0) {
                size = this.recommendList.size();
            } else {
                size = this.recommendList.size() - (this.recommendEndPosition - 1 - (this.lastVisiblePosition + 1));
            }

            // Each counted item is reported with the current article's id and its contentType as 8
            // hex digits.
            if (size > 0 && this.newsInfo != null) {
                String do_id = this.newsInfo.contentId;
                String do_type = StringUtils.intToHexString(this.newsInfo.contentType, 8);
                for (int i = 0; i < size; i++) {
                    LogFactory.createLog().i("reportRecommendData i : " + i);
                    AnalyticsReporter.reportNewsShow(this.recommendList.get(i), do_id, do_type);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportRecommendData();
        if (danmakuLayout != null) {
            danmakuLayout.release();
        }
        if (webParent != null) {
            webParent.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
        EventEye.unRegisterrObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", originalImageObserver);
        EventEye.unRegisterrObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", adBackObserver);
        CacheCleaner.unregisterObserver("NewsDetailNativeFragment", networkObserver, XZAplication.getInstance());
        if (newsDetailPresenter != null) {
            newsDetailPresenter.release();
        }
        if (pollPresenter != null) {
            pollPresenter.flushPendingReport();
        }
        if (commentPresenter != null) {
            commentPresenter.release();
        }
        if (sharePresenter != null) {
            sharePresenter.release();
        }
        if (adapter != null) {
            adapter.releaseAds();
            adapter = null;
        }
        // A fragment opened with source 3 reports, on its way out, a return to the channel list
        // with the article title as the label.
        if (source == 3) {
            AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "push_back2channel", newsInfo.title);
        }
        // When the application is not yet ready, records whether this detail was the push-opened
        // kind (source 3).
        if (!XZAplication.getInstance().isAppReady()) {
            RequestTimeReporter.setPushBackPending(source == 3);
        }
    }

    /**
     * Starts a read-time session, the same step onResume performs.
     */
    public void captureState() {
        reportReadStart();
    }

    /**
     * Reports read depth and then ends the read-time session, the same order as onPause.
     */
    public void applyRestoredState() {
        reportReadProgress();
        reportReadEnd();
    }

    /**
     * On first creation this reads the intent and creates empty poll, related and comment holders.
     * When newsInfo is already set by a restore, the intent is skipped and fromSavedState is
     * marked. Either way the presenters, adapter and layout manager are rebuilt around the current
     * list instances, so all of them share the same data. Returns false only when the intent has
     * no article.
     */
    private boolean initData() {
        if (newsInfo == null) {
            Bundle args = getArguments();
            if (args != null) {
                Intent intent = args.getParcelable("data");
                if (!getDataFromIntent(intent)) {
                    return false;
                }
            }
            poll = new Poll();
            // The initial capacity of 5 is only a sizing hint; the list grows as related items
            // arrive.
            recommendList = new ArrayList<>(5);
            hotComments = new ArrayList<>();
            allComments = new ArrayList<>();
            commentSaveState = new CommentPresenter.ICommentPresenterSaveState();
        } else if (!fromSavedState) {
            fromSavedState = true;
        }
        newsDetailPresenter = new NewsDetailPresenter(getActivity(), newsInfo, this, this);
        pollPresenter = new PollPresenter(getActivity(), newsInfo, poll, this);
        recommendPresenter = new RelevantNewsPresenter(getActivity(), newsInfo, recommendList, this);
        commentPresenter = new CommentPresenter(getActivity(), newsInfo, hotComments, allComments, this, this);
        sharePresenter = new DetailMenuPresenter(getActivity(), this, newsInfo);
        itemList = new ArrayList<>();
        adapter = new NewsDetailAdapter(getContext(), itemList, newsInfo, fromClass, pollPresenter, commentPresenter);
        layoutManager = new LinearLayoutManager(getContext());
        // The host activity is expected to implement both callbacks. If a cast fails, the
        // ClassCastException is logged and the fields cast so far stay set; for example, if only
        // the second cast fails, detailCallback is kept and progressCallback stays null.
        try {
            detailCallback = (LoadStateCallback) getActivity();
            progressCallback = (PhotoViewCallback) getActivity();
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
        // Applies the saved comment state to the new presenter. On first creation this is the
        // fresh, empty snapshot made above.
        commentPresenter.restoreState(commentSaveState);
        return true;
    }

    /**
     * Runs on every global layout of the list but acts only once, and only for web articles. If
     * the holder at newsItemPosition is not yet a WebViewHolder because rows are not bound, it
     * logs and tries again on the next layout.
     */
    private void loadWebView() {
        if (!isWebNews() || webParent != null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsItemPosition);
        if (holder instanceof NewsDetailAdapter.WebViewHolder) {
            webParent = (NewsDetailWebParent) ((NewsDetailAdapter.WebViewHolder) holder).itemView;
            // Forwards progress and dismiss events to the host's PhotoViewCallback. On dismiss it
            // first measures the body row if no height is known yet, so read depth has a base.
            webParent.setIProgressListener(new PhotoViewCallback() {
                @Override
                public void onPositionChanged(int progress) {
                    if (progressCallback != null) {
                        progressCallback.onPositionChanged(progress);
                    }
                }

                @Override
                public void onDismiss() {
                    if (webItemHeight == 0) {
                        updateWebOffset();
                    }
                    if (progressCallback != null) {
                        progressCallback.onDismiss();
                    }
                }
            });
            // Loads the article into the web view, then resumes it, because onResume may have run
            // before the web view existed. It then gives the web view focus.
            webParent.loadDataByInfo(newsInfo, url);
            webParent.onResume();
            webParent.setFocusable(true);
            webParent.requestFocus();
            LogFactory.createLog().i("getWebview1");
        } else {
            LogFactory.createLog().i("getWebview2");
        }
    }

    /**
     * True for linkType 1 or 8192. For exactly these types onNewsInfoLoaded adds no native body
     * row (itemType 13), and loadWebView takes over the body.
     */
    private boolean isWebNews() {
        return newsInfo != null && (newsInfo.linkType == 1 || newsInfo.linkType == 8192);
    }

    /**
     * The global-layout listener fires on every layout pass and drives loadWebView. ShareMenuView
     * receives the activity as a SelectionListener only when the activity implements it, and null
     * otherwise.
     */
    private void bindViews(View rootLayout) {
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.news_detail_native_recyclerView);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadWebView();
            }
        });

        footView = (NewsDetailFootView) rootLayout.findViewById(R.id.news_detail_native_foot_view);
        loadingView = (LoadingAnimationView) rootLayout.findViewById(R.id.news_detail_native_loading_view);
        danmakuLayout = (DanmakuHeartLayout) rootLayout.findViewById(R.id.danmaku_layout);
        danmakuLayout.listener = this;

        shareMenu = new ShareMenuView(getContext(), newsInfo, getActivity() instanceof SelectionListener ? (SelectionListener) getActivity() : null);
    }

    private void registerObservers() {
        // Each registration here has a matching removal in onDestroy with the same action name and
        // the tag "NewsDetailNativeFragment".
        NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", originalImageObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", adBackObserver);
        CacheCleaner.registerObserver("NewsDetailNativeFragment", networkObserver, XZAplication.getInstance());
        loadingView.setClickListener(new LoadingAnimationView.LoadingClickListener() {
            @Override
            public void onClick() {
                // A retry tap starts a new detail request only when none is outstanding and no
                // rows exist, which is the state left by a failed first load.
                if (loadingMore || itemList == null || itemList.size() != 0) {
                    return;
                }
                footView.setVisibility(View.GONE);
                loadingView.showLoading(0);
                newsDetailPresenter.loadDetail();
                loadingMore = true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, read depth is refreshed. If the presenter has more
                // comments and the last fully visible row is within 8 of the end, the next page is
                // requested. For example, with 50 items and row 42 fully visible, 42 ≥ 42 triggers
                // loadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateWebOffset();
                    if (!commentPresenter.endReached) {
                        int theBiggestVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (theBiggestVisibleItemPosition >= adapter.getItemCount() - 8) {
                            commentPresenter.loadMore();
                            if (adapter != null) {
                                adapter.notifyItemChanged(theBiggestVisibleItemPosition);
                            }
                        }
                    }
                }
                // Runs on every scroll-state change, not only on idle, so the furthest position
                // reached is never missed.
                updateLastVisible();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For non-web articles only, keeps measuring the body row while scrolling until a
                // height is known.
                if (webItemHeight == 0 && !isWebNews()) {
                    updateWebOffset();
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (adapter != null) {
                    // Forwards row show and hide events to the adapter with the child's adapter
                    // position, which RecyclerView may report as NO_POSITION while a row is being
                    // removed.
                    adapter.onRecyclerItemShow(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (adapter != null) {
                    adapter.onRecyclerItemHide(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                    // When the title row leaves the screen and the article has a title, automatic
                    // scroll-to-top for the banner ad is turned off.
                    boolean hasTitle = newsInfo != null && !TextUtils.isEmpty(newsInfo.title);
                    if (view != null && (view instanceof NewsDetailTitleView) && hasTitle) {
                        scrollToTopBanner = false;
                        LogFactory.createLog().i("Seiya onChildViewDetachedFromWindow");
                    }
                }
            }
        });
    }

    /**
     * Keeps the maximum only; for example, after seeing 12 and then 8, the field stays 12.
     */
    private void updateLastVisible() {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (lastVisiblePosition < lastVisibleItemPosition) {
            lastVisiblePosition = lastVisibleItemPosition;
        }
    }

    private void setupAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        // For every ad whose adSource matches the constant, another ad for the same place is
        // preloaded. For place "13", an ad of that source is moved into a floating top banner, but
        // only on fresh creation. Ads from other sources instead scroll the list to the top after
        // 80 ms, unless the reader has already scrolled the title away.
        adapter.setAdCallback(new NewsAdView.OnAdViewListener() {
            @Override
            public void onAdLoaded(AdModel adModel) {
                boolean isTorrobexAd = "Torrobex".equals(adModel.adSource);
                if (isTorrobexAd) {
                    AdManager.getInstance().preloadTorrobexAd(XZAplication.getInstance(), adModel.placeId, 1);
                }
                if ("13".equals(adModel.placeId)) {
                    if (isTorrobexAd) {
                        if (!fromSavedState) {
                            showTopBanner(adModel);
                        }
                    } else if (getView() != null && scrollToTopBanner) {
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }, 80);
                    }
                    LogFactory.createLog().i("mScrollToTopBanner is " + scrollToTopBanner);
                }
            }
        });

        // When the host activity's showAd flag is false, the adapter uses view mode 1, the same
        // mode onNewsInfoLoaded selects when the article's isDisplayAd is 0.
        if (getActivity() instanceof NewsDetailNativeActivity && !((NewsDetailNativeActivity) getActivity()).showAd) {
            adapter.setViewMode(1);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (isViewPrepared() && getUserVisibleHint() && !isHidden() && !loadingMore && itemList != null
                && itemList.size() == 0) {
            footView.setVisibility(View.GONE);
            loadingView.showLoading(0);
            newsDetailPresenter.loadDetail();
            loadingMore = true;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState state = new ISaveState();
        state.newsInfo = newsInfo;
        state.fromNewsInfo = fromNewsInfo;
        state.source = source;
        state.url = url;
        state.fromClass = fromClass;
        state.position = position;
        state.fromLock = fromLock;
        state.poll = poll;
        state.recommendList = recommendList;
        state.hotComments = hotComments;
        state.allComments = allComments;
        if (commentPresenter != null) {
            commentPresenter.saveState(commentSaveState);
        }
        state.commentSaveState = commentSaveState;
        outState.putParcelable("NewsDetailNativeFragment", state);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        ISaveState state = savedInstanceState.getParcelable("NewsDetailNativeFragment");
        if (state != null) {
            newsInfo = state.newsInfo;
            fromNewsInfo = state.fromNewsInfo;
            source = state.source;
            url = state.url;
            fromClass = state.fromClass;
            position = state.position;
            fromLock = state.fromLock;
            poll = state.poll;
            recommendList = state.recommendList;
            hotComments = state.hotComments;
            allComments = state.allComments;
            commentSaveState = state.commentSaveState;
            if (commentPresenter != null) {
                commentPresenter.restoreState(commentSaveState);
            }
        }
    }

    /**
     * Reads the launch extras after setting the fragment's class loader on the bundle, so the
     * app's Parcelable classes can be read back. Missing extras fall back to defaults: position 0
     * and source 1. Returns false when there is no intent or no article.
     */
    public boolean getDataFromIntent(Intent intent) {
        if (intent == null)
            return false;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.setClassLoader(this.getClass().getClassLoader());
            newsInfo = bundle.getParcelable("extra_info");
            fromNewsInfo = bundle.getParcelable("extra_info_from");
            position = bundle.getInt("extra_position", 0);
            fromClass = bundle.getString("extra_class");
            source = bundle.getInt("extra_src", 1);
            url = bundle.getString("url");
            fromLock = bundle.getBoolean("isFromLock");

            LogFactory.createLog().i("getDataFromIntent mPosition : " + position);
            LogFactory.createLog().i("getDataFromIntent mPosition : " + fromClass);
            LogFactory.createLog().i("getDataFromIntent mPosition : " + source);

        }
        if (newsInfo == null)
            return false;

        if (source == 3) {
            FlowNewsCache.getInstance().putImages(newsInfo, newsInfo.listImages);
        }
        return true;
    }

    private void setupFootView() {
        // Binds the footer to the article and its loaded detail, so it must run after
        // newsDetailInfo is set. A comment tap opens the dialog only when allowComment is 0; any
        // other value shows a toast instead.
        footView.bind(newsInfo, newsInfo.newsDetailInfo, new NewsDetailFootView.FootActionListener() {
            @Override
            public void onBackClick() {
                finishWithResult();
            }

            @Override
            public void onCommentClick() {
                if (newsInfo == null || newsInfo.newsDetailInfo == null) {
                    return;
                }
                if (newsInfo.newsDetailInfo.allowComment == 0) {
                    commentPresenter.showCommentDialog();
                } else {
                    ToastUtils.show(XZAplication.getInstance(), XZAplication.getInstance().getResources().getString(R.string.news_detail_not_comment), 1000);
                }
            }

            @Override
            public void onCollectClick() {
                if (sharePresenter != null) {
                    sharePresenter.toggleCollection();
                }
            }

            @Override
            public void onCommentCountClick() {
                AnalyticsReporter.trackEvent(XZAplication.getInstance(), "article_comments");
                // Moves the comment section header to the top of the screen. Before comments are
                // appended, commentPosition is still 0, so this scrolls to the first row.
                layoutManager.scrollToPositionWithOffset(commentPosition, 0);
            }

            @Override
            public void onShareClick(View v) {
                // Sends the share analytics events before opening the dialog. Any exception while
                // building the JSON is printed and ignored, so the dialog still appears.
                com.appsflyer.AppsFlyerLib.getInstance().trackEvent(XZAplication.getInstance(), AnalyticsKeys.SHARE_EVENT, null);

                JSONObject param = new JSONObject();
                try {
                    param.put("from", "article_bottom_share");
                    param.put("content_id", newsInfo.contentId);
                    param.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
                    param.put("scenario", newsInfo.scenario);

                    AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "article_share", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new NewsSharedDialog.ShareDialogBuilder(getContext(), new NewsSharedDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(Dialog dialog, int position) {
                        try {
                            dialog.dismiss();
                            // The extra share parameter is added only for the first option
                            // (position 0) and only when the article's scenario equals the
                            // constant shown.
                            boolean addParam = (position == 0) && "0x010125".equals(newsInfo.scenario);
                            ShareUtil.shareNewsFrom((Activity) getContext(), position, newsInfo, newsInfo.shareUrl, addParam,
                                    "article_bottom_share");

                            NewsSharedDialog.shareToWithScenario(getContext(), position, "article_bottom_share", newsInfo.contentId, newsInfo.contentType, newsInfo.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build().show();
            }
        });
    }

    /**
     * True for hours 0 through 6 and 22 through 23. For example, 6:59 gives hour 6 and returns
     * true, while 21:30 gives 21 and returns false.
     */
    private boolean isNightTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour <= 6 || hour >= 22;
    }

    public void showNightGuide() {
        // Shows the guide only when night mode is off, the hour counts as night, and the
        // "night_guide" flag is unset. The flag is saved right after inflating, so it shows at
        // most once. Inflating removes the stub, so a repeat lookup returns null and the null
        // check skips it.
        if (!XZAplication.getInstance().nightMode && isNightTime()
                && !SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "night_guide")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewStub stub = (ViewStub) rootLayout.findViewById(R.id.nightModeGuideView);
                    if (stub != null) {
                        final View guide = stub.inflate();
                        GuideAnimator.playGuideAnimation(guide, 2000L, 3000L, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guide.setVisibility(View.GONE);
                            }
                        });
                        SPUtils.putBoolean(XZAplication.getInstance().getApplicationContext(), "night_guide", true);
                    }
                }
            });
        }
    }

    /**
     * Proceeds only for place "13" with a positive configured age and an ad view attached to a
     * parent. It moves the ad out of its row into a banner at the top of the root, after saving
     * its alpha and dimming it to 0.5 in night mode. After age seconds (for example, 3 becomes
     * 3000 ms), scrolling begins to push the banner away.
     */
    private void showTopBanner(AdModel adModel) {
        long age = AdConfig.getInstance(getContext()).getAdAge(adModel.placeId);
        if (!"13".equals(adModel.placeId) || age <= 0 || rootLayout == null || adModel.getAdView() == null) {
            return;
        }
        final View adView = adModel.getAdView();
        final ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent == null) {
            return;
        }
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.news_detail_top_banner_ad, null);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parent.removeView(adView);
        layout.addView(adView);
        rootLayout.addView(layout, params);
        final float alpha = adView.getAlpha();
        adView.setAlpha(((XZAplication) getContext().getApplicationContext()).nightMode ? 0.5f : 1f);
        // Fires once on the next layout, setting the ad's old parent to the measured ad height so
        // the empty row keeps its space while the ad floats above.
        adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                parent.getLayoutParams().height = view.getMeasuredHeight();
                parent.requestLayout();
                view.removeOnLayoutChangeListener(this);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The banner shifts up by each scroll delta and is clamped so it never
                        // drops below the top. For example, top 0 with dy 40 gives -40; then dy
                        // -60 gives min(20, 0), which is 0.
                        int top = Math.min(layout.getTop() - dy, 0);
                        params.setMargins(0, top, 0, 0);
                        layout.requestLayout();
                        // When the banner's bottom passes the top edge, the listener removes
                        // itself and the ad goes back to its original parent with its saved alpha.
                        if (layout.getBottom() <= 0) {
                            recyclerView.removeOnScrollListener(this);
                            rootLayout.removeView(layout);
                            layout.removeView(adView);
                            parent.addView(adView);
                            adView.setAlpha(alpha);
                        }
                    }
                });
            }
        }, age * 1000);
    }

    /**
     * Reacts only to events whose "id" matches the article id, ignoring case. It updates the
     * collected flag on the article, on its detail (1 or 0) and in the footer.
     */
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data == null) {
                log.i("date is null !!!");
                return;
            }

            Bundle bundle = (Bundle) data;
            String id = bundle.getString("id");
            boolean isCollect = bundle.getBoolean("isCollect");
            if (id == null || !id.equalsIgnoreCase(newsInfo.contentId)) {
                return;
            }
            newsInfo.setCollected(isCollect);
            if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                newsInfo.newsDetailInfo.isCollected = isCollect ? 1 : 0;
            }

            footView.setCollected(isCollect);
        }
    };

    /**
     * The event carries an array whose first two entries must match the article's scenario and
     * content id, plus an image index in "data2". A match marks that image and reloads the body
     * row's images. The same index is then applied to the first related item with the same content
     * id.
     */
    private EventEye.IObserver originalImageObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
            log.d("onLoadingOriginalImageListener()");
            String[] imageInfo = bundle.getStringArray("data");
            int position = bundle.getInt("data2");
            if (imageInfo == null || imageInfo.length < 2) {
                return;
            }

            if (newsInfo.scenario.equals(imageInfo[0]) && newsInfo.contentId.equals(imageInfo[1])) {
                if (newsInfo.listImages != null && newsInfo.listImages.size() > position) {
                    newsInfo.listImages.get(position).flag = true;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsItemPosition);
                    if (holder instanceof NewsDetailAdapter.ContentViewHolder) {
                        ((NewsDetailAdapter.ContentViewHolder) holder).content.loadImages();
                    }
                }
            }

            // Returns when either the related section or the comment section has not been
            // appended, since both start positions stay 0 until then.
            if (recommendPosition <= 0 || commentPosition <= 0) {
                return;
            } else {
                int length = recommendList.size();
                // List index i maps to related item i - recommendPosition, limited by both the
                // comment start and the list length. The change is signalled at adapter position i
                // + 1.
                for (int i = recommendPosition; i < commentPosition && i - recommendPosition < length; i++) {
                    FlowNewsinfo recommendNews = recommendList.get(i - recommendPosition);
                    if (recommendNews != null && recommendNews.contentId != null && recommendNews.contentId.equals(imageInfo[1])) {
                        if (recommendNews.listImages != null && recommendNews.listImages.size() > position) {
                            recommendNews.listImages.get(position).flag = true;
                            if (adapter != null) {
                                adapter.notifyItemChanged(i + 1);
                            }
                        }
                        break;
                    }
                }
            }

        }
    };

    private EventEye.IObserver adBackObserver = new EventEye.IObserver() {
        // Acts only while the adapter exists and the fragment is visible. For placeholder "15", it
        // walks the visible rows and hands each ad-holder row whose item has an empty adKey to the
        // adapter.
        @Override
        public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
            if (adapter != null && getUserVisibleHint()) {
                String adPlaceHolder = bundle.getString("adPlaceHolder");
                int adCount = bundle.getInt("AdCount");
                if ("15".equals(adPlaceHolder)) {
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    int size = itemList.size();

                    for (int i = start; i <= end; ++i) {
                        // Visible positions can be -1 when nothing is laid out, so each index is
                        // checked against the list bounds.
                        if (i >= 0 && i < size) {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                            FlowNewsinfo baseDetail = null;
                            if (itemList.get(i) instanceof FlowNewsinfo) {
                                baseDetail = (FlowNewsinfo) itemList.get(i);
                            }
                            if (holder instanceof ChannelListAdapter.AdViewHolder && baseDetail != null && TextUtils.isEmpty(baseDetail.adKey)) {
                                adapter.addItem(baseDetail);
                                adapter.notifyItemChanged(i);
                                // Stops after AdCount such rows. A count of 0 or less never
                                // reaches 0 after the decrement, so every matching visible row is
                                // handled.
                                if (--adCount == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Caches whether images may load. On events with "ret" true, it re-checks the setting; only a
     * change from blocked to allowed reloads the body images, while a change the other way just
     * updates the cache.
     */
    private EventEye.IObserver networkObserver = new EventEye.IObserver() {
        // Evaluated when the fragment object is constructed, as part of its field initialisers.
        private boolean canLoadImage = GlideImageLoader.canLoadImg(XZAplication.getInstance());

        @Override
        public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
            boolean settingChanged = bundle != null && bundle.getBoolean("ret");
            if (!settingChanged) {
                return;
            }
            boolean canLoad = GlideImageLoader.canLoadImg(XZAplication.getInstance());
            if (canLoadImage != canLoad) {
                canLoadImage = canLoad;
                if (canLoadImage) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsItemPosition);
                    if (holder instanceof NewsDetailAdapter.ContentViewHolder) {
                        ((NewsDetailAdapter.ContentViewHolder) holder).content.loadImages();
                    }
                }
            }
        }
    };

    private void reportReadStart() {
        // getPageMode returns 1 or 2, so the page_mode attribute is always attached. The argument
        // 1 is passed with every read-start report from this fragment.
        int mode = getPageMode();
        HashMap<String, String> otherAttr = null;
        if (mode != 0) {
            otherAttr = new HashMap<>();
            otherAttr.put("page_mode", String.valueOf(mode));
        }
        log.i("阅读时长统计 原生页 start pageMode:" + mode);
        AnalyticsReporter.reportNewsReadStart(newsInfo, 1, otherAttr);
    }

    private void reportReadEnd() {
        // The source article's id and hex type are attached when it is known; otherwise both are
        // sent as null.
        String contentId = null;
        String contentType = null;
        if (fromNewsInfo != null) {
            contentId = fromNewsInfo.contentId;
            contentType = StringUtils.intToHexString(fromNewsInfo.contentType, 8);
        }
        log.i("阅读时长统计 原生页 end");
        AnalyticsReporter.reportNewsReadEnd(newsInfo, contentId, contentType);
    }

    /**
     * Gives 2 for linkType 256 and 1 for all other types.
     */
    private int getPageMode() {
        return newsInfo.linkType == 256 ? 2 : 1;
    }

    /**
     * Does nothing until the body row has been reached. Once that row is above the screen and its
     * height is known, all of it counts as read. Otherwise visible height is the list height minus
     * the row's top; for example, 1800 - (-600) = 2400 on a 3000-pixel row.
     */
    private void updateWebOffset() {
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        int firstNews = layoutManager.findFirstVisibleItemPosition();
        int lastNews = layoutManager.findLastVisibleItemPosition();
        if (lastNews < newsItemPosition) {
            return;
        }
        if (newsItemPosition < firstNews && webItemHeight > 0) {
            webVisibleHeight = webItemHeight;
        } else {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsItemPosition);
            if (holder != null && holder.itemView != null) {
                webItemHeight = holder.itemView.getHeight();
                webVisibleHeight = recyclerView.getHeight() - holder.itemView.getTop();
            }
        }
    }

    /**
     * Truncates to a whole percent and gives 0 when no height is known. For example, 2400 of 3000
     * gives 80. The value is clamped because the visible height can exceed a short row's height.
     */
    private void reportReadProgress() {
        int percent = 0;
        if (webItemHeight > 0) {
            percent = (int) (webVisibleHeight * 100f / webItemHeight);
        }
        if (percent > 100) {
            percent = 100;
        }
        AnalyticsReporter.reportNewsReadDepth(newsInfo, percent);
    }

    @Override
    public void onLeftClick(View clickView) {
        finishWithResult();
    }

    @Override
    public void onRightClick(View clickView) {
        AnalyticsReporter.trackEvent(XZAplication.getInstance(), "article_more_option");
        InputMethodManager imm = (InputMethodManager) XZAplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(clickView.getWindowToken(), 0);
        commentPresenter.dismissDialog();
        sharePresenter.showFontSettings();
    }

    @Override
    public void onTextSizeChanged() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsItemPosition);
        if (holder instanceof NewsDetailAdapter.ContentViewHolder) {
            ((NewsDetailAdapter.ContentViewHolder) holder).content.refreshTextSize();
        } else if (holder instanceof NewsDetailAdapter.WebViewHolder) {
            ((NewsDetailWebParent) ((NewsDetailAdapter.WebViewHolder) holder).itemView).refreshDetail();
        } else {
            adapter.setRefreshPending(true);
        }
    }

    @Override
    public void onNewsInfoLoaded(FlowNewsinfo loadedNewsInfo) {
        loadingMore = false;
        if (loadedNewsInfo == null || loadedNewsInfo.newsDetailInfo == null) {
            if (!NetWorkUtil.isNetworkAvailable(XZAplication.getInstance())) {
                loadingView.showNoNetwork();
            } else {
                loadingView.showLoadFailed();
            }
            return;
        }
        newsInfo.newsDetailInfo = loadedNewsInfo.newsDetailInfo;
        if (loadedNewsInfo.isDisplayAd == 0) {
            adapter.setViewMode(1);
        }
        loadingView.hideLoading();
        footView.setVisibility(View.VISIBLE);
        setupFootView();
        int size;

        // The row of type 12 is added first, but only for the listed link types.
        if (loadedNewsInfo.linkType == 2 || loadedNewsInfo.linkType == 4 || loadedNewsInfo.linkType == 256
                || loadedNewsInfo.linkType == 1 || loadedNewsInfo.linkType == 8192 || loadedNewsInfo.linkType == 4096) {
            BaseDetail news = new BaseDetail();
            news.itemType = 12;
            itemList.add(news);
        }
        // Link types 1 and 8192 get no native body row, since loadWebView supplies that body
        // instead.
        if (loadedNewsInfo.linkType != 1 && loadedNewsInfo.linkType != 8192) {
            loadedNewsInfo.itemType = 13;
            itemList.add(loadedNewsInfo);
        }

        size = itemList.size();
        // Taken right after the top and body rows are added, and used as the body holder's adapter
        // position.
        newsItemPosition = size;

        if (loadedNewsInfo.linkType != 64) {
            FlowNewsinfo authorNews = loadedNewsInfo.copy();
            authorNews.itemType = 14;
            itemList.add(authorNews);
        }
        // A live header is added when linkType is 256 with a non-empty detail url, or when the
        // lowest bit of contentType is set; for example, contentType 5 sets it.
        boolean hasLiveHeader = (loadedNewsInfo.contentType & 1) == 1;
        if (loadedNewsInfo != null && ((loadedNewsInfo.linkType == 256 && loadedNewsInfo.newsDetailInfo != null && !TextUtils.isEmpty(loadedNewsInfo.newsDetailInfo.url)) || hasLiveHeader)) {
            FlowNewsinfo liveHeader = loadedNewsInfo.copy();
            liveHeader.itemType = 15;
            itemList.add(liveHeader);
        }

        BaseDetail summaryLine = new BaseDetail();
        summaryLine.itemType = 3;
        itemList.add(summaryLine);
        // The subscribe row needs a non-web type other than 64, an online article whose scenario
        // is not the constant shown, a non-empty tSource, and a subscription status that allows
        // subscribing.
        if (loadedNewsInfo.linkType != 1 && loadedNewsInfo.linkType != 8192
                && loadedNewsInfo.linkType != 64 && !loadedNewsInfo.offline && !"0x010180".equals(loadedNewsInfo.scenario)
                && !TextUtils.isEmpty(loadedNewsInfo.tSource) && loadedNewsInfo.subscriptionStatus != null && loadedNewsInfo.subscriptionStatus.getCanBeSubscribed()) {
            FlowNewsinfo subscribeHeader = loadedNewsInfo.copy();
            subscribeHeader.itemType = 17;
            itemList.add(subscribeHeader);
        }

        BaseDetail relatedLine = new BaseDetail();
        relatedLine.itemType = 2;
        itemList.add(relatedLine);
        contentEndPosition = itemList.size();

        if (adapter != null) {
            // The list was empty before this call, because both load triggers require that, so the
            // whole range is inserted from index 0.
            adapter.notifyItemRangeInserted(0, itemList.size());
        }
        // On wifi the poll, related and comment requests start together and are merged later.
        // Otherwise only the poll is requested here, and its callback starts the chain.
        wifiConnected = NetWorkUtil.isWifiConnected(XZAplication.getInstance());
        if (wifiConnected) {
            pollPresenter.loadArticlePoll();
            recommendPresenter.loadRelevantNews();
            commentPresenter.loadInitial();
        } else {
            pollPresenter.loadArticlePoll();
        }

        showNightGuide();
    }

    @Override
    public void onPollLoaded(Poll updatedPoll) {
        if (wifiConnected) {
            mergeLoadedData(1, updatedPoll, null, null, null, 0, false);
        } else {
            if (poll != null && poll.items != null) {
                int size = itemList.size();
                pollPosition = size;
                DetailModule pollHeader = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_poll_header_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_poll_title), XZAplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
                pollHeader.itemType = 4;
                itemList.add(pollHeader);
                poll.itemType = 5;
                itemList.add(poll);

                if (adapter != null) {
                    adapter.notifyItemRangeInserted(size, itemList.size() - size);
                }
            }
            recommendPresenter.loadRelevantNews();
        }
    }

    @Override
    public void onRelatedNewsLoaded(ArrayList<FlowNewsinfo> moreNews) {
        if (wifiConnected) {
            mergeLoadedData(2, null, moreNews, null, null, 0, false);
        } else {
            if (moreNews != null && moreNews.size() > 0) {
                recommendList.addAll(moreNews);
            }
            LogFactory.createLog().i("recommendAdIndex mRecommendList.size(): " + recommendList.size());
            if (recommendList.size() > 0) {
                int size = itemList.size();
                recommendPosition = size;

                DetailModule recommendHeader = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_recommend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_recommend_title), "");
                recommendHeader.itemType = 4;
                itemList.add(recommendHeader);

                itemList.addAll(recommendList);
                BaseDetail recommendEndPos = new BaseDetail();
                recommendEndPos.itemType = 8;
                itemList.add(recommendEndPos);
                recommendEndPosition = itemList.size();
                LogFactory.createLog().i("recommendAdIndex : " + recommendEndPosition);
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(size, itemList.size() - size);
                }
            }
            commentPresenter.loadInitial();
        }
    }

    @Override
    public void onCommentsLoaded(List<NewsDetailComment> hotList, List<NewsDetailComment> newList, int totalCount, boolean endReached) {
        if (wifiConnected) {
            mergeLoadedData(4, null, null, hotList, newList, totalCount, endReached);
        } else {
            if (hotList != null && hotList.size() > 0) {
                hotComments.addAll(hotList);
            }

            if (newList != null && newList.size() > 0) {
                allComments.addAll(newList);
            }

            if (hotComments != null && hotComments.size() == 0 && allComments != null && allComments.size() == 0) {
                int maxSize = itemList.size();
                commentPosition = maxSize;
                allCommentPosition = maxSize;

                DetailModule commentHeader = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_all_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                commentHeader.itemType = 4;
                itemList.add(commentHeader);

                BaseDetail commentDivider = new BaseDetail();
                commentDivider.itemType = 10;
                itemList.add(commentDivider);

                if (adapter != null) {
                    adapter.notifyItemRangeInserted(maxSize, itemList.size() - maxSize);
                }
            } else {
                // Hot comments get their own header first. allCommentPosition is then taken, so it
                // marks where the "all" header begins. A row of type 11 is added while more pages
                // remain.
                int maxSize = itemList.size();
                boolean hasComment = false;
                commentPosition = maxSize;

                int finalPos = 0;
                if (hotComments.size() > 0) {
                    DetailModule hotHeader = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_hot_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
                    hotHeader.itemType = 4;
                    itemList.add(hotHeader);

                    itemList.addAll(hotComments);

                    hasComment = true;
                    finalPos = hotComments.size();
                }

                allCommentPosition = itemList.size();

                if (allComments.size() > 0) {
                    DetailModule allHeader = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_all_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                    allHeader.itemType = 4;
                    itemList.add(allHeader);

                    itemList.addAll(allComments);

                    hasComment = true;
                }


                if (!endReached) {
                    BaseDetail commentEndPos = new BaseDetail();
                    commentEndPos.itemType = 11;
                    itemList.add(commentEndPos);
                    hasComment = true;
                }

                if (hasComment) {
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(maxSize, itemList.size() - maxSize);
                    }

                    showDanmakus(hotComments, allComments);
                }
                // The displayed count is the number of hot comments plus the server total; for
                // example, 3 hot and 40 total give 43.
                newsInfo.commentCount = finalPos + totalCount;
                footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
            }
        }
    }

    /**
     * Each callback ORs its bit into loadedMask and buffers its data. The poll needs no copying
     * because the shared instance is used. The comment count and the "more" row come from the
     * presenter's totalCount and endReached, not from the arguments.
     */
    public void mergeLoadedData(int loaded, Poll updatePoll, ArrayList<FlowNewsinfo> moreNews, List<NewsDetailComment> hotList, List<NewsDetailComment> newList, int totalCount, boolean endReached) {
        loadedMask |= loaded;

        if (loaded != 1) {
            if (loaded == 2) {
                if (moreNews != null && moreNews.size() > 0) {
                    recommendList.addAll(moreNews);
                }
            } else if (loaded == 4) {
                if (hotList != null && hotList.size() > 0) {
                    hotComments.addAll(hotList);
                }
                if (newList != null && newList.size() > 0) {
                    allComments.addAll(newList);
                }
            }
        }

        // 7 means all three bits are set. For example, comments first (4), then the poll (5), then
        // related news (7) starts the build, which adds poll, related and comment rows in that
        // fixed order.
        if ((loadedMask & 7) == 7) {
            int maxSize = itemList.size();
            if (poll != null && poll.items != null) {
                pollPosition = itemList.size();
                DetailModule detailModule = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_poll_header_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_poll_title), XZAplication.getInstance().getResources().getString(R.string.news_detail_poll_subtitle));
                detailModule.itemType = 4;
                itemList.add(detailModule);
                poll.itemType = 5;
                itemList.add(poll);
            }
            if (recommendList.size() > 0) {
                recommendPosition = itemList.size();
                DetailModule recommendHeader = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_recommend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_recommend_title), "");
                recommendHeader.itemType = 4;
                itemList.add(recommendHeader);

                itemList.addAll(recommendList);
                BaseDetail recommendDivider = new BaseDetail();
                recommendDivider.itemType = 8;
                itemList.add(recommendDivider);
                recommendEndPosition = itemList.size();
            }
            if (hotComments != null && hotComments.size() == 0 && allComments != null && allComments.size() == 0) {
                commentPosition = allCommentPosition = itemList.size();

                DetailModule commentModule = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_all_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                commentModule.itemType = 4;
                itemList.add(commentModule);

                BaseDetail commentDivider = new BaseDetail();
                commentDivider.itemType = 10;
                itemList.add(commentDivider);
            } else {
                boolean hasTotal = false;
                int finalPos = 0;
                commentPosition = itemList.size();
                if (hotComments.size() > 0) {
                    DetailModule commentModule = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_hot_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
                    commentModule.itemType = 4;
                    itemList.add(commentModule);

                    itemList.addAll(hotComments);

                    hasTotal = true;
                    finalPos = hotComments.size();
                }

                allCommentPosition = itemList.size();
                if (allComments.size() > 0) {
                    DetailModule commentModule = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_all_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                    commentModule.itemType = 4;
                    itemList.add(commentModule);

                    itemList.addAll(allComments);

                    hasTotal = true;

                }

                if (!commentPresenter.endReached) {
                    BaseDetail commentDivider = new BaseDetail();
                    commentDivider.itemType = 11;
                    itemList.add(commentDivider);
                    hasTotal = true;
                }

                if (hasTotal) {
                    showDanmakus(hotComments, allComments);
                }
                newsInfo.commentCount = finalPos + commentPresenter.totalCount;
                footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
            }
            // A single range insert covers every row appended by the merge, and it is skipped when
            // nothing was added.
            if (itemList.size() > maxSize && adapter != null) {
                adapter.notifyItemRangeInserted(maxSize, itemList.size() - maxSize);
            }
        }
    }

    @Override
    public void onAllCommentsLoaded(List<NewsDetailComment> newComments, int totalCount, boolean endReached) {

        if (allCommentPosition > 0) {
            for (int i = allCommentPosition; i < itemList.size(); i++) {
                itemList.set(i, null);
            }

            Iterator<BaseDetail> it = itemList.iterator();
            while (it.hasNext()) {
                if (it.next() == null) {
                    it.remove();
                }
            }
        }

        allCommentPosition = itemList.size();
        if (newComments != null && newComments.size() > 0) {
            allComments.addAll(newComments);
        }
        DetailModule commentModule = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_all_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
        commentModule.itemType = 4;
        itemList.add(commentModule);

        itemList.addAll(allComments);

        if (!endReached) {
            BaseDetail commentDivider = new BaseDetail();
            commentDivider.itemType = 11;
            itemList.add(commentDivider);
        }

        // The list shrank and grew in place, so a full refresh is used instead of range
        // notifications.
        adapter.notifyDataSetChanged();
        newsInfo.commentCount = hotComments.size() + totalCount;
        footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
        // Only the newly loaded comments become overlay items here; the hot comments and earlier
        // pages are not added again.
        ArrayList<Danmaku> danmakuList = new ArrayList<Danmaku>();
        if (newComments != null) {
            int len = newComments.size();
            for (int i = 0; i < len; ++i) {
                NewsDetailComment comment = newComments.get(i);
                Danmaku danmaku = new Danmaku(comment);
                danmakuList.add(danmaku);

            }
            danmakuLayout.danmakuContainer.setDanmakus(danmakuList);

        }
    }

    @Override
    public void onLocalReplyAdded(NewsDetailComment comment) {
        if (comment != null) {
            comment.itemType = 9;
            allComments.add(0, comment);
            newsInfo.commentCount += 1;
            commentPresenter.totalCount += 1;
            footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
            onAllCommentsLoaded(null, newsInfo.commentCount - hotComments.size(), itemList.get(itemList.size() - 1).itemType != 11);
            // Scrolls so the rebuilt "all comments" header sits at the top of the screen.
            layoutManager.scrollToPositionWithOffset(allCommentPosition, 0);

            // Both branches add the reply to the overlay. Scrolling starts on its own only when
            // "hide_danmaku" is false (its default is true) and auto-play is on. The first item
            // also tells the host that data is ready.
            if (!SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
                Danmaku danmaku = new Danmaku(comment);
                if (danmakus == null) {
                    detailCallback.onDataReady();
                    danmakus = new ArrayList<Danmaku>();
                    danmakus.add(danmaku);
                    danmakuLayout.danmakuContainer.setDanmakus(danmakus);
                    if (autoPlayDanmaku) {
                        danmakuLayout.danmakuContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                danmakuLayout.danmakuContainer.startScroll();
                            }
                        });
                    }
                } else {
                    danmakuLayout.danmakuContainer.addDanmaku(danmaku);
                }
            } else {
                Danmaku danmaku = new Danmaku(comment);
                if (danmakus == null) {
                    detailCallback.onDataReady();
                    danmakus = new ArrayList<Danmaku>();
                    danmakus.add(danmaku);
                    danmakuLayout.danmakuContainer.setDanmakus(danmakus);
                } else {
                    danmakuLayout.danmakuContainer.addDanmaku(danmaku);
                }
            }
        }
        // After a local reply, the login guide helper is asked to possibly show its prompt with
        // type 2.
        GuideLoginDialogHelper.maybeShowGuideLogin(getActivity(), null, 2);
    }

    @Override
    public void onFinish() {
        finishWithResult();
    }

    /**
     * Replaces the overlay list with a new one holding one item per comment, hot comments first
     * and then all comments. Null lists are skipped.
     */
    public void buildDanmakus(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments) {
        danmakus = new ArrayList<Danmaku>();
        Danmaku danmaku;
        if (hotComments != null) {
            int len = hotComments.size();
            for (int i = 0; i < len; ++i) {
                NewsDetailComment comment = hotComments.get(i);
                danmaku = new Danmaku(comment);
                danmakus.add(danmaku);
            }
        }
        if (allComments != null) {
            int len = allComments.size();
            for (int i = 0; i < len; ++i) {
                NewsDetailComment comment = allComments.get(i);
                danmaku = new Danmaku(comment);
                danmakus.add(danmaku);
            }
        }
    }

    @Override
    public void onDanmakuClick(Danmaku danmaku) {
        NewsDetailComment comment = new NewsDetailComment();
        comment.commentId = danmaku.getCommentId();
        comment.userName = danmaku.getUserName();
        comment.userSimpleName = danmaku.getUserSimpleName();
        comment.userAddress = danmaku.getUserAddress();
        comment.content = danmaku.getContent();
        commentPresenter.showReplyDialog(comment);
        log.i(comment.content);
    }

    @Override
    public void onDanmakuViewClick(DanmakuView danmakuView) {
        if (!danmakuView.data.isLiked()) {
            commentPresenter.setCommentLiked(danmakuView.data.comment, true);
            danmakuView.showLiked();
        }
        GuideLoginDialogHelper.maybeShowGuideLogin(getActivity(), newsInfo.contentId, 1);
    }

    /**
     * buildDanmakus always leaves a list, so the empty flag sent to the host reflects the comment
     * count. Scrolling is posted to the container only when items exist, "hide_danmaku" is false
     * and auto-play is on, so it starts on a later main-thread pass.
     */
    public void showDanmakus(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments) {
        buildDanmakus(hotComments, allComments);
        danmakuLayout.danmakuContainer.setDanmakus(danmakus);
        boolean hideDanmaku = SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
        boolean isEmpty = danmakus != null && danmakus.isEmpty();
        detailCallback.onLoadStateChanged(isEmpty);
        if (!(danmakus == null || danmakus.size() <= 0) && !hideDanmaku && autoPlayDanmaku) {
            danmakuLayout.danmakuContainer.post(new Runnable() {
                @Override
                public void run() {
                    danmakuLayout.danmakuContainer.startScroll();
                }
            });
        }
    }

    public void finishWithResult() {
        // Marks the article as read and broadcasts it with the origin class and position, so
        // listeners for this action can update the row that opened it. The activity is finished
        // only while the fragment is attached.
        if (fromClass != null) {
            newsInfo.ifRead = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", fromClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void onRefresh() {
        if (loadingView != null) {
            loadingView.startRefresh();
        }
    }

    /**
     * A Parcelable snapshot of the fragment's data for onSaveState. writeToParcel and the Parcel
     * constructor must handle fields in the same order, or every later field is read back wrong.
     */
    static final class ISaveState implements Parcelable {
        public static final Parcelable.Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
        private FlowNewsinfo newsInfo;
        private FlowNewsinfo fromNewsInfo = null;
        private int source = 0;
        private String url;
        private String fromClass = "";
        private boolean fromLock;
        private Poll poll;
        private ArrayList<FlowNewsinfo> recommendList;
        private ArrayList<NewsDetailComment> hotComments;
        private ArrayList<NewsDetailComment> allComments;
        private CommentPresenter.ICommentPresenterSaveState commentSaveState;

        private int position;

        ISaveState() {
        }

        protected ISaveState(Parcel in) {
            // The FlowNewsinfo class loader lets the nested Parcelable be created during
            // unparcelling.
            this.newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.fromNewsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.source = in.readInt();
            this.url = in.readString();
            this.fromClass = in.readString();
            this.position = in.readInt();
            this.poll = in.readParcelable(Poll.class.getClassLoader());
            // createTypedArrayList pairs with writeTypedList: a list written as null is read back
            // as null, and otherwise each element is rebuilt through the given CREATOR.
            this.recommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);

            this.hotComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.allComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.commentSaveState = in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.newsInfo, flags);
            dest.writeParcelable(this.fromNewsInfo, flags);
            dest.writeInt(this.source);
            dest.writeString(this.url);
            dest.writeString(this.fromClass);
            dest.writeInt(this.position);
            dest.writeParcelable(this.poll, flags);
            dest.writeTypedList(this.recommendList);
            dest.writeTypedList(this.hotComments);
            dest.writeTypedList(this.allComments);
            dest.writeParcelable(this.commentSaveState, flags);
        }
    }

}
