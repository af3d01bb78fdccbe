/*
 * Shows the user's collected news as a pageable list, filled from NewsApi.getCollectList and, when
 * no network load has succeeded yet and the device is offline, from the local cache. Refresh
 * replaces the list and resets the page and cursor. Load-more appends using the cursor from the
 * last result. Batch deletion sends the selected content ids, then rebuilds the list from the
 * unselected items through handler message 101. Two observers keep the list in step with collect
 * changes and image loads elsewhere, and onDestroy unregisters both and drops pending handler
 * work.
 */
package com.alnedex.xiaozhi.user.biz.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.ResubmitCache;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.common.AttrIdResolver;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.biz.a.CollectAdapter;
import com.alnedex.xiaozhi.user.biz.model.NewsItem;
import com.alnedex.xiaozhi.user.biz.model.SelectableItem;
import com.alnedex.xiaozhi.widget.listview.IListView;
import com.alnedex.xiaozhi.widget.listview.LoadingCallbacks;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏Activity
 * 
 */
@SuppressLint("HandlerLeak")
public class UserCollectActivity extends UserCenterBaseActivity {
	/**
	 * Both a refresh result and a cache load leave page at 2, and onLoadMore bumps a page of 1 to
	 * 2, so load-more never asks for page 1.
	 */
	private int page = 1;
	private Dialog deleteDialog;
	/** 收藏新闻数据集合 */
	private ArrayList<SelectableItem> items = null;

	/**
	 * Rebuilt by getCheckedIds with the items that stay after a batch delete; message 101 copies
	 * it into items and then clears it.
	 */
	private ArrayList<SelectableItem> unCollectedItems = null;
	
	private IListView listView = null;
	
	/**
	 * Filled once by AttrIdResolver.resolveTypes and passed unchanged as the three type arguments
	 * of every getCollectList request.
	 */
	private int[] requestTypes = new int[3];

	/**
	 * Taken from lastCollectId of each network result; load-more sends it, while refresh always
	 * sends an empty string.
	 */
	private String nextCursor = "";


	/**
	 * Once cached data is in the list, further offline pulls only end the loading state; the
	 * collect observer resets it so the next offline pull rereads the cache.
	 */
	private boolean cacheLoaded = false;
	/**收藏发生变化 ，需要刷新列表*/
	private boolean needRefresh;

