/*
 * Shows news images full-screen in a swipeable pager: either every image of one article (open type
 * 1) or the first image of each article in a list (open type 2). onCreate reads the intent into
 * imgsList and newsInfoList, builds the pager and its adapter around imgsList, and wires share,
 * save and collect buttons that act on the article at currentIndex. When the list comes from
 * FeedCache instead of the intent, a broadcast observer follows the feed's preload; the pager may
 * rest on one page past the last image while more items load, and on success imgsList is rebuilt
 * from FeedCache. Page selections drive the counter, the collection icon and the read, show and
 * swipe analytics.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.language.CacheCleaner;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.ResubmitCache;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.common.BackgroundAliveReporter;
import com.alnedex.xiaozhi.common.PermissionUtils;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.adapter.PhotoPagerAdapter;
import com.alnedex.xiaozhi.detail.presenter.CollectAnimator;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.main.feed.FeedCache;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.INetLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosViewActivity extends BaseActivity implements PermissionUtils.PermissionResultCallback {

    private final String tag = "PhotosViewActivity";
    /**
     * Set in onCreate; isActivityDestroyed treats null as destroyed, and the share dialog uses it
     * as its context.
     */
    private PhotosViewActivity activityRef;
    private ViewPager viewPager = null;
    private PhotoPagerAdapter photosAdapter = null;
    private TextView pageText;
    /**
     * The article whose image is on screen: fixed from the intent in type 1, re-picked from
     * newsInfoList by currentIndex in type 2, and read by the share, save, collect and analytics
     * paths.
     */
    private FlowNewsinfo currentNewsInfo = null;
    /**
     * Backing list for the pager; in type 2 entry i is the first image of newsInfoList entry i, or
     * null when that article has none, so both lists index alike.
     */
    private ArrayList<Imgs> imgsList = new ArrayList<>();
    // 请求的数据模式
    private int openType = 1;
    private INetLinearLayout netLayout;

    /**
     * Keyed by contentId; in type 2 an empty NewsDetailInfo is stored before a request so the same
     * article is not requested twice, then replaced by the real result.
     */
    private HashMap<String, NewsDetailInfo> newsDetailMap;
    private NewsSharedDialog shareDialog;
    private int startIndex = 0;
    private CollectAnimator presenter;
    private ImageView collectionView;
    private ArrayList<FlowNewsinfo> newsInfoList;
    /**
     * Set from imgsList.size() after each fill; a selected position at or past this value is the
     * loading page that setPage handles separately.
     */
    private int pageCount = 0;
    /**
     * Index of the page in view; unlike currentPosition it can be at or past pageCount while the
     * pager rests on the loading page.
     */
    private int currentIndex = 0;
    private boolean fitImageSize = true;
    private boolean requestData = true;
    /**
     * Blocks a second save while the background save thread runs.
     */
    private boolean isSaving = false;
    /**
     * Makes the beauties swipe event fire at most once per activity.
     */
    private boolean hasSwiped =false;
    private int loadingState =0;//0表示未加载，1表示开始加载
    /**
     * Previous page for articles of content type 128, compared with the new position to tell swipe
     * direction.
     */
    private int lastIndex;

    //用于预加载
    private int fromPreloadCache;//0 表示不用从预加载cache加载，1表示从预加载cache加载
    /**
     * Last index written to the page counter, reused to redraw the counter when pageCount changes
     * after a preload.
     */
    private int currentPosition;//当前页刷新到第几个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        setContentView(R.layout.photos_main_activity);
        activityRef =this;

        // 监听刷新，替换缩略图才能显示图片
        initIntentData();

        initViews();
        // The detail request runs only for a single article (type 1), and only if the caller did
        // not turn it off through extra_is_request_data.
        if (openType == 1 && requestData) {
            loadNewsDetail();
        }

        // Only when the list came from FeedCache does the activity follow the feed's preload
        // broadcasts.
        if(fromPreloadCache==1){
            preloadObserver = new EventEye.IObserver() {
                @Override
                public void onUpdate(EventEye.CustomObservable o, Bundle param) {

                    // Broadcasts without isPreLoading are ignored; true marks a preload start,
                    // false its end.
                    if(param.containsKey("isPreLoading")){
                        isPreLoading = param.getBoolean("isPreLoading",false);
                        //开始请求预加载数据
                        if(isPreLoading){
                            LogFactory.createLog("@@").i("收到开始请求预加载的回调广播");
                            // loadingState 1 lets the end handlers re-select or redraw pages; the
                            // adapter gets load state 1 now, then 0 on success or 2 on failure.
                            loadingState=1;
                            FeedCache.getInstance().setPage(3);
                            photosAdapter.setLoadState(1);
                        }else{//预加载返回结束
                            //预加载成功，从FeedCache.getInstance().getList()重新加载数据，并更新刷新
                            if(FeedCache.getInstance().getPage()==1){
                                loadPreloadedData();
                            }else {//预加载失败，设置状态为加载失败
                                onPreloadFailed();
                            }
                            loadingState=0;
                        }
                    }
                }
            };
            // The same observer object is kept in preloadObserver so onDestroy can unregister it
            // under this name.
            EventEye.registerObserver("com.hotoday.news.get.pics.data", "PhotosViewActivity", preloadObserver);
        }
    }

    private EventEye.IObserver preloadObserver;
    public boolean isPreLoading;

    /**
     * 预加载成功，从FeedCache.getInstance().getList()重新加载数据，并更新刷新
     */
    private void loadPreloadedData() {
        // imgsList is cleared and refilled rather than replaced, since that list object is the one
        // handed to the adapter.
        newsInfoList = FeedCache.getInstance().getList();
        if (imgsList != null) imgsList.clear();
        // collectImages also drops unshowable items from newsInfoList and may move startIndex.
        collectImages(newsInfoList);
        pageCount = imgsList.size();
        photosAdapter.setLoading(false);
        photosAdapter.setLoadState(0);
        // The pager is touched only when a preload started from this screen (loadingState 1); a
        // result arriving otherwise only logs.
        if (loadingState == 1) {
            if (pageCount>0) {
                //删除预加载结束的占位点
                if(isLoadingPreload){
                    // Re-running setPage at the same index now finds it below the larger pageCount
                    // and loads it as a real page; fromScroll false keeps the same-index check
                    // from returning early. Example: 5 images, user on page 5, preload brings the
                    // count to 8, page 5 becomes the sixth image.
                    setPage(currentIndex,false);
                }else {
                    // Otherwise only the counter is redrawn so its total shows the new pageCount.
                    updatePageIndicator(currentPosition);
                }
                LogFactory.createLog("@@").i("flagLoading==1 预加载成功  mFlowNewsinfoArr.size = "+newsInfoList.size()+"   mImgsArr.size = "+imgsList.size());
            }
        }else{
            LogFactory.createLog("@@").i("flagLoading==0 预加载成功  mFlowNewsinfoArr.size = "+newsInfoList.size()+"   mImgsArr.size = "+imgsList.size());
        }
    }

    /**
     * 预加载失败，在大图预览页设置加载失败的图片
     */
    private void onPreloadFailed(){
        if (loadingState == 1) {
            LogFactory.createLog("@@").i("flagLoading==1 加载失败，在大图预览页最后设置loading失败");
            // Adapter state 2 is set only if the preload started while this screen was open.
            photosAdapter.setLoadState(2);
        }else {
            LogFactory.createLog("@@").i("flagLoading==0  加载失败");
        }
        // The counter is redrawn at currentPosition; currentIndex and the buttons are left as they
        // were.
        if (pageCount>0) {
            //删除预加载结束的占位点
            updatePageIndicator(currentPosition);

        }
    }

    /**
     * 初始化和其他界面传递的数据
     */
    private void initIntentData() {
        // Watches cache-clear results so the pager can redraw once images become loadable;
        // onDestroy removes it.
        CacheCleaner.registerObserver("PhotosViewActivity", imageLoadObserver, XZAplication.getInstance());
        Intent intent = getIntent();
        openType = intent.getIntExtra("extra_info_open_type", 1);
        requestData = intent.getBooleanExtra("extra_is_request_data", true);
        fitImageSize = intent.getBooleanExtra("extra_fit_image_size", false);
        startIndex = intent.getIntExtra("extra_imagesitem", 0);
        // lastIndex starts at the opening page so the first swipe's direction is judged from
        // there.
        lastIndex = startIndex;
        // Type 2 shows one page per article of a list; any other type shows every image of one
        // article.
        if (openType == 2) {
            // 组图详情
            log.i("From List");
            newsDetailMap = new HashMap<String, NewsDetailInfo>();

            // Without a list in the intent, the list is taken from FeedCache and preload tracking
            // is switched on.
            if(!intent.hasExtra("extra_info_array")){
                fromPreloadCache = 1;
                newsInfoList = FeedCache.getInstance().getList();
                // An empty cache list closes the screen, and returning skips the page setup below.
                if(newsInfoList==null||newsInfoList.size()<=0){
                    finish();
                    return;
                }
            }else {
                newsInfoList = intent.getParcelableArrayListExtra("extra_info_array");
            }
            if (newsInfoList != null && newsInfoList.size() > 0) {
                collectImages(newsInfoList);
            }
        }else {
            // 仅详情
            log.i("From NewsInfo");
            currentNewsInfo = (FlowNewsinfo) intent.getParcelableExtra("extra_info");
            if (currentNewsInfo != null) {
                addNewsImages(currentNewsInfo);
            } 
        }

        // With no images the activity finishes; otherwise startIndex is clamped to the last page,
        // e.g. startIndex 7 with 4 images becomes 3.
        if (imgsList.size() <= 0) {
            finish();
        } else {
            pageCount = imgsList.size();
            startIndex = startIndex > pageCount - 1 ? pageCount - 1 : startIndex;
            presenter = new CollectAnimator(this);
            // Sets currentNewsInfo before the views are built; in type 2 it uses currentIndex,
            // which is still 0 here.
            updateCurrentNewsInfo();
        }
    }

    /**
     * Filters newsList in place, dropping null items and those shown as list or big-card display,
     * and appends one pager entry per kept item. Because removals shift indices, the contentId at
     * startIndex is captured first and searched for again afterwards.
     */
    private void collectImages(@NonNull ArrayList<FlowNewsinfo> newsList) {
        // An out-of-range startIndex yields an empty id, which matches only an item whose
        // contentId is empty, so startIndex normally stays as it is.
        String connId = startIndex < newsList.size() && startIndex >= 0 ? newsList.get(startIndex).contentId : "";
        for (Iterator<FlowNewsinfo> i = newsList.iterator(); i.hasNext(); ) {
            FlowNewsinfo newsItem = i.next();
            if (newsItem == null || newsItem.isListDisplay() || newsItem.isBigCardDisplay()) {
                i.remove();
                continue;
            }
            // A null entry keeps imgsList aligned with newsList for items that have no images.
            imgsList.add(hasImages(newsItem) ? newsItem.listImages.get(0) : null);
        }
        // Searches downwards from the old index because removals only move items to lower indices.
        // Example: [A, big-card B, C] with startIndex 2 keeps [A, C]; the search starts at min(1,
        // 2) = 1, finds C and sets startIndex to 1.
        for (int i = Math.min(newsList.size() - 1, startIndex); i >= 0; --i) {
            if (newsList.get(i).contentId.equals(connId)) {
                startIndex = i;
                break;
            }
        }
    }

    private void addNewsImages(FlowNewsinfo newsInfo) {
        if (hasImages(newsInfo)) {
            imgsList.addAll(newsInfo.listImages);
        }
    }

    private boolean hasImages(FlowNewsinfo newsInfo) {
        return newsInfo != null && newsInfo.listImages != null && newsInfo.listImages.size() > 0;
    }

    private void initViews() {
        netLayout = (INetLinearLayout) findViewById(R.id.comics_chapter_net_layoutContainer);
        netLayout.register();
        viewPager = (ViewPager) findViewById(R.id.photos_viewpager);
        viewPager.setOffscreenPageLimit(0);
        pageText = (TextView) findViewById(R.id.photo_page);

        photosAdapter = new PhotoPagerAdapter(this,imgsList, new PhotoAdapterListener(),fitImageSize);
        // The adapter is told whether the list came from FeedCache (1) or the intent (0).
        photosAdapter.setMode(fromPreloadCache);

        // With no pages the pager gets no adapter and the buttons no listeners; initIntentData has
        // already called finish in that case.
        if (pageCount > 0) {
            updatePageIndicator(startIndex);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    // Any scroll away from the current page counts as a swipe before the selection
                    // settles; only the first one in the beauties scenario is reported.
                    if (!hasSwiped && position != currentIndex) {
                        if (isBeautiesScenario()) {
                            hasSwiped = true;
                            reportSwipe();
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    setPage(position, true);
                }
            });

            viewPager.setAdapter(photosAdapter);
            viewPager.setCurrentItem(startIndex);
            // The original-image broadcast for the opening page is sent here; setPage sends it for
            // later selections.
            loadOriginalImage(startIndex);

            findViewById(R.id.photos_share_iv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showShareDialog();
                }
            });

            findViewById(R.id.photos_down_iv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Saving needs storage write access; after a request, a grant comes back
                    // through onPermissionResult, which starts the save.
                    if (PermissionUtils.checkPermission(PhotosViewActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        saveCurrentImage();
                    }else {
                        PermissionUtils.requestPermissionWithRationale(PhotosViewActivity.this,"android.permission.WRITE_EXTERNAL_STORAGE",
                                R.string.permission_storage_tip);
                    }
                }
            });

            this.collectionView = (ImageView) findViewById(R.id.photos_collection_iv);
            updateCollectionIcon();
            this.collectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleCollection();
                }
            });

        } else {
            log.i("FlowNewsinfo or FlowNewsinfo.list_images is null");
        }
    }


    /**
     * True while the pager rests on the page past the last image; loadPreloadedData checks it to
     * re-select that page once more items arrive.
     */
    private boolean isLoadingPreload;
    /**
     * Handles a page selection. A position at or past pageCount, e.g. 5 with pageCount 5, is the
     * loading page: it only records the index and greys out the buttons. A real page loads its
     * original image, updates the counter and, in type 2, the current article, its icon and the
     * read and show analytics.
     */
    private void setPage(int position, boolean fromScroll) {
        LogFactory.createLog("@@").i("position = "+(position)+"  mPageCount = "+pageCount);
        if(position+1>pageCount){
            currentIndex = position;
            LogFactory.createLog("@@").i("position = "+(position)+"  mPageCount = "+pageCount+"   comein");
            isLoadingPreload = true;
            updateActionButtons();
        }else {
            isLoadingPreload=false;
            // Buttons greyed out on the loading page are restored here, but only in FeedCache
            // mode.
            if(fromPreloadCache==1){
                updateActionButtons();
            }
            loadOriginalImage(position);
            // A scroll that lands back on the current page stops here, after the image request;
            // calls with fromScroll false go on even at the same index.
            if (fromScroll && position == currentIndex) return;
            // Clamped into 0..pageCount-1.
            currentIndex = Math.max(0, Math.min(pageCount - 1, position));
            updatePageIndicator(currentIndex);
            if (openType == 2){
                updateCurrentNewsInfo();
                updateCollectionIcon();

                reportRead();// pull article pv statistic data

                // For content type 128 a higher position than the last logs memes_image_left, a
                // lower one memes_image_right; an equal one logs neither but still reports a show.
                if (currentNewsInfo != null && currentNewsInfo.contentType == 128) {
                    if (lastIndex < position)
                        AnalyticsReporter.trackEvent(this, "memes_image_left");
                    else if (lastIndex > position)
                        AnalyticsReporter.trackEvent(this, "memes_image_right");
                    AnalyticsReporter.reportNewsShow(currentNewsInfo, null, null);
                    lastIndex = position;
                }
            }
        }
    }

    /**
     * Disables and greys out all three buttons on the loading page, and restores the enabled
     * selectors otherwise.
     */
    private void updateActionButtons() {
        if(isLoadingPreload) {
            findViewById(R.id.photos_down_iv).setEnabled(false);
            findViewById(R.id.photos_collection_iv).setEnabled(false);
            findViewById(R.id.photos_share_iv).setEnabled(false);

            ((ImageView) findViewById(R.id.photos_down_iv)).setImageResource(R.drawable.photos_down_disabled);
            ((ImageView) findViewById(R.id.photos_collection_iv)).setImageResource(R.drawable.photos_collection_disabled);
            ((ImageView) findViewById(R.id.photos_share_iv)).setImageResource(R.drawable.photos_share_disabled);
        }else {
            findViewById(R.id.photos_down_iv).setEnabled(true);
            findViewById(R.id.photos_collection_iv).setEnabled(true);
            findViewById(R.id.photos_share_iv).setEnabled(true);

            ((ImageView) findViewById(R.id.photos_down_iv)).setImageResource(R.drawable.photos_down_selector);
            ((ImageView) findViewById(R.id.photos_collection_iv)).setImageResource(R.drawable.photos_collection_selector);
            ((ImageView) findViewById(R.id.photos_share_iv)).setImageResource(R.drawable.photo_large_share_selector);
        }
    }

    /**
     * pull article pv statistic data
     */
    private void reportRead() {
        // Sends only scenario and contentId of currentNewsInfo to observers of the read event.
        Bundle data = new Bundle();
        data.putString("scenario", currentNewsInfo.scenario);
        data.putString("content_id", currentNewsInfo.contentId);
        EventEye.notifyObservers("com.hotoday.news.item.read", null, data);
    }

    /**
     * Writes a 1-based counter, e.g. position 2 of 10 shows 3/10, and records position in
     * currentPosition for later redraws.
     */
    private void updatePageIndicator(int position) {
        pageText.setText((position + 1) + "/" + pageCount);
        currentPosition = position;
    }

    /**
     * In type 2 picks the article at currentIndex; in type 1 the intent's article stays. Returns
     * whether an article is now set.
     */
    private boolean updateCurrentNewsInfo() {
        if (openType == 2) {
            currentNewsInfo = newsInfoList.get(currentIndex);
        }
        return currentNewsInfo != null;
    }

    /*
     * Request news detail by API and listening for callback.
     */
    private void loadNewsDetail() {
        if (currentNewsInfo == null) {
            log.i("FlowNewsinfo is null");
            return;
        }

        // Request network data
        final String contentId = currentNewsInfo.contentId;
        final FlowNewsinfo newsinfo = currentNewsInfo;
        if (openType == 2) {
            // A stored entry, even the empty placeholder put below, means a request is done or
            // under way.
            if (newsDetailMap.containsKey(contentId)) return;
            newsDetailMap.put(contentId,new NewsDetailInfo());
        }

        NewsApi.getNewsDetail(currentNewsInfo.scenario, currentNewsInfo.contentId, new ResultCallback<NewsDetailInfo>() {
            @Override
            public void onResult(NewsDetailInfo newsDetailInfo) {
                // Results arriving after the activity starts finishing, or null results, are
                // dropped.
                if (isActivityDestroyed() || newsDetailInfo == null) return;
                if (newsDetailMap != null) {
                    newsDetailMap.put(contentId, newsDetailInfo);
                }
                if (newsinfo != null) newsinfo.newsDetailInfo = newsDetailInfo;

                // The icon is redrawn only if the user is still on the article this result belongs
                // to.
                if (contentId.equalsIgnoreCase(currentNewsInfo.contentId)) {
                    updateCollectionIcon();
                }
                photosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorInfo) {
                // The placeholder is removed only when the activity is finishing.
                if (isFinishing()) {
                    log.i("load news detail onFail");
                    if (newsDetailMap != null) newsDetailMap.remove(contentId);
                }
            }
        });
    }

    public void toggleCollection() {
        // The animation plays before the null check, so it runs even without an article.
        presenter.playCollectAnimation(collectionView);
        if (currentNewsInfo == null)
            return;

        // Adding and removing both change local state at once, then call the server.
        if (currentNewsInfo.isCollected())
            removeFavourite(currentNewsInfo);
        else {
            addFavourite(currentNewsInfo);
            JSONObject para = new JSONObject();
            try {
                para.put("content_id", currentNewsInfo.contentId);
                // content_type is sent as an 8-digit hex string; a null or empty scenario is sent
                // as "0".
                para.put("content_type", StringUtils.intToHexString(currentNewsInfo.contentType, 8));
                para.put("from", "img_addtofav");
                if (currentNewsInfo.scenario != null&&!currentNewsInfo.scenario.isEmpty()) {
                    para.put("scenario", currentNewsInfo.scenario);
                } else {
                    para.put("scenario", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsReporter.trackEventJson(this, "article_addtofav", para);
        }
    }

    /**
     * The local flag is changed on currentNewsInfo, not on the argument; toggleCollection passes
     * that same object. A failed server call clears the article's entry in ResubmitCache.
     */
    public void removeFavourite(final FlowNewsinfo newsinfo) {
        if (newsinfo == null || StringUtils.isEmpty(newsinfo.contentId)) {
            return;
        }
        setCollected(currentNewsInfo, false);
        final String contentId = newsinfo.contentId;
        NewsApi.cancelCollect(newsinfo.contentId, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject arg0) {
            }

            @Override
            public void onFailed(int arg0, JSONObject arg1, String arg2) {
                ResubmitCache.clearCollectedNewsFiles(contentId);
            }
        });
    }
    /**
     * Marks the article collected first; on server success the beauties favourite event is sent,
     * on failure the article is stored in ResubmitCache.
     */
    public void addFavourite(final FlowNewsinfo newsinfo) {
        if (newsinfo == null || StringUtils.isEmpty(newsinfo.contentId)) {
            return;
        }

        setCollected(currentNewsInfo, true);
        NewsApi.collect(newsinfo.contentId, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject arg0) {
                reportFavourite();
            }

            @Override
            public void onFailed(int arg0, JSONObject arg1, String arg2) {
                ResubmitCache.saveCollectedNews(newsinfo);
            }
        });
    }

    /**
     * Applies a collection change locally: sets the flag, shows a toast, broadcasts it through
     * ActionNotifier and redraws the icon unless the activity is finishing.
     */
    private void setCollected(FlowNewsinfo newsinfo, boolean isCollected) {
        newsinfo.setCollected(isCollected);

        ToastUtils.showShort(getApplicationContext(), getResources().getString(isCollected
                        ? R.string.collection_succeed : R.string.uncollection_succeed));
        ActionNotifier.notifyCollect(newsinfo.contentId, isCollected);

        if (!isActivityDestroyed()) {
            updateCollectionIcon();
        }
    }

    /**
     * Only the view is null-checked; currentNewsInfo must already be set when this runs.
     */
    private void updateCollectionIcon() {
        if (collectionView != null) {
            if (currentNewsInfo.isCollected()) {
                collectionView.setImageResource(R.drawable.news_detail_collection_icon_pressed);
            } else {
                collectionView.setImageResource(R.drawable.photos_collection_normal);
            }
        }
    }

    public void saveCurrentImage() {
        if (isSaving) return;
        // The adapter must report the image at currentIndex as loaded, otherwise nothing is saved.
        if (!photosAdapter.isUrlLoaded(currentIndex)) {
            log.i("The Img is not load to the view !!!");
            return;
        }
        final Imgs imgs = photosAdapter.getImgsAt(currentIndex);
        String ext = "gif".equalsIgnoreCase(imgs.format) ? ".gif" : ".png";
        // The name joins newsId, page index and extension, e.g. newsId "n1", index 3 and gif
        // format give "n13.gif"; an existing file stops the save with a toast.
        final String fileName = currentNewsInfo.newsId + currentIndex + ext;
        if (ImageUtils.checkFileIsExits(this, fileName)) {
            ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_has_saved));
            log.i("Had loaded the img !!!");
            return;
        }
        // Set before the thread starts so a second tap returns at the top.
        isSaving = true;
        // 因为保存网络图片需要先从网络上加载
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; results go to handler as message 100 (saved) or 101
                // (failed) so the toast is shown on handler's thread.
                if (ImageUtils.saveFile(PhotosViewActivity.this.getApplicationContext(), imgs.imgUrl, fileName)) {
                    if (isActivityDestroyed()) return;
                    handler.sendEmptyMessage(100);
                    reportDownload();
                } else {
                    if (isActivityDestroyed()) return;
                    handler.sendEmptyMessage(101);
                }
                isSaving = false;
            }
        }).start();

    }

    private void showShareDialog() {
        if (currentNewsInfo == null) {
            log.i("mCurrentNewsInfo is null");
            return;
        }

        // The listener reads currentNewsInfo when an option is picked, not when the dialog is
        // built.
        shareDialog = new NewsSharedDialog.ShareDialogBuilder(activityRef, new NewsSharedDialog.ShareItemListener() {
            @Override
            public void onItemSelected(final Dialog dialog, final int optionType) {
                // Any failure while sharing is caught and printed.
                try {
                    dialog.dismiss();
                    NewsSharedDialog.shareToWithScenario(activityRef, optionType, "img_share",
                            currentNewsInfo.contentId, currentNewsInfo.contentType, currentNewsInfo.scenario);
                    ShareUtil.shareNewsFrom(activityRef, optionType, currentNewsInfo, currentNewsInfo.shareUrl, false, "img_share");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).build();
        shareDialog.show();
        // The share event is logged when the dialog opens, whether or not an option is picked.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", "img_share");
            jsonObject.put("content_id", currentNewsInfo.contentId);
            jsonObject.put("content_type", StringUtils.intToHexString(currentNewsInfo.contentType, 8));
            jsonObject.put("scenario", currentNewsInfo.scenario);
            AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "article_share", jsonObject);
            LogFactory.createLog("tj").i("img_share");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void reportDownload() {
        if (isBeautiesScenario())
            AnalyticsReporter.trackEventJson(this, "beauties_download", BackgroundAliveReporter.createContentIdJson(currentNewsInfo.contentId));
    }

    private void reportFavourite() {
        if (isBeautiesScenario())
            AnalyticsReporter.trackEventJson(this, "beauties_favourite", BackgroundAliveReporter.createContentIdJson(currentNewsInfo.contentId));
    }

    private boolean isBeautiesScenario() {
        // If no article is set yet, one is picked first; a null or empty scenario returns false,
        // otherwise it is compared case-insensitively with a fixed scenario code.
        if (currentNewsInfo == null && !updateCurrentNewsInfo())
            return false;
        return !StringUtils.isEmpty(currentNewsInfo.scenario) ? currentNewsInfo.scenario.equalsIgnoreCase("0x010125") : false;
    }

    private void reportSwipe() {
        AnalyticsReporter.trackEvent(this, "big_photo_view_swipe");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_success));
                    break;
                case 101:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_fail));
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        // Called by PermissionUtils after a storage request; a grant runs the save the button
        // could not start.
        if (granted) {
            this.saveCurrentImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionUtils with this activity as the callback.
        PermissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * Receives the adapter's tap and reload actions.
     */
    private class PhotoAdapterListener implements PhotoPagerAdapter.OnPhotoActionListener {

        @Override
        public void onPhotoClick() {
            closeActivity();
        }

        @Override
        public void onReloadClick() {
            LogFactory.createLog("@@").i("预加载重试");
            // Reload re-sends the read event for currentNewsInfo.
            reportRead();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the custom exit animation; the key is still passed on to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {

        finish();
        // Called right after finish() so the close animations apply.
        overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
    }

    /**
     * Counts the activity as gone once finishing, not only after onDestroy; logs on every call.
     */
    private boolean isActivityDestroyed() {
        log.e("This mActivity is Distory !!!");
        return activityRef == null || activityRef.isFinishing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Activity results are passed on to ThirdLoginManager for this class name.
        ThirdLoginManager.getInstance(this, this.getClass().getName()).onActivityResult(requestCode, resultCode,
                intent);
    }

    @Override
    protected void onDestroy() {
        // The preload observer exists only in FeedCache mode.
        if(fromPreloadCache ==1){
            EventEye.unRegisterrObserver("com.hotoday.news.get.pics.data", "PhotosViewActivity", preloadObserver);
        }
        super.onDestroy();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // Drops pending save toasts posted by the background thread.
        handler.removeCallbacksAndMessages(null);
        CacheCleaner.unregisterObserver("PhotosViewActivity", imageLoadObserver, XZAplication.getInstance());
        if(netLayout!=null)
        netLayout.unregister();
    }

    /**
     * Keeps the canLoadImg result from construction; when a cache-clear result with ret true flips
     * it from false to true, the adapter is told to redraw so images appear.
     */
    private EventEye.IObserver imageLoadObserver = new EventEye.IObserver() {
        private boolean canLoad = GlideImageLoader.canLoadImg(XZAplication.getInstance());

        @Override
        public void onUpdate(EventEye.CustomObservable o, Bundle param) {
            // A missing bundle or a false ret is ignored.
            boolean ret = param != null && param.getBoolean("ret");
            if (ret) {
                boolean can = GlideImageLoader.canLoadImg(XZAplication.getInstance());
                if (canLoad != can) {
                    canLoad = can;
                    if (canLoad) {
                        photosAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Acts only when GlideImageLoader says images cannot be loaded, then broadcasts
     * ACTION_ON_LOADING_ORIGINIMAGE for the page. In type 1 the article is fixed and data2 is the
     * image index; in type 2 the article is the one at position and data2 is 0, since each article
     * gives only its first image.
     */
    public void loadOriginalImage(int position){
        if(!GlideImageLoader.canLoadImg(XZAplication.getInstance())){

            if (openType == 1) {
                Bundle data = new Bundle();
                data.putStringArray("data", new String[]{currentNewsInfo.scenario, currentNewsInfo.contentId});
                data.putInt("data2",position);
                EventEye.notifyObservers("ACTION_ON_LOADING_ORIGINIMAGE", null, data);
            }else if (openType == 2) {
                // A position outside newsInfoList sends nothing.
                if (newsInfoList.size() > position) {
                    Bundle data = new Bundle();
                    data.putStringArray("data",
                            new String[]{newsInfoList.get(position).scenario, newsInfoList.get(position).contentId});
                    data.putInt("data2",0);
                    EventEye.notifyObservers("ACTION_ON_LOADING_ORIGINIMAGE", null, data);
                }
            }
        }

    }

    @Override
    protected void applyWindowBackground() {
        // Night mode uses alpha 0, otherwise 112, on a black status bar colour.
        int alpha = XZAplication.getInstance().nightMode ? 0 : 112;
        StatusBarHelper.setStatusBarColor(this, 0xff000000, alpha);
    }
}
