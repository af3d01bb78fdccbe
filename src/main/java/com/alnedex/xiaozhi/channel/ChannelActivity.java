/*
 * Lets the user edit their channel list using two grids: a draggable grid of chosen channels
 * backed by selectedList and a grid of recommended channels backed by otherList. Both lists are
 * passed to their adapters by reference, so InterestChannelManager callbacks that refill them only
 * need to call notifyDataSetChanged. Clicking an item adds it to the other adapter at once, then
 * plays a delete animation on the clicked view. When that animation ends, the shared listener
 * removes the item from the grid it came from. Leaving through the back key, the back button or a
 * swipe runs saveAndFinish, which persists both lists and reports the last added channel's
 * position. A connectivity receiver shows a network bar while offline.
 */
package com.alnedex.xiaozhi.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.channel.adapter.ChannelAddAdapter;
import com.alnedex.xiaozhi.channel.adapter.ChannelDragAdapter;
import com.alnedex.xiaozhi.channel.widget.ChannelDragGridView;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.NonScrollableGridView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SlidingLayout.OnFinishListener {
    /**
     * Set in animateItem and cleared in onAnimationEnd; while true, onItemClick ignores taps so
     * only one move runs at a time.
     */
    boolean isAnimating = false;
    private CommonLog log2 = LogFactory.createLog();
	private ChannelDragAdapter dragAdapter;
	private ChannelAddAdapter otherAdapter;
	/**
	 * Given to ChannelDragAdapter and ChannelAddAdapter below, which keep these same list objects,
	 * so clear/addAll here changes what the grids show.
	 */
	private List<UserInterest> selectedList = new ArrayList<>();
	private List<UserInterest> otherList = new ArrayList<>();
	private Animation deleteAnimation;
	private ChannelAnimationListener animationListener;
	private Context context;
	private SlidingLayout slidingLayout;
	// 拖动排序频道的详细说明标题
	private TextView dragTipView = null;
	// 我的频道
	private ChannelDragGridView dragGridView;
	// 推荐频道
	private NonScrollableGridView otherGridView;
	/**
	 * The last channel added from the recommended grid, remembered so saveAndFinish can return its
	 * new position in selectedList.
	 */
	private UserInterest lastInterest = null;
    private RelativeLayout netBar;
    private MyReceiver receiver;
    /**
     * Becomes true after the first layout if the drag tip's first line is truncated; the two
     * places that reveal the tip check it and leave the tip hidden.
     */
    private boolean ellipsized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyHalfTranslucentTheme();
		setContentView(R.layout.channel_layout);
		context = this;
		// initViews must run first because the callback in loadOtherChannels writes through
		// otherAdapter, which initViews creates.
		initViews();
		loadOtherChannels();
	}

	/**
	 * 加载推荐频道列表
	 */
	private void loadOtherChannels() {

		InterestChannelManager.getAllInterests(context,
				new InterestChannelManager.InterestCallback() {

					@Override
					public void onVideoInterestsLoaded(
							ArrayList<UserInterest> interests) {

					}

					@Override
					public void onUserInterestsLoaded(
							ArrayList<UserInterest> interests) {

					}

					@Override
					public void onAllInterestsLoaded(
							ArrayList<UserInterest> interestList) {
						// A null or empty result leaves otherList and the grid as they were.
						if (interestList != null) {
							log2.i("userlist size : " + interestList.size());
							if (interestList != null
									&& interestList.size() > 0) {
								otherList.clear();
								otherList.addAll(interestList);
								otherAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	private void initViews() {
	    // Tapping the offline bar opens the system data roaming settings; if that cannot be
	    // started, the exception is only logged.
	    netBar = (RelativeLayout) findViewById(R.id.channel_net_bar);
        netBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    startActivity(intent);
                }catch (Exception e){
                    log2.e(e.toString());
                }

            }
        });
        // Paired with unregisterReceiver in onDestroy.
        registerNetworkReceiver();

		dragTipView = (TextView) findViewById(R.id.channel_drag_tv);
        dragTipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the truncation check and hiding run once.
                dragTipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Layout layout = dragTipView.getLayout();
                if(layout != null){
                    int line = dragTipView.getLayout().getEllipsisCount(0);
                    if(line > 0){
                        ellipsized = true;
                    }
                }
                // The tip is measured while visible and then hidden; it reappears only when the
                // channel data changes or a channel is added.
                dragTipView.setVisibility(View.GONE);
            }
        });

		// 可拖动的自定义频道列表
		dragGridView = (ChannelDragGridView) findViewById(R.id.userGridView);
		dragGridView.setOnItemClickListener(this);

		// 拖动频道适配器
		dragAdapter = new ChannelDragAdapter(context, selectedList,
		        new ChannelDragAdapter.DataChangeListener(){
                    // Runs when the adapter's notifyChangeListener is called; the isFinishing
                    // check keeps it from touching views while the activity is closing.
                    @Override
                    public void onDataChanged() {
                        if(!isFinishing()){
                            if(!ellipsized){
                                dragTipView.setVisibility(View.VISIBLE);
                            }
                            dragAdapter.notifyDataSetChanged();
                        }
                    }
                });
		InterestChannelManager.getUserInterests(context,
				new InterestChannelManager.InterestCallback() {

					@Override
					public void onVideoInterestsLoaded(
							ArrayList<UserInterest> interests) {

					}

					@Override
					public void onAllInterestsLoaded(
							ArrayList<UserInterest> interests) {

					}

					@Override
					public void onUserInterestsLoaded(
							ArrayList<UserInterest> interests) {
						// Only a non-empty result replaces selectedList, so an empty or null load
						// keeps whatever the list already holds.
						if (interests != null && interests.size() > 0) {
							selectedList.clear();
							selectedList.addAll(interests);
							dragAdapter.notifyDataSetChanged();

							ScrollView scrollView = (ScrollView)findViewById(R.id.channel_selected);
							// Scrolls the selected-channels ScrollView to y = 20 pixels after the
							// grid is refilled.
							scrollView.smoothScrollTo(0, 20);
						}
					}
				});

		dragGridView.setAdapter(dragAdapter);

		// 可添加的频道列表
		otherGridView = (NonScrollableGridView) findViewById(R.id.otherGridView);
		otherGridView.setOnItemClickListener(this);
		// 推荐频道适配器
		otherAdapter = new ChannelAddAdapter(context, otherList);
		otherGridView.setAdapter(otherAdapter);

		findViewById(R.id.channel_edit_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		// 删除频道动画
		deleteAnimation = AnimationUtils.loadAnimation(this,
				R.anim.channel_animation_del);
		// One listener serves both grids; animateItem tells it which grid the animated view
		// belongs to before each run.
		animationListener = new ChannelAnimationListener();
		deleteAnimation.setAnimationListener(animationListener);

		// The swipe-back layout calls onFinish when the user swipes the screen away, which saves
		// like the back key does.
		slidingLayout = new SlidingLayout(this);
		slidingLayout.setOnFinishListener(this);
		slidingLayout.getSlidingView().setEnable(true);
	}

	// 注册网络监听广播
	private void registerNetworkReceiver(){
	    receiver  = new MyReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    // Priority 1000 orders this receiver among others for the same action.
	    filter.setPriority(1000);
	    registerReceiver(receiver, filter);
    }

	public void applyTheme() {
		// Serializes the current selectedList order and submits it with the application context,
		// so the submission does not depend on this activity.
		InterestChannelManager.submitUpdateChannel(context.getApplicationContext(), InterestChannelManager.serializeInterests(selectedList));
	}

	/**
	 * Finishes a move: the item was already added to the target adapter on click, and it is
	 * removed from the source adapter only here, after the animation.
	 */
	private class ChannelAnimationListener implements Animation.AnimationListener {

		private GridView grid;

		public void setGridView(GridView grid) {
			this.grid = grid;
		}

		/**
		 * 动画结束时从频道列表 删除指定频道
		 */

		@Override
		public void onAnimationEnd(Animation animation) {
			// The drag grid is the only ChannelDragGridView; any other grid is treated as the
			// recommended one.
			if (grid instanceof ChannelDragGridView) {
				dragAdapter.removeItem();
			} else {
				otherAdapter.removeItem();
			}
		    isAnimating = false;

			// Hides the recommended section once its adapter is empty, and shows it again as soon
			// as an item comes back.
			boolean setVisible = (otherAdapter.getCount() > 0) ? true : false;
			findViewById(R.id.channel_addMore).setVisibility(setVisible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		if(isAnimating){
		    // 动画过程中不能点击
            return;
	    }
		switch (parent.getId()) {
		case R.id.userGridView: // 拖动频道中
				// 我的频道数量不能少于3个
				if (selectedList != null && selectedList.size() <= 3) {
					ToastUtils.showShort(context, context.getResources()
							.getString(R.string.channel_at_least_3));
				} else {
					if (view != null) {
						// 动画向推荐频道列表移动
                        UserInterest interest = selectedList.get(position);
                        // A flag above 0 marks a badge; clearing it lowers the stored red-point
                        // count by one, never below 0.
                        if (interest != null && interest.flag > 0) {
                            interest.flag = 0;
                            if(SPUtils.getInt(context,InterestChannelManager.getUserRedPointCountKey(context)) > 0){
                                SPUtils.putInt(context,InterestChannelManager.getUserRedPointCountKey(context),
                                        SPUtils.getInt(context,InterestChannelManager.getUserRedPointCountKey(context)) - 1);
                            }
                        }
						// The item goes to the front of the recommended list now; it stays in
						// selectedList until onAnimationEnd calls removeItem.
						otherAdapter.addInterest(interest);
						// Records which row to drop; the drag adapter does not redraw on this
						// call.
						dragAdapter.setRemovePosition(position);
						animateItem(view, dragGridView);
					}
				}

			break;
		case R.id.otherGridView: // 可以添加频道中
			    // 动画向拖动频道列表移动
				if(selectedList!=null && selectedList.size()>=18){
					ToastUtils.showShort(context, context.getResources().getString(R.string.channel_limit_num));
				}else{
                    if(!ellipsized){
                        dragTipView.setVisibility(View.VISIBLE);
                    }
                    dragAdapter.notifyDataSetChanged();
				    if (view != null) {
                        UserInterest interest = ((ChannelAddAdapter) parent.getAdapter()).getInterest(position);
                        if(interest != null){
                            AnalyticsReporter.trackEventWithLabel(context, "add_channel", interest.name);
                        }
                        if (interest != null && interest.flag > 0) {
                            interest.flag = 0;
                            if(SPUtils.getInt(context,InterestChannelManager.getUserRedPointCountKey(context)) > 0){
                                SPUtils.putInt(context,InterestChannelManager.getUserRedPointCountKey(context),
                                        SPUtils.getInt(context,InterestChannelManager.getUserRedPointCountKey(context)) - 1);
                            }
                        }
                        // Appended to the end of selectedList; lastInterest lets saveAndFinish
                        // find it again even after drags reorder the list.
                        dragAdapter.addInterest(interest);
                        lastInterest = interest;
                        otherAdapter.setRemovePosition(position);
                        animateItem(view, otherGridView);
                    }
				}

			break;
		}
	}

	// 启动频道移动动画效果
	private void animateItem(View view, GridView gridview) {
        isAnimating = true;
		animationListener.setGridView(gridview);
		// The listener is attached again before each start, so the same Animation object is reused
		// for every move.
		deleteAnimation.setAnimationListener(animationListener);
		view.startAnimation(deleteAnimation);
	}

	/**
	 * 返回键：保存频道并退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of Back is handled and consumed, so the key-up does not trigger a
		// second save.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			saveAndFinish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    private void saveAndFinish() {
        // Both lists are saved and the selection submitted before finish(), so the caller sees the
        // updated channels.
        InterestChannelManager.saveUserInterests(context, selectedList, otherList);
        applyTheme();
        int position = getLastInterestPosition();
        // A position of -1 (nothing added, or no name matched) returns RESULT_OK without the
        // extra.
        if (position >= 0) {
            setResult(RESULT_OK, new Intent(ChannelActivity.this,
                    MainHomeActivity.class).putExtra("selected_channel_positon", position));
        } else {
            setResult(RESULT_OK, new Intent(ChannelActivity.this,
                    MainHomeActivity.class));
        }
        finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	@Override
	public void onFinish() {
		saveAndFinish();
	}

	/**
	 * Matches by name, not by object identity, and skips null or unnamed items. Example:
	 * selectedList [A, B, C] with lastInterest named C returns 2; with no added channel it returns
	 * -1.
	 */
	public int getLastInterestPosition(){
		if(null != lastInterest){
			for(int position = 0; position < selectedList.size();position ++){
				UserInterest item = selectedList.get(position);
				if(null != item && !TextUtils.isEmpty(item.name)){
					if(item.name.equals(lastInterest.name)){
						return position;
					}
				}
			}
		}
		return -1;
	}

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network and a present but unconnected one both show the bar; only a
            // connected network hides it.
            if (intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 监听网络连接变化，无网络时显示网络提示栏
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                        netBar.setVisibility(View.GONE);
                    } else {
                        netBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // not connected to the internet
                    netBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
