/*
 * Shows a comic's detail page as one RecyclerView list (summary, description title, a copy of the
 * summary, chapter-list title, chapters and a trailing footer item) and pages in more chapters as
 * the user nears the end. The launch Intent travels in the fragment arguments; parseIntent pulls
 * the FlowNewsinfo out of it, and applyRestoredState builds the loader, list and adapter before
 * onCreateView binds and wires the views. The loader answers through onComicsChaptersLoaded for
 * the first page and onComicsChaptersUpdated for later ones, and both append to the shared
 * dataList and advance chapterPage. Three NotificationMgr observers, registered in
 * registerListeners and removed in onDestroy, keep read position, extra chapters and favorite
 * state in step with other screens. captureState hands the updated item back through EventEye
 * before the hosting activity finishes.
 */
package com.alnedex.xiaozhi.detail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.adapter.ComicsDetailAdapter;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;
import com.alnedex.xiaozhi.detail.model.ComicsModel;
import com.alnedex.xiaozhi.detail.model.ComicsChapterCallback;
import com.alnedex.xiaozhi.detail.model.DetailModule;
import com.alnedex.xiaozhi.detail.model.ComicsStorage;
import com.alnedex.xiaozhi.detail.presenter.ComicsDataLoader;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailComicsHeader;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.offline.ImagePreloader;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.biz.ui.UserComicsCollectActivity;
import com.alnedex.xiaozhi.widget.LoadingAnimationView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class NewsDetailComicsFragment extends BaseFragment implements ComicsChapterCallback, NewsDetailComicsHeader.ComicsHeaderListener, SlidingLayout.OnFinishListener {
    private ComicsDataLoader presenter;
    private RecyclerView recyclerView;
    private ArrayList<BaseDetail> dataList;
    private ComicsDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    private NewsDetailComicsHeader header;
    private RelativeLayout rootView;
    private LoadingAnimationView loadingView;
    /**
     * Becomes true only after the first chapter page is shown; the collect and share buttons do
     * nothing until then.
     */
    public boolean loaded = false;
    /**
     * Running total of vertical scroll deltas in pixels, used only to fade the header background.
     */
    private float scrollOffset = 0;
    /**
     * Set when newsInfo was already present, i.e. restored by onRestoreState, instead of read from
     * the arguments.
     */
    private boolean hasNewsInfo = false;

    private FlowNewsinfo newsInfo;
    private int position;
    private ComicsModel comicsModel;
    private String extraClass = "";
    private int source = 0;

    /**
     * Number of chapter pages appended so far; 0 means the first page has not arrived, which
     * blocks scroll-triggered paging.
     */
    private int chapterPage = 0;

    /**
     * The whole launch Intent is stored as a Parcelable argument, so parseIntent can read its
     * extras again if the fragment is recreated from its arguments.
     */
    public static NewsDetailComicsFragment newInstance(Intent intent) {
        NewsDetailComicsFragment fragment = new NewsDetailComicsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", intent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept in a field and reused, so a second onCreateView returns the
        // same view tree instead of inflating again.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.news_detail_comics_fragment, container, false);
        }
        // dataList is created only in applyRestoredState, so null here means views and listeners
        // have not been set up yet; this keeps listeners from being registered twice.
        if ((dataList == null)) {
            if (applyRestoredState()) {
                bindViews(rootView);
                registerListeners();
                setupViews();
            } else {
                // Without usable news info the page cannot be shown, so it finishes the activity
                // via captureState.
                onFinish();
            }
        }
        setVisible(true);
        return rootView;
    }

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_detail_comics_recyclerView);
        header = (NewsDetailComicsHeader) rootView.findViewById(R.id.news_detail_comics_header);
        loadingView = (LoadingAnimationView) rootView.findViewById(R.id.news_detail_comics_loading_view);
    }

    private boolean applyRestoredState() {
        // When onRestoreState already filled newsInfo, the arguments are not read again.
        if (newsInfo == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Parcelable parcelableIntent = bundle.getParcelable("data");
                // Returns false only when the Intent is null or carries no news info; a missing
                // arguments bundle does not stop setup here.
                if (!parseIntent((Intent) parcelableIntent)) {
                    return false;
                }
            }
        } else {
            hasNewsInfo = true;
        }
        // The loader, adapter and list must exist before bindViews/setupViews run, since
        // setupViews attaches the adapter and layout manager to the RecyclerView.
        presenter = new ComicsDataLoader(getContext(), newsInfo, this);
        dataList = new ArrayList<>();
        adapter = new ComicsDetailAdapter(getContext(), dataList, newsInfo, presenter);
        layoutManager = new LinearLayoutManager(getContext());
        return true;
    }

    public boolean parseIntent(Intent i) {
        if (i == null)
            return false;

        Bundle b = i.getExtras();
        if (b != null) {
            // The Parcelable FlowNewsinfo is an app class, so the extras bundle needs this class
            // loader to unparcel it.
            b.setClassLoader(getClass().getClassLoader());
            newsInfo = b.getParcelable("extra_info");
            position = b.getInt("extra_position", 0);
            extraClass = b.getString("extra_class");
            if (newsInfo != null) {
                // The stored favorite state overrides whatever flag came in the parcel, and the
                // result is broadcast so other screens show the same state.
                boolean isCollected = ComicsStorage.isFavorite(newsInfo);
                newsInfo.setCollected(isCollected);
                ActionNotifier.notifyCollect(newsInfo.contentId, (isCollected));
            }
            // Defaults to 1 when the extra is absent, unlike the field's initial 0.
            source = b.getInt("extra_src", 1);
        }
        return newsInfo != null;
    }

    private void setupViews() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        header.setComicsHeaderClickListener(this);
        header.setCollected(newsInfo.isCollected());
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Loads only when the fragment is prepared, visible and not hidden, and only while the
        // list is empty, so returning to an already filled page does not fetch again.
        if (isPrepared() && getUserVisibleHint() && !isHidden() && dataList.size() == 0) {
            loadingView.showLoading(0);
            presenter.loadComics();
        }
    }

    private void registerListeners() {
        NotificationMgr.getInstance().addObserver("ACTION_ON_COMIC_READ_LOCATION", readLocationObserver);
        NotificationMgr.getInstance().addObserver("ACTION_ON_COMICS_CHAPTER_LOADING_MORE", chapterObserver);
        NotificationMgr.getInstance().addObserver("ACTION_ON_COMIC_COLLECTION", collectObserver);
        // Tapping the loading view after a failure retries the first-page load.
        loadingView.setClickListener(new LoadingAnimationView.LoadingClickListener() {
            @Override
            public void onClick() {
                loadingView.showLoading(0);
                presenter.loadComics();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // Alpha is scrollOffset divided by 208dp in pixels; at a density of 2 that is
                // 416px, so after scrolling 208px the header background is at 0.5.
                float maxScrollOffset = ScreenUtils.dp2PxInt(getContext(), 208);
                header.setBackgroundAlpha(scrollOffset / maxScrollOffset);
                // load the next chapter page once the list is scrolled close to its end
                int lastVisibleItemPosition = recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent();
                int totalItemCount = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent() / 3;
                // True once the bottom of the viewport is within a third of a viewport height of
                // the content end; e.g. range 5000 and extent 1500 give a threshold of 4500,
                // reached when the offset is 3000 or more.
                boolean isLoadMore = lastVisibleItemPosition >= totalItemCount;
                if (isLoadMore) {
                    if (comicsModel != null) {
                        // Paging starts only after the first page set chapterPage; when
                        // loadChapters returns true the impression is reported and the footer item
                        // is redrawn.
                        if (chapterPage != 0 && presenter.loadChapters(true, chapterPage, true)) {
                            reportChapterImpression(chapterPage);
                            adapter.notifyItemChanged(dataList.size() - 1);
                        }

                    }
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                adapter.onItemClick(recyclerView, view, recyclerView.getChildAdapterPosition(view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                adapter.onItemLongClick(recyclerView, view, recyclerView.getChildAdapterPosition(view));

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are removed here to match registerListeners; NotificationMgr would otherwise
        // keep referencing this fragment.
        NotificationMgr.getInstance().removeObserver("ACTION_ON_COMIC_READ_LOCATION", readLocationObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_ON_COMICS_CHAPTER_LOADING_MORE", chapterObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_ON_COMIC_COLLECTION", collectObserver);
        if (presenter != null) {
            presenter.release();
        }
    }


    @Override
    public void onFinish() {
        captureState();
    }

    @Override
    public void onLeftClick(View view) {
        onFinish();
    }

    @Override
    public void onCollectionClick(View view) {
        if (!loaded) {
            return;
        }
        // The new state is the inverse of the current flag, written to storage first, then to the
        // detail info, the header and the broadcast.
        boolean isCollected = !newsInfo.isCollected();
        newsInfo.setCollected(isCollected);
        if (isCollected) {
            ComicsStorage.addFavorite(newsInfo);
            showCollectSuccessDialog();
            AnalyticsReporter.trackEvent(getContext(), "comic_favorite");
        } else {
            ComicsStorage.removeFavorite(newsInfo.contentId);
            AnalyticsReporter.trackEvent(getContext(), "comi_favorite_cancel");
        }
        // Mirrors the toggle into the detail info as 1 or 0 when that info is present.
        if (newsInfo != null && newsInfo.newsDetailInfo != null) {
            newsInfo.newsDetailInfo.isCollected = (isCollected ? 1 : 0);
        }
        header.setCollected(isCollected);
        ActionNotifier.notifyCollect(newsInfo.contentId, (isCollected));
    }

    private void showCollectSuccessDialog() {
        // Runs only while the preference returns true and sets it false before showing, so the
        // prompt appears once until the flag is set again.
        if (AppSettingsPrefs.isComicsDialogShown(getContext())) {
            AppSettingsPrefs.setComicsDialogShown(getContext(), false);
            DialogHelper.createConfirmDialog(
                    getContext(),
                    "",
                    getResources().getString(R.string.news_detail_comics_collection_success),
                    "",
                    getResources().getString(R.string.news_detail_comics_collection_go),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm button opens the user's comics collection screen and
                            // records that jump.
                            Intent intent = new Intent(getActivity(), UserComicsCollectActivity.class);
                            getActivity().startActivity(intent);
                            AnalyticsReporter.trackEvent(getContext(), "comic_favorite_to_mycomic");
                        }
                    });
        }
    }

    @Override
    public void onShareClick(View view) {
        if (!loaded) {
            return;
        }
        // The analytics payload carries the content type through StringUtils.intToHexString with a
        // width argument of 8; a JSON failure is only printed, and the share dialog still opens.
        JSONObject obj = new JSONObject();
        try {
            obj.put("from", "article_bottom_share");
            obj.put("content_id", newsInfo.contentId);
            obj.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
            obj.put("scenario", newsInfo.scenario);
            AnalyticsReporter.trackEventJson(XZAplication.getInstance(), "comic_share", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NewsSharedDialog.ShareDialogBuilder shareDialogBuilder = new NewsSharedDialog.ShareDialogBuilder(getContext(),
                new NewsSharedDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(Dialog dialog, int position) {
                        try {
                            dialog.dismiss();
                            // fromInto is true only for the share target at index 0 combined with
                            // one specific scenario code.
                            boolean fromInto = position == 0
                                    && "0x010125".equals(newsInfo.scenario);
                            ShareUtil.shareNewsFrom((Activity) getContext(), position, newsInfo, newsInfo.shareUrl, fromInto, "article_bottom_share");
                            NewsSharedDialog.shareToWithScenario(getContext(), position, "article_bottom_share", newsInfo.contentId, newsInfo.contentType, newsInfo.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        NewsSharedDialog dialog = shareDialogBuilder.build();
        dialog.show();
    }

    @Override
    public void onComicsChaptersLoaded(ComicsModel comicsModel, ArrayList<ComicsChapterModel> chapterModels) {
        if (dataList != null) {
            // The list is emptied before the result is checked, so a failed load leaves it empty
            // and loadData will try again.
            dataList.clear();
        }
        // On failure the loading view distinguishes no network from a server failure; loaded stays
        // false.
        if (comicsModel == null || chapterModels == null) {
            if (!NetWorkUtil.isNetworkAvailable(XZAplication.getInstance())) {
                loadingView.showNoNetwork();
            } else {
                loadingView.showLoadFailed();
            }
            return;
        }
        loadingView.hideLoading();

        // Fixed header rows occupy indices 0 to 3 (types 19, 4, 20, 4), so chapters always start
        // at index 4.
        this.comicsModel = comicsModel;
        comicsModel.viewType = 19;
        dataList.add(comicsModel);

        DetailModule cartoonIntro = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_recommend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_comics_description), "");
        cartoonIntro.viewType = 4;
        dataList.add(cartoonIntro);

        // A copy is used so the second summary row can carry its own viewType without changing the
        // first row's model.
        ComicsModel copyHeader = comicsModel.copy();
        copyHeader.viewType = 20;
        dataList.add(copyHeader);

        DetailModule chapterDivider = new DetailModule(ContextCompat.getColor(XZAplication.getInstance(), R.color.news_detail_all_commend_title_color), XZAplication.getInstance().getResources().getString(R.string.news_detail_comics_list), "");
        chapterDivider.viewType = 4;
        dataList.add(chapterDivider);

        // chapters accumulates every page loaded, which lets readLocationObserver index into it by
        // chapter position.
        if (this.comicsModel.chapters == null) {
            this.comicsModel.chapters = new ArrayList<ComicsChapterModel>();
        }

        if (chapterModels != null && !chapterModels.isEmpty()) {
            // The adapter gets the same page count as this fragment through selectedPosition.
            chapterPage++;
            adapter.selectedPosition = chapterPage;
            this.comicsModel.chapters.addAll(chapterModels);
            for (ComicsChapterModel chapterModel : chapterModels) {
                chapterModel.viewType = 21;
                dataList.add(chapterModel);
            }

            // footer item shown while more chapters load
            BaseDetail detail = new BaseDetail();
            // The footer must remain the last element; onComicsChaptersUpdated removes it at size
            // minus 1 before appending the next page.
            detail.viewType = 11;
            dataList.add(detail);

            // preload the first images of the first chapter
            ArrayList<String> imageList = new ArrayList<>();
            ComicsChapterModel firstChapter = chapterModels.get(0);
            // At most five images are queued: a first chapter with three URLs preloads three, one
            // with twenty preloads five.
            for (int i = 0, subSize = Math.min(5, firstChapter.imageUrls.size()); i < subSize; i++) {
                imageList.add(firstChapter.imageUrls.get(i));
            }
            new ImagePreloader().startDownload(imageList);
        }
        // All rows are reported as new from index 0; e.g. 10 chapters give 4 + 10 + 1 = 15 items.
        adapter.notifyItemRangeInserted(0, dataList.size());
        loaded = true;
    }

    @Override
    public void onComicsChaptersUpdated(boolean success, ArrayList<ComicsChapterModel> chapterModels) {
        // The size before appending; the footer sits at positionStart - 1.
        int positionStart = dataList.size();
        if (success) {
            loadingView.hideLoading();
            if (this.comicsModel.chapters == null) {
                this.comicsModel.chapters = new ArrayList<>();
            }

            if (chapterModels != null && !chapterModels.isEmpty()) {
                chapterPage++;
                adapter.selectedPosition = chapterPage;
                // Drops the old footer so new chapters go directly after the previous chapters and
                // a fresh footer is appended last.
                dataList.remove(positionStart - 1);
                this.comicsModel.chapters.addAll(chapterModels);
                for (ComicsChapterModel chapterModel : chapterModels) {
                    chapterModel.viewType = 21;
                    dataList.add(chapterModel);
                }
                BaseDetail detail = new BaseDetail();
                detail.viewType = 11;
                dataList.add(detail);
            }
            // Example: 15 items with 10 new chapters become 25; the footer removal at 14 is
            // reported, then 11 inserts starting at 14 (10 chapters plus the footer).
            if (dataList.size() > positionStart) {
                adapter.notifyItemRemoved(positionStart - 1);
                adapter.notifyItemRangeInserted(positionStart - 1, dataList.size() - positionStart + 1);
            } else {
                // No chapters arrived, so the size is unchanged and only the footer row is
                // redrawn.
                adapter.notifyItemChanged(dataList.size() - 1);
            }
        } else {
            // A failed page only refreshes the footer; chapterPage stays the same, so the next
            // scroll near the end requests the same page.
            adapter.notifyItemChanged(dataList.size() - 1);
        }
    }

    /**
     * Receives a Bundle with the comic id, the image location and the chapter position from
     * wherever the comic is read.
     */
    private Observer readLocationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (o == null) {
                return;
            }
            Bundle data = (Bundle) o;
            String cid = data.getString("id");
            int location = data.getInt("location");
            int position = data.getInt("position");
            if (cid == null || comicsModel == null) {
                return;
            }
            // Ids are compared ignoring case, and events for other comics are ignored.
            if (cid.equalsIgnoreCase(comicsModel.id)) {
                comicsModel.lastReadIndex = location;
                comicsModel.chapterCount = position;
                // extra holds the 1-based chapter number; position 2 stores "3".
                comicsModel.extra = String.valueOf(position + 1);
                // Marks the chapter selected only if that page of chapters has been loaded; a
                // position beyond the loaded list just updates the counters.
                if (comicsModel.chapterCount < comicsModel.chapters.size())
                    comicsModel.chapters.get(comicsModel.chapterCount).selected = true;
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Chapters loaded on another screen for the same comic are appended here through the normal
     * success path, so the footer handling stays the same.
     */
    private Observer chapterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (o == null) {
                return;
            }
            Bundle data = (Bundle) o;
            String cid = data.getString("id");
            ArrayList<ComicsChapterModel> list = data.getParcelableArrayList("chapters");
            if (list == null || list.size() == 0) {
                return;
            }
            if (cid == null || comicsModel == null) {
                return;
            }
            if (cid.equalsIgnoreCase(comicsModel.id)) {
                onComicsChaptersUpdated(true, list);
            }
        }
    };

    /**
     * Applies a favorite change made elsewhere for this comic: updates the flag, storage and
     * header, records analytics and re-broadcasts through ActionNotifier.
     */
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (o == null) {
                return;
            }
            Bundle data = (Bundle) o;
            String cid = data.getString("id");
            boolean iscollect = data.getBoolean("isCollect");
            if (cid == null || comicsModel == null) {
                return;
            }
            if (cid.equalsIgnoreCase(comicsModel.id)) {
                newsInfo.setCollected(iscollect);
                if (iscollect) {
                    ComicsStorage.addFavorite(newsInfo);
                    AnalyticsReporter.trackEvent(getContext(), "comic_favorite");
                } else {
                    ComicsStorage.removeFavorite(newsInfo.contentId);
                    AnalyticsReporter.trackEvent(getContext(), "comi_favorite_cancel");
                }
                header.setCollected(iscollect);
                ActionNotifier.notifyCollect(newsInfo.contentId, (iscollect));
            }
        }
    };


    /**
     * Marks the item read and publishes its class, list position and info under
     * ACTION_ON_FLOWNEWS_CHANGED, but only when extraClass is non-null; getString yields null if
     * the launch Intent had no such extra.
     */
    public void captureState() {
        if (extraClass != null) {
            if (newsInfo != null) {
                newsInfo.ifRead = 1;
                Bundle bundle = new Bundle();
                bundle.putString("extra_class", extraClass);
                bundle.putInt("extra_position", position);
                bundle.putParcelable("extra_info", newsInfo);
                EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
            }
        }
        // Finishing happens even when nothing was published, so every path through onFinish closes
        // the activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // A restored newsInfo makes applyRestoredState skip the arguments and set hasNewsInfo.
        ISaveState savedState = savedInstanceState.getParcelable("NewsDetailComicsFragment");
        if (savedState != null) {
            newsInfo = savedState.newsInfo;
            source = savedState.source;
            extraClass = savedState.extraClass;
            position = savedState.position;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Only the launch fields are saved; chapters and scroll state are not, so a recreated page
        // loads again from the first page.
        ISaveState saveState = new ISaveState();
        saveState.newsInfo = newsInfo;
        saveState.source = source;
        saveState.extraClass = extraClass;
        saveState.position = position;
        outState.putParcelable("NewsDetailComicsFragment", saveState);
    }

    /**
     * Parcelable holder for the fields onSaveState writes; the read order in the Parcel
     * constructor must match writeToParcel exactly (info, source, class, position).
     */
    static final class ISaveState implements Parcelable {
        private FlowNewsinfo newsInfo;
        private int source = 0;
        private String extraClass = "";
        private int position;

        ISaveState() {
        }

        protected ISaveState(Parcel in) {
            newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            source = in.readInt();
            extraClass = in.readString();
            position = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(newsInfo, flags);
            dest.writeInt(source);
            dest.writeString(extraClass);
            dest.writeInt(position);
        }

        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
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


    /**
     * Sends the page number as a string with content id and scenario, logs the JSON, and tracks it
     * even when building the JSON threw.
     */
    private void reportChapterImpression(int chapterPage) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", String.valueOf(chapterPage));
            obj.put("content_id", newsInfo.contentId);
            obj.put("scenario", newsInfo.scenario);
            LogFactory.createLog("@@").i(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsReporter.trackEventJson(getContext(), "comic_chapter_imp_user", obj);
    }
}
