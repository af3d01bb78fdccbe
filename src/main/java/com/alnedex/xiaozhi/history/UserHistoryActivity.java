/*
 * Screen with two tabs, reading history (tab 0) and notifications (tab 1), each a RecyclerView
 * page with its own loading view, adapter and list. Lists are loaded once from HistoryNewsManager,
 * grouped into day buckets headed by PagingState entries, and shown on the UI thread. Edit mode is
 * shared state: it shows the bottom delete menu, locks tab and swipe-back navigation, and lets
 * selections reported through NotificationMgr observers collect in selectedNews until delete or
 * clear-all removes them. currentTab decides which list every edit action touches.
 */
package com.alnedex.xiaozhi.history;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.mata.R;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.ActionNotifier;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.ui.PagerSlidingTabStrip;
import com.alnedex.xiaozhi.setting.adapter.TitledViewPagerAdapter;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.biz.model.HistoryNews;
import com.alnedex.xiaozhi.user.biz.model.PagingState;
import com.alnedex.xiaozhi.widget.LoadingAnimationView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("HandlerLeak")
public class UserHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SlidingLayout.OnFinishListener {

	protected CommonLog log4 = LogFactory.createLog();
	/** 右侧编辑按钮 */
	protected TextView rightButton = null;
	/** 标题 */
	protected TextView titleView = null;
	/** 删除全部 */
	protected TextView deleteAllButton = null;
	/** 删除按钮 */
	protected TextView deleteButton = null;
	/** 要删除的新闻item */
	protected ArrayList<Long> selectedIds = null;

	private ImageButton leftButton = null;

	private RelativeLayout bottomMenu = null;
	
	private RecyclerView historyRecyclerView = null;
	
	private RecyclerView messageRecyclerView = null;

	/**
	 * Guards onResume so both lists load once per activity instance, not on every return to the
	 * screen.
	 */
	private boolean needsLoad = true;

	/**
	 * 0 for history, 1 for messages; updated by the page listener installed in
	 * setNavigationEnabled.
	 */
	private int currentTab = 0;

	private View historyPageView;

	private View messagePageView;

	private LinearLayoutManager layoutManager;

	private LoadingAnimationView historyLoadingView;

	private LoadingAnimationView messageLoadingView;
	
	/**
	 * Mixed list: PagingState headers, each followed by its HistoryNews items, as built by
	 * groupByDate.
	 */
	private ArrayList historyList = new ArrayList();

	private ArrayList messageList = new ArrayList();
	
	/**
	 * True while items can be selected; flipped by the edit button, onFinish, deleteSelected,
	 * clearAllHistory and set by the edit-state observer.
	 */
	private boolean editMode = false;
	
	/**
	 * Selected items, kept unique by key ignoring case; filled by selectObserver and emptied on
	 * delete, clear-all or when navigation is disabled.
	 */
	private ArrayList<HistoryNews> selectedNews = new ArrayList<HistoryNews>();

	private HistoryViewPager viewPager;
	
	private PagerSlidingTabStrip pagerStrip;

	private HistoryNewsAdapter historyAdapter;

	private HistoryNewsAdapter messageAdapter;

	private SlidingLayout slidingLayout;
	
