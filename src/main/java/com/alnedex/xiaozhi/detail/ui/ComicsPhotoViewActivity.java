/*
 * Shows a comic's chapters as one horizontal paged list. Each chapter contributes a header item
 * followed by one item per image, and a single comics item always sits at the end. initData builds
 * the list from the intent's comic. When the reader nears the end, or an outside notification
 * asks, ComicsDataLoader fetches the next page of chapters and onComicsChaptersUpdated appends
 * them. The adapter's selectedPosition carries load state for the trailing item: 1 while a request
 * is in flight, 0 after success and 2 after failure. Reading position is saved and reported when a
 * chapter ends and in onPause, and leaving may be interrupted by a prompt to collect the comic.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.detail.adapter.ChapterAdapter;
import com.alnedex.xiaozhi.detail.model.ChapterPhotoDetailModel;
import com.alnedex.xiaozhi.detail.model.ComicsChapterCallback;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;
import com.alnedex.xiaozhi.detail.model.ComicsModel;
import com.alnedex.xiaozhi.detail.model.ComicsStorage;
import com.alnedex.xiaozhi.detail.presenter.CollectAnimator;
import com.alnedex.xiaozhi.detail.presenter.ComicsDataLoader;
import com.alnedex.xiaozhi.lock.view.LockRecyclerViewPage;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.biz.ui.UserComicsCollectActivity;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.INetLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class ComicsPhotoViewActivity extends BaseActivity implements ComicsChapterCallback {
    private ComicsPhotoViewActivity self;
    private LockRecyclerViewPage recyclerView;
    private INetLinearLayout netLayout;
    private LinearLayoutManager layoutManager;
    private final String TAG = "ComicsPhotosViewActivity";
    private ArrayList<BaseDetail> items;
    private ComicsModel comics;
    private FlowNewsinfo newsInfo;
    private CollectAnimator collectAnimator;

    private ComicsDataLoader chapterPresenter;
    private ChapterAdapter adapter = null;

    /**
     * Holds the resume time in seconds; onPause overwrites it with the seconds elapsed since then.
     */
    private long readStartTime = 0;
    private boolean pending = false;

    /**
     * Index in items of the page being viewed. It starts at the saved photo found by buildItems
     * and follows every page change.
     */
    private int resumePosition = 0;
    /**
     * Number of chapters in comics.chapters already expanded into items, so buildItems adds only
     * chapters appended since its last call.
     */
    private int loadedChapterIndex = 0;
    /**
     * Ensures the saved reading position is matched only once, at the first qualifying photo.
     */
    private boolean firstChapterPending = true;
    /**
     * Next page number to request from the loader. It starts from the intent and grows only after
     * a non-empty load.
     */
    private int chapterPage = 0;
    /**
     * Set once a successful load returns no chapters. It stops further end-of-list loads and
     * enables the all-read dialog.
     */
    private boolean noMoreChapters = false;

    /**
     * Entry time in seconds, reset when the collect prompt is shown, so applyTheme can measure its
     * 120-second window.
     */
    private long enterTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mintent = getIntent();
        if (mintent == null) {
            finish();
        }
        // Must run before the adapter is created below, because the adapter wraps the items list
        // built here.
        initData();
        enterTime = System.currentTimeMillis() / 1000;

        setContentView(R.layout.comics_chapter_photo_activty);
        recyclerView = (LockRecyclerViewPage) findViewById(R.id.comics_chapter_photo_recyclerView);

        netLayout = (INetLinearLayout) findViewById(R.id.comics_chapter_net_layoutContainer);
        // Registered here and unregistered in onDestroy.
        netLayout.register();

        chapterPresenter = new ComicsDataLoader(this, newsInfo, this);
        adapter = new ChapterAdapter(this, items);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        self = this;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Jumps straight to the saved photo found while building items, or stays on the first item
        // if none matched.
        recyclerView.scrollToPosition(resumePosition);
        setupListeners();
    }

    /*==========================================================*/
    /*=========================INIT DATA========================*/
    /*==========================================================*/

    private void initData() {
        // Registered here and removed in onDestroy, so the load-more observer never outlives the
        // activity.
        NotificationMgr.getInstance().addObserver("ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE", loadMoreObserver);
        Intent intent = getIntent();
        comics = (ComicsModel) intent.getParcelableExtra("comics_info");
        newsInfo = intent.getParcelableExtra("extra_info");
        chapterPage = intent.getIntExtra("comics_chapter_page", 0);
        items = new ArrayList<>();
        collectAnimator = new CollectAnimator(this);
        buildItems();
    }

    /**
     * Example: for 2 chapters of 3 images each, the first build gives header 0, photos 1 to 3,
     * header 4, photos 5 to 7 and the comics item at 8. A later build removes index 8, appends the
     * new chapters from there, and adds a fresh comics item at the end.
     */
    private void buildItems() {
        if (items != null && items.size() > 0) {
            // Drops the trailing comics item from the previous build so new chapters go before it.
            // On the first call items is empty and nothing is removed.
            items.remove(items.size() - 1);
        }
        for (int i = loadedChapterIndex; i < comics.chapters.size(); i++) {
            // Works on a copy so that setting itemType leaves the chapter stored in comics
            // unchanged.
            ComicsChapterModel chapterCopy = comics.chapters.get(i).copy();
            chapterCopy.itemType = 22;
            items.add(chapterCopy);
            for (int j = 0; j < chapterCopy.imageUrls.size(); j++) {
                String imgUrl = chapterCopy.imageUrls.get(j);
                if (imgUrl == null || imgUrl.isEmpty()) {
                    // An empty URL adds no page, but j still advances. photoIndex therefore stays
                    // the image's position in imageUrls, and photoCount counts every URL.
                    continue;
                }
                // chapterCount and lastReadIndex hold the saved chapter and image index written by
                // saveReadingProgress. items.size() before the add is the index this photo will
                // get; for example, saved chapter 0, image 2, with no empty URLs, gives
                // resumePosition 3.
                if (comics.chapterCount == i && comics.lastReadIndex == j && firstChapterPending) {
                    resumePosition = items.size();
                    firstChapterPending = false;
                }
                ChapterPhotoDetailModel photo = new ChapterPhotoDetailModel();
                photo.chapterTitle = chapterCopy.title;
                photo.chapterName = chapterCopy.chapterName;
                photo.chapterIndex = i;
                photo.photoIndex = j;
                photo.photoCount = chapterCopy.imageUrls.size();
                photo.imageUrl = imgUrl;
                photo.itemType = 23;
                items.add(photo);
            }
            // Advances in step with i, so after the loop it equals the number of chapters and the
            // next call starts after the last expanded one.
            loadedChapterIndex++;
        }
        ComicsModel comicsCopy = comics.copy();
        comicsCopy.itemType = 24;
        items.add(comicsCopy);
    }

    private void setupListeners() {
        recyclerView.setPageChangeListener(new LockRecyclerViewPage.PageChangeListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                // On a photo within the last 3 items, for example newPage 47 or later in a 50-item
                // list, it requests the next chapter page unless a request is in flight or no
                // chapters remain. Setting selectedPosition to 1 and refreshing the last item lets
                // the trailing item show the load.
                if (items.get(newPage) instanceof ChapterPhotoDetailModel) {
                    if (newPage >= items.size() - 3) {
                        if (adapter.selectedPosition != 1 && !noMoreChapters) {
                            adapter.selectedPosition = 1;
                            adapter.notifyItemChanged(items.size() - 1);
                            chapterPresenter.loadChapters(true, chapterPage, true);
                            reportChapterImpression(chapterPage);
                        }
                    }
                } else {
                    // Moving forward from a photo onto a header or the comics item means a chapter
                    // was finished, so its last photo is saved and depth 100 is reported.
                    if (newPage > oldPage) {
                        if (items.get(oldPage) instanceof ChapterPhotoDetailModel) {
                            ChapterPhotoDetailModel photo = (ChapterPhotoDetailModel) items.get(oldPage);
                            saveReadingProgress(photo);
                            AnalyticsReporter.reportNewsReadDepth(newsInfo, 100);
                        }
                    }
                    // Reaching the comics item after the last chapter is known shows the all-read
                    // dialog. If that is not yet known, onComicsChaptersUpdated shows it later
                    // when the reader is still there.
                    if (newPage == items.size() - 1) {
                        if (noMoreChapters) {
                            showAllReadDialog();
                        }
                    }
                }
                // Recorded for every page so onPause and onComicsChaptersUpdated know where the
                // reader is.
                resumePosition = newPage;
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
            }
        });
        // Each item view passes its adapter position to adapter.onItemClick when attached and to
        // adapter.onItemLongClick when detached.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the third-party login manager keyed by this class name, so a login
        // started from this screen can complete.
        ThirdLoginManager.getInstance(this, getClass().getName()).onActivityResult(requestCode, resultCode, data);
    }

    /*==========================================================*/
        /*========================INTERFACE=========================*/
        /*==========================================================*/
    @Override
    public void onComicsChaptersLoaded(ComicsModel comics, ArrayList<ComicsChapterModel> chapters) {

    }

    @Override
    public void onComicsChaptersUpdated(boolean success, ArrayList<ComicsChapterModel> chapters) {
        if (success) {
            adapter.selectedPosition = 0;
            // An empty successful result means the last chapter is loaded, so the trailing item is
            // refreshed and no further loads start. If the reader is already on the last item, no
            // page change will fire again, so the dialog is shown here.
            if (chapters == null || chapters.isEmpty()) {
                adapter.notifyItemChanged(items.size() - 1);
                noMoreChapters = true;
                if (resumePosition == items.size() - 1) {
                    showAllReadDialog();
                }
            } else {
                // The page counter moves on only when chapters arrive, so a failed or empty load
                // leaves it at the same page.
                chapterPage++;
                comics.chapters.addAll(chapters);
                // Must follow addAll, because buildItems expands chapters from loadedChapterIndex
                // up to the new end of comics.chapters.
                buildItems();
                adapter.notifyDataSetChanged();
                ActionNotifier.notifyChaptersLoaded(comics.id, chapters);
            }
        } else {
            // Failure leaves noMoreChapters false, so the next qualifying page change requests the
            // same page again.
            adapter.selectedPosition = 2;
            adapter.notifyItemChanged(items.size() - 1);
        }
    }

    private void showAllReadDialog() {
        DialogHelper.createConfirmDialog(this, "", getResources().getString(R.string.comics_chapter_all_read), "", getResources().getString(R.string.comics_chapter_go_back_list),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming takes the same exit path as the back key.
                        ComicsPhotoViewActivity.this.applyTheme();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Handled here before the event is passed to the superclass.
            handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackKey() {
        applyTheme();
    }

    private void reportReadStart() {
        HashMap<String, String> pageMode = new HashMap<>();
        pageMode.put("page_mode", String.valueOf(1));
        log.i("阅读时长统计 原生页 start pageMode:" + 1);
        AnalyticsReporter.reportNewsReadStart(newsInfo, 1, pageMode);
    }

    private void reportReadEnd() {
        log.i("阅读时长统计 原生页 end");
        AnalyticsReporter.reportNewsReadEnd(newsInfo, null, null);
    }

    private void reportChapterImpression(int page) {
        // A failed put is only printed; the event is still sent with whatever fields were added.
        JSONObject extra = new JSONObject();
        try {
            extra.put("page", String.valueOf(page));
            extra.put("content_id", newsInfo.contentId);
            extra.put("scenario", newsInfo.scenario);
            LogFactory.createLog("@@").i(extra.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsReporter.trackEventJson(this, "comic_chapter_imp_user", extra);
    }

    /**
     * Stores the photo's chapter index in chapterCount and its image index in lastReadIndex, the
     * pair buildItems matches on the next open. It then persists the comic and broadcasts the
     * location.
     */
    private void saveReadingProgress(ChapterPhotoDetailModel photo) {
        comics.lastReadIndex = photo.photoIndex;
        comics.chapterCount = photo.chapterIndex;
        comics.extra = photo.chapterName;
        ComicsStorage.addReadRecord(comics);
        ActionNotifier.notifyComicReadLocation(comics.id, comics.chapterCount, comics.lastReadIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        readStartTime = System.currentTimeMillis() / 1000;
        reportReadStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns the stored start time into seconds spent since onResume.
        readStartTime = System.currentTimeMillis() / 1000 - readStartTime;
        if (items.get(resumePosition) instanceof ChapterPhotoDetailModel) {
            ChapterPhotoDetailModel photo = (ChapterPhotoDetailModel) items.get(resumePosition);
            saveReadingProgress(photo);
            // Depth counts the current image as read: image index 4 of 10 gives (4 + 1) * 100 / 10
            // = 50.
            AnalyticsReporter.reportNewsReadDepth(newsInfo, (photo.photoIndex + 1) * 100 / photo.photoCount);
        }
        reportReadEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (netLayout != null) {
            netLayout.unregister();
        }
        // Drops queued save-result messages so no toast runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        NotificationMgr.getInstance().removeObserver("ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE", loadMoreObserver);
    }

    @Override
    protected void applyWindowBackground() {
        // Black status bar, passing 0 in night mode and 0x70 otherwise.
        StatusBarHelper.setStatusBarColor(this, Color.BLACK, XZAplication.getInstance().nightMode ? 0 : 0x70);
    }

    private final int SAVE_SUCCESS = 100;
    private final int SAVE_FAIL = 101;

    /**
     * Shows a short toast for SAVE_SUCCESS or SAVE_FAIL; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SAVE_SUCCESS:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_success));
                    break;
                case SAVE_FAIL:
                    ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.photo_save_fail));
                    break;
            }
        }
    };

    /**
     * Exit path for the back key and the all-read dialog. It leaves directly if the comic is
     * collected or fewer than 120 seconds have passed since enterTime; entering at 1000 and
     * leaving at 1100 gives 100, so it finishes. Otherwise it restarts the window and asks, so a
     * second exit within 120 seconds finishes without asking.
     */
    public void applyTheme() {
        long now = System.currentTimeMillis() / 1000;
        if (newsInfo.isCollected() || now - enterTime < 120) {
            finish();
            overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
        } else {
            enterTime = now;
            DialogHelper.createTwoButtonDialog(this, "", getResources().getString(R.string.news_detail_comics_need_read_age),
                    getResources().getString(R.string.channel_no),
                    getResources().getString(R.string.channel_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This choice finishes with the close animation and logs label 1.
                            ComicsPhotoViewActivity.this.finish();
                            AnalyticsReporter.trackEventWithLabel(ComicsPhotoViewActivity.this, "comic_2mins_favorite", "1");
                            ComicsPhotoViewActivity.this.overridePendingTransition(
                                    R.anim.photos_activity_close_enter_anim,
                                    R.anim.photos_activity_close_exit_anim);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This choice does not finish. It shows the collection dialog, logs
                            // label 0 and marks the comic collected.
                            showCollectDialog();
                            AnalyticsReporter.trackEventWithLabel(ComicsPhotoViewActivity.this, "comic_2mins_favorite", "0");
                            ActionNotifier.notifyComicCollect(comics.id, true);
                        }
                    });
        }
    }

    private void showCollectDialog() {
        // Shown only while the preference returns true. The flag is cleared first, so the dialog
        // appears once.
        if (AppSettingsPrefs.isComicsDialogShown(this)) {
            AppSettingsPrefs.setComicsDialogShown(this, false);
            DialogHelper.createConfirmDialog(this, "", getResources().getString(R.string.news_detail_comics_collection_success), "",
                    getResources().getString(R.string.news_detail_comics_collection_go), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ComicsPhotoViewActivity.this, UserComicsCollectActivity.class);
                            startActivity(intent);
                            AnalyticsReporter.trackEvent(ComicsPhotoViewActivity.this, "comic_favorite_to_mycomic");
                        }
                    });

        }
    }

    /**
     * Outside load-more requests take the same path as nearing the end, guarded only by the
     * in-flight state.
     */
    private Observer loadMoreObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // 需要加载下一话的时候，chapterPage放在程序里维护
            if (adapter.selectedPosition != 1) {
                adapter.selectedPosition = 1;
                chapterPresenter.loadChapters(true, chapterPage, true);
                reportChapterImpression(chapterPage);
            }
        }
    };
}
