/*
 * Shows the user's favourite comics, read from ComicsStorage, as a list that can switch into a
 * selection mode for deleting entries. setupData builds the shared items list through loadData and
 * binds it to a CollectAdapter, and onResume reloads it from storage each time the screen returns.
 * A delete click splits items into selected content ids and the surviving pendingItems, removes
 * each selected id from storage, and queues message 101 so the handler rebuilds items from
 * pendingItems. dataObserver listens for image-load events and marks the matching image on a
 * visible row, while message 103 from a long click reapplies the theme.
 */
package com.alnedex.xiaozhi.user.biz.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.common.AttrIdResolver;
import com.alnedex.xiaozhi.detail.model.ComicsStorage;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.biz.a.CollectAdapter;
import com.alnedex.xiaozhi.user.biz.model.NewsItem;
import com.alnedex.xiaozhi.user.biz.model.SelectableItem;
import com.alnedex.xiaozhi.widget.LoadingAnimationView;
import com.alnedex.xiaozhi.widget.listview.IListView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("HandlerLeak")
public class UserComicsCollectActivity extends UserCenterBaseActivity {
    /**
     * Holds the rows the adapter draws; loadData and the 101 handler clear and refill this same
     * list instead of replacing it.
     */
    private int page = 1;
    private ArrayList<SelectableItem> items = null;
    /**
     * Rows that survive a delete, filled by collectSelectedIds and copied back into items when
     * message 101 is handled.
     */
    private ArrayList<SelectableItem> pendingItems = null;
    private IListView listView = null;
    private LoadingAnimationView loadingView;
    private Observer collectObserver;
    private int[] requestTypes = new int[3];
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyHalfTranslucentTheme();
        setContentView(R.layout.activity_user_center_comics_collect);
        setupViews();
        setupData();
    }

    private void setupViews() {
        titleView.setText(R.string.user_center_comics_mis_historietas);

        listView = (IListView) findViewById(R.id.comics_listView);
        listView.setPulldownEnabled(false);
        listView.setPullUpEnabled(false);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isQuickClick(R.id.user_center_delete_btn)) {
                    // Collecting the ids also rebuilds pendingItems, so even the empty-selection
                    // path below leaves every row that has news info ready for message 101 to
                    // restore.
                    ArrayList<String> selectedIds = collectSelectedIds();
                    if (selectedIds == null || selectedIds.size() < 1) {
                        handler.sendEmptyMessage(101);
                        return;
                    }
                    // A selection of more than 50 only shows a toast; nothing is removed and the
                    // list stays as it is.
                    if (selectedIds.size() > 50) {
                        ToastUtils.show(UserComicsCollectActivity.this, R.string.max_num_50, Toast.LENGTH_SHORT);
                        return;
                    }

                    // Created on the first delete and reused afterwards; onDestroy dismisses it.
                    if (loadingDialog == null) {
                        loadingDialog = DialogHelper.createLoadingDialog(UserComicsCollectActivity.this,
                                getString(R.string.user_center_deleting));
                    }
                    loadingDialog.show();
                    DialogHelper.dismissDialog(loadingDialog);

                    // The message is only queued, so it is handled after this click returns, once
                    // the loop below has updated storage.
                    handler.sendEmptyMessage(101);

                    // update data
                    for (String id : selectedIds) {
                        // Deletion is keyed by contentId: each id is announced as no longer
                        // collected and then dropped from the stored favourites.
                        ActionNotifier.notifyCollect(id, false);
                        ComicsStorage.removeFavorite(id);
                    }
                }
            }
        });

        loadingView = (LoadingAnimationView) findViewById(R.id.user_center_comics_loading_view);
        loadingView.setVisibility(View.GONE);
        loadingView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's button leaves for the main home screen at position 0,
                // broadcasts the target scenario bundle and records the analytics event.
                Intent mainIntent = new Intent(UserComicsCollectActivity.this, MainHomeActivity.class);
                mainIntent.putExtra("target_position", 0);
                startActivity(mainIntent);

                Bundle bundle = new Bundle();
                bundle.putString("TARGET_SCENARIO", "0x01012f");
                EventEye.notifyObservers("ACTION_UPDATE_TARGET_SCENARIO", null, bundle);

                AnalyticsReporter.trackEvent(XZAplication.getAppContext(), "comic_metab_to_mycomic");
            }
        });
    }

    private void setupData() {
        AttrIdResolver.resolveTypes("0x0106ff", false, requestTypes);

        items = new ArrayList<SelectableItem>();
        loadData();

        // The adapter shares the items list, so changes made by loadData or message 101 appear
        // once it is notified or given the list again.
        adapter = new CollectAdapter(this, items, selectionListener, 1);
        adapter.context = this;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items == null || items.size() < 0) {
                    return;
                }

                // List positions count header rows, so with one header a tap at position 3 maps to
                // items index 2; anything outside items is ignored.
                int dataPosition = position - listView.getHeaderViewsCount();
                if (dataPosition < 0 || dataPosition >= items.size()) {
                    return;
                }

                NewsItem item = (NewsItem) items.get(dataPosition);
                if (item == null || item.getNewsInfo() == null) {
                    return;
                }

                FlowNewsinfo news = item.getNewsInfo();
                // In edit mode a tap toggles the row and reports its newsId to selectionListener;
                // otherwise it opens the comic's detail screen.
                if (isEditing()) {
                    item.setSelected(!item.isSelected());
                    if (item.isSelected()) {
                        selectionListener.onItemSelected(news.newsId);
                    } else {
                        selectionListener.onItemDeselected(news.newsId);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    DetailNavigator.openComics(UserComicsCollectActivity.this, news);
                    AnalyticsReporter.trackEvent(UserComicsCollectActivity.this, "comic_favorite_click");
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Consumes the long click so no normal click follows; message 103 only reapplies
                // the theme.
                handler.sendEmptyMessage(103);
                return true;
            }
        });
        collectObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
            }
        };

        listView.setStateView(2, 4002, new Object[]{R.string.collect_no_data_text,
                R.drawable.lib_listview_emptyer_favorite_nodata});

        // Both observers are removed in onDestroy under the same action names and tag used here.
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "UserComicsCollectActivity", dataObserver);
        NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // edit mode requested by a long click
                case 103:
                    applyTheme();
                    break;
                // deletion finished or cancelled
                case 101: {
                    // Rebuilds the rows from pendingItems and clears that list, so a second 101
                    // without a new collectSelectedIds call leaves items empty.
                    applyTheme();

                    items.clear();
                    if (pendingItems != null) {
                        items.addAll(pendingItems);
                        pendingItems.clear();
                    }
                    ((CollectAdapter) adapter).setItems(items);

                    // The right button is enabled only while at least one row remains.
                    rightButton.setEnabled(items.size() > 0);

                    // With no rows left the loading view switches to the empty message; it is not
                    // hidden again here when rows remain.
                    if (items.isEmpty()) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.showEmptyView(getString(R.string.collect_no_data_text));
                    }

                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private EventEye.IObserver dataObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(EventEye.CustomObservable observable, Bundle data) {
            // Expects a string array whose second entry is a content id, and an int index of the
            // image that finished loading.
            String[] ids = data.getStringArray("data");
            int loadedImages = data.getInt("data2");

            if (ids == null || ids.length < 2) {
                return;
            }

            // Only rows on screen are checked: with first visible position 5 and one header the
            // scan starts at items index 4, is clamped at 0, and stops before the last visible
            // position or the end of items.
            int start = Math.max(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(), 0);
            int end = listView.getLastVisiblePosition();

            for (; start < end && start < items.size(); start++) {
                FlowNewsinfo info = ((NewsItem) items.get(start)).getNewsInfo();
                if (info == null || !info.contentId.equals(ids[1])) {
                    continue;
                }

                // Stops at the first matching row; an image index past that row's image list
                // changes nothing.
                if (info.listImages == null || info.listImages.size() <= loadedImages) {
                    return;
                }

                // 刷新当前显示的Item
                info.listImages.get(loadedImages).flag = true;
                adapter.notifyDataSetChanged();

                return;
            }
        }
    };

    /**
     * 获取选中的ids
     *
     * @return 选中的ids
     */
    private ArrayList<String> collectSelectedIds() {
        // Besides returning selected content ids, this replaces pendingItems with the unselected
        // rows; rows without news info land in neither list.
        ArrayList<String> selectedIds = new ArrayList<String>();
        int count = items.size();
        if (count > 0) {
            // When items is empty, pendingItems keeps whatever the last 101 left in it.
            pendingItems = new ArrayList<SelectableItem>();
        }
        for (int i = 0; i < count; i++) {
            NewsItem item = (NewsItem) items.get(i);
            FlowNewsinfo news = item.getNewsInfo();
            if (news == null) {
                continue;
            }
            if (item.isSelected()) {
                selectedIds.add(news.contentId);
            } else {
                pendingItems.add(item);
            }
        }
        return selectedIds;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up favourites changed elsewhere, and on first start it
        // runs right after the load in setupData.
        loadData();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog, releases the list, unregisters both observers and drops queued
        // messages before the base class is destroyed, so no handler work runs against a torn-down
        // screen.
        DialogHelper.dismissDialog(loadingDialog);
        if (listView != null) {
            listView.release();
        }
        EventEye.unRegisterrObserver("ACTION_ON_LOADING_ORIGINIMAGE", "UserComicsCollectActivity", dataObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
        // 清除Handler中未处理的Message
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadData() {
        // Rebuilds items from storage in stored order, one NewsItem per FlowNewsinfo.
        if (!items.isEmpty()) {
            items.clear();
        }

        @SuppressWarnings("unchecked")
        ArrayList<FlowNewsinfo> data = (ArrayList<FlowNewsinfo>) ComicsStorage.readFavorites();
        if (data != null && !data.isEmpty()) {
            for (FlowNewsinfo news : data) {
                NewsItem item = new NewsItem(news);
                items.add(item);
            }

            // While editing, earlier selections survive the reload: each id in selectedIds
            // re-selects every row whose getId matches, so with selectedIds holding 7 any reloaded
            // row with id 7 comes back selected.
            if (isEditing() && this.selectedIds.size() > 0) {
                for (long id : selectedIds) {
                    for (SelectableItem item : items) {
                        if (id == item.getId()) {
                            item.setSelected(true);
                        }
                    }
                }
            }
        }

        rightButton.setEnabled(items.size() > 0);

        // The empty view is shown when storage holds no favourites and hidden as soon as any row
        // exists.
        if (items.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showEmptyView(getString(R.string.collect_no_data_text));
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

}