	/**
	 * Takes the "isEdit" flag, refreshes only the current tab's adapter or shows its empty view,
	 * then flips the bottom menu and locks or unlocks navigation; toggleBottomMenu flips rather
	 * than sets, so each notification must change the state.
	 */
	private Observer editStateObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if(data != null){
				Bundle bundle = (Bundle) data;
				UserHistoryActivity.this.editMode = bundle.getBoolean("isEdit");
				if(currentTab == 0){
					if(null != historyAdapter){
						historyAdapter.setEditMode(editMode);
						if(null != historyList && historyList.size() > 0){
							historyAdapter.notifyDataSetChanged();
							historyLoadingView.hideLoading();
						}else{
							historyLoadingView.showEmptyView(getResources().getString(R.string.user_history_content_here));
						}
					}
				}else{
					if(null != messageAdapter){
						messageAdapter.setEditMode(editMode);
						if(null != messageList && messageList.size() > 0){
							messageAdapter.notifyDataSetChanged();
							messageLoadingView.hideLoading();
						}else{
							messageLoadingView.showEmptyView(getResources().getString(R.string.user_history_no_messages));
						}
					}
				}
				UserHistoryActivity.this.toggleBottomMenu();
				UserHistoryActivity.this.setNavigationEnabled(!editMode);
			}
		}
		
	};

	/**
	 * The item's read flag carries its selection here: a selected item is added unless one with
	 * the same key is present, an unselected one is removed if present, and the delete label then
	 * shows the count.
	 */
	private Observer selectObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if(data != null){
				Bundle bundle = (Bundle) data;
				HistoryNews news = bundle.getParcelable("history");
				if(news != null){
					boolean isSelected = news.read;
					boolean isExists = containsNews(news);
					if(isSelected){
						if(!isExists){
							selectedNews.add(news);
						}
					}else{
						if(isExists){
							selectedNews.remove(news);
						}
					}
					updateDeleteCount(selectedNews.size());
				}
			}
		}
		
	};
	
	// 接收收藏数据通知的Observer
	private Observer collectObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			Bundle bundle = (Bundle) data;
			String id = bundle.getString("id");
			boolean isCollect = bundle.getBoolean("isCollect");
			// A collect change is applied to the current tab's list only.
			if(null != id){
				updateCollectState(currentTab == 0 ? historyList : messageList, id ,isCollect);
			}
		}
	};

	/**
	 * Skips PagingState headers and updates the first item whose key matches id ignoring case,
	 * then stops; a null or empty list changes nothing.
	 */
	private void updateCollectState(ArrayList list, String id,boolean isCollect){
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof HistoryNews) {
					HistoryNews news = (HistoryNews) list.get(i);
					if (news != null && id.equalsIgnoreCase(news.key)) {
						news.newsInfo.setCollected(isCollect);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Matches by key ignoring case, not by object, so a separate copy of a selected item counts as
	 * present.
	 */
	private boolean containsNews(HistoryNews news){
		if (selectedNews != null && selectedNews.size() > 0) {
			for(HistoryNews h : selectedNews){
				if(h.key.equalsIgnoreCase(news.key)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// applyTheme must run before initAdapters, which uses the pager, tab strip and page views
		// it looks up.
		super.onCreate(savedInstanceState);
		applyHalfTranslucentTheme();
		setContentView(R.layout.activity_user_center_history);
		layoutManager = new LinearLayoutManager(this);
		applyTheme();
		initAdapters();
	}

	private void applyTheme() {
		// bindViews hides the edit button; it is made visible again just below, so this order
		// matters.
		bindViews();
		titleView.setText(R.string.user_center_historietas);
		rightButton.setVisibility(View.VISIBLE);

		viewPager = (HistoryViewPager) this.findViewById(R.id.viewpager);
		pagerStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
		
		// Both pages inflate the same layout with no parent, so each lookup below finds that
		// page's own RecyclerView and loading view.
		historyPageView = LayoutInflater.from(this).inflate(R.layout.history_listview_parent,null);
		historyRecyclerView = (RecyclerView) historyPageView.findViewById(R.id.history_listView);
		historyLoadingView = (LoadingAnimationView) historyPageView.findViewById(R.id.user_center_history_loading_view);
		historyLoadingView.setStyle(0);
		historyLoadingView.setClickable(false);
			
		messagePageView = LayoutInflater.from(this).inflate(R.layout.history_listview_parent,null);
		messageRecyclerView = (RecyclerView) messagePageView.findViewById(R.id.history_listView);
		messageLoadingView = (LoadingAnimationView) messagePageView.findViewById(R.id.user_center_history_loading_view);
		messageLoadingView.setStyle(0);
		messageLoadingView.setClickable(false);
		
		// Swipe-back is enabled only on tab 0 and outside edit mode.
		slidingLayout = new SlidingLayout(this);
	}

	private void initAdapters() {
		
		// Title order matches the views array and currentTab: index 0 history, 1 notifications.
		String[] titles = { getResources().getString(R.string.user_center_historietas),
				getResources().getString(R.string.user_history_notification) };

		View[] views = { historyPageView, messagePageView };

		TitledViewPagerAdapter pagerAdapter = new TitledViewPagerAdapter(titles,views);

		viewPager.setAdapter(pagerAdapter);
		
		pagerStrip.setViewPager(viewPager);
		
		// Installs the page listener that keeps currentTab in step with the pager.
		setNavigationEnabled(true);

		// The flag is false for history and true for messages, the same pairing passed to
		// HistoryNewsManager.loadNews for each list.
		historyAdapter = new HistoryNewsAdapter(this,historyList,false);
		historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		historyRecyclerView.setAdapter(historyAdapter);
		historyLoadingView.setStyle(0);

		messageAdapter = new HistoryNewsAdapter(this,messageList,true);
		messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		messageRecyclerView.setAdapter(messageAdapter);
		
		messageLoadingView.setStyle(0);
		
		
		/** 注册所有通知 */
		NotificationMgr.getInstance().addObserver("ACTION_ON_HISTORY_ITEM_EDIT_STATE",
				editStateObserver);
		// These stay registered until onDestroy removes them under the same keys.
		NotificationMgr.getInstance().addObserver("ACTION_ON_HISTORY_ITEM_SELECT", selectObserver);
		NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
		
	}
	
	
	
	/**
	 * Buckets items by age and empties newsList. Pass k, from 8 down to 0, collects each remaining
	 * item stamped at or before now minus k days under a PagingState header with pageNum k and
	 * pageSize equal to its count; pass 0 takes everything left, so the loop ends. Each bucket is
	 * inserted at the front, so the newest comes first. Example: an item 3.5 days old is skipped
	 * in passes 8 to 4 and lands in bucket 3; one 10 days old lands in bucket 8. Empty input gives
	 * an empty list.
	 */
	private ArrayList groupByDate(ArrayList<HistoryNews> newsList){
		ArrayList list = new ArrayList();
		int day = 8;// 从8天前开始分组
		while (newsList.size() > 0) {
			ArrayList dayList = new ArrayList();
			PagingState state = null;
			long millis = daysAgoMillis(day);// 获得day天前的时间
			for (int i = 0; i < newsList.size(); i++) {
				HistoryNews news = newsList.get(i);
				// Newer than the cutoff, so it waits for a later pass; the day > 0 guard makes
				// pass 0 take all that remain, even future timestamps.
				if (news.timestamp > millis && day > 0) {
					continue;
				}
				// The header is added lazily, so a day with no items gets no header.
				if (state == null) {
					state = new PagingState();
					state.pageNum = day;
					dayList.add(state);
				}
				state.pageSize++;
				dayList.add(news);
			}
			if (dayList.size() > 0) {
				list.addAll(0, dayList);
				// Removing collected items means later passes see only newer ones.
				newsList.removeAll(dayList);
			}
			day--;
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent always returns to the history tab with a smooth scroll.
		currentTab = 0;
		viewPager.setCurrentItem(currentTab, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needsLoad) {
			needsLoad = false;
			loadHistory();
		}
	}

	private void loadHistory() {
		HistoryNewsManager.getInstance().loadNews(false,
				new NewsListCallback() {
					@Override
					public void onNewsLoaded(final ArrayList<HistoryNews> list) {
						// Grouping runs inside the callback; only the adapter and loading-view
						// updates are posted to the UI thread.
						historyList = groupByDate(list);
						UserHistoryActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != historyList && historyList.size() > 0) {
									historyAdapter.setItems(historyList);
									historyAdapter.notifyDataSetChanged();
									historyLoadingView.hideLoading();
								}else{
									historyLoadingView.showEmptyView(getResources().getString(R.string.user_history_content_here));
									// Only the history load disables the edit button on an empty
									// result.
									rightButton.setEnabled(false);
								}
							}
						});
					}
				});

		// true selects the notification list, matching removeNews and removeAll calls that pass
		// true for tab 1.
		HistoryNewsManager.getInstance().loadNews(true, new NewsListCallback() {
					@Override
					public void onNewsLoaded(final ArrayList<HistoryNews> list) {
						messageList = groupByDate(list);
						UserHistoryActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != messageList && messageList.size() > 0) {
									messageAdapter.setItems(messageList);
									messageAdapter.notifyDataSetChanged();
									messageLoadingView.hideLoading();
								}else{
									messageLoadingView.showEmptyView(getResources().getString(R.string.user_history_no_messages));
								}
							}
						});
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the three observers added in initAdapters.
		NotificationMgr.getInstance().removeObserver(
				"ACTION_ON_HISTORY_ITEM_EDIT_STATE",
				editStateObserver);
		NotificationMgr.getInstance().removeObserver("ACTION_ON_HISTORY_ITEM_SELECT", selectObserver);
		NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
		XZAplication xzAplication = (XZAplication) getApplication();
		// If the app reports it is not ready, closing this screen starts MainHomeActivity.
		if (!xzAplication.isAppReady()) {
			log4.d("主页面未启动，跳转到主页面");
			Intent intent = new Intent(this, MainHomeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled on key down and sent to onFinish, so in edit mode it leaves edit
			// mode instead of closing; key up takes the default path.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onFinish();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Keeps the current time of day and steps the day of month back; Calendar is lenient by
	 * default, so a day such as 3 - 8 = -5 rolls into the previous month.
	 */
	private long daysAgoMillis(int numberOfDaysAgo) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) - numberOfDaysAgo);
		return calendar.getTimeInMillis();
	}

	/**
	 * 绑定视图组件
	 */
	private void bindViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		rightButton = (TextView) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(com.facebook.R.id.title);
		bottomMenu = (RelativeLayout) findViewById(R.id.user_center_botton_menu);
		deleteAllButton = (TextView) findViewById(R.id.user_center_delete_all);
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two-button confirm: the first handler does nothing, the second clears the
				// current tab.
				DialogHelper.createTwoButtonDialog(UserHistoryActivity.this, "",
						getResources().getString(R.string.user_history_clean_history), 
						getResources().getString(R.string.channel_no), 
						getResources().getString(R.string.channel_yes), 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
	
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearAllHistory();
							}
						});
			}
		});
		deleteButton = (TextView) findViewById(R.id.user_center_delete_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete does nothing until at least one item is selected.
				if(selectedNews != null && selectedNews.size() > 0){
					deleteSelected();
				}
			}
		});
		rightButton.setVisibility(View.GONE);
		if (selectedIds == null)
			selectedIds = new ArrayList<Long>();
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored on an empty tab outside edit mode; in edit mode hasItems returns true,
				// so the button can always leave it.
				if (UserHistoryActivity.this.hasItems()) {
					UserHistoryActivity.this.editMode = !UserHistoryActivity.this.editMode;
					// The bottom menu is not toggled here; toggleBottomMenu is called from
					// editStateObserver, removeSelectedFromList and clearAllHistory.
					ActionNotifier.notifyHistoryEditState(editMode);
					UserHistoryActivity.this.setNavigationEnabled(!editMode);
				}
			}
		});
	}

	private boolean hasItems() {
		if (this.editMode) {
			return true;
		} else {
			if(currentTab == 0){
				if(null != historyList && historyList.size() > 0){
					return true;
				}else{
					return false;
				}
			}else{
				if(null != messageList && messageList.size() > 0){
					return true;
				}else{
					return false;
				}
			}
		}
	}

	/**
	 * 切换底部删除菜单的显示状态
	 */
	private void toggleBottomMenu() {
		// 8 is the value of View.GONE; each call flips visibility, so calls must alternate with
		// entering and leaving edit mode.
		if (8 == bottomMenu.getVisibility()) {
			bottomMenu.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.bottom_up);
			bottomMenu.startAnimation(anim);
			rightButton.setText(R.string.cancel);

			// Reserves 44 dp at the bottom of the pager while the menu is shown.
			viewPager.setPadding(0, 0, 0, DensityUtils.dp2px(this, 44));
			viewPager.requestLayout();
			slidingLayout.getSlidingView().setEnable(false);
		} else {
			bottomMenu.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.bottom_down);
			bottomMenu.startAnimation(anim);
			rightButton.setText(R.string.edit);
			selectedIds.clear();
			
			viewPager.setPadding(0, 0, 0, 0);
			viewPager.requestLayout();
			slidingLayout.getSlidingView().setEnable(true);
			// Resets the delete label to plain text in the muted color.
			updateDeleteCount(0);
		}
	}

	@Override
	public void onFinish() {
		// Also the SlidingLayout.OnFinishListener callback: a call in edit mode only leaves edit
		// mode, and a later call closes the screen.
		if (editMode) {
			editMode = !editMode;
			ActionNotifier.notifyHistoryEditState(editMode);
			setNavigationEnabled(!editMode);
		} else {
			UserHistoryActivity.this.finish();
		}
	}

	/**
	 * Enabled: swipe-back only on tab 0, plus a page listener that tracks currentTab and enables
	 * the edit button only when that tab's list is non-empty. Disabled: swipe-back off, listener
	 * removed so currentTab stays fixed, selection cleared. Either way the pager and tab strip
	 * then accept or refuse page changes.
	 */
	@SuppressWarnings("deprecation")
	private void setNavigationEnabled(boolean enabled) {
		if (enabled) {
			slidingLayout.getSlidingView().setEnable(currentTab == 0);
			pagerStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					UserHistoryActivity.this.currentTab = arg0;
					slidingLayout.getSlidingView().setEnable(
							currentTab == 0);
					if (currentTab == 0) {
						if (null != historyList && historyList.size() > 0) {
							rightButton.setEnabled(true);
						} else {
							rightButton.setEnabled(false);
						}
					} else {
						if (null != messageList && messageList.size() > 0) {
							rightButton.setEnabled(true);
						} else {
							rightButton.setEnabled(false);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		} else {
			slidingLayout.getSlidingView().setEnable(false);
			pagerStrip.setOnPageChangeListener(null);
			selectedNews.clear();
		}
		viewPager.setPagingEnabled(enabled);
		pagerStrip.setPageCanChange(enabled);
	}

	/**
	 * 更新删除总数
	 * 
	 * @param count
	 */
	private void updateDeleteCount(int count) {
		String buttonText = this.getResources().getString(R.string.user_center_select_delete);
		if (count != 0) {
			// Example: with 3 selected the label gets "(3)" and the theme color; at 0 it shows the
			// plain label in the assist color; night mode picks each color's night variant.
			buttonText = buttonText + "(" + String.valueOf(count) + ")";
			deleteButton.setTextColor(ContextCompat.getColor(this, XZAplication.getInstance().nightMode ? R.color.base_theme_color_night : R.color.base_theme_color));
		} else {
			deleteButton.setTextColor(ContextCompat.getColor(this,XZAplication.getInstance().nightMode ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color));
		}
		deleteButton.setText(buttonText);
	}

	/**
	 * 删除选中的项
	 */
	private void deleteSelected() {
		for(HistoryNews news : selectedNews){
			// Deletes by key; true targets the notification list when tab 1 is current.
			HistoryNewsManager.getInstance().removeNews(news.key,currentTab != 0);
		}
		// Reached only from edit mode, so this turns it off before the adapter redraws.
		editMode = !editMode;
		if(currentTab == 0){
			removeSelectedFromList(historyList);
			historyAdapter.setEditMode(editMode);
			historyAdapter.notifyDataSetChanged();
			if(null != historyList && historyList.size() == 0){
				historyLoadingView.showEmptyView(getResources().getString(R.string.user_history_content_here));
				rightButton.setEnabled(false);
			}
		}else{
			removeSelectedFromList(messageList);
			messageAdapter.setEditMode(editMode);
			messageAdapter.notifyDataSetChanged();
			if(null != messageList && messageList.size() == 0){
				messageLoadingView.showEmptyView(getResources().getString(R.string.user_history_no_messages));
				rightButton.setEnabled(false);
			}
		}
		// Cleared last, after removeSelectedFromList has used the selection.
		selectedNews.clear();
	}

	/**
	 * For each selected item, walks back from its position to the nearest PagingState header,
	 * decrements its pageSize and drops it at zero, then removes the item by object. Example:
	 * [H(2), a, b] minus b gives [H(1), a]; minus a then gives []. An item not found gives index
	 * -1, so only the remove runs and changes nothing. Afterwards the menu is hidden and
	 * navigation set from editMode, which the caller has already flipped.
	 */
	private void removeSelectedFromList(ArrayList list) {
		if (list != null && list.size() > 0 && selectedNews != null && selectedNews.size() > 0) {
			for (HistoryNews news : selectedNews) {
					int index = list.indexOf(news);
					// 向前查找所属日期分组, 计数减一, 空分组移除
					while (index >= 0) {
						if (!(list.get(index) instanceof PagingState)) {
							index--;
							continue;
						}
						PagingState state = (PagingState) list.get(index);
						state.pageSize--;
						if (state.pageSize == 0) {
							// The header sits before the item, so removing it first does not
							// disturb remove(news), which matches by object.
							list.remove(index);
						}
						break;
					}
					list.remove(news);
			}
			toggleBottomMenu();
			setNavigationEnabled(!editMode);
		}
	}
	
	/**
	 * Empties only the current tab, in HistoryNewsManager and locally, and leaves edit mode as
	 * deleteSelected does; with the list now empty the edit button is disabled.
	 */
	private void clearAllHistory(){
		selectedNews.clear();
		editMode = !editMode;
		if(currentTab == 0){
			HistoryNewsManager.getInstance().removeAll(false);
			historyList.clear();
			historyAdapter.setEditMode(editMode);
			historyAdapter.notifyDataSetChanged();
			historyLoadingView.showEmptyView(getResources().getString(R.string.user_history_content_here));
		}else{
			HistoryNewsManager.getInstance().removeAll(true);
			messageList.clear();
			messageAdapter.setEditMode(editMode);
			messageAdapter.notifyDataSetChanged();
			messageLoadingView.showEmptyView(getResources().getString(R.string.user_history_no_messages));
		}
		rightButton.setEnabled(false);
		toggleBottomMenu();
		setNavigationEnabled(!editMode);
	}
	
	
}