	/**是否已经成功加载一次网络数据*/
	private boolean hasNetworkLoaded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyHalfTranslucentTheme();
		setContentView(R.layout.activity_user_center_collect);
		// Must run before initList, because it assigns listView, which initList uses at once.
		updateDeleteButton();
		initList();
	}

	private void updateDeleteButton() {
		titleView.setText(R.string.user_center_collect);
		listView = (IListView) findViewById(R.id.collect_listView);
		// The list stays hidden and the right button disabled until a cache or network result
		// fills them.
		listView.setVisibility(View.GONE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setEnabled(false);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.isQuickClick(R.id.user_center_delete_btn) ){
					return;
				}
				// Besides returning the selected ids, this rebuilds unCollectedItems, which
				// message 101 turns into the new list.
				final ArrayList<String> checkedIds = getCheckedIds();	
				if (checkedIds != null && checkedIds.size() >= 1) {
					// More than 50 selected shows a toast and sends nothing; the list is left as
					// it is.
					if (checkedIds.size() > 50) {
						ToastUtils.show(UserCollectActivity.this, R.string.max_num_50, Toast.LENGTH_SHORT);
						return;
					}
					if (deleteDialog == null) {
						deleteDialog = DialogHelper.createLoadingDialog(
								UserCollectActivity.this, getString(R.string.user_center_deleting));
					}
					deleteDialog.show();
					// Success and failure both dismiss the dialog, post 101 and notify every id as
					// uncollected, so the selected rows leave the list either way; failure also
					// clears the cached collected-news files for each id.
					NewsApi.cancelCollectBatch(checkedIds, new ResponseCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							DialogHelper.dismissDialog(deleteDialog);
							handler.sendEmptyMessage(101);
							for (String id : checkedIds) {
								ActionNotifier.notifyCollect(id, false);
							}
						}

						@Override
						public void onFailed(int code, JSONObject response,
								String message) {
							DialogHelper.dismissDialog(deleteDialog);
							handler.sendEmptyMessage(101);
							for (String id : checkedIds) {
								ActionNotifier.notifyCollect(id, false);
								ResubmitCache.clearCollectedNewsFiles(id);
							}
						}

					});
				}else{
					// With nothing selected, 101 still rebuilds the list from unCollectedItems,
					// which then holds every item that has news info.
					handler.sendEmptyMessage(101);
				}
			}
		});
	}

	private void initList() {
		// Resolved before startRefresh below issues the first request.
		AttrIdResolver.resolveTypes("0x0106ff",false,requestTypes);
		items = new ArrayList<SelectableItem>();
		// The adapter starts empty; items is handed to it later through setItems.
		adapter = new CollectAdapter(this, new ArrayList<SelectableItem>(), selectionListener, 1);
		adapter.context = this;
		listView.setAdapter(adapter);
		
		listView.setPullCallBackListener(new LoadingCallbacks.StateListener() {
			
			@Override
			public void onLoadMore() {
				// Offline with no successful network load yet serves the cache; after one network
				// success, requests are sent even when offline.
				if(!hasNetworkLoaded && !NetWorkUtil.isNetworkAvailable(UserCollectActivity.this)){
					loadCache(2);
				}else{
				    if (page == 1) {
					    page++;
			        }
				    DataSdk.setMode(1);
				    NewsApi.getCollectList(page, "0x0106ff", 10,
					    requestTypes[0], requestTypes[1],requestTypes[2], nextCursor, loadMoreCallback);
					
				}
				
			}


			@Override
			public void onRefresh() {
				if(!hasNetworkLoaded && !NetWorkUtil.isNetworkAvailable(UserCollectActivity.this)){
					loadCache(1);
				}else{
					// Pull-up is re-enabled because an empty load-more page turns it off.
					page = 1;
					listView.setPullUpEnabled(true);
			        listView.setAutoPullUpEnabled(true);
					DataSdk.setMode(1);
					NewsApi.getCollectList(page, "0x0106ff", 10,
							requestTypes[0], requestTypes[1],requestTypes[2], "", refreshCallback);

				}
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (items == null || items.size() < 0) {
					return;
				}
				// Converts a row position to an items index; with one header, a tap at row 3 maps
				// to index 2.
				pos = pos - listView.getHeaderViewsCount();
				if (pos >= 0 && pos < items.size()) {
					NewsItem newsItem = (NewsItem) items.get(pos);
					if (newsItem != null && newsItem.getNewsInfo() != null) {
						final FlowNewsinfo newsinfo = newsItem.getNewsInfo();
						// While editing, a tap toggles selection and reports the newsId to
						// selectionListener instead of opening the item.
						if (isEditing()) {
							newsItem.setSelected(!newsItem.isSelected());
							if(newsItem.isSelected()){
								selectionListener.onItemSelected(newsinfo.newsId);
							}else{
								selectionListener.onItemDeselected(newsinfo.newsId);
							}
							adapter.notifyDataSetChanged();
						} else {
							// No video and content type other than 4096 opens the simple detail; a
							// video with the YouTube service unavailable opens the original detail
							// with the video url; every other case opens the simple detail.
							if (4096 != newsinfo.contentType && newsinfo.video == null) {
								DetailNavigator.openDetailSimple(UserCollectActivity.this, newsinfo);
							} else {
								if (newsinfo.video != null && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(UserCollectActivity.this) != YouTubeInitializationResult.SUCCESS) {
									DetailNavigator.openOriginalDetail(UserCollectActivity.this, newsinfo, pos, "UserCollectActivity", newsinfo.video.url);
								}else{
									DetailNavigator.openDetailSimple(UserCollectActivity.this, newsinfo);
								}
							}
							// A JSON error is only printed; the click event is sent regardless.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("content_id", newsinfo.contentId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							AnalyticsReporter.trackEventJson(getApplicationContext(), "favorites_list_click", jsonObject);
						}
					}
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press only posts 103, which applies the theme, and consumes the event.
				handler.sendEmptyMessage(103);
				return true;
			}
			
		});
		
		collectObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// On an uncollect, the first item with that contentId is removed; any notification
				// with data marks the list for reload in onResume and forces the cache to be
				// reread.
				if (data != null) {
					Bundle b = (Bundle) data;
					String contentId = b.getString("id");
					boolean isCollect = b.getBoolean("isCollect");
					if(! isCollect){
						int size = items.size();
						for(int i=0;i<size;i++){
							FlowNewsinfo newsinfo = ((NewsItem)items.get(i)).getNewsInfo();
							if(newsinfo != null && newsinfo.contentId.equals(contentId)){
								items.remove(i);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					needRefresh = true;
					cacheLoaded = false;
				}
			}
		};
		EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "UserCollectActivity", originImageObserver);
		NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
		
		// Starts the first load once the listeners and observers are in place.
		listView.startRefresh();
	}
	
	private void loadCache(final int loadType){
		if(!cacheLoaded){
			// The result is handled on the handler 800 ms later; cacheLoaded is checked again
			// there because several pulls may start loads before the first one finishes.
			ResubmitCache.loadCollectedNews(new ObjectSaveUtils.IFileCache(){
	
				@Override
				public void onCacheReponse(int code, final Object data) {
					handler.postDelayed(new Runnable(){
	
						@Override
						public void run() {
							if(!cacheLoaded){
								cacheLoaded = true;
								items.clear();
								if(data != null && data instanceof ArrayList){
									if (isFinishing()){
									  return;
									}
									cachedNewsInfos = (ArrayList<FlowNewsinfo>)data;
									// Page becomes 2 so a later network load-more asks for page 2.
									if (cachedNewsInfos.size() >= 0) {
										page = 1;
										page ++;
										for (FlowNewsinfo cnewsInfo : cachedNewsInfos) {
											items.add(new NewsItem(cnewsInfo));
										}
									}
								}
								((CollectAdapter)adapter).setItems(items);
								rightButton.setEnabled(items.size() > 0);
								listView.setVisibility(View.VISIBLE);
							}
							// Ends loading with the same type the caller passed: onRefresh passes
							// 1, onLoadMore 2.
							listView.finishLoading(loadType, null);
							listView.setStateView(
									2,
									4002,
									new Object[] { R.string.collect_no_data_text,
											R.drawable.lib_listview_emptyer_favorite_nodata });
						}
						
					},800L);
				}
	
			});
		}else{
			listView.finishLoading(loadType, null);
			listView.setStateView(
					2,
					4002,
					new Object[] { R.string.collect_no_data_text,
							R.drawable.lib_listview_emptyer_favorite_nodata });
		}
	}

	/**
	 * Selected items with news info give their contentId; unselected ones go to unCollectedItems;
	 * items without news info go to neither, so they drop out after message 101.
	 */
	private ArrayList<String> getCheckedIds(){
		ArrayList<String> selectedIds = new ArrayList<String>();
		int size = items.size();
		if(size>0){
			unCollectedItems = new ArrayList<SelectableItem>();	
		}
		for (int i = 0; i < size; i++) {
			NewsItem newsItem = (NewsItem)items.get(i);
			FlowNewsinfo fni = newsItem.getNewsInfo();
			if (fni != null) {
				if(newsItem.isSelected()) {
					String cid = fni.contentId;
					selectedIds.add(cid);
				}else{
					unCollectedItems.add(newsItem);
				}
			} 
		}
		return selectedIds;
	}

	/**
	 * Replaces the whole list with the network page, stores the cursor, sets page to 2 and clears
	 * cachedNewsInfos so later load-more appends instead of replacing.
	 */
	private ResultCallback<FlowNews> refreshCallback = new ResultCallback<FlowNews>() {

		@Override
		public void onResult(FlowNews result) {
			if (!isFinishing()) {
				hasNetworkLoaded  = true;
				cachedNewsInfos = null;
				nextCursor = result.lastCollectId;
				items.clear();
				if (result.newsList.size() >= 0) {
					page = 1;

					page ++;
					for (FlowNewsinfo newsInfo : result.newsList) {
						items.add(new NewsItem(newsInfo));
					}
					// Keeps selections across a refresh while editing by comparing each stored id
					// with getId of every item.
					if (isEditing() && selectedIds.size() >0) {
						for (Long id : selectedIds) {
							for(SelectableItem selectableItem: items){
								long cid = id;
								if(cid == selectableItem.getId()){
									selectableItem.setSelected(true);
								}
							}
						}
					}
					((CollectAdapter)adapter).setItems(items);
					rightButton.setEnabled(items.size() > 0);
				} else {
					((CollectAdapter)adapter).setItems(items);
				}
				listView.setVisibility(View.VISIBLE);

				listView.finishLoading(1, null);
				listView.setStateView(3,
						3001, new Object[] {getString(R.string.xlistview_footer_hint_normal)});
				listView.setStateView(
						2,
						4002,
						new Object[] { R.string.collect_no_data_text,
								R.drawable.lib_listview_emptyer_favorite_nodata });
			}
		}

		// Shows the list with the error empty view; items is left unchanged.
		@Override
		public void onError(String errorMsg) {
			if (!isFinishing()) {
				listView.setVisibility(View.VISIBLE);
				listView.finishLoading(1, null);
				listView.setStateView(
						2,
						4002,
						new Object[] { R.string.loading_error_text,
								R.drawable.lib_listview_emptyer_nodata });
			}
		}

	};

	/**
	 * Appends a network page; if the list still holds cached rows they are cleared first, so the
	 * page replaces them. An empty page leaves page unchanged, disables pull-up and shows the
	 * no-more footer.
	 */
	private ResultCallback<FlowNews> loadMoreCallback = new ResultCallback<FlowNews>() {

		@Override
		public void onResult(FlowNews result) {
			if (!isFinishing()) {
				nextCursor = result.lastCollectId;
				hasNetworkLoaded  = true;
				boolean clearItems = false;
				if (cachedNewsInfos != null) {
					cachedNewsInfos = null;
					items.clear();
					clearItems = true;
				}
				if (result.newsList.size() > 0) {
					page ++;
					for (FlowNewsinfo newsInfo : result.newsList) {
						items.add(new NewsItem(newsInfo));
					}
					((CollectAdapter)adapter).setItems(items);
					rightButton.setEnabled(items.size() > 0);
					listView.setStateView(3,
							3001, new Object[] {getString(R.string.xlistview_footer_hint_normal)});
				} else {
					// The cache rows were cleared, so the adapter must get the now-empty list even
					// with no new page.
					if (clearItems) {
						((CollectAdapter)adapter).setItems(items);
					}
					listView.setPullUpEnabled(false);
					listView.setAutoPullUpEnabled(false);
					listView.setStateView(3,
							3001, new Object[] {getString(R.string.app_list_no_more_data)});
				}
				listView.setVisibility(View.VISIBLE);

				listView.finishLoading(2, null);
			}
			
		}

		@Override
		public void onError(String errorMsg) {
			if (!isFinishing()) {
				listView.finishLoading(2, null);
			}
		}


	};

	/**
	 * 101 rebuilds the list from unCollectedItems after a batch delete; an empty result resets
	 * page and refreshes from the server, otherwise only the list state is refreshed. 103 applies
	 * the theme.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				applyTheme();
				items.clear();
				if (unCollectedItems != null) {
					items.addAll(unCollectedItems);
					unCollectedItems.clear();
				}
				((CollectAdapter)adapter).setItems(items);
				rightButton.setEnabled(items.size() > 0);
				if(items.size() == 0){
					page = 1;
					listView.startRefresh();
				}else{
					listView.refreshState();
				}

				break;
			case 103:
				applyTheme();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Observer collectObserver;
	/**
	 * Expects the contentId at index 1 of the "data" string array and an image index in "data2",
	 * and flags that image on a matching visible item.
	 */
	private EventEye.IObserver originImageObserver = new EventEye.IObserver() {

		@Override
		public void onUpdate(EventEye.CustomObservable observable, final Bundle bundle) {
			String[] infos = bundle.getStringArray("data");
			int imageIndex = bundle.getInt("data2") ;
			if(infos == null || infos.length < 2) {
				return;
			}
			// Scans from the first visible row minus headers, floored at 0, while i is below the
			// last visible position and items.size(); with first visible 3, one header and last
			// visible 8, indices 2 to 7 are checked.
			int firstPosition = Math.max(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(), 0);
			int visibleItemsNum = listView.getLastVisiblePosition();
			for(int i = firstPosition;i < visibleItemsNum && i < items.size();i++) {
				NewsItem item = (NewsItem) items.get(i);
				FlowNewsinfo newsinfo = item.getNewsInfo();
				if(newsinfo!= null && newsinfo.contentId.equals(infos[1])) {
					if(newsinfo.listImages!= null && newsinfo.listImages.size() > imageIndex) {
						newsinfo.listImages.get(imageIndex).flag = true;
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before refreshing, so several collect changes cause one reload.
		if(needRefresh){
			needRefresh = false;
			listView.startRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		DialogHelper.dismissDialog(deleteDialog);
		 if(listView != null){
			 listView.release();
		 }
		EventEye.unRegisterrObserver("ACTION_ON_LOADING_ORIGINIMAGE", "UserCollectActivity", originImageObserver);
		NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
		// Drops pending messages and the delayed cache runnable so none of them touch the list
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * Non-null while the list shows cached rows; both network callbacks set it to null.
	 */
	private ArrayList<FlowNewsinfo> cachedNewsInfos;
}
