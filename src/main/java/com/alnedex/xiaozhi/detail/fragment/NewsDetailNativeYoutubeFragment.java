/*
 * Shows a news article's detail page as one RecyclerView inside a YouTube player host activity.
 * The presenters built in initPresenters load the article, a poll, related news and comments, and
 * call back into this fragment. Each callback appends rows to the shared items list and records
 * where its section starts. On Wi-Fi the three secondary loads run at once and are assembled only
 * after all three report back. Otherwise they run as a chain: poll, then related news, then
 * comments. The observers registered in bindListeners are removed again in onDestroy, and
 * ISaveState carries the loaded data across state restoration.
 */
package com.alnedex.xiaozhi.detail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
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
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.FlowNewsCache;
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
import com.alnedex.xiaozhi.detail.ui.NewsDetailYoutubePlayerActivity;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailFootView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailHeader;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailWebParent;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.adapter.ChannelListAdapter;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.widget.LoadingAnimationView;
import com.alnedex.xiaozhi.widget.danmaku.Danmaku;
import com.alnedex.xiaozhi.widget.danmaku.DanmakuHeartLayout;
import com.alnedex.xiaozhi.widget.danmaku.DanmakuView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements the presenter, header, danmaku and sliding-layout callbacks so every load result and
 * UI event lands here. The host activity must implement DetailListener, which onAttach enforces.
 * It must also be castable to LoadStateCallback, which initPresenters casts without a check.
 */
public class NewsDetailNativeYoutubeFragment extends BaseFragment implements NewsDetailCallback,
        RefreshCallback, CommentPresenter.CommentListener, DetailMenuPresenter.OnTextSizeChangedListener,
        NewsDetailHeader.HeaderClickListener, DanmakuHeartLayout.DanmakuClickListener, SlidingLayout.OnFinishListener {
    
    /**
     * The whole launching Intent is stored as the "data" argument; initPresenters unpacks it
     * through getDataFromIntent the first time the view is created.
     */
    public static NewsDetailNativeYoutubeFragment newInstance(Intent data) {
        NewsDetailNativeYoutubeFragment fragment = new NewsDetailNativeYoutubeFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * All five presenters are created together in initPresenters, each bound to the same newsInfo,
     * and they report back through this fragment's callback interfaces.
     */
    private NewsDetailPresenter newsDataPresenter;
    private DetailMenuPresenter detailActionPresenter;
    private CommentPresenter commentPresenter;
    private PollPresenter pollPresenter;
    private RelevantNewsPresenter recommendPresenter;
    
    private FlowNewsinfo newsInfo;// 新闻原始对象
    private FlowNewsinfo fromNewsInfo = null;// 新闻来源的原始对象
    /**
     * When this is 3, getDataFromIntent caches the article's images in FlowNewsCache and onDestroy
     * sends the "push_back2channel" event labelled with the title.
     */
    private int source = 0;// 进入详情页面的入口
    
    private int position;// 新闻在列表中的位置
    
    /**
     * Filled from the "extra_class" extra, so it becomes null when the extra is missing; a null
     * value skips the ACTION_ON_FLOWNEWS_CHANGED notification in onLeftClick, onBackClick and
     * onFinish.
     */
    private String extraClass = "";
    
    /**
     * One object reused for the comment presenter's state: saveState fills it in place, and
     * restoreState reads it back after a restore.
     */
    private CommentPresenter.ICommentPresenterSaveState commentSaveState;
    
    /**
     * These four containers are created empty in initPresenters on a fresh start, or come back
     * from ISaveState after a restore. The same instances are handed to the presenters and copied
     * into items section by section.
     */
    private Poll poll;
    private ArrayList<FlowNewsinfo> recommendList;
    private ArrayList<NewsDetailComment> hotComments;
    private ArrayList<NewsDetailComment> allComments;
    
    /**
     * Kept across onCreateView calls so the layout and its listeners are built only once per
     * fragment instance.
     */
    private RelativeLayout rootLayout;
    
    // Controls of detail layout,including 1) detail content. 2) Foot view.
    private RecyclerView recyclerView;
    private NewsDetailFootView footView;
    private LoadingAnimationView loadingView;
    
    // Members of recycler view, including 1)layout manager 2)Adapter 3)Data
    private LinearLayoutManager layoutManager;
    private NewsDetailAdapter adapter;
    /**
     * Flat row list shared with the adapter; sections are only appended at the end (or the comment
     * tail rebuilt), and each change is followed by a notify call so the adapter's view of the
     * list stays consistent.
     */
    private ArrayList<BaseDetail> items;
    
    private boolean fromLock;// 判断是否来自锁屏
    
    private boolean isDataReady = false;
    
    private boolean isScrolling = false;
    /**
     * Measured by updateScrollOffset and initHeaderMetrics as the part of the article body that
     * has come into view, capped at headerHeight.
     */
    private int scrollOffset;// 滚动的距离
    
    /**
     * High-water mark raised in logScrollState each time scrolling settles; reportRecommendData
     * uses it to decide how many related items were seen.
     */
    private int lastVisiblePosition = -1;// 记录用户看到哪个位置了
    
    /**
     * Height of the article body view in the title holder, and the visible part of it when first
     * measured; both stay 0 until the article row is bound and visible.
     */
    private int headerHeight;
    private int listHeight;
    
    /**
     * Set when initPresenters finds newsInfo already filled by onRestoreViewState, which means the
     * fragment is being rebuilt rather than created fresh.
     */
    private boolean isRestored = false;
    
    // Control items position in list view.
    // 新闻的主体内容所在的位置
    private int newsPosition = 0;
    // detail ad 的位置
    private int detailAdIndex = 0;
    // 投票部分开始的位置
    private int pollPosition = 0;
    // 相关推荐部分开始的位置
    private int recommendStart = 0;
    // 推荐部分ad的位置
    private int recommendAdIndex = 0;
    // 评论部分开始的位置
    private int commentStart = 0;
    // 所有评论部分开始的位置
    private int allCommentStart = 0;
    
    /**
     * Sampled once per successful article load in onNewsInfoLoaded; the poll, related and comment
     * callbacks check it to choose between the combined and the chained assembly path.
     */
    private boolean isWifi = false;// 是否wifi状态
    
    /**
     * Its queue is cleared in onDestroy with a null token, which drops every pending callback and
     * message.
     */
    private Handler handler = new Handler();
    /**
     * Assigned in onAttach and told about the article once it loads successfully.
     */
    private DetailListener detailListener = null;
    
    public DanmakuHeartLayout danmakuLayout;
    /**
     * Stays null until showDanmakus or onLocalReplyAdded builds it; onLocalReplyAdded treats null
     * as "no danmaku shown yet" and calls detailHost.onDataReady in that case.
     */
    public ArrayList<Danmaku> danmakuList;
    
    /**
     * Bit mask of finished Wi-Fi loads: 1 for the poll, 2 for related news, 4 for comments, OR-ed
     * in by onDataLoaded.
     */
    private int loadedSources;
    /**
     * The host activity cast directly to LoadStateCallback; it is told when the first danmaku
     * exists and whether the danmaku list is empty.
     */
    private LoadStateCallback detailHost;
    
    /**
     * Built with the activity as its SelectionListener when the activity implements that
     * interface, and with null otherwise.
     */
    private ShareMenuView shareMenu;
    
    /**
     * Created lazily by wifiObserver and reused; onDestroy dismisses it and clears the reference.
     */
    private Dialog wifiDialog = null;// wifi弹框
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Inflating and wiring happen only on the first call. A recreated view reuses the same
        // layout and does not register the observers a second time, which keeps bindListeners
        // balanced with the single removal in onDestroy.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout)inflater.inflate(R.layout.news_detail_native_fragment, container, false);
            
            // initPresenters returns false only when the intent carries no article. The activity
            // is then finished, but the inflated layout is still returned.
            if (initPresenters()) {
                // We can initialize views now.
                initViews(rootLayout);
                // Bind listeners with view.
                bindListeners();
                // Setup recycler view.
                setupRecyclerView();
            } else {
                // Load data error. We can't display detail, exit.
                getActivity().finish();
            }
        }
        
        // loadData returns early unless BaseFragment reports the fragment as user-visible, so this
        // flag has to be set before any data is requested.
        setUserVisible(true);
        
        return rootLayout;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();

        if (commentPresenter != null) {
            commentPresenter.closeReplyHelper();
        }
        
    }
    
    /**
     * 上报相关推荐数据
     */
    private void reportRecommendData(){
        LogFactory.createLog().i("reportRecommendData recommendAdIndex : " + recommendAdIndex);
        LogFactory.createLog().i("reportRecommendData theLastVistableItemPosition : " + lastVisiblePosition);
        // The list is null only when initPresenters never ran its fresh-start branch, for example
        // after an early finish.
        if (recommendList == null) {
            return;
        }
        // The unseen gap is the number of rows between the last row seen and the tag row at
        // recommendAdIndex - 1. Example: recommendAdIndex 20, five items, lastVisiblePosition 16
        // gives a gap of 19 - 17 = 2, so showCount is 3. A negative gap means the whole section
        // was passed and all entries count. A gap larger than the list gives a non-positive count
        // and nothing is reported.
        int showCount = recommendAdIndex - 1 - (lastVisiblePosition + 1) < 0  ? recommendList.size() : (recommendList.size() - (recommendAdIndex - 1 - (lastVisiblePosition + 1)));
        if(showCount > 0){
            // Reports the first showCount entries, which are the rows above the unseen gap; a null
            // entry is still reported with a null id and type.
            for (int i = 0; i < showCount; i++) {
                String contentType = null;
                String contentId = null;
                LogFactory.createLog().i("reportRecommendData i : " + i);
                FlowNewsinfo newsinfo = recommendList.get(i);
                if(newsinfo != null){
                    contentId = newsinfo.contentId;
                    contentType = StringUtils.intToHexString(newsinfo.contentType, 8);
                }
                AnalyticsReporter.reportNewsShow(newsinfo, contentId, contentType);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs first so the recommend visibility report uses lastVisiblePosition and
        // recommendAdIndex before any presenter is released.
        reportRecommendData();
        
        if (danmakuLayout != null) {
            danmakuLayout.release();
        }
        
        handler.removeCallbacksAndMessages(null);
        
        // Each removal uses the same action key and observer name that bindListeners registered
        // with.
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
        EventEye.unRegisterrObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeYoutubeFragment",
                loadingImageObserver);
        EventEye.unRegisterrObserver("ACTION_ON_AD_BACK", "NewsDetailNativeYoutubeFragment", adBackObserver);
        if (newsDataPresenter != null) {
            newsDataPresenter.release();
        }
        
        if (pollPresenter != null) {
            // The poll presenter is not released here, only asked to flush its pending report.
            pollPresenter.flushPendingReport();
        }
        
        if (commentPresenter != null) {
            commentPresenter.release();
        }
        
        if (detailActionPresenter != null) {
            detailActionPresenter.release();
        }

        if (source == 3) {
            AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "push_back2channel", newsInfo.title);
        }

        // A dialog still showing when the activity goes away would outlive its window, so it is
        // dismissed and dropped here.
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        if(!XZAplication.getInstance().isAppReady()) {
            // Only while the application is not yet ready does it record whether this page was
            // opened with source 3.
            RequestTimeReporter.setPushBackPending(source == 3);
        }
    }
    
    /**
     * Two paths lead here. On a fresh start newsInfo is null, so the arguments are unpacked and
     * empty containers are made. After a restore, onRestoreViewState has already filled newsInfo
     * and the lists, and they are reused as they are. Presenters, the adapter and the layout
     * manager are rebuilt on both paths.
     */
    private boolean initPresenters() {
        if (newsInfo == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Intent data = bundle.getParcelable("data");
                if (!getDataFromIntent(data)) {
                    return false;
                }
            }
            poll = new Poll();
            recommendList = new ArrayList<FlowNewsinfo>(5);
            hotComments = new ArrayList<NewsDetailComment>();
            allComments = new ArrayList<NewsDetailComment>();
            
            commentSaveState = new CommentPresenter.ICommentPresenterSaveState();
        } else {
            isRestored = true;
        }
        
        // Presenters get the same poll, recommendList and comment list instances that the fragment
        // later copies into items, so the presenters and the fragment share those containers.
        newsDataPresenter = new NewsDetailPresenter(getActivity(), newsInfo, this, this);
        pollPresenter = new PollPresenter(getActivity(), newsInfo, poll, this);
        recommendPresenter = new RelevantNewsPresenter(getActivity(), newsInfo, recommendList, this);
        commentPresenter = new CommentPresenter(getActivity(), newsInfo, hotComments, allComments, this, this);
        detailActionPresenter = new DetailMenuPresenter(getActivity(), this, newsInfo);
        items = new ArrayList<BaseDetail>();
        
        // The adapter holds this exact items list, so every append below must be followed by a
        // notify call on it.
        adapter = new NewsDetailAdapter(getActivity(), items, newsInfo, extraClass, pollPresenter, commentPresenter);
        layoutManager = new LinearLayoutManager(getActivity());
        detailHost = (LoadStateCallback)getActivity();
        
        // Must run after commentPresenter exists. onRestoreViewState skips its own restoreState
        // call while the presenter is still null, so this call covers that case.
        commentPresenter.restoreState(commentSaveState);
        
        return true;
    }

    
    private void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.news_detail_native_recyclerView);
        footView = (NewsDetailFootView)view.findViewById(R.id.news_detail_native_foot_view);
        loadingView = (LoadingAnimationView)view.findViewById(R.id.news_detail_native_loading_view);
        danmakuLayout = (DanmakuHeartLayout)view.findViewById(R.id.danmaku_layout);
        // Routes taps on danmaku items to onDanmakuClick and onDanmakuViewClick.
        danmakuLayout.listener = this;
        shareMenu = new ShareMenuView(getActivity(), newsInfo, getActivity() instanceof SelectionListener ? (SelectionListener)getActivity() : null);
    }
    
    private void bindListeners() {
        // Each observer registered here is removed in onDestroy under the same key and name, so
        // the two lists must change together.
        NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeYoutubeFragment",
                loadingImageObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", "NewsDetailNativeYoutubeFragment", adBackObserver);
        
        // The retry tap on the loading view repeats the first load: foot view hidden, spinner
        // shown, detail fetched again.
        loadingView.setClickListener(new LoadingAnimationView.LoadingClickListener() {
            
            @Override
            public void onClick() {
                footView.setVisibility(View.GONE);
                loadingView.showLoading(View.VISIBLE);
                newsDataPresenter.loadDetail();
            }
        });
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateScrollOffset();
                    
                    // Paging is requested only while the comment presenter has not reached the end
                    // of its list.
                    if (!commentPresenter.endReached) {
                        // Load more comments
                        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Triggers when the last fully visible row is within 8 rows of the end;
                        // with 40 rows, position 32 or later starts loadMore. The changed
                        // notification redraws that row.
                        if (lastPosition >= adapter.getItemCount() - 8) {
                            commentPresenter.loadMore();
                            adapter.notifyItemChanged(lastPosition);
                        }
                    }
                    
                    // Also raises lastVisiblePosition, so reportRecommendData sees the deepest row
                    // reached when the fragment is destroyed.
                    logScrollState();
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step but only measures while headerHeight or scrollOffset
                // is still 0.
                initHeaderMetrics();
            }
        });
        
        // Forwards every row attach and detach, with its adapter position, so the adapter can
        // track which rows are on screen.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                adapter.onRecyclerItemHide(recyclerView, view, recyclerView.getChildAdapterPosition(view));
            }
            
            @Override
            public void onChildViewAttachedToWindow(View view) {
                adapter.onRecyclerItemShow(recyclerView, view, recyclerView.getChildAdapterPosition(view));
            }
        });
    }
    
    /**
     * Expects a Bundle holding "id" and "isCollect". It matches the id against this article's
     * contentId ignoring case. It then mirrors the flag into newsInfo, into its detail info as 1
     * or 0, and into the foot view.
     */
    private Observer collectObserver = new Observer() {
        
        @Override
        public void update(Observable observable, Object data) {
            if (data == null) {
                log.i("date is null !!!");
            } else {
                Bundle bundle = (Bundle)data;
                String id = bundle.getString("id");
                boolean isCollect = bundle.getBoolean("isCollect");
                if (id != null && id.equalsIgnoreCase(newsInfo.contentId)) {
                    newsInfo.setCollected(isCollect);
                    if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                        newsInfo.newsDetailInfo.isCollected = isCollect ? 1 : 0;
                    }
                    footView.setCollected(isCollect);
                }
            }
        }
    };

    /**
     * The Bundle carries a string array of scenario then contentId, plus the image index "data2".
     * A match on this article marks that image and reloads the images of the bound title row.
     */
    private EventEye.IObserver loadingImageObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(EventEye.CustomObservable o, Bundle bundle) {
            log.d("onLoadingOriginalImageListener()");
            String[] datas = bundle.getStringArray("data");
            int newImageRank = bundle.getInt("data2");
            if (datas != null && datas.length >= 2) {
                if (newsInfo.scenario.equals(datas[0]) && newsInfo.contentId.equals(datas[1])) {
                    if (newsInfo.listImages != null && newsInfo.listImages.size() > newImageRank) {
                        newsInfo.listImages.get(newImageRank).flag = true;
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsPosition);
                        if (holder instanceof NewsDetailAdapter.NativeTitleViewHolder) {
                            ((NewsDetailAdapter.NativeTitleViewHolder) holder).content.loadImages();
                        }
                    }
                }
                // Related rows are searched only when both the related and the comment sections
                // exist. The loop walks recommendList using the counter offset from
                // recommendStart, is bounded by commentStart and by the list size, and returns at
                // the first contentId match.
                if (recommendStart > 0 && commentStart > 0) {
                    int n = recommendList.size();
                    for (int i = recommendStart; i < commentStart && i - recommendStart < n; i++) {
                        FlowNewsinfo info = recommendList.get(i - recommendStart);
                        if (info != null && info.contentId != null && info.contentId.equals(datas[1])) {
                            if (info.listImages != null && info.listImages.size() > newImageRank) {
                                info.listImages.get(newImageRank).flag = true;
                                adapter.notifyItemChanged(i);
                            }
                            return;
                        }
                    }
                }
            }
        }
    };
    
    private EventEye.IObserver adBackObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(EventEye.CustomObservable o, Bundle bundle) {
            // Ignored while the fragment is not the visible page.
            if (!getUserVisibleHint()) {
                return;
            }
            if ("15".equals(bundle.getString("adPlaceHolder"))) {
                // 遍历，更新正在显示的ad
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                int size = items.size();
                for (int i = first; i <= last; i++) {
                    if (i >= 0 && i < size) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                        FlowNewsinfo info = items.get(i) instanceof FlowNewsinfo ? (FlowNewsinfo) items.get(i) : null;
                        // Only rows bound as ad holders whose FlowNewsinfo has an empty adKey are
                        // redrawn.
                        if (holder instanceof ChannelListAdapter.AdViewHolder && info != null && TextUtils.isEmpty(info.adKey) && adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
    
    private EventEye.IObserver wifiObserver = new EventEye.IObserver() {
        
        @Override
        public void onUpdate(EventEye.CustomObservable o, Bundle value) {
            if(value !=null){
                boolean bool = value.getBoolean("ret");
                if (bool) {
                    if (!NetWorkUtil.isWifiConnected(XZAplication.getInstance())) {
                        if (wifiDialog == null) {
                            wifiDialog = DialogHelper
                                    .createConfirmDialog(
                                            getActivity(),
                                            null,
                                            XZAplication.getInstance().getResources()
                                                    .getString(R.string.news_wifi_not_connected),
                                            XZAplication.getInstance().getResources()
                                                    .getString(R.string.channel_no),
                                            XZAplication.getInstance().getResources()
                                                    .getString(R.string.channel_yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Playback is requested only when the host is the
                                                    // YouTube player activity and its player reports
                                                    // ready.
                                                    if (isPlayerActive()) {
                                                        requestPlayback();
                                                    }
                                                }
                                            });
                        } else if(!wifiDialog.isShowing()){
                            wifiDialog.show();
                        }
                    }
                }
            }
        }
    };
    
    private void logScrollState() {
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int mFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // Keeps the maximum last visible position seen so far; it never moves back up the list.
        if (lastVisiblePosition < lastPosition) {
            lastVisiblePosition = lastPosition;
        }
        LogFactory.createLog().i("onScrollStateChanged lastPosition : " + lastPosition);
        LogFactory.createLog().i("onScrollStateChanged mFirstVisibleItemPosition : " + mFirstVisibleItemPosition);
        LogFactory.createLog().i("onScrollStateChanged detailAdIndex : " + detailAdIndex);
        LogFactory.createLog().i("onScrollStateChanged recommendAdIndex : " + recommendAdIndex);
    }
    

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(layoutManager);
        // The view mode is set before the adapter is attached, so the first bind already uses mode
        // 1.
        adapter.setViewMode(1);
        recyclerView.setAdapter(adapter);
    }
    
    @Override
    protected void loadData() {
        super.loadData();
        
        // BaseFragment may call this before the page is on screen; the detail request waits until
        // the fragment is visible, hinted visible and not hidden.
        if (!isUserVisible() || !getUserVisibleHint() || isHidden()) {
            return;
        }
        
        // An empty list means the article has not been loaded yet, so only the first visible call
        // triggers the request; later calls keep the rows already shown.
        if (items.size() == 0) {
            footView.setVisibility(View.GONE);
            loadingView.showLoading(View.VISIBLE);
            newsDataPresenter.loadDetail();
        }
    }
    
    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        
        // Snapshot of the article and the loaded section data, stored under the fragment's class
        // name and read back by onRestoreViewState.
        ISaveState saveState = new ISaveState();
        saveState.newsInfo = newsInfo;
        saveState.fromNewsInfo = fromNewsInfo;
        saveState.source = source;
        saveState.extraClass = extraClass;
        saveState.position = position;
        saveState.fromLock = fromLock;
        saveState.poll = poll;
        saveState.recommendList = recommendList;
        saveState.hotComments = hotComments;
        saveState.allComments = allComments;
        
        if (commentPresenter != null) {
            // Lets the comment presenter write its own state into the shared object before that
            // object is stored.
            commentPresenter.saveState(commentSaveState);
        }
        
        saveState.commentSaveState = commentSaveState;
        
        outState.putParcelable("NewsDetailNativeYoutubeFragment", saveState);
    }
    
    @Override
    protected void onRestoreViewState(Bundle inState) {
        super.onRestoreViewState(inState);
        
        // A missing snapshot leaves every field untouched, so initPresenters then takes its
        // fresh-start branch.
        ISaveState saveState = inState.getParcelable("NewsDetailNativeYoutubeFragment");
        if (saveState != null) {
            newsInfo = saveState.newsInfo;
            fromNewsInfo = saveState.fromNewsInfo;
            source = saveState.source;
            extraClass = saveState.extraClass;
            position = saveState.position;
            fromLock = saveState.fromLock;
            poll = saveState.poll;
            recommendList = saveState.recommendList;
            hotComments = saveState.hotComments;
            allComments = saveState.allComments;
            
            commentSaveState = saveState.commentSaveState;
            // If the presenter is not built yet, initPresenters applies commentSaveState after
            // creating it.
            if (commentPresenter != null) {
                commentPresenter.restoreState(commentSaveState);
            }
        }
    }
    
    /**
     * The do/while(false) block acts as a breakable section. The method returns true only when the
     * extras yield a non-null "extra_info" article. Missing extras fall back to position 0 and
     * source 1.
     */
    public boolean getDataFromIntent(Intent intent) {
        boolean ret = false;

        do {
            if (intent == null) {
                break;
            }

            Bundle intentBundle = intent.getExtras();
            if (intentBundle != null) {
                // The app's class loader is set so the bundle can rebuild FlowNewsinfo and other
                // app Parcelables.
                intentBundle.setClassLoader(getClass().getClassLoader());
                newsInfo = intentBundle.getParcelable("extra_info");
                fromNewsInfo = intentBundle.getParcelable("extra_info_from");
                position = intentBundle.getInt("extra_position", 0);// 新闻的位置
                extraClass = intentBundle.getString("extra_class");
                source = intentBundle.getInt("extra_src", 1);

                fromLock = intentBundle.getBoolean("isFromLock");
                LogFactory.createLog().i("getDataFromIntent mPosition : " + position);
                LogFactory.createLog().i("getDataFromIntent mPosition : " + extraClass);
                LogFactory.createLog().i("getDataFromIntent mPosition : " + source);
            }

            if (newsInfo == null) {
                ret = false;
                break;
            }
            if (source == 3) {
                FlowNewsCache.getInstance().putImages(newsInfo, newsInfo.listImages);
            }
            ret = true;
        } while (false);
        return ret;
    }
    
    /**
     * Called after each successful article load. It binds the foot bar to the article and supplies
     * the handlers for back, comment, collect, comment count and share.
     */
    private void initFootView() {
        
        footView.bind(newsInfo, newsInfo.newsDetailInfo, new NewsDetailFootView.FootActionListener() {
            
            @Override
            public void onBackClick() {
                // 跳转回去
                if (extraClass != null) {
                    // Same steps as onLeftClick: mark the article read in the originating list,
                    // open MainHomeActivity when the app is not ready and the page was not opened
                    // from the lock screen, then finish.
                    newsInfo.ifRead = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_class", extraClass);
                    bundle.putInt("extra_position", position);
                    bundle.putParcelable("extra_info", newsInfo);
                    EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
                }
                
                if (!XZAplication.getInstance().isAppReady() && !fromLock) {
                    Intent mIntent = new Intent(getActivity(), MainHomeActivity.class);
                    getActivity().startActivity(mIntent);
                }
                getActivity().finish();
            }
            
            @Override
            public void onCommentClick() {
                if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                    // An allowComment value of 0 opens the comment dialog; any other value shows
                    // the "comments not allowed" toast instead.
                    if (newsInfo.newsDetailInfo.allowComment == 0) {
                        commentPresenter.showCommentDialog();
                    } else {
                        
                        ToastUtils.show(XZAplication.getInstance(), XZAplication.getInstance().getResources()
                                .getString(R.string.news_detail_not_comment), 1000);
                    }
                }
            }
            
            @Override
            public void onCollectClick() {
                if (detailActionPresenter != null) {
                    detailActionPresenter.toggleCollection();
                }
                
            }

            @Override
            public void onCommentCountClick() {
                AnalyticsReporter.trackEvent(XZAplication.getInstance(), "article_comments");
                // Offset 0 puts the top of the comment section at the top of the list.
                layoutManager.scrollToPositionWithOffset(commentStart, 0);
            }
            
            @Override
            public void onShareClick(View view) {
                com.appsflyer.AppsFlyerLib.getInstance().trackEvent(XZAplication.getInstance(), AnalyticsKeys.APPSFLYER_SHARE, null);
                // Any exception while building or sending the JSON report is printed and ignored,
                // so the share dialog still opens.
                try {
                    // report share icon click in article
                    JSONObject repostObj = new JSONObject();
                    repostObj.put("from", "article_bottom_share");
                    repostObj.put("content_id", newsInfo.contentId);
                    repostObj.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
                    repostObj.put("scenario", newsInfo.scenario);
                    AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "article_share", repostObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NewsSharedDialog.ShareDialogBuilder builder = new NewsSharedDialog.ShareDialogBuilder(getActivity(),
                        new NewsSharedDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(Dialog dialog, int id) {
                        try {
                            dialog.dismiss();
                            // App sharing is chosen only for target id 0 and an article whose
                            // scenario equals "0x010125".
                            boolean shareApp = id == 0 && "0x010125".equals(newsInfo.scenario);
                            ShareUtil.shareNewsFrom(getActivity(), id, newsInfo, newsInfo.shareUrl, shareApp, "article_bottom_share");

                            NewsSharedDialog.shareToWithScenario(
                                    getActivity(),
                                    id,
                                    "article_bottom_share",
                                    newsInfo.contentId,
                                    newsInfo.contentType,
                                    newsInfo.scenario
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                NewsSharedDialog shareDialog = builder.build();
                shareDialog.show();
            }
        });
    }

    /**
     * True only when the host is the YouTube player activity and its player reports ready; any
     * other host gives false.
     */
    public boolean isPlayerActive() {
        return getActivity() != null && getActivity() instanceof NewsDetailYoutubePlayerActivity && ((NewsDetailYoutubePlayerActivity) getActivity()).isPlayerReady();
    }

    public void requestPlayback() {
        if (getActivity() != null && getActivity() instanceof NewsDetailYoutubePlayerActivity) {
            ((NewsDetailYoutubePlayerActivity)getActivity()).startPlayer();
        }
    }
    
    /**
     * Tracks how far into the article body the reader has scrolled. If a row after the article is
     * first on screen, the whole body was passed and the offset becomes headerHeight. If partial
     * metrics exist, it re-measures and keeps the larger value, capped at headerHeight. Otherwise
     * it measures fresh.
     */
    private void updateScrollOffset() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstPosition > newsPosition && headerHeight > 0) {
            scrollOffset = headerHeight;
        } else if (headerHeight != 0 && scrollOffset != 0) {
            // 仅当第一项为文章内容时才需要更新
            if (scrollOffset < headerHeight && firstPosition == newsPosition) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsPosition);
                if (holder instanceof NewsDetailAdapter.NativeTitleViewHolder) {
                    NewsDetailAdapter.NativeTitleViewHolder native2 = (NewsDetailAdapter.NativeTitleViewHolder)holder;
                    headerHeight = native2.content.getHeight();
                    // Example: listHeight 1500 with the body's top now at -800 gives 2300; with
                    // headerHeight 3000 and an earlier offset of 1600, the result is min(3000,
                    // max(1600, 2300)) = 2300.
                    scrollOffset = Math.max(scrollOffset, listHeight - native2.content.getTop());
                    scrollOffset = Math.min(headerHeight, scrollOffset);
                }
            }
        } else {
            if (firstPosition == newsPosition) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsPosition);
                if (holder instanceof NewsDetailAdapter.NativeTitleViewHolder) {
                    NewsDetailAdapter.NativeTitleViewHolder native2 = (NewsDetailAdapter.NativeTitleViewHolder)holder;
                    headerHeight = native2.content.getHeight();
                    // First measurement: visible body height equals list height minus body top. A
                    // 1800-pixel list with the body starting at 300 gives 1500 for both
                    // scrollOffset and listHeight.
                    scrollOffset = listHeight = recyclerView.getHeight() - native2.content.getTop();
                }
            }
        }
    }
    
    private void initHeaderMetrics() {
        // Same first measurement as in updateScrollOffset. It repeats on scroll until the article
        // row is bound at the top and both values are non-zero.
        if ((headerHeight == 0 || scrollOffset == 0) && layoutManager.findFirstVisibleItemPosition() == newsPosition) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsPosition);
            if (holder instanceof NewsDetailAdapter.NativeTitleViewHolder) {
                NewsDetailAdapter.NativeTitleViewHolder native2 = (NewsDetailAdapter.NativeTitleViewHolder)holder;
                headerHeight = native2.content.getHeight();
                scrollOffset = listHeight = recyclerView.getHeight() - native2.content.getTop();
            }
        }
    }
    
    @Override
    public void onLeftClick(View view) {
        // The bundle tells observers of ACTION_ON_FLOWNEWS_CHANGED which list and position hold
        // this article, now marked read.
        if (extraClass != null) {
            newsInfo.ifRead = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
        
        if (!XZAplication.getInstance().isAppReady() && !fromLock) {
            Intent mIntent = new Intent(getActivity(), MainHomeActivity.class);
            getActivity().startActivity(mIntent);
        }
        getActivity().finish();
    }
    
    @Override
    public void onRightClick(View view) {
        AnalyticsReporter.trackEvent(XZAplication.getInstance(), "article_more_option");
        // 点击了右侧的按钮
        InputMethodManager imm = (InputMethodManager)XZAplication.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The window token of the tapped view is used to hide any open keyboard before the
        // settings UI appears.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        
        // The comment dialog is closed first so that it and the font settings are never open at
        // the same time.
        commentPresenter.dismissDialog();
        detailActionPresenter.showFontSettings();
    }
    
    @Override
    public void onTextSizeChanged() {
        // Only a bound article row can be refreshed directly. The title holder re-applies the text
        // size and the web holder reloads its detail. Otherwise the adapter gets a pending-refresh
        // flag.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(newsPosition);
        if (holder instanceof NewsDetailAdapter.NativeTitleViewHolder) {
            NewsDetailAdapter.NativeTitleViewHolder native2 = (NewsDetailAdapter.NativeTitleViewHolder)holder;
            native2.content.refreshTextSize();
        } else if (holder instanceof NewsDetailAdapter.WebViewHolder) {
            NewsDetailWebParent web = (NewsDetailWebParent)((NewsDetailAdapter.WebViewHolder)holder).itemView;
            web.refreshDetail();
        } else {
            adapter.setRefreshPending(true);
        }
    }
    
    @Override
    public void onNewsInfoLoaded(FlowNewsinfo newsinfo) {
        // A missing article or detail is a failure; the message shows "no network" when the
        // network is down and "load failed" otherwise.
        if (newsinfo == null || newsinfo.newsDetailInfo == null) {
            if (!NetWorkUtil.isNetworkAvailable(XZAplication.getInstance())) {
                loadingView.showNoNetwork();
            } else {
                loadingView.showLoadFailed();
            }
        } else {
            if (detailListener != null) {
                detailListener.onNewsLoaded(newsinfo);
            }
            
            loadingView.hideLoading();
            footView.setVisibility(View.VISIBLE);
            initFootView();
            
            // This local shadows the field holding the article's list position; it is the
            // insertion index used for the notify call below, and the field stays unchanged.
            int position = items.size();
            newsPosition = position;
            
            // The body row (type 13) is skipped for display values 0x1 and 0x2000; newsPosition
            // was set first, so it then points at whatever row comes next.
            if (newsinfo.display != 0x1 && newsinfo.display != 0x2000) {
                newsinfo.itemType = 13;
                items.add(newsinfo);
            }
            
            boolean hasVideo = (newsinfo.contentType & 0x1) == 0x1;
            if (newsinfo != null
                    && ((newsinfo.display == 0x100 && newsinfo.newsDetailInfo != null && !TextUtils.isEmpty(newsinfo.newsDetailInfo.url)) || hasVideo)) {
                // A copy is needed because itemType lives on the object. Adding the same object
                // twice would give both rows the type set last.
                FlowNewsinfo copy = newsinfo.copy();
                copy.itemType = 15;
                items.add(copy);
            }
            
            BaseDetail detailAd = new BaseDetail();
            detailAd.itemType = 3;
            items.add(detailAd);
            
            BaseDetail detailTag = new BaseDetail();
            detailTag.itemType = 2;
            items.add(detailTag);
            
            // Example: body, video copy, ad and tag rows at 0 to 3 make detailAdIndex 4.
            detailAdIndex = items.size();
            
            adapter.notifyItemRangeInserted(position, items.size() - position);
            
            isWifi = NetWorkUtil.isWifiConnected(XZAplication.getInstance());
            
            // On Wi-Fi all three loads start together and onDataLoaded assembles them later.
            // Otherwise only the poll starts, and each callback below starts the next load.
            if (isWifi) {
                pollPresenter.loadArticlePoll();
                recommendPresenter.loadRelevantNews();
                commentPresenter.loadInitial();
            } else {
                if (newsinfo != null) {
                    pollPresenter.loadArticlePoll();
                }
            }
        }
    }
    
    @Override
    public void onPollLoaded(Poll poll) {
        if (isWifi) {
            onDataLoaded(1, poll, null, null, null, 0, false);
        } else {
            // Reads the field this.poll, the instance given to PollPresenter, not the argument;
            // the section is added only when that poll has items.
            if (this.poll != null && this.poll.items != null) {
                int position = items.size();
                pollPosition = position;
                
                DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                        R.color.news_detail_poll_header_color), XZAplication.getInstance().getResources()
                        .getString(R.string.news_detail_poll_title), XZAplication.getInstance()
                        .getResources().getString(R.string.news_detail_poll_subtitle));
                module.itemType = 4;
                items.add(module);
                
                this.poll.itemType = 5;
                this.items.add(this.poll);
                
                adapter.notifyItemRangeInserted(position, items.size() - position);
            }
            
            // Related news is requested even when no poll section was added, keeping the chain
            // going.
            recommendPresenter.loadRelevantNews();
        }
    }
    
    @Override
    public void onRelatedNewsLoaded(ArrayList<FlowNewsinfo> newsInfos) {
        if (isWifi) {
            onDataLoaded(2, null, newsInfos, null, null, 0, false);
        } else {
            if (newsInfos != null && newsInfos.size() > 0) {
                recommendList.addAll(newsInfos);
            }
            
            // Example: items holding 6 rows and 5 related articles give a header at 6, entries at
            // 7 to 11, a type-8 row at 12 and recommendAdIndex 13.
            if (recommendList.size() > 0) {
                int position = items.size();
                recommendStart = position;
                
                DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                        R.color.news_detail_recommend_title_color), XZAplication
                        .getInstance().getResources().getString(R.string.news_detail_recommend_title), "");
                module.itemType = 4;
                items.add(module);
                
                items.addAll(recommendList);
                
                BaseDetail detailTag = new BaseDetail();
                detailTag.itemType = 8;
                items.add(detailTag);
                
                // 计算推荐部分的结束点
                recommendAdIndex = items.size();
                
                adapter.notifyItemRangeInserted(position, items.size() - position);
            }
            
            // The last step of the chain, run whether or not a related section was added.
            commentPresenter.loadInitial();
        }
    }
    
    @Override
    public void onCommentsLoaded(List<NewsDetailComment> comments, List<NewsDetailComment> comments2,
            int replyCount, boolean hasReachedBottom) {
        if (isWifi) {
            onDataLoaded(4, null, null, comments, comments2, replyCount, hasReachedBottom);
        } else {
            boolean needAddFoot = false;
            if (comments != null && comments.size() > 0) {
                this.hotComments.addAll(comments);
            }
            if (comments2 != null && comments2.size() > 0) {
                this.allComments.addAll(comments2);
            }
            // With no comments at all, only an "all comments" header and a type-10 row are added,
            // and both comment indices point at that header.
            if (hotComments != null && hotComments.size() == 0 && allComments != null && allComments.size() == 0) {
                int position = items.size();
                allCommentStart = position;
                commentStart = position;
                
                DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                        R.color.news_detail_all_commend_title_color), XZAplication.getInstance()
                        .getResources().getString(R.string.news_detail_all_comment), "");
                
                module.itemType = 4;
                items.add(module);
                
                BaseDetail detailTag = new BaseDetail();
                detailTag.itemType = 10;
                items.add(detailTag);
                
                adapter.notifyItemRangeInserted(position, items.size() - position);
            } else {
                int position = items.size();
                commentStart = position;
                int count = 0;
                if (hotComments.size() > 0) {
                    needAddFoot = true;
                    DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                            R.color.news_detail_hot_commend_title_color), XZAplication.getInstance()
                            .getResources().getString(R.string.news_detail_hot_comment), "");
                    module.itemType = 4;
                    items.add(module);
                    
                    items.addAll(hotComments);
                    
                    count = hotComments.size();
                }
                
                // Set even when no hot section was added, so it equals commentStart in that case.
                allCommentStart = items.size();
                if (allComments.size() > 0) {
                    needAddFoot = true;
                    DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                            R.color.news_detail_all_commend_title_color), XZAplication.getInstance()
                            .getResources().getString(R.string.news_detail_all_comment), "");
                    module.itemType = 4;
                    items.add(module);
                    
                    items.addAll(allComments);
                }
                
                // A type-11 row marks that more comments remain; onLocalReplyAdded later checks
                // for it as the last row.
                if (!hasReachedBottom) {
                    needAddFoot = true;
                    BaseDetail detailTag = new BaseDetail();
                    detailTag.itemType = 11;
                    items.add(detailTag);
                }
                
                // No notify or danmaku update happens when nothing was appended.
                if (needAddFoot) {
                    adapter.notifyItemRangeInserted(position, items.size() - position);
                    showDanmakus(hotComments, allComments);
                }
                
                // Hot comment count plus the presenter's reply count; 3 hot comments and a
                // replyCount of 42 show 45.
                newsInfo.commentCount = count + replyCount;
                footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
            }
        }
    }
    
    public void onDataLoaded(int type, Poll poll, ArrayList<FlowNewsinfo> newsInfos, List<NewsDetailComment> comments,
            List<NewsDetailComment> comments2, int replyCount, boolean hasReachedBottom) {
        // Each source reports once with its own bit; the poll report carries no data because the
        // poll object is already the shared field.
        loadedSources |= type;
        if (type != 1) {
            if (type == 2) {
                if (newsInfos != null && newsInfos.size() > 0) {
                    recommendList.addAll(newsInfos);
                }
            } else if (type == 4) {
                if (comments != null && comments.size() > 0) {
                    hotComments.addAll(comments);
                }
                if (comments2 != null && comments2.size() > 0) {
                    allComments.addAll(comments2);
                }
            }
        }
        // Sections are built only after all three bits are set, for example 4, then 5, then 7.
        // They are always appended in the order poll, related, comments, whatever order the loads
        // arrived in.
        if ((loadedSources & 7) == 7) {
            int replyCount2 = 0;
            boolean haveComments = false;
            int position = items.size();
            
            if (this.poll != null && this.poll.items != null) {
                pollPosition = items.size();
                DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                        R.color.news_detail_poll_header_color), XZAplication.getInstance().getResources()
                        .getString(R.string.news_detail_poll_title), XZAplication.getInstance()
                        .getResources().getString(R.string.news_detail_poll_subtitle));
                module.itemType = 4;
                items.add(module);
                
                this.poll.itemType = 5;
                this.items.add(this.poll);
                
            }
            
            if (recommendList.size() > 0) {
                recommendStart = items.size();
                DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                        R.color.news_detail_recommend_title_color), XZAplication
                        .getInstance().getResources().getString(R.string.news_detail_recommend_title), "");
                module.itemType = 4;
                items.add(module);
                
                items.addAll(recommendList);
                
                BaseDetail detailTag = new BaseDetail();
                detailTag.itemType = 8;
                items.add(detailTag);
                
                // 计算推荐部分的结束点
                recommendAdIndex = items.size();
            }
            
            if (hotComments != null && hotComments.size() == 0 && allComments != null && allComments.size() == 0) {
                commentStart = allCommentStart = items.size();
                DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                        R.color.news_detail_all_commend_title_color), XZAplication.getInstance()
                        .getResources().getString(R.string.news_detail_all_comment), "");
                module.itemType = 4;
                items.add(module);
                
                BaseDetail detailTag = new BaseDetail();
                detailTag.itemType = 10;
                items.add(detailTag);
            } else {
                commentStart = items.size();
                if (hotComments.size() > 0) {
                    haveComments = true;
                    DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                            R.color.news_detail_hot_commend_title_color), XZAplication.getInstance()
                            .getResources().getString(R.string.news_detail_hot_comment), "");
                    module.itemType = 4;
                    items.add(module);
                    
                    items.addAll(hotComments);
                    
                    replyCount2 = hotComments.size();
                }
                
                allCommentStart = items.size();
                
                if (allComments.size() > 0) {
                    haveComments = true;
                    DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                            R.color.news_detail_all_commend_title_color), XZAplication.getInstance()
                            .getResources().getString(R.string.news_detail_all_comment), "");
                    module.itemType = 4;
                    items.add(module);
                    
                    items.addAll(allComments);
                }
                
                if (!commentPresenter.endReached) {
                    haveComments = true;
                    BaseDetail detailTag = new BaseDetail();
                    detailTag.itemType = 11;
                    items.add(detailTag);
                }
                
                if (haveComments) {
                    showDanmakus(hotComments, allComments);
                }
                // Hot comment count plus the presenter's totalCount, the same formula as the
                // chained path but with totalCount in place of replyCount.
                newsInfo.commentCount = replyCount2 + commentPresenter.totalCount;
                footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
            }
            
            // The notify call is skipped when no section added a row.
            if (items.size() > position) {
                adapter.notifyItemRangeInserted(position, items.size() - position);
            }
        }
    }
    
    @Override
    public void onAllCommentsLoaded(List<NewsDetailComment> comments, int replyCount, boolean hasReachedBottom) {
        // Replaces everything from allCommentStart to the end. Tail slots are set to null and then
        // every null entry in items is removed, not only those in the tail. When allCommentStart
        // is 0 nothing is cut and the new section is simply appended.
        if (allCommentStart > 0) {
            for (int n = allCommentStart; n < items.size(); n++) {
                items.set(n, null);
            }
            Iterator<BaseDetail> iter = items.iterator();
            while (iter.hasNext()) {
                if (iter.next() == null) {
                    iter.remove();
                }
            }
        }
        allCommentStart = items.size();
        
        if (comments != null && comments.size() > 0) {
            this.allComments.addAll(comments);
        }
        
        DetailModule module = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(),
                R.color.news_detail_all_commend_title_color), XZAplication.getInstance()
                .getResources().getString(R.string.news_detail_all_comment), "");
        module.itemType = 4;
        items.add(module);
        // allComments keeps earlier entries plus the new ones, so the rebuilt section shows the
        // whole accumulated list.
        items.addAll(allComments);
        
        if (!hasReachedBottom) {
            BaseDetail detailTag = new BaseDetail();
            detailTag.itemType = 11;
            items.add(detailTag);
        }
        
        // A full refresh is used because the tail's length can change in either direction.
        adapter.notifyDataSetChanged();
        // The caller's replyCount is added to the hot comment count; onLocalReplyAdded relies on
        // this sum to reproduce its own total.
        newsInfo.commentCount = hotComments.size() + replyCount;
        footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
        
        // This local list shadows the field and holds only the newly delivered comments; a null
        // comments argument leaves the danmaku container untouched.
        ArrayList<Danmaku> danmakuList = new ArrayList<Danmaku>();
        if (comments != null) {
            int len = comments.size();
            for (int i = 0; i < len; i++) {
                NewsDetailComment item = comments.get(i);
                Danmaku danmakuItem = new Danmaku(item);
                danmakuList.add(danmakuItem);
            }
            
            danmakuLayout.danmakuContainer.setDanmakus(danmakuList);
        }
    }
    
    @Override
    public void onLocalReplyAdded(NewsDetailComment reply) {
        if (reply != null) {
            reply.itemType = 9;
            // A local reply is marked type 9 and placed first in allComments, so it appears at the
            // top of the all-comments section.
            this.allComments.add(0, reply);
            
            newsInfo.commentCount++;
            ++commentPresenter.totalCount;
            footView.setCommentCount(StringUtils.formatCount(newsInfo.commentCount));
            
            boolean hasReachBottom = true;
            // If the last row is the type-11 "more" row, more pages remain and the rebuilt section
            // must keep that row.
            if (items.get(items.size() - 1).itemType == 11) {
                hasReachBottom = false;
            }
            
            // Passing commentCount minus the hot count lets onAllCommentsLoaded add the hot count
            // back: a total of 46 with 3 hot comments passes 43, giving 46 again.
            onAllCommentsLoaded(null, newsInfo.commentCount - this.hotComments.size(), hasReachBottom);
            layoutManager.scrollToPositionWithOffset(allCommentStart, 0);
            
            // The preference defaults to true, so danmakus stay hidden unless it has been set to
            // false.
            boolean hideDanmaku = SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
            
            // add danmaku
            if (!hideDanmaku) {
                Danmaku danmaku = new Danmaku(reply);
                // A null list means no danmaku existed yet, so the host is told data is ready and
                // a one-item list is installed. Scrolling is posted so it starts after the
                // container has been laid out.
                if (danmakuList == null) {
                    detailHost.onDataReady();
                    danmakuList = new ArrayList<Danmaku>();
                    danmakuList.add(danmaku);
                    danmakuLayout.danmakuContainer.setDanmakus(danmakuList);
                    danmakuLayout.danmakuContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            danmakuLayout.danmakuContainer.startScroll();
                        }
                    });
                } else {
                    danmakuLayout.danmakuContainer.addDanmaku(danmaku);
                }
            } else {
                Danmaku danmaku = new Danmaku(reply);
                // Same bookkeeping as above but without starting the scroll, because danmakus are
                // hidden.
                if (danmakuList == null) {
                    detailHost.onDataReady();
                    danmakuList = new ArrayList<Danmaku>();
                    danmakuList.add(danmaku);
                    danmakuLayout.danmakuContainer.setDanmakus(danmakuList);
                } else {
                    danmakuLayout.danmakuContainer.addDanmaku(danmaku);
                }
            }
        }
    }
    
    @Override
    public void onRefresh() {
        if (loadingView != null) {
            loadingView.startRefresh();
        }
    }

    @Override
    public void onFinish() {
        // Called when the sliding layout finishes. It only notifies the originating list that the
        // article was read; finishing the activity is left to the layout's owner.
        if (extraClass != null) {
            newsInfo.ifRead = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Make sure that container activity implement the callback interface
        super.onAttach(activity);
        // Fails at attach time instead of later, when onNewsInfoLoaded would call the listener.
        if (!(activity instanceof DetailListener)) {
            LogFactory.createLog().e("onAttach exception");
            throw new IllegalStateException("Activity not implements DetailListener");
        }
        LogFactory.createLog().i("onAttach");
        detailListener = (DetailListener)activity;
    }
    
    /**
     * Called once per successful article load with the loaded FlowNewsinfo.
     */
    public interface DetailListener {
        public void onNewsLoaded(FlowNewsinfo newsInfo);
    }
    
    /**
     * Parcelable snapshot used by onSaveViewState. writeToParcel and the Parcel constructor must
     * handle fields in the same order: newsInfo, fromNewsInfo, source, extraClass, position, poll,
     * the three lists, then commentSaveState.
     */
    static final class ISaveState implements Parcelable {
        private FlowNewsinfo newsInfo;// 新闻原始对象
        private FlowNewsinfo fromNewsInfo = null;// 新闻来源的原始对象
        private int source = 0;// 进入详情页面的入口
        private String extraClass = "";
        private int position;// 新闻在列表中的位置
        private boolean fromLock;// 判断是否来自锁屏
        private Poll poll;
        private ArrayList<FlowNewsinfo> recommendList;
        private ArrayList<NewsDetailComment> hotComments;
        private ArrayList<NewsDetailComment> allComments;
        private CommentPresenter.ICommentPresenterSaveState commentSaveState;
        
        ISaveState() {
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(newsInfo, flags);
            dest.writeParcelable(fromNewsInfo, flags);
            dest.writeInt(source);
            dest.writeString(extraClass);
            dest.writeInt(position);
            dest.writeParcelable(poll, flags);
            dest.writeTypedList(recommendList);
            dest.writeTypedList(hotComments);
            dest.writeTypedList(allComments);
            dest.writeParcelable(commentSaveState, flags);
        }
        
        /**
         * Mirrors writeToParcel step for step; each nested Parcelable is read with its own class's
         * loader so app types can be rebuilt.
         */
        ISaveState(Parcel in) {
            newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            fromNewsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            source = in.readInt();
            extraClass = in.readString();
            position = in.readInt();
            poll = in.readParcelable(Poll.class.getClassLoader());
            recommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            hotComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
            allComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
            commentSaveState = in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader());
        }
        
        /**
         * Required by Parcelable so Bundle.getParcelable can rebuild the snapshot in
         * onRestoreViewState.
         */
        public final static Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel in) {
                return new ISaveState(in);
            }
            
            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }

    @Override
    public void onDanmakuClick(Danmaku danmaku) {
        // Only the fields the reply dialog needs are copied, so the reply targets the danmaku's
        // commentId and user.
        NewsDetailComment item = new NewsDetailComment();
        item.content = danmaku.getContent();
        item.userName = danmaku.getUserName();
        item.userPhoto = danmaku.getAvatar();
        item.userId = danmaku.getUserId();
        item.commentId = danmaku.getCommentId();
        commentPresenter.showReplyDialog(item);
        log.i(item.commentId);
    }

    @Override
    public void onDanmakuViewClick(DanmakuView dv) {
        // A like is sent only when the item is not liked yet, so repeated taps do not send it
        // again.
        if(!dv.data.isLiked()) {
            commentPresenter.setCommentLiked(dv.data.comment, true);
            dv.showLiked();
        }
    }

    /**
     * Replaces danmakuList with a new list: hot comments first, then all comments, one Danmaku
     * each, skipping any null source list.
     */
    public void initDanmakus(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments) {
        danmakuList = new ArrayList<Danmaku>();
        if (hotComments != null) {
            int size = hotComments.size();
            for (int i = 0; i < size; i++) {
                NewsDetailComment item = hotComments.get(i);
                Danmaku danmakuItem = new Danmaku(item);
                danmakuList.add(danmakuItem);
            }
        }
        if (allComments != null) {
            int size = allComments.size();
            for (int i = 0; i < size; i++) {
                NewsDetailComment item = allComments.get(i);
                Danmaku danmakuItem = new Danmaku(item);
                danmakuList.add(danmakuItem);
            }
        }
    }

    public void showDanmakus(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments) {
        initDanmakus(hotComments, allComments);
        danmakuLayout.danmakuContainer.setDanmakus(danmakuList);
        boolean hideDanmaku = SPUtils.getBoolean(XZAplication.getInstance().getApplicationContext(), "hide_danmaku", true);
        // True only for an empty list; the host receives this so it can react when no danmaku
        // exists.
        boolean noDanmaku = danmakuList != null && danmakuList.isEmpty();
        detailHost.onLoadStateChanged(noDanmaku);
        // Scrolling starts only when there is at least one danmaku and the "hide_danmaku"
        // preference (default true) is false. It is posted so it runs after layout.
        if (danmakuList != null && danmakuList.size() > 0 && !hideDanmaku) {
            danmakuLayout.danmakuContainer.post(new Runnable() {
                @Override
                public void run() {
                    danmakuLayout.danmakuContainer.startScroll();
                }
            });
        }
    }
}
