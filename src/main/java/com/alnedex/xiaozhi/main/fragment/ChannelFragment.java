/*
 * Shows one news channel as a pull-to-refresh RecyclerView list, merging items from a file cache,
 * offline downloads, pushed news, a pending deeplink and network pages into the single newsList
 * that ChannelListAdapter renders. loadData reads the file cache once and then loadInitialData
 * decides whether to auto-refresh. A pull-down or load-more calls requestNetwork, which prefetches
 * through CacheManager. A getList event then calls requestPage, which hands a NetResponseRunnable
 * to the list; that runnable merges the new batch and runs InsertAdRunnable to space ad
 * placeholder rows. The MutableBoolean dataChanged is shared with the adapter and tells onPause
 * whether newsList must be written back to the file cache. Every observer registered in
 * initListeners under scenarioId is removed in onDestroy with the same key.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.setting.AdConfig;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.language.CacheCleaner;
import com.alnedex.language.LanguageManager;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.Listener;
import com.alnedex.datasdk.ScenarioExpiry;
import com.alnedex.datasdk.SdkConfig;
import com.alnedex.datasdk.UidManager;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.mata.R;
import com.alnedex.model.weather.WeatherInfo;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.EventEye.CustomObservable;
import com.alnedex.se.event.EventEye.IObserver;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.FlowNewsCache;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.main.adapter.ChannelListAdapter;
import com.alnedex.xiaozhi.main.d.PlayerControl;
import com.alnedex.xiaozhi.main.feed.FeedCache;
import com.alnedex.xiaozhi.main.feed.cache.CacheManager;
import com.alnedex.xiaozhi.main.ui.ItemDividerDecoration;
import com.alnedex.xiaozhi.offline.OfflineNewsCache;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.offline.OfflineUtils;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.widget.GifView;
import com.alnedex.xiaozhi.widget.NewsAdContainer;
import com.alnedex.xiaozhi.widget.listview.IListViewFooter;
import com.alnedex.xiaozhi.widget.listview.IListViewHeader;
import com.alnedex.xiaozhi.widget.listview.LoadingCallbacks;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements DividerCallback through isAdPosition so the divider decoration can ask about rows,
 * and StateListener through onRefresh and onLoadMore so the IRecyclerView can start pull-down and
 * load-more requests.
 */
public class ChannelFragment extends NewsBaseFragment  implements ItemDividerDecoration.DividerCallback , LoadingCallbacks.StateListener {

    /**
     * Takes no arguments. scenarioId and isVideo are read from getArguments in initState, so the
     * caller must set "scenarioId" and "isVideo" arguments. Without a bundle the id stays empty,
     * and cacheFileKey and every observer key use that empty id.
     */
    public static ChannelFragment newInstance() {
        return new ChannelFragment();  
    }
	
	private CommonLog log = LogFactory.createLog();
    /**
     * Set in initState to "ChannelFragment_" plus scenarioId. flowNewsChangedObserver compares it
     * with the "extra_class" value of each event, and contentReadObserver is registered under it,
     * so it must differ between channels.
     */
    public String logTag = "";
    private UiHandler handler = new UiHandler();  
    /**
     * There are two reusable runnables, one for pull-down and one for load-more, so a refresh and
     * a load-more keep separate parameters. requestPage overwrites their fields before each
     * hand-off, and run resets them to idle values when it finishes.
     */
    private NetResponseRunnable pullRefreshTask  = new NetResponseRunnable();
    private NetResponseRunnable pullLoadTask = new NetResponseRunnable();
    private WeatherListener weatherListener;
    private EventEye.IObserver  contentReadObserver;
    /**
     * Kept for the life of the fragment so lastAdPosition carries over between batches and later
     * ads continue the spacing from the last placed ad.
     */
    private InsertAdRunnable insertAdRunnable = new InsertAdRunnable();
    /**
     * Snapshot of whether images may load; onResume compares it with the current value and rebinds
     * every row when it has flipped.
     */
    private boolean imageEnabled = GlideImageLoader.canLoadImg(XZAplication.getInstance());
    private LinearLayoutManager layoutManager;
    private IRecyclerView recyclerView;
    private ChannelListAdapter adapter;
    private FrameLayout rootView;
    private LinearLayout headBanner;
    private LinearLayout adContainer;
    private PlayerControl playerControl;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Stamped when a request starts in loadData or requestNetwork; NetResponseRunnable reports the
     * time from here to the list display.
     */
    private long lastRequestTime;
    private String scenarioId = "";
    private boolean isVideo;
    private String cacheFileKey = "";
    
    private WeatherInfo weatherInfo;
    /**
     * newsList is passed by reference to the adapter (and to FeedCache for 0x010125), so every
     * structural change here must be followed by an adapter notify or insert call. offlineList
     * keeps the offline-downloaded items that were put at the head, so they can be stripped again
     * or re-prepended by mergeOffline.
     */
    private ArrayList<FlowNewsinfo> newsList;
    private ArrayList<FlowNewsinfo> offlineList;
    /**
     * cacheLoaded becomes true after the first file-cache read finishes, even if nothing was
     * cached. networkLoaded becomes true once CacheManager returns a list. pendingRefresh is set
     * by the DataSdk listener and consumed by NetResponseRunnable, which then replaces the whole
     * list instead of merging.
     */
    private boolean cacheLoaded = false;
    private boolean networkLoaded = false;
    private boolean pendingRefresh = false;
    private int restoreCount = 0;
    /**
     * The same object is handed to the adapter, so the adapter and this fragment both raise the
     * flag. saveFileCache writes only while it is true and clears it first.
     */
    private MutableBoolean dataChanged = new MutableBoolean(false);
    /**
     * Last pull type handled: 1 means pull-down and 2 means load-more. A downward scroll also sets
     * it to 2. Impression reporting reads it to decide whether an ad position is stored negated.
     */
    private int pullMode = -1;
    private boolean refreshing = false;
    private boolean emptyRetryPending = false;
    private boolean offlineApplied;
    /**
     * Counts pull-downs that changed the 0x010100 list. The comics card is considered only when it
     * equals 2, and the offline guide card only when it equals 4.
     */
    private int guideCounter = 0;

    /**
     * scrollToTopPending is set when scrollToTop runs before the fragment is added and is consumed
     * in onResume. scrollToPositionPending is set by setCurrentPlayPosition and makes each
     * finished layout schedule layoutCheck.
     */
    private boolean scrollToTopPending;
    private boolean scrollToPositionPending = false;
    /**
     * Row index in newsList, without headers, of the inline video last set by
     * setCurrentPlayPosition; -1 means none. onScrolled calls onDataChanged while this row is
     * outside the visible range.
     */
    private int playPosition;
    /**
     * True while a load-more started early has not been answered. It stops contentReadObserver
     * from firing a second one and forces a full page size in requestNetwork; NetResponseRunnable
     * clears it.
     */
    private boolean preLoading = false;
    /**
     * Set when initState finds newsList already filled (a recreated view). onResume and
     * onHiddenChanged then show the empty state if needed and end the refresh indicator, and
     * setupAdapter may re-apply offline data.
     */
    private boolean needsReload = false;
    private int loadCount = 0;
    /**
     * Cleared while a fling settles and after an auto refresh in onResume; every scroll state
     * change sets it again before the state is examined.
     */
    private boolean autoPlayEnabled = true;

    /**
     * Set by the first touch on the list and cleared after each pull-down. With pullMode 1 and no
     * touch, an ad shown for holder "1" gets its position stored negated.
     */
    private boolean userTouched = false;

    //自动播放相关定义
    private String playingGifId;
    /**
     * autoPlayAimY is the hot-line y at which the current gif was hit. lastStoppedGifId and
     * lastStopTime let autoPlayGif skip restarting the same gif within 0.4 s. lastFirstVisible and
     * lastLastVisible hold the visible window the touch listener compares against.
     */
    private int autoPlayAimY;
    private String lastStoppedGifId;
    private long lastStopTime;
    private int lastFirstVisible;
    private int lastLastVisible;

    /**
     * Running position counter for holder "1" ad impressions. It is saved per scenario in onPause,
     * read back in initState with default 1, and reset to 1 when a pending refresh replaces the
     * list.
     */
    public int  adspacePosition = 1;  //广告插入位置参数
    /**
     * Held so onDestroy can dismiss the push tip dialog if it is still showing.
     */
    private Dialog   ongoingTipDialog ;
    
    /**
     * Both pixel sizes are computed once when the class loads from the application instance, so
     * the application must exist by then. swipeDistance is the finger travel that always asks the
     * host to scroll; scrollThreshold is the per-frame onScrolled delta that does the same.
     */
    private final static int swipeDistance = DensityUtils.dp2px(XZAplication.getInstance() , 66.66f );
    private final static int scrollThreshold = DensityUtils.dp2px(XZAplication.getInstance() , 15);
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
    	
    }
    
    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
    	try{
    		// Throws ClassCastException when the host activity is not a PlayerControl; the catch
    		// leaves playerControl null, and the host callbacks guarded by null checks are then
    		// skipped.
    		playerControl = (PlayerControl) getActivity();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across onCreateView calls, and the adapter==null guard runs the setup
        // once per fragment instance. The order matters: initState creates layoutManager and
        // adapter, initViews finds recyclerView, initListeners needs both, and setupAdapter
        // attaches the adapter.
        if (rootView == null) {
            rootView = (FrameLayout)  inflater.inflate(R.layout.channel, container, false);
        }
        if (adapter == null) {
            initState();
            initViews(rootView, inflater);
            initListeners();
            setupAdapter();
        }  

        // Marks the view ready so the isPrepared checks in onResume and loadData pass.
        setPrepared(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the image-loading setting changed while away (for example a network switch), the
        // cached flag is updated and all rows are rebound so image rows match it.
        boolean canLoadImg = GlideImageLoader.canLoadImg(XZAplication.getInstance());  
        if (imageEnabled != canLoadImg) {
            imageEnabled = canLoadImg;  
            onDataChanged();
            log.i("notifyDataSetChanged");
            if (adapter != null) {
                adapter.notifyDataSetChanged();  
            }
        }
        // Applies only while the channel is shown. With the cache read done and no offline
        // download running, an expired scenario or a pending DataSdk refresh starts an auto
        // refresh, and gif autoplay is turned off until the next scroll state change.
        if (isPrepared() && getUserVisibleHint()&& !isHidden()) {
            if (cacheLoaded && !isOfflineAvailable()) {
            	if(ScenarioExpiry.getInstance().needsRefresh(scenarioId)||pendingRefresh){
            		refresh("auto");  
            		autoPlayEnabled = false;
            	}
            }
        }
        // On a recreated view the list already has data, so this shows the empty state only if the
        // list is empty and ends the refresh indicator; needsReload is cleared so this happens
        // once.
        if (needsReload) {
        	needsReload = false;  
        	if (cacheLoaded) {
        		showEmptyState();
        		recyclerView.completeRefresh();
        	}
        }

        // Finishes a scroll-to-top that scrollToTop had to defer because the fragment was not yet
        // added.
        if (recyclerView != null && scrollToTopPending) {
            scrollToTopPending = false;  
            layoutManager.scrollToPositionWithOffset(0, 0);
        }

        // true selects the higher hot line used when scrolling down (38.2 % of the list height).
        autoPlayGif(true);

        resumeAds();
    }

    @Override
    protected void onShow() {
        super.onShow();
        log.i("onVisible() - scenarioId:" + scenarioId + " isRefreshing:" + refreshing);

        // Brings the host's refresh indicator into line with this channel whenever the channel
        // becomes visible, because the host's indicator is shared between channels.
        if(playerControl != null){
        	if(refreshing){
        		playerControl.onRefreshStart();
        	}else{
        		playerControl.onRefreshDone(false);
        	}
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Three cases. Once both the cache and network have loaded, it refreshes only when expired
        // or pending and otherwise ends the indicator. Before the cache is read, it reads the file
        // cache first and calls loadInitialData afterwards. Otherwise it calls loadInitialData
        // directly.
        if (isPrepared() && getUserVisibleHint() && !isHidden()) {
            lastRequestTime = System.currentTimeMillis();
        	if (cacheLoaded && networkLoaded) {
        		if(ScenarioExpiry.getInstance().needsRefresh(scenarioId) || pendingRefresh){
        			refresh("auto");  
        		}else{
        			recyclerView.completeRefresh();
        		}
        	} else if (!cacheLoaded) {
        		ObjectSaveUtils.asyncreadFromFileCache(XZAplication.getInstance(), cacheFileKey, new ObjectSaveUtils.IFileCache() {
       			 
        			@Override
        			public void onCacheReponse(final int size ,final Object data) {

        				// Collects offline-downloaded items in the cache callback before posting,
        				// so the posted step only merges lists.
        				final ArrayList cached = new ArrayList(20);  
        				if (isOfflineAvailable()) {  
        					ArrayList<FlowNewsinfo> list = OfflineUtils.loadChannelNews(scenarioId);
        					if (list != null && list.size() > 0) {
        						cached.addAll(list);  
        					}
        				}
        				// Posts to UiHandler so newsList and the adapter are changed on the
        				// handler's thread and not in the cache callback.
        				handler.post(new Runnable() {
        					@Override
        					public void run() {
        						// Re-checked because loadData can run again before this post
        						// executes; only the first merge may add cached items, otherwise
        						// they would appear twice.
        						if (!cacheLoaded) {
        							boolean refresh = false;  
        							if (cached.size() > 0) {
        								// Offline items are put at the head and kept in
        								// offlineList, so later cleanOfflineData and mergeOffline
        								// calls can find them.
        								offlineList = cached;
        								newsList.addAll(0, offlineList);
        								refresh = true;
        							}
        							try{
        								ArrayList list = (ArrayList) data;
        								if (list != null && list.size() > 0) {
        									Iterator<FlowNewsinfo> iterator = list.iterator();
        									while (iterator.hasNext()) {
        										FlowNewsinfo item = iterator.next();
        										// Cached rows with no contentId and display 0 are
        										// dropped. Ad rows are dropped as well, and their
        										// cached ad is released, because InsertAdRunnable
        										// places fresh ad rows later.
        										item.scenario = scenarioId;
        										if (item != null) {	
        											if (TextUtils.isEmpty(item.contentId) && item.display==0) {
        												// Remove invalid news from cache
        												iterator.remove();
        											} else if (item.isAd()) {
        												iterator.remove();
		                                            	AdManager.getInstance().removeCachedAd(item.adHolder, item.adKey);
        											}
        										}
        									}
        									// Cached news goes after the offline block; if both
        									// sources are empty, refresh stays false and the list
        									// stays hidden.
        									if (list.size() > 0) {
        										newsList.addAll(list);
        										refresh = true;
        									}
        								}
        							}catch(Exception e ){
        								e.printStackTrace();
        							}
        							
        							
        							if (refresh) {
        								log.i("notifyDataSetChanged");  
        								adapter.notifyDataSetChanged();
        								recyclerView.setVisibility(View.VISIBLE);
        								recyclerView.completeRefresh();
        								// When the scenario is not due for refresh, ads are placed
        								// over the cached list at once with normal spacing from
        								// scratch. When it is due, the refresh started by
        								// loadInitialData places them instead.
        								if(!ScenarioExpiry.getInstance().needsRefresh(scenarioId))
        								{
        									insertAdRunnable.resetLastAdPosition();
        									insertAdRunnable.isFirstAd = false;
        									insertAdRunnable.run();
        								}
        								onDataChanged();
        							}
        							// Set even when nothing was cached, so the file cache is read
        							// only once per fragment.
        							cacheLoaded = true;  
        						}
        						// Runs after every cache read, merged or not, to decide between
        						// keeping the list and refreshing.
        						loadInitialData();  
        					}
        				});
        				
        			}
        		});
        		
        	} else {
        		loadInitialData();  
        	} 
        }
    }
    

    @Override
    public void onPause() {
        super.onPause();
        // Writes the list to the file cache only if dataChanged is set, then stores the ad
        // position counter under "adspace_position_" plus scenarioId so the next instance
        // continues it.
        saveFileCache();
        SPUtils.putInt(XZAplication.getInstance().getApplicationContext(), "adspace_position_" + scenarioId, adspacePosition);
        // Clearing the playing gif id makes autoPlayGif start the gif under the hot line again
        // after resume instead of assuming it is still playing.
        playingGifId = null;

        pauseAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each unregister below mirrors a register in initListeners with the same action and
        // scenarioId key; a missed one keeps this destroyed fragment reachable from EventEye.
        DialogHelper.dismissDialog(ongoingTipDialog);

        if (recyclerView != null) {
            recyclerView.setPullCallBackListener(null);
            recyclerView.release();
        }

        // Drops every pending post, including layoutCheck and the cache-merge and requestPage
        // runnables, so none of them runs against a released list.
        handler.removeCallbacksAndMessages(null);

        DataSdk.unregisterCallback(scenarioId);

        EventEye.unRegisterrObserver("ACTION_ON_FLOWNEWS_CHANGED", scenarioId, flowNewsChangedObserver );
        EventEye.unRegisterrObserver("ACTION_ON_LOADING_ORIGINIMAGE", scenarioId, loadingOriginObserver);
        EventEye.unRegisterrObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver);
        EventEye.unRegisterrObserver("ACTION_ON_AD_BACK", scenarioId, adBackObserver);
        EventEye.unRegisterrObserver("ACTION_ON_PUSHNEWS_BACK", scenarioId, pushBackObserver);
        EventEye.unRegisterrObserver("ACTION_ON_GET_LIST", scenarioId, getListObserver);
        EventEye.unRegisterrObserver("ACTION_ON_OFFLINE_MODE_CHANGED", scenarioId, offlineModeObserver);
        EventEye.unRegisterrObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);

        // The weather and deeplink observers exist only for 0x010100, so they are removed only
        // there.
        if ("0x010100".equals(scenarioId)) {
            EventEye.unRegisterrObserver("ACTION_ON_WEATHER_BACK", scenarioId, weatherListener);
            if("0x010100".equals(scenarioId)){
            	EventEye.unRegisterrObserver("ACTION_ON_DEEPLINK_BACK", scenarioId, deeplinkObserver);
            }
        }
        CacheCleaner.unregister(scenarioId, cacheListener, XZAplication.getInstance());
        
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
        
        if(contentReadObserver != null){
        	EventEye.unRegisterrObserver("com.hotoday.news.item.read",logTag,contentReadObserver);
        }

        // Only 0x010125 shares newsList with FeedCache, so only that channel releases it.
        if(StringUtils.isNotEmpty(scenarioId) && scenarioId.equals("0x010125")){
        	FeedCache.getInstance().release();
        }
        
        
        log.i("onDestroy() - ChannelFragment " + this + " scenarioId:" + scenarioId);

    }


    /**
     * Writes at most 80 items. Example: 120 items and no offline block gives the first 80. With an
     * offline block, a copy of the whole list is stripped of offline rows (and ads right after
     * them) before the 80 cap, so offline items are never written into the channel cache file.
     */
    private void saveFileCache() {
        if (dataChanged != null && dataChanged.value) {
            dataChanged.value = false;
            int count = Math.min(newsList.size(), 80);

            ArrayList<FlowNewsinfo> data = new ArrayList<FlowNewsinfo>(count);

            if (offlineList == null) {
                if (count > 0) {
                    data.addAll(newsList.subList(0, count));
                }
            } else {
                data.addAll(newsList);
                // Runs on the copy, so the rows shown on screen keep their offline block.
                cleanOfflineData(data);
                data = new ArrayList<FlowNewsinfo>(data.subList(0, Math.min(data.size(), 80)));
            }

            if (data.size() > 0) {
                final ArrayList<FlowNewsinfo> cache = data;
                // cache is the list built above, so later changes to newsList's order do not
                // change what is written; offlineList is written alongside through OfflineUtils.
                ObjectSaveUtils.asyncTask(new Runnable() {
                    @Override
                    public void run() {
                        ObjectSaveUtils.writeToFileCache(XZAplication.getInstance(), cacheFileKey, cache);
                        OfflineUtils.cacheNews(scenarioId, offlineList);
                    }
                }, null);

            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Switching tabs counts as a data change point for onDataChanged, whether hidden or shown.
        onDataChanged();

        // Same recovery as in onResume for a view recreated with data already in the list.
        if (!hidden && needsReload) {
            needsReload = false;
            if (cacheLoaded) {
            	showEmptyState();
            	recyclerView.completeRefresh();
            }
        }

        // Posted so the lookup runs after the hide or show transaction; any open feedback dialog
        // is closed with state loss allowed, because state may already be saved.
        handler.post(new Runnable() {  
            @Override  
            public void run() {
                FragmentManager manager = getFragmentManager();  
                if (manager != null) {
                    FeedBackDialogFragment fragment = (FeedBackDialogFragment) manager.findFragmentByTag("FeedBackDialogFragment");
                    if (fragment != null) {
                        fragment.dismissAllowingStateLoss();  
                    }  
                }  
            }  
        });  
    }

    /**
     * Puts the list contents and loading flags into the bundle as one Parcelable, so a recreated
     * fragment keeps its rows without re-reading the file cache.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);  
        ISaveState saveState = new ISaveState();  
        saveState.scenarioId = scenarioId;  
        saveState.newsList = newsList;
        saveState.offlineList = offlineList;  
        saveState.cacheFileKey = cacheFileKey;  
        saveState.cacheLoaded = cacheLoaded;
        saveState.networkLoaded = networkLoaded;
        saveState.pendingRefresh = pendingRefresh;
        saveState.restoreCount = restoreCount;  
        saveState.dataChanged = dataChanged;  
        saveState.pullMode = pullMode;  
        saveState.isVideo = isVideo;  
        saveState.offlineApplied = offlineApplied;  
        outState.putParcelable("ChannelFragment", saveState);  
    }

    @Override
    protected String captureState() {  
    	// Used as the page name passed to DataReporter in onOfflineModeChanged.
    	return scenarioId;
    }

    @Override  
    protected void onRestoreState(Bundle savedInstanceState) {  
        super.onRestoreState(savedInstanceState);  
        // A non-null restored newsList makes initState take its needsReload branch, keeping the
        // restored scenarioId and cacheFileKey instead of reading arguments. The restored
        // dataChanged is a new object, and the adapter built afterwards shares that one.
        ISaveState state = savedInstanceState.getParcelable("ChannelFragment");
        if (state != null) {  
            scenarioId = state.scenarioId;  
            newsList = state.newsList;  
            offlineList = state.offlineList;  
            cacheFileKey = state.cacheFileKey;  
            cacheLoaded = state.cacheLoaded;  
            networkLoaded = state.networkLoaded;  
            pendingRefresh = state.pendingRefresh;  
            restoreCount = state.restoreCount;   
            dataChanged = state.dataChanged;
            pullMode = state.pullMode;  
            isVideo = state.isVideo;  
            offlineApplied = state.offlineApplied;  
        }  
    }

    private void initState() {
        // Only a first creation reads arguments and builds the cache key, for example
        // "<language>_channel_0x010100". A recreated view keeps the old list and flags and marks
        // needsReload.
        if(newsList == null) {  
            newsList = new ArrayList<>(); 
            cacheLoaded = false;
            networkLoaded = false;
            final Bundle bundle = getArguments();
            if (bundle != null) {
                scenarioId = bundle.getString("scenarioId");
                isVideo = bundle.getBoolean("isVideo");
                cacheFileKey = String.format("%s_%s_%s", LanguageManager.getLanguageCode(getActivity().getApplicationContext()),
                        "channel", scenarioId);
            }  
        }else{
        	needsReload = true;
        }

        // FeedCache gets the same list reference, so its view of 0x010125 changes together with
        // this fragment.
        if(StringUtils.isNotEmpty(scenarioId) && scenarioId.equals("0x010125")){
        	FeedCache.getInstance().setList(newsList);
        }

        logTag =  "ChannelFragment_" + scenarioId;  
        adspacePosition = SPUtils.getInt(XZAplication.getInstance().getApplicationContext(), "adspace_position_" + scenarioId, 1);

        // After each layout pass: if a scroll to the play position is pending, layoutCheck is
        // debounced by removing and re-posting it 100 ms later, so only the last layout in a burst
        // refreshes the display. Autoplay is then re-evaluated on the new layout.
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                Log.v(logTag, "onLayoutCompleted " + scrollToPositionPending);
                if (scrollToPositionPending) {
                    handler.removeCallbacks(layoutCheck);  
                    handler.postDelayed(layoutCheck, 100);
                }

                autoPlayGif(true);  
            }  
        };  

        playPosition  = -1;
        // The adapter receives the newsList and dataChanged references, not copies of them, so
        // changes made here are what it binds.
        adapter = new ChannelListAdapter(getActivity(), newsList, dataChanged, logTag, isVideo, this); 
    }

    private Runnable layoutCheck = new Runnable() {  
        @Override  
        public void run() {  
            // Clears the pending flag before refreshing, so the layouts caused by refreshDisplay
            // do not schedule another check.
            scrollToPositionPending = false;
            adapter.refreshDisplay();
        }  
    };

    private void initViews(ViewGroup rootView, LayoutInflater inflater) {

        recyclerView  = (IRecyclerView) rootView.findViewById(R.id.channel_listView);
        // A recreated view already has rows, so it is shown at once; a fresh one stays invisible
        // until the cache merge makes it visible.
        recyclerView.setVisibility(needsReload ? View.VISIBLE : View.INVISIBLE);

    	if("0x01010b".equalsIgnoreCase(scenarioId)) {
        	
        }else if(!isVideo){
        	
        }else if("0x010125".equalsIgnoreCase(scenarioId)){
        	
        }else if("0x010126".equalsIgnoreCase(scenarioId)){
        }

        // The ad container's height is fixed at 0.5231481 of the device width; for example a 1080
        // px wide screen gives about 565 px after the int cast truncates.
        headBanner = (LinearLayout) inflater.inflate(R.layout.channel_listview_headbanner, rootView, false);
        adContainer = (LinearLayout) headBanner.findViewById(R.id.channel_ad_layoutContainer);
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        params.height = (int)(DeviceConfig.getDeviceWidth() * 0.5231481f);
        adContainer.setLayoutParams(params);

    }

    private void initListeners() {  
        // DataSdk, EventEye and NotificationMgr registrations here must stay paired with the
        // removals in onDestroy.
        DataSdk.registerCallback(scenarioId, refreshListener);
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", scenarioId, flowNewsChangedObserver );
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", scenarioId, loadingOriginObserver);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", scenarioId, negativeFeedbackObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", scenarioId, adBackObserver);
        EventEye.registerObserver("ACTION_ON_PUSHNEWS_BACK", scenarioId, pushBackObserver);
        EventEye.registerObserver("ACTION_ON_GET_LIST", scenarioId, getListObserver);
        EventEye.registerObserver("ACTION_ON_OFFLINE_MODE_CHANGED", scenarioId, offlineModeObserver);
        EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", scenarioId, labelSwitchObserver);

        if ("0x010100".equals(scenarioId)) {
            weatherListener = new WeatherListener();  
            EventEye.registerObserver("ACTION_ON_WEATHER_BACK", scenarioId, weatherListener);
            if("0x010100".equals(scenarioId)){
            	EventEye.registerObserver("ACTION_ON_DEEPLINK_BACK", scenarioId, deeplinkObserver);
            }
        }
        
        // collectObserver is a java.util.Observer registered with NotificationMgr, not EventEye,
        // so it is removed through NotificationMgr as well.
        NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);

        recyclerView.setLayoutManager(layoutManager);

        // Normal text channels get a padded divider with a background drawable. 0x010125 and
        // 0x010126 get the special divider without padding. 0x01010b and video channels get the
        // special divider after a list state update with code 3002. Each variant picks its
        // drawables from the night-mode flag.
        if(!"0x01010b".equalsIgnoreCase(scenarioId) && !isVideo) {
        	if(!"0x010125".equalsIgnoreCase(scenarioId) && !"0x010126".equalsIgnoreCase(scenarioId)){
        		int space = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        		ItemDividerDecoration decoration = new ItemDividerDecoration(layoutManager.canScrollVertically() ? 2 : 1 , ContextCompat.getDrawable(getContext(), XZAplication.getInstance().nightMode ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, space, this);
        		decoration.setBackground(ContextCompat.getDrawable(getContext(), XZAplication.getInstance().nightMode ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        		itemDecoration = decoration;
        		recyclerView.addItemDecoration(itemDecoration);
        	}else{
        		itemDecoration = new ItemDividerDecoration(layoutManager.canScrollVertically() ? 2 : 1, ContextCompat.getDrawable(getContext(), XZAplication.getInstance().nightMode ? R.drawable.linear_itemdecoration_special_night : R.drawable.linear_itemdecoration_special), false, false, 0, this);  
        		recyclerView.addItemDecoration(itemDecoration);
        	}
        }else{
        	recyclerView.updateState(3, 3002, new Object[]{0});
        	itemDecoration = new ItemDividerDecoration(layoutManager.canScrollVertically() ? 2 : 1, ContextCompat.getDrawable(getContext(), XZAplication.getInstance().nightMode ? R.drawable.linear_itemdecoration_special_night : R.drawable.linear_itemdecoration_special), false, false, 0, this);  
            recyclerView.addItemDecoration(itemDecoration);
        }
                
        // Without an item animator, the insertItemsAt and changeItemAt calls update rows at once.
        recyclerView.setItemAnimator(null);
        recyclerView.setPullCallBackListener(this);

        // Converts finger travel into scroll requests to the host while the host is not at its
        // top. dis is downY minus the current y, so moving the finger up gives a positive value
        // and fling true. Example: a 250 px upward drag beyond swipeDistance (about 200 px at 3x
        // density) asks the host to scroll up.
        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView.TouchMoveListener() {
            private float downY = -1;

            @Override
            public void onTouchStart() {
                downY = -1;
            }
            @Override
            public void onTouchMoved(float rawx, float rawy) {
                // -1 marks that no baseline exists yet; the first move of a gesture becomes the
                // baseline.
                if (downY == -1) {
                    downY = rawy;
                }
                int dis = -(int) (rawy - downY);
                boolean requestScroll = false;
                boolean fling = false;
                Log.v("ScrollerRelativeLayout",
                        "onTouchDistanceChanged isScrolling() " + playerControl.isAtTop() +  " dy " + dis);
                if (playerControl != null && !playerControl.isAtTop()) { // 不在顶部
                	if (dis != 0) {	
                		if (Math.abs(dis) > swipeDistance) {
                            requestScroll = true;
                            if (dis > 0) { 
                            	fling = true;
                            }
                        } else {
                        	// For shorter drags the visible window decides. If either end moved to
                        	// later rows since the last record, it flings up; if either moved
                        	// back, it flings down. The window is recorded only when a request is
                        	// made.
                        	int position = layoutManager.findFirstVisibleItemPosition();
                        	int positionLast = layoutManager.findLastVisibleItemPosition();
                        	if (position > lastFirstVisible || positionLast > lastLastVisible) {
                        		requestScroll = true;
                        		 fling =  true ;
                        	} else if (position < lastFirstVisible || positionLast < lastLastVisible) {
                        		requestScroll = true;
                        		 fling =  false ;
                        	}
                        	if (requestScroll) {
                        		lastFirstVisible = position; 
                        		lastLastVisible = positionLast;
                        	}
                        }
                    }
                }

                // After a request the baseline moves to the current y, so the next request needs
                // new travel.
                if (requestScroll) {
                    playerControl.canScroll(fling);
                    downY = rawy;
                }
            }
            @Override
            public void onTouchEnd() {
                downY = -1;
            }
        });  
        
                
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int  scrollStartFirst = 0;
            int  scrollEndFirst = 0;
            int  scrollStartLast = 0;
            int  scrollEndLast = 0;
            @Override  
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                
                // The third argument tells the adapter whether the list is moving, or has advanced
                // past the first row seen when the drag began.
                adapter.handleScrollState(recyclerView, newState, newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager.findFirstVisibleItemPosition() > scrollStartFirst);
                autoPlayEnabled = true;
                // Drag start records the visible window for the idle check and for the touch
                // listener. Non-video channels also tell the host the refresh state is idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                	scrollStartFirst = layoutManager.findFirstVisibleItemPosition();
            		scrollStartLast = layoutManager.findLastVisibleItemPosition();
            		lastFirstVisible = scrollStartFirst;
            		lastLastVisible = scrollStartLast;
            		
            		if (!isVideo) {
                		if (playerControl != null) {
                			playerControl.onRefreshIdle();
                		}  
                	}
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                	scrollEndFirst = layoutManager.findFirstVisibleItemPosition();
            		scrollEndLast = layoutManager.findLastVisibleItemPosition();
                	if (!isVideo) {
                        // Scrolling back up shows the refresh guide. Example: start last visible
                        // 20 and end last visible 12 with network gives the guide; any start at 15
                        // or below never does.
                        if (playerControl != null && NetWorkUtil.isNetworkAvailable(getActivity()) && scrollEndLast < scrollStartLast && scrollStartLast>15) {
                        	playerControl.requestRefreshGuide();
                        }
                    }
                	
                    if (scrollEndFirst > scrollStartFirst) {
                        pullMode = 2;
                    }
                    
                    // Preloads when fewer than 8 items are left below the last visible row.
                    // Example: 50 adapter items, 1 footer, last visible 42 gives 50 - 1 - 42 = 7 <
                    // 8, so load-more fires and preLoading marks it.
                    if (ChannelFragment.this.recyclerView.getAdapter().getItemCount() - ChannelFragment.this.recyclerView.getFooterViewsCount() -
                    		ChannelFragment.this.recyclerView.getLastVisiblePosition() < 8) {
                    	preLoading = true;  
                    	ChannelFragment.this.recyclerView.triggerLoadMore();
                    }
                    autoPlayGif(ChannelFragment.this.recyclerView.isScrollingDown());
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                	// 停止自动播放gif
                	autoPlayEnabled = false;
                }
            }  
              
            @Override  
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);  
                // A single frame moving more than 15 dp while the host is not at top asks the host
                // to scroll; dy > 0 means content moving up.
                if (playerControl != null && !playerControl.isAtTop() && dy !=0 && Math.abs(dy) > scrollThreshold) {
                	boolean fling = (dy > 0) ? true : false;
                	playerControl.canScroll(fling);
                }
                // When the playing video's row leaves the visible range (header-adjusted), the
                // data-change hook runs each time while it stays outside.
                if (playPosition > -1 && (playPosition < ChannelFragment.this.recyclerView.getFirstVisiblePosition() - ChannelFragment.this.recyclerView.getHeaderViewsCount()
                        || playPosition >= ChannelFragment.this.recyclerView.getLastVisiblePosition() - ChannelFragment.this.recyclerView.getHeaderViewsCount())) {
                    onDataChanged();
                }

                // Scrolling up (dy < 0) uses the lower 61.8 % hot line; otherwise the 38.2 % line.
                autoPlayGif(dy < 0 ? false : true);
            }  
        }); 
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override  
            public void onChildViewAttachedToWindow(View view) {
                // Adapter positions include header rows, so the header count is subtracted to
                // index newsList; header and footer views are skipped.
                int pos = recyclerView.getChildAdapterPosition(view) - recyclerView.getHeaderViewsCount();  
                if (!(view instanceof IListViewHeader) && !(view instanceof IListViewFooter) && 
                		pos >= 0 && pos < newsList.size()) {
                    FlowNewsinfo news = newsList.get(pos);
                    if (news != null) {
                        // displayCount counts how often the row was attached; countUnread treats 0
                        // as unread, and NetResponseRunnable re-queues such items.
                        news.displayCount += 1;
                        if (news.isSpecialDisplay()) {
                            AnalyticsReporter.trackEvent(getContext(), "index_interest_show");
                        } else if (news.isAd()) {
                            boolean reported = false;
                            // A holder "5" ad takes position 1 the first time it is shown and is
                            // reported then.
                            if (news.adspacePosition == 0 && "5".equals(news.adHolder)) {
                                news.adspacePosition = 1;
                                reported = true;
                            }
                            // A holder "1" ad takes the running counter on its first show. After
                            // an untouched pull-down the stored value is negated. Example: counter
                            // 3, pullMode 1, no touch stores -3, and the counter becomes 4.
                            if ("1".equals(news.adHolder) && news.adspacePosition == 0) {
                                if (pullMode == 1 && !userTouched) {
                                    adspacePosition *= -1;
                                }
                                news.adspacePosition = adspacePosition;
                                adspacePosition = Math.abs(adspacePosition);
                                adspacePosition ++;
                                reported = true;
                            }
                            // Reports on first assignment and also on every attach while the ad
                            // has no key yet.
                            if (reported || !news.hasAdKey()) {
                                AdStatistics.reportImpression(news.adHolder, news.adspacePosition);
                            }
                            if (view instanceof NewsAdContainer) {  
                                ((NewsAdContainer) view).onShowAd();
                            }  
                        } else if (!news.isAd() && !news.isPush && !news.isSpecialDisplay()){	//新闻展示
                            AnalyticsReporter.reportNewsShow(news,null,null);
                        }
                    }
                }
            }  
              
            @Override  
            public void onChildViewDetachedFromWindow(View view) {
                // On detach the ad view is told it is off screen. An ad that never got a key
                // reports a fill timeout with the time since it was bound.
                int pos = recyclerView.getChildAdapterPosition(view) - recyclerView.getHeaderViewsCount();
                if (!(view instanceof IListViewHeader) && !(view instanceof IListViewFooter)) {
                    if (pos >= 0 && pos < newsList.size()) {
                        FlowNewsinfo news = newsList.get(pos);
                        if (news != null && news.isAd()) {
                            if(view instanceof NewsAdContainer){
                                ((NewsAdContainer) view).onUnShowAd();
                            }
                            if (! news.hasAdKey()){
                                AdStatistics.reportFillTimeout(news.adHolder, news.scenario, System.currentTimeMillis() - news.adBindTime, news.source);
                            }
                        }  
                    } else {  
                        ViewHolder vh = recyclerView.getChildViewHolder(view);
                        if (vh != null) {
                            Object obj = vh.itemView.getTag(R.id.channel_item_data);
                            if (obj != null && obj instanceof FlowNewsinfo) {
                                FlowNewsinfo news = (FlowNewsinfo) obj;
                                if (news != null && news.isAd()) {
                                    if(view instanceof NewsAdContainer){
                                        ((NewsAdContainer) view).onUnShowAd();
                                    }
                                    if (! news.hasAdKey()){
                                        AdStatistics.reportFillTimeout(news.adHolder, news.scenario, System.currentTimeMillis() - news.adBindTime, news.source);
                                    }
                                }  
                            }  
                        }  
                    }
                }  
            }
        });  
                
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;  
                // Returning false lets the list still handle the touch; the listener only records
                // that a touch happened.
                return false;
            }  
        });

        if("0x010125".equals(scenarioId)){

    		// For 0x010125, a read event for an item in this channel raises its displayCount. With
    		// fewer than 4 unread items left and no preload running, it starts a load-more and
    		// tells the pics page it entered the loading state.
    		contentReadObserver = new EventEye.IObserver() {
    			public void onUpdate(EventEye.CustomObservable o, Bundle bundle) {
    				String scenario_id = bundle.getString("scenario");
    				String content_id = bundle.getString("content_id");

    				if(!TextUtils.isEmpty(scenario_id) && "0x010125".equals(scenario_id) && !TextUtils.isEmpty(content_id) ){
    					for(FlowNewsinfo info : newsList){
    						if(scenario_id.equals(info.scenario) && content_id.equals(info.contentId)){
    							info.displayCount++;
							}
    					}

    					int unreadNum = countUnread();
    					LogFactory.createLog("@@").i("  isPreLoading = " +  preLoading + "  unreads = " + unreadNum + "   size = " + newsList.size());
    					if(unreadNum < 4 && !preLoading){
    						preLoading = true;
    						recyclerView.triggerLoadMore();
    						if(StringUtils.isNotEmpty(scenarioId) && scenarioId.equals("0x010125")){
    							Bundle bundle0 = new Bundle();
    							bundle0.putBoolean("isPreLoading",true);
    							//进入load more状态
    							EventEye.notifyObservers("com.hotoday.news.get.pics.data", null, bundle0);
    						}
						}
					}
    			}
    		};
    		EventEye.registerObserver("com.hotoday.news.item.read",logTag, contentReadObserver);
    	}
    }  

    /**
     * Walks the visible rows top to bottom and acts on the first decision. It skips a gif stopped
     * under 0.4 s ago, keeps playing one still covering its aim line, and otherwise plays the row
     * crossing the hot line, stopping the previous gif first. A visible row without a view holder
     * ends the pass, because layout is not ready.
     */
    protected void autoPlayGif(final boolean isScrollingDown) {
        if (!canAutoPlayGif()){
            return;
        }
        int firstPos = recyclerView.getFirstVisiblePosition();
        int lastPos = recyclerView.getLastVisiblePosition();
        int newsSize = newsList.size();

        final int autoPlayHotLineY = computeAutoPlayLine(isScrollingDown);
        for (int i = firstPos; i <= lastPos; i++) {
            int pos = i - recyclerView.getHeaderViewsCount();
            if (pos >= 0 && pos < newsSize) {
                ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                if (vh == null){
                    return;
                }
                View child = vh.itemView;
                if (child == null) {
                    LogFactory.createLog("AutoPlayGif").d("skip as view is null, child pos = " + i);
                    continue;
                }
                final GifView gifView = (GifView) child.findViewById(R.id.news_gif_view);
                if (gifView == null) {
                    LogFactory.createLog("AutoPlayGif").d("skip as not GifView, child pos = " + i);
                    continue;
                }
                final int top = child.getTop();
                final int bottom = child.getBottom();
                final String tagId = newsList.get(pos).contentId;

                // 400,000,000 ns is 0.4 s; both sides use System.nanoTime, as set in
                // sendPlayBroadcast.
                if (!TextUtils.isEmpty(lastStoppedGifId) && lastStoppedGifId.equals(tagId) && System.nanoTime() - lastStopTime < 400000000L /* 0.4 sec */) {
                    LogFactory.createLog("AutoPlayGif").d("period between now and the last stopped time of this gif is too short, skip");
                    return;
                }

                // 正在播放的gif仍在之前命中的高度上
                if (!TextUtils.isEmpty(playingGifId) && playingGifId.equals(tagId) && autoPlayAimY > 0 && top < autoPlayAimY && bottom > autoPlayAimY) {
                    LogFactory.createLog("AutoPlayGif").d("auto playing gif in aim height " + playingGifId);
                    sendPlayBroadcast(tagId, "action_auto_play");
                    return;
                }

                // 命中热线
                if (top < autoPlayHotLineY && bottom > autoPlayHotLineY) {
                    LogFactory.createLog("AutoPlayGif").d("命中child " + i + " " + tagId);
                    autoPlayAimY = autoPlayHotLineY;
                    if (!TextUtils.isEmpty(playingGifId)) {
                        if (playingGifId.equals(tagId)) {
                            LogFactory.createLog("GifView.TAG").d("child " + i + ": skipped as the same GifView");
                            return;
                        } else {
                            sendPlayBroadcast(playingGifId, "action_auto_stop");
                            LogFactory.createLog("AutoPlayGif").d("stop the auto playing gif " + playingGifId);
                        }
                    }
                    playingGifId = tagId;
                    LogFactory.createLog("AutoPlayGif").d("auto playing gif " + playingGifId);
                    sendPlayBroadcast(tagId, "action_auto_play");
                    return;
                }
            } else {
                LogFactory.createLog("AutoPlayGif").d("skip as not in range, child pos = " + i);
            }
        }
    }

    /** 是否满足自动播放的前提条件 */
    private boolean canAutoPlayGif() {
        // Autoplay runs only in the 0x010126 channel, while visible, on Wi-Fi, with a non-empty
        // list and autoplay not suspended by a fling or an auto refresh.
        return recyclerView != null
                && getUserVisibleHint()
                && autoPlayEnabled
                && "0x010126".equals(scenarioId)
                && NetWorkUtil.isWifiConnected(getActivity())
                && newsList != null && newsList.size() > 0;
    }

    /** 获取自动播放gif的热线位置 */
    private int computeAutoPlayLine(boolean isScrollingDown) {
        return isScrollingDown ? (int) (recyclerView.getHeight() * 0.382f) : (int) (recyclerView.getHeight() * 0.618f);
    }  

    private void sendPlayBroadcast(String id, String action) {
        // A stop is recorded so autoPlayGif can avoid restarting the same gif within 0.4 s.
        if ("action_auto_stop".equals(action)) {
            lastStoppedGifId = id;
            lastStopTime = System.nanoTime();
        }
        // Sent through LocalBroadcastManager as the action with a "content_id" extra; only
        // receivers in this process registered for that action get it.
        Intent intent = new Intent(action);
        intent.putExtra("content_id", id);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }  

    /**
     * Scrolls so the whole view is visible and records its row as the play position. Example: a
     * 600 px view clipped by 100 px at the top returns code 1 and aligns its top to offset 0. One
     * showing only 450 px returns code 2 and aligns its bottom to the list bottom. Returns true
     * only when a scroll was requested.
     */
    public boolean setCurrentPlayPosition(int position, View v) {
    	final Rect visibleRect = new Rect();
    	v.getLocalVisibleRect(visibleRect);
    	int dy = 0;
    	int retCode = 0;
    	if (visibleRect.top > 0) {
    		retCode = 1;
    		dy = -visibleRect.top;
    	} else if (visibleRect.bottom < v.getHeight()) {
    		retCode = 2;
    		dy = v.getHeight() - visibleRect.bottom;
    	}

    	this.playPosition = position;
    	log.i("setCurrentPlayPostion postion " + position + " visibleRect " + visibleRect + " scrollBy " + dy + " ret " + retCode + " height " + v.getHeight());
    	if (retCode != 0) {
    		scrollToPositionPending = true;
    		// The header count is added back because the layout manager works in adapter
    		// positions; layoutCheck then refreshes the display after layout.
    		layoutManager.scrollToPositionWithOffset(recyclerView.getHeaderViewsCount() + position, retCode == 1 ? 0 : recyclerView.getHeight() - v.getHeight() );

    		return true;
    	}
    	return false;
    }

    public void onDataChanged() {
    } 

    /** Stops a running pull-to-refresh, e.g. before the channel list changes. */
    public void cancelRefresh() {
        refreshing = false;
        if (recyclerView != null) {
            recyclerView.completeRefresh();
        }
    }

    /** A new inline video is loading; its row becomes the play position once it plays. */
    public void prepareVideo() {
        playPosition = -1;
    }

    private void setupAdapter() {
    	recyclerView.setAdapter(adapter);
        // On a recreated view with a download running, the offline block is loaded again without
        // scrolling to top.
        if (needsReload) {
        	if (!offlineApplied && isOfflineAvailable()) {
        		loadOfflineData(false);
        	}
        }  
	}  
	
	/**
	 * Static and empty. The no-argument Handler binds to the Looper of the thread that constructs
	 * the fragment, and every post in this class runs there.
	 */
	private static class UiHandler extends Handler {
	}

    private void loadInitialData() {

        boolean locked = CacheManager.getInstance().isLocked(scenarioId);
        // The existing list is kept when it has rows, the scenario is not expired, no refresh is
        // pending and CacheManager has not locked the scenario; push news is merged in then.
        // Otherwise an auto refresh is requested.
        if (newsList.size() > 0 && !ScenarioExpiry.getInstance().needsRefresh(scenarioId) && !pendingRefresh && !locked) {
            XZAplication.getInstance().startInitiateService();
            mergePushNews();
        } else {     
            refresh("auto");
            if(newsList.size() == 0){
            	if(emptyRetryPending){
            		requestNetwork(1);
            	}else{
            		refresh("auto");
            	}
            }

        }
        // Registered after each initial load, so a finished cache clean can refill an empty
        // visible list.
        CacheCleaner.register(scenarioId, cacheListener, XZAplication.getInstance());
    }

    private IObserver cacheListener = new IObserver() {
        @Override
        public void onUpdate(CustomObservable observable, Bundle bundle) {
            // Only a successful clean ("ret" true) on an empty, visible channel triggers a
            // refresh.
            if (newsList.size() <= 0 && bundle != null && bundle.getBoolean("ret") && getUserVisibleHint()) {
            	refresh("auto");
            }
        }
    };

    private Listener refreshListener = new Listener() {
        @Override
        public void onComplete() {
            // Marks the next network response to replace the list instead of merging it.
            pendingRefresh = true;
        }  
    };  
  
    private void requestNetwork(final int pullDown) {
    	emptyRetryPending = false;

        UidManager.getInstance(XZAplication.getInstance());
        // The page size is 8 minus the unread count. Example: 5 unread gives 3. An expired
        // scenario, a pending refresh or a preload forces a full 8.
        int pageSize = 8;
        pageSize -= countUnread();
        if (ScenarioExpiry.getInstance().needsRefresh(scenarioId) || pendingRefresh || preLoading) {
        	pageSize = 8;
        }
       // With 8 or more unread items nothing is fetched, and requestPage runs at once with zero
       // items and mode 3, so the loading UI still ends.
       if (pageSize > 0) {
            lastRequestTime = System.currentTimeMillis();
            // The first argument tells CacheManager whether this is a replacing refresh.
            CacheManager.getInstance().prefetch(ScenarioExpiry.getInstance().needsRefresh(scenarioId) || pendingRefresh, scenarioId, isVideo, pageSize, pullDown);
        } else {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestPage(pullDown, 0, 3);
                }
            });
        }
    }
    
    private int countUnread() {
       int unreadNum = 0;
       // Counts non-ad items never attached (displayCount 0). Null entries found on the way are
       // removed, and the adapter is then fully notified so positions stay in step.
       if (newsList.size() > 0) {
           boolean modified = false;
           Iterator<FlowNewsinfo> iterator = newsList.iterator();
           while (iterator.hasNext()) {
               FlowNewsinfo newsinfo = iterator.next();
               if (newsinfo == null) {
                   iterator.remove();
                   modified = true;
                   continue;
               }
               if (newsinfo.isAd()) {
            	   continue;
               } else if (newsinfo.displayCount == 0) {
                   unreadNum++;
               }
           }
           if (modified) {
               adapter.notifyDataSetChanged(); 
           }
       }
       return unreadNum;
    }

    private void showOngoingPushTip() {
        // The dialog is built only when isOngoingPushTipShown returns true and an activity exists.
        // The appear event and the shown mark are recorded in either case.
        if (AppSettingsPrefs.isOngoingPushTipShown(XZAplication.getInstance())) {
            if (getActivity() != null) {
                ongoingTipDialog = DialogHelper.createBaseDialog(getActivity(),
                        getString(R.string.notification_ongoing_tips_title), getString(R.string.notification_ongoing_tips_message),
                        getString(R.string.notification_ongoing_tips_no), getString(R.string.got_it), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The first button disables the ongoing push. The second enables
                                // it, reloads FlowNewsCache and tracks the confirmation.
                                AppSettingsPrefs.setOngoingPushEnabled(XZAplication.getInstance(), false);
                                DialogHelper.dismissDialog(ongoingTipDialog);
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlowNewsCache.getInstance().loadNewsList(XZAplication.getInstance(), true);
                                AppSettingsPrefs.setOngoingPushEnabled(XZAplication.getInstance(), true);
                                AnalyticsReporter.trackEvent(XZAplication.getInstance(), "quickread_tip_dialog_ok");
                                DialogHelper.dismissDialog(ongoingTipDialog);
                            }
                        });
            }
            AnalyticsReporter.trackEvent(XZAplication.getInstance(), "quickread_appear");
            AppSettingsPrefs.markOngoingPushTipShown(XZAplication.getInstance());
        }
    }

    private boolean isOfflineAvailable() {
        // "Offline available" here means an offline download is in progress, as OfflineUtils
        // reports.
        return OfflineUtils.isDownloading();
    }

    public void onOfflineModeChanged(boolean offline) {
        if (TextUtils.isEmpty(scenarioId)) {
            log.i("离线下载--频道没有scenarioId");
            return;
        }
        
        String pageName = captureState();
        // While visible, the list page report is closed and opened again so report data is split
        // at the mode change.
        if(getUserVisibleHint()){//当前离线模式发生改变，先退出执行时的上报，再重新进入
        	DataReporter.exitList(pageName);

        	DataReporter.enterListWithExtra(pageName, buildReportParams());
        }
        
        // Dropping offlineList forces loadOfflineData to read the channel's offline items again
        // instead of re-adding the old block.
        offlineList = null;

        if (isOfflineAvailable()) {  
            // Offline rows already in the list are removed first, so the new block does not appear
            // twice.
            if (newsList != null && cleanOfflineData(newsList)) {
                onDataChanged();  
                log.i("notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
            loadOfflineData(true);
        }
    }

    private boolean mergeOffline() {  
        // NetResponseRunnable strips offline rows with cleanOfflineData before merging, so this
        // puts the block back once at the head.
        if (offlineList != null && offlineList.size() > 0) {
            newsList.addAll(0, offlineList);  
            return true;  
        }  
        return false;  
    }  
	
    private void loadOfflineData(final boolean fromUserChange) {
        if (TextUtils.isEmpty(scenarioId)) {
            return;
        }
        // With an offline block held, it is prepended only when the list already has rows.
        // Otherwise the channel's offline items load asynchronously, and the merge is posted to
        // the handler.
        if (offlineList != null) {
            if (newsList.size() > 0) {
                newsList.addAll(0, offlineList);
                onDataChanged();
                log.i("notifyDataSetChanged");
                adapter.notifyDataSetChanged();
                if (fromUserChange) {
                    scrollToTop();  
                }
            }  
        } else {
            OfflineUtils.loadChannelAsync(scenarioId, new OfflineDownloadManager.NewsListCallback() {
                @Override
                public void onNewsLoaded(final ArrayList<FlowNewsinfo> list) {
                    handler.post(new Runnable() {  
                        @Override  
                        public void run() {
                            if (list != null && list.size() > 0 && newsList!=null) {
                                // Old offline rows are stripped before the new block is stored and
                                // prepended, so only one block exists.
                                cleanOfflineData(newsList);
                                offlineList = list;  
                                newsList.addAll(0, list);
                                onDataChanged();
                                log.i("notifyDataSetChanged");
                                adapter.notifyDataSetChanged();
                                if (fromUserChange) {
                                    scrollToTop();  
                                }  
                            } else {
                                log.i("loadOfflineDataFromDisk() - Get offline data error:没有数据");
                            }
                        }  
                    });  
                }  
            });  
        }  
    }  

    /**
     * 清除已离线下载的新闻数据<br>
     * @return 是否修改了newslist
     */
    private boolean cleanOfflineData(ArrayList<FlowNewsinfo> list) {
        // Nulls out every offline row and any ads right after the first offline block, stopping at
        // the first normal news row after it. A second pass then removes nulls and any remaining
        // offline rows. Example: [off1, off2, ad, news, off3] becomes [news], and the method
        // returns true.
        int totalSize = list.size();
        boolean isModified = false;
        int startIndex = -1;
        int endIndex = -1;

        for (int i = 0; i < totalSize; i++) {
            FlowNewsinfo info = list.get(i);
            if (info == null) {
            	isModified = true;
            } else {
            	if (info.offline) {
                	startIndex = (-1 == startIndex) ? i : startIndex;
                    list.set(i, null);
                    endIndex = i;
                    isModified = true;
                } else {
                	if(startIndex != -1 || endIndex != -1){
                		if(!info.isAd()){
                			break;
                		}else{
                			//广告位需要处理
                			list.set(i, null);
                			isModified = true ;
                		}
                	}
                }
            }
        }
        if (isModified) {
            Iterator<FlowNewsinfo> iterator = list.iterator();  
            while (iterator.hasNext()) {
                FlowNewsinfo item = iterator.next();
                if (item == null || item.offline) {  
                    iterator.remove();  
                }  
            }  
        }

        log.i("cleanOfflineData before " + totalSize + " after" + list.size() + " startIndex:" + startIndex + " endIndex:" + endIndex);
        return isModified;  
    }  
  
    private void scrollToTop() {
        if (recyclerView != null) {
            // Visible lists scroll smoothly; attached but hidden ones jump; a fragment not yet
            // added defers the jump to onResume.
            if (getUserVisibleHint()) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                if (isAdded()) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                } else {
                    scrollToTopPending = true;  
                }
            }
        }
    }  
  
    @Override  
    public void onLoadMore() {
    	// Load-more uses pull type 2, so new items are appended.
    	requestNetwork(2);
    }  
  
    @Override  
    public void onRefresh() {
        // Marks the refresh, tracks it under the "total" label, and has the host show its refresh
        // state and clear its tip before the pull-type 1 request.
        refreshing = true;
        AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "index_refresh", "total");
        if(playerControl != null){
        	playerControl.onRefreshStart();
        	playerControl.scheduleTip(null, 0);
        }
        requestNetwork(1);
    }  
  
    /**
     * @param pull 1:下拉刷新,2:加载更多
     * @param listNum 需要加载的item数量
     */
    public void requestPage(int pull, int listNum, int pageId) {
    	NetResponseRunnable r = null; 
        // Only pull types 1 and 2 choose a runnable; any other value passes null to finishLoading.
        if (pull == 1) {
        	pullRefreshTask .pullType = pull;
        	pullRefreshTask.requestCount = listNum;
        	pullRefreshTask.loadMode = pageId;
        	r = pullRefreshTask;
        }else if(pull == 2){
        	pullLoadTask.pullType = pull;
        	pullLoadTask.requestCount = listNum;
        	pullLoadTask.loadMode = pageId;
        	r = pullLoadTask;
        }
        recyclerView.finishLoading(pull, r);
    }  
  
    /**
     * Merges one response into newsList. Fields are set by requestPage and reset at the end of run
     * so a reused instance starts clean. loadMode 1 takes requestCount items from CacheManager;
     * other modes bring no new items and only re-order, re-place ads and update the UI.
     */
    private final  class NetResponseRunnable implements Runnable {
    	int pullType;
    	int requestCount;
    	int loadMode;
    	
		@Override
		public void run() {
			ArrayList<FlowNewsinfo> cacheItems = null;
			if (loadMode == 1) {
				// Items taken from CacheManager are also deleted from OfflineNewsCache, so the
				// same news is not served from both.
				cacheItems = CacheManager.getInstance().takeItems(scenarioId, requestCount, isVideo, pullType);
				OfflineNewsCache.getInstance(XZAplication.getInstance()).deleteNews(cacheItems);
			}
			FeedCache.getInstance().setPage(loadMode);
			
			if (CommonLog.isDebug) {
	        	log.d("NetResponseRunnable() - pull = " + pullType);  
	        }
	        
	        pullMode = pullType;  
	        XZAplication.getInstance().startInitiateService();
	
	        // true when offline rows were stripped; with a download running they are merged back
	        // later by mergeOffline.
	        boolean isLoadData = cleanOfflineData(newsList);
	
	        preLoading = false;
	        int before = newsList.size();  
	        boolean isModified = false;
	        // Snapshot taken before pendingRefresh is cleared, so the load-more marker step below
	        // knows the list was replaced.
	        boolean isEmpty = pendingRefresh;
	        ArrayList<FlowNewsinfo> cache = null;
	        if (pendingRefresh) {
	            int count = cacheItems != null ? cacheItems.size() : 0;
	            // Only a non-empty response replaces the list. Ads are removed with their cached
	            // ads released, and unread items of download type 2 are saved with images to the
	            // offline cache before the list is cleared.
	            if (count > 0) {
	                cache = null;
	                Iterator<FlowNewsinfo> iterator = newsList.iterator();
	                while (iterator.hasNext()) {
	                    FlowNewsinfo news = iterator.next();
	                    if (news != null && news.isAd()) {
	                        iterator.remove();
	                        AdManager.getInstance().removeCachedAd(news.adHolder, news.adKey);
	                    }  else if (news != null && news.displayCount == 0 && news.downloadType == 2) {
	                        if (cache == null) {
	                            cache = new ArrayList();
	                        }
	                        cache.add(news);
	                    }  
	                }
	                if (cache != null && cache.size() > 0) {
						OfflineNewsCache.getInstance(XZAplication.getInstance()).cacheNewsWithImages(scenarioId, cache);
	                }
	                cache = null;
	                newsList.clear();
	                isModified = true;
	            }
	            // A replaced list restarts ad spacing. In 0x010100 a holder "5" ad is preloaded
	            // and isFirstAd lets InsertAdRunnable place it first.
	            insertAdRunnable.resetLastAdPosition();//置空lastAdPosition
	            if (pendingRefresh && "0x010100".equals(scenarioId)) {
	                AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "", "5", "");
	                insertAdRunnable.isFirstAd = true;
	                LogFactory.createLog().i("mInsertAdRunnable2.isFirstAd = true;");
	            }
	            // Cleared even when the response was empty, so one DataSdk signal causes at most
	            // one attempt at replacement.
	            pendingRefresh = false;
	            adspacePosition = 1;
	            before = 0;
	        } else {
	        	insertAdRunnable.isFirstAd = false;
	            Iterator<FlowNewsinfo> iterator = newsList.iterator();  
	            while (iterator.hasNext()) {
	                FlowNewsinfo news = iterator.next();
	                if (news == null) {
	                    iterator.remove();  
	                    isModified = true;
	                    continue;
	                }
	                // A pull-down removes every ad row, because ads are placed again after the
	                // merge.
	                if (pullType == 1 && news.isAd()) {
	                    iterator.remove();
	                    AdManager.getInstance().removeCachedAd(news.adHolder, news.adKey);
	                    isModified = true;  
	                    continue;  
	                }  
	                            
	                // Unread non-offline rows are taken out. Ads are dropped, and news goes to
	                // cache, to be re-added with the new batch at the top or bottom.
	                if (news.displayCount == 0 && !news.offline) {
	                	if (news.isAd()) {
                            iterator.remove();
                            AdManager.getInstance().removeCachedAd(news.adHolder, news.adKey);
                            isModified = true;
                        } else {
                            iterator.remove();  
                            if (cache == null) {
                                cache = new ArrayList<FlowNewsinfo>(8);
                            }
                            cache.add(news);
                            isModified = true;
                        }  
	                }  
	            }  
	        }  
	        ArrayList<FlowNewsinfo> cache2 = null;
	        if (cacheItems != null) {
	            // Set whenever CacheManager answered with a list, even an empty one, so loadData
	            // stops treating the network as never loaded.
	            networkLoaded = true;  
	            if (cacheItems != null && cacheItems.size() > 0 ) {
	                cache2 = cacheItems;
	            } 
	        }  

	        // Bit 1 marks re-queued unread items, bit 2 marks new items, and bit 64 marks an
	        // offline re-merge; the notify step below reads these bits.
	        int updateFlag = 0;  
	        
	        if (cache != null && cache.size() > 0) {
	            updateFlag |= 1;
	            isModified = true;
	        }  
	
	        if (cache2 != null && cache2.size() > 0) {
	            updateFlag |= 1 << 1;
	            isModified = true;
	        }
	
	        if (cache == null) {
	            cache = cache2;
	        } else if (cache2 != null) {
	            cache.addAll(cache2);
	        }
	        int size = cache != null ? cache.size() : 0;

	        // In 0x010100, a batch starting with display 4096 swaps that row with the first row of
	        // another display. Example: [V1, V2, N] becomes [N, V2, V1].
	        if ("0x010100" .equals(scenarioId) && size > 1) {
	            FlowNewsinfo news = cache.get(0);
	            if (news.display == 4096) { // 首条为视频时，与第一条非视频新闻交换位置
	                for (int i = 1; i < size; i++) {
	                    FlowNewsinfo next = cache.get(i);
	                    if (next.display != 4096) {
	                        cache.set(i, cache.get(0));
	                        cache.set(0, next);
	                        break;
	                    }
	                }
	            }
	        }
	
	        int refreshCount = 0;
	        ArrayList<FlowNewsinfo> loadmoreAdList = null;
	        if (pullType == 1) {
	
	            if (size > 0) {
	                int nMaxInsertCount = 8;
	                // A pull-down puts at most 8 items at the head; the rest goes to the tail.
	                // Example: 11 items gives 8 at the top, 3 appended, and refreshCount 8.
	                if (size > nMaxInsertCount) {
	                    loadmoreAdList = new ArrayList<>(cache.subList(nMaxInsertCount, size));
	                    cache.removeAll(loadmoreAdList);
	                    refreshCount = nMaxInsertCount;
	                } else {
	                    refreshCount = size;
	                }
	
	                if (!isEmpty) {
	                    // 移除旧列表中的加载更多标记，并在本批新数据末尾追加标记
	                    Iterator<FlowNewsinfo> iterator = newsList.iterator();
	                    while (iterator.hasNext()) {
	                        FlowNewsinfo news = iterator.next();
	                        if (news == null) {
	                            iterator.remove();
	                            isModified = true;
	                            continue;
	                        }
	                        // Only the first display-57 row is removed. A new one is appended
	                        // after this batch when old rows remain, so it sits between new and
	                        // old items.
	                        if (pullType == 1 && news.display == 57) {
	                            iterator.remove();
	                            isModified = true;
	                            break;
	                        }
	                    }
	                    if (newsList.size() > 0 && cache.size() > 0) {
	                        FlowNewsinfo more = new FlowNewsinfo();
	                        more.scenario = scenarioId;
	                        more.display = 57;
	                        more.displayCount = 1;
	                        cache.add(more);
	                    }
	                }
	            }
	        } else {
	            if (size > 0) {
	                int nMaxInsertCount = 8;
	                // Load-more also splits at 8, but both parts are appended in order, so the
	                // batch order is kept.
	                if (size > nMaxInsertCount) {
	                    loadmoreAdList = new ArrayList<FlowNewsinfo>(cache.subList(nMaxInsertCount, size));
	                    cache.removeAll(loadmoreAdList);
	                }
	            }
	        }
	
	        if (cache != null && cache.size() > 0) {
	            if (pullType == 1) {
	                newsList.addAll(0, cache);
	            } else if (pullType == 2) {
	                newsList.addAll(cache);
	            }
	            cache = null;  
	            isModified = true;
	        }  
	
	        if (loadmoreAdList != null && loadmoreAdList.size() > 0) {
	            newsList.addAll(loadmoreAdList);
	            loadmoreAdList = null;
	            isModified = true;
	        }
	
	        if (!isModified) {  
	            // Offline rows are merged back only when they were stripped or a download is
	            // running; the flag marks this for the dataChanged rule below.
	            if (isLoadData || isOfflineAvailable()) {  
	                if (mergeOffline()) {
	                    updateFlag |= 1 << 6;  
	                    isModified = true;  
	                }  
	            }  
	        } else {  
	            if (isOfflineAvailable()) {  
	                if (mergeOffline()) {
	                    updateFlag |= 1 << 6;  
	                    isModified = true;  
	                }  
	            }  
	        }
			
			log.i("isShouldnotifyDataSetChanged " + isModified + " updateUIFlag 0x" + Integer.toHexString(updateFlag)
					+ " pull " + pullType);
	
	        if (isModified || updateFlag > 0) {
	            // An offline-only merge does not count as a change to save, because offline rows
	            // are kept out of the cache file anyway.
	            dataChanged.value = (updateFlag != (1 << 6));
	            // Load-more into a non-empty list with no offline stripping inserts just the new
	            // rows. Example: 20 old plus 8 new gives insertItemsAt(28 - 8, 8). All other cases
	            // rebind everything and re-enable autoplay.
	            if (pullType==2&&!isLoadData&&before>0 && (updateFlag == 2 || updateFlag == 3)) {
	                int totalSize = newsList.size();
	                int cacheSize2 = cache2.size();
	                if (updateFlag == 2) {
	                	adapter.insertItemsAt(recyclerView, totalSize - cacheSize2, cacheSize2);
	                } else {
	                    int oldAddFlag = 0;
	                    // With re-queued items too, a leading display-57 row is dropped, and the
	                    // full notify keeps positions correct.
	                    if (newsList.size() >= 1) {
	                        FlowNewsinfo item = newsList.get(0);
	                        if (item.display == 57) {
	                            newsList.remove(0);
	                            oldAddFlag = 1;
	                        }
	                    }  

	                    if (oldAddFlag != 0) {
	                    	adapter.notifyDataSetChanged();
	                    } else {
	                    	adapter.insertItemsAt(recyclerView, totalSize - cacheSize2, cacheSize2);
	                    }
	            	}  
	        	} else {
	        		adapter.notifyDataSetChanged(); 
	        		autoPlayEnabled = true; 
	        	}  
	       
	            log.i("notifyDataSetChanged");  
	            onDataChanged();
	        }  
	
	        // Deeplink and push news are placed after the batch, so they end up above it.
	        insertDeeplinkNews();
	        
	        mergePushNews();   	//检查是否有推送新闻待处理
	
	        if (isModified && "0x010100".equals(scenarioId)) {
	
	            // Guide cards apply only to 0x010100 and only when this response changed the list.
	            // ret records whether a card was inserted, so at most one is added per refresh.
	            boolean ret = false;
	            if (pullType == 1) {
	                guideCounter++;
	
	                int nShowCount = SPUtils.getInt(XZAplication.getInstance(), "offline_guide_show_count");
	                int nTotalShowCount = 2;
	                boolean noNeedShow = SPUtils.getBoolean(XZAplication.getInstance(), "offline_guide_not_need_show");
	
	                // The offline guide card is shown on the fourth qualifying refresh, at most
	                // twice in total; after two shows a persistent flag stops further checks.
	                if (guideCounter == 4 && nShowCount < nTotalShowCount && !noNeedShow) {
	                    ret = insertCard61();
	                    if (ret) {
	                        SPUtils.putInt(XZAplication.getInstance(), "offline_guide_show_count", nShowCount + 1);
	                        AnalyticsReporter.trackEvent(getContext(), "offline_reading_card_imp");
	                    }
	                }
	
	                if (nShowCount >= nTotalShowCount) {
	                    SPUtils.putBoolean(XZAplication.getInstance(), "offline_guide_not_need_show", true);
	                }
	            }
	
	            // The comics card applies only to one configured app name, on the second
	            // qualifying refresh, also at most twice.
	            if (SdkConfig.getInstance().getAppName().equals("noticias")) {
	                if (pullType == 1 && !ret) {
	                    int nShowCount = SPUtils.getInt(XZAplication.getInstance(), "comics_guide_show_count");
	                    int nTotalShowCount = 2;
	                    boolean noNeedShow = SPUtils.getBoolean(XZAplication.getInstance(), "comics_guide_not_need_show");
	
	                    if (guideCounter == 2 && nShowCount < nTotalShowCount && !noNeedShow) {
	                        ret = insertCard59();
	                        if (ret) {
	                            SPUtils.putInt(XZAplication.getInstance(), "comics_guide_show_count", nShowCount + 1);
	                            AnalyticsReporter.trackEvent(getContext(), "comic_imp_card");
	                        }
	                    }
	
	                    if (nShowCount >= nTotalShowCount) {
	                        SPUtils.putBoolean(XZAplication.getInstance(), "comics_guide_not_need_show", true);
	                    }
	                }
	            }
	
	            if (pullType == 1) {
	                // The interest entry is used only when no guide card was inserted on this
	                // pull-down; its show count rises on every qualifying pull-down.
	                if (!ret && InterestManager.getInstance().shouldShowInterest(getActivity())) {
	                    insertCard13();
	                }
	                InterestManager.getInstance().increaseShowCount();
	            }
	        }
	        
	        // A pull-down restarts ad spacing and the touch flag; ads are then placed over the
	        // merged list.
	        if (pullType == 1) {
	            userTouched = false;
	            insertAdRunnable.resetLastAdPosition();     //置空lastAdPosition
	        }
	        
	        insertAdRunnable.run();
	
	        // Outside offline downloads, a pull-down shows the count of new items, or a no-more
	        // message when loadMode was 2. A load-more that reached CacheManager sets the footer
	        // text by whether anything arrived.
	        if (pullType == 1 && !isOfflineAvailable()) {  
	            if (refreshCount > 0) {
	                showMessage(XZAplication.getInstance().getString(R.string.info_count_refreshed, refreshCount));
	            } else if (loadMode == 2) {
	                showMessage(XZAplication.getInstance().getString(R.string.channel_pull_no_more));
	            }  
	        } else if (pullType == 2 && cacheItems!= null) {
	            recyclerView.updateState(3, 3001,
	                    new Object[]{XZAplication.getInstance().getString(size <= 0 ?
	                            R.string.xlistview_footer_hint_all_no_click : R.string.lib_ilistview_footer_normal)});
	        }  

	        showEmptyState();
           
	
	        if (pullType == 1 && refreshCount > 0 && scenarioId.equals("0x010100")
	                && AppSettingsPrefs.isOngoingPushTipShown(XZAplication.getInstance())) {
	            // The push tip is shown from the second qualifying refresh of this instance on,
	            // not the first.
	            if (loadCount != 0) {
					showOngoingPushTip();
	            }
	            loadCount++;
	        }
	
	        if (pullType == 1 ) {
	        	// Ends the refresh and tells the host whether the list now has rows.
	        	refreshing = false;
	        	if(playerControl != null){
	        		playerControl.onRefreshDone(newsList.size() > 0);
	        	}
	        }
	        
	        // The display time is reported only for visible channels that received items, measured
	        // from the last request stamp.
	        if((cacheItems != null && cacheItems.size() > 0)
	        		&& getUserVisibleHint() && !isHidden()){
	        	RequestTimeReporter.reportListDisplay(scenarioId, System.currentTimeMillis()-lastRequestTime);
	        } 
	
	        if(StringUtils.isNotEmpty(scenarioId) && scenarioId.equals("0x010125")){
				Bundle bundle0 = new Bundle();
				bundle0.putBoolean("isPreLoading",false);
				//退出load more状态
				EventEye.notifyObservers("com.hotoday.news.get.pics.data", null, bundle0);
			}
			// Idle defaults, so a later run without requestPage does not repeat the last request.
			pullType = 0;
			requestCount = 0;
			loadMode = 3;
		}
    }
    
    
    public void showMessage(String message) {
    	if (recyclerView != null && !TextUtils.isEmpty(message)) {
    		// State 1 with code 2001 carries the message text to the list header.
    		recyclerView.updateState(1, 2001, new Object[]{message});
    	}
    }  

    private void showEmptyState() {
        // Runs only for an empty list; the text and image depend on whether any network is
        // available.
        if (newsList.size() == 0) {
            if (NetWorkUtil.isNetworkAvailable(XZAplication.getInstance())) {
                recyclerView.updateState(2, 4002,
                        new Object[]{R.string.network_out_time, R.drawable.lib_listview_emptyer_nodata});
            } else {
                recyclerView.updateState(2, 4002,
                        new Object[]{R.string.home_lb_no_net, R.drawable.common_network_error});
            }
        }
    }
  
    private IObserver flowNewsChangedObserver = new IObserver() {  
        @Override  
        public void onUpdate(CustomObservable o, Bundle bundle) {
            if (bundle != null) {
            	// Result codes for the log: -100 for another fragment's event, -1 for a bad
            	// position, -2 for no item, -3 for position out of range, -5 for not found, -4 for
            	// no change, and 0 for updated.
            	int retCode = -100;
            	String logTag = bundle.getString("extra_class");
                if (ChannelFragment.this.logTag.equals(logTag)) {
                	int pos = bundle.getInt("extra_position", -1);  
                	FlowNewsinfo news = (FlowNewsinfo) bundle.getParcelable("extra_info");		
                	if (pos <= -1) {
            			retCode = -1;
            		} else if (news == null) {
            			retCode = -2;
            		} else if (newsList == null || newsList.size() <= pos) {
            			retCode = -3;
            		} else {
                    	boolean isModify = false;
                        boolean isFind = false;
                        // The given position is checked first by newsId. Otherwise the list is
                        // scanned by newsId or contentId, and null rows are removed (and the index
                        // stepped back) during the scan.
                        FlowNewsinfo aim = newsList.get(pos);
                        if (aim != null && aim.newsId == news.newsId) {
                            isFind = true;  
                        } else {
                            for (int i = 0; i < newsList.size(); i++) {
                                aim = newsList.get(i);
                                if (aim == null) {
                                    newsList.remove(i);
                                    adapter.removeItemAt(recyclerView, i);
                                    i--;  
                                } else if (aim.newsId == news.newsId || news.contentId.equals(aim.contentId)) {
                                    pos = i;
                                    isFind = true;  
                                    break;
                                }
                            }
                        }
	
                        if (!isFind) {
                        	retCode = -5;
                		} else {
                			int readTimes = news.ifRead;
                			int comments = news.commentCount;
                			// Clicks are at least the comment count. Example: 12 comments and 9
                			// clicks store 12.
                			int clicks = news.commentCount > news.clickCount ? news.commentCount : news.clickCount;
                			
                			if (aim.ifRead != readTimes || aim.commentCount != comments || aim.clickCount != clicks) {
                				aim.ifRead = readTimes;  
                				aim.commentCount = comments;  
                				aim.clickCount = clicks;  
                				isModify = true;	
                			}
	            		
	            			aim.liked = news.liked;
	            			
	            			// Pushed rows lacking media take it from the detail. Rows with display
	            			// 4096 or in 0x01010b get the first paragraph video; display-2 rows
	            			// without images get the list images.
	            			if(aim.isPush && news.newsDetailInfo != null){

	            				boolean toAssign = ((aim.display == 4096) || "0x01010b".equalsIgnoreCase(scenarioId));

	            				if( (toAssign && aim.video==null) || (!toAssign && aim.display == 2 && (aim.listImages==null || aim.listImages.size()==0)) ){

	            					if(toAssign && news.newsDetailInfo.paragraphs != null){
	            						for(NewsDetailParagraph detail : news.newsDetailInfo.paragraphs){
	            							if(detail.video != null){
	            								aim.video = detail.video;
	            								isModify = true;
	            								break;
	            							}
	            						}
	            					}

	            					if((aim.listImages==null || aim.listImages.size()==0) && news!=null && news.listImages != null && news.listImages.size()>0){
		                    				//欲填新数据
	            						aim.listImages =  news.listImages;
	            						isModify = true;
	            					}

	            				}
	            			}	
                		
                			if (!isModify) {
                				retCode = -4;
                			} else {	
                				dataChanged.value = true;  
                				onDataChanged();
                				log.v("notifyDataSetChanged");
                				// A light text rebind is tried first, and the full row change is
                				// used only if the adapter could not rebind in place.
                				boolean hasUpdated = adapter.rebindTextItem(recyclerView, pos);
                				if (!hasUpdated) {
                					adapter.changeItemAt(recyclerView, pos);
                				}

                				retCode = 0;
                			}
                		}
            		}
                }          
                log.v(String.format("onFlowNewsChangedListener Channel %s retCode %d",  
        				ChannelFragment.this.logTag, retCode));    	 
            }
        }  
    };

    private IObserver getListObserver = new IObserver() {
        @Override
        public void onUpdate(CustomObservable o, Bundle bundle) {
            if(getContext() == null || getActivity() == null || getActivity().isFinishing()){
                return;
            }

            // Bundle keys: "data" is the pull type (default 1), "data2" the item count (default 8,
            // or 0 without a bundle), and "data3" the page style (default 3).
            final int autoChangeTag = bundle != null ? bundle.getInt("data" , 1) : 1 ;  
            int listNum = bundle != null ? bundle.getInt("data2",8) : 0;
            int pageStyle = bundle != null ? bundle.getInt("data3" , 3) : 3;
            if (pageStyle == 1) {
            	requestPage(autoChangeTag, listNum, pageStyle );
            } else {
            		final int listloadstyle = pageStyle;
            		// For styles other than 1 the offline cache is tried first. Found items are
            		// saved to CacheManager and requested as style 1 with their real count;
            		// otherwise the original style is requested with zero items. The result is
            		// posted to the handler.
            		OfflineNewsCache.getInstance(XZAplication.getInstance()).loadNews(scenarioId, listNum, new OfflineNewsCache.OnNewsLoadedListener() {
            			@Override
            			public void onNewsLoaded(ArrayList<FlowNewsinfo> data) {
            				int size = (data!= null && data.size() >0) ? data.size() : 0;
            				int pageStyle = (data!= null && data.size() >0) ? 1 : listloadstyle;
            				if (pageStyle == 1) {
            					//把离线的存入数据库
            					CacheManager.getInstance().saveList(scenarioId, data);
            				}
            				final int listnumsize = size;
            				final int listStyle = pageStyle;
            				handler.post(new Runnable() {
								@Override
								public void run() {
									requestPage(autoChangeTag,listnumsize, listStyle);
								}
            					
            				});
							
            			}
					});
            }
        }
    };

    private IObserver deeplinkObserver = new IObserver() {
        @Override
        public void onUpdate(CustomObservable observable , Bundle bundle) {
            // Skipped during a refresh or on an empty list; the refresh response places deeplink
            // and push news itself.
            if (newsList.size() > 0 && !refreshing) {
            	insertDeeplinkNews();
            }
        }
    };
    private IObserver pushBackObserver = new IObserver() {
        @Override
        public void onUpdate(CustomObservable observable, Bundle bundle) {
            if (newsList.size() > 0 && !refreshing) {
            	mergePushNews();  
            }
        }
    };

    private IObserver offlineModeObserver = new IObserver() {
        @Override
        public void onUpdate(CustomObservable observable, Bundle bundle) {
            boolean offline = bundle != null ? bundle.getBoolean("data") : false;
            onOfflineModeChanged(offline);
        }
    };

    private IObserver labelSwitchObserver = new IObserver() {
        @Override
        public void onUpdate(CustomObservable observable, Bundle bundle) {
            // Rebinds every row, so label display follows the switch.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * 快看按钮——插入deeplink新闻到list
     */
    public void insertDeeplinkNews() {
    	int []result = new int[2];
    	// result[0] is 1 when the item was already listed and moved to the top, or 2 when it is
    	// new; result[1] is the old index or the insert count.
    	boolean isInsert = prependDeeplink(result);
    	if(isInsert){
    		dataChanged.value = true;
    		onDataChanged();
    		log.i("notifyDataSetChanged");
    		if(result[0] == 1){
    			adapter.changeItemAt(recyclerView, result[1]);
    		}else{
    			adapter.insertItemsAt(recyclerView, 0, result[1]);
    		}
    	}
    }
    
    private boolean prependDeeplink(int []result){
    	// The pending deeplink item is taken and cleared at once, so it is placed only once, even
    	// when it has no contentId.
    	FlowNewsinfo news = FlowNewsCache.getDeeplinkNews();
    	FlowNewsCache.clearDeeplinkNews();

    	int pos = -1;
    	boolean exist = false;
    	if (news != null && StringUtils.isNotEmpty(news.contentId)) {
    		// 检查是否已有
    		for (int i = 0; i < newsList.size(); i++) {
    			boolean isSaved = (StringUtils.isNotEmpty(news.contentId)) && news.contentId.equals(newsList.get(i).contentId);
    			if (isSaved) {
    				pos = i;
    				exist = true; 
    				break;
    			}
    		}

    		if (exist) { 
    			FlowNewsinfo old = newsList.remove(pos);  
    			newsList.add(0, old);
    		} else {
    			newsList.add(0, news);
    		}
    	}else{
    		return false;
    	}
    	
		result[0] = exist ? 1 : 2; 
		result[1] = exist ? pos : 1;		
		return true;    
    }
    
    /**
     * 合并推送的新闻到列表
     */
    public void mergePushNews() {
		// Push news is held back while a refresh is due, because the replacing response would
		// clear it.
		if (!ScenarioExpiry.getInstance().needsRefresh(scenarioId) && !pendingRefresh) { 
			ArrayList<FlowNewsinfo> list = FlowNewsCache.getInstance().removeNewsByChannel(scenarioId);
			int []result = new int[2];
	    	boolean isInsert = mergeList(list , result);
	    	if(isInsert){
	    		dataChanged.value = true;  
	    		onDataChanged();
	    		log.i("notifyDataSetChanged");
	    		if(result[0] == 1){
	    			adapter.notifyDataSetChanged();
	    		}else{
	    			adapter.insertItemsAt(recyclerView, 0, result[1]);
	    		}
	    	}
		} else {
			log.d("需要刷新数据");
		}
    }
    
    /**
     * 把接收到的数据集合加入到list
     * @param list
     * @return 是否加入成功
     */
    private boolean mergeList(ArrayList<FlowNewsinfo> list ,int []result){
    	// Each pushed item already in newsList (by contentId) is removed from its old place,
    	// marked read, and its old instance takes its slot in the batch; the whole batch is then
    	// prepended. Example: push [A, B, C] with B at index 5 moves B to index 1, and gives
    	// insertNum 2 and a full notify.
    	if(list == null || list.size() <= 0 || newsList == null){
			return false;
		}

		FlowNewsinfo news = null;
		
		int has = 0;
		int listSize = list.size();
		int insertNum = listSize;
		for(int i = 0 ;i < listSize ;i++){
			news = list.get(i);
			if(news == null || TextUtils.isEmpty(news.contentId)){
				continue;
			}
			
			int position = -1;
			for(int j = 0 ;j < newsList.size() ;j++){
				if(newsList.get(j) == null || TextUtils.isEmpty(newsList.get(j).contentId)){
					continue;
				}
				
				if(news.contentId.equals(newsList.get(j).contentId)){
					position = j;
					break;
				}
			}
			
			if(position <= -1){
				continue;
			}


			news = newsList.remove(position);
			news.ifRead = 1;
			list.set(i, news);

			// 已有旧数据在这批数据中
			has = 1;
			
			insertNum--;
		}
		
		//加入成功后，新集合清空
		newsList.addAll(0, list); 
		list.clear();
		
		result[0] = has == 1 ? 1 : 2;
		result[1] = insertNum;
		
		return true; 
    }
    
	private IObserver loadingOriginObserver = new IObserver() {
		@Override
		public void onUpdate(CustomObservable o, Bundle bundle) {
			
			// data[0] is the scenario and data[1] the contentId; "data2" is the image index. The
			// image flag is set once, and only that row is refreshed.
			String [] data = bundle.getStringArray("data");
			int position = bundle.getInt("data2");
			
			if(data == null || data.length < 2){
				return ;
			}
			
			if(!scenarioId.equals(data[0])){
				return ;
			}
			
			for(int i = 0 ;i < newsList.size() ;i++){
				if(newsList.get(i).contentId != null && newsList.get(i).contentId.equals(data[1])){
					if(newsList.get(i).listImages != null && newsList.get(i).listImages.size() > position && !newsList.get(i).listImages.get(position).flag){
						newsList.get(i).listImages.get(position).flag = true;
						dataChanged.value = true;
						adapter.refreshItemAt(recyclerView, i);
					}
					break;
				}
			}
		}
    };
    
    private IObserver negativeFeedbackObserver = new IObserver() {
    	@Override
    	public void onUpdate(CustomObservable o, Bundle bundle) {
    		int removeIndex = -1;
    		int retCode = 0;
    		
    		// The row is found by newsId. Offline rows are also removed from offlineList, which is
    		// then saved in a background task.
    		FlowNewsinfo bean = bundle.getParcelable("data");
    		if(bean != null && scenarioId != null && scenarioId.equals(bean.scenario)){
    			for(int i = 0 ;i < newsList.size() ;i++){
    				if(newsList.get(i).newsId == bean.newsId){
    					removeIndex = i;
    					break;
    				}
    			}
    			
    			if(removeIndex >= 0){
    				FlowNewsinfo info = newsList.remove(removeIndex);
    				boolean findInOfflineList = false;
    				if(info != null && info.offline){
    					if(offlineList != null){
    						int size = offlineList.size();
    						for(int i = 0 ; i < size ;i++){
    							if(offlineList.get(i).newsId == info.newsId){
    								offlineList.remove(i);
    								findInOfflineList = true;
    								break;
    							}
    						}
    					}
    				}

    				if(findInOfflineList){
						ObjectSaveUtils.asyncTask(new Runnable() {  
							@Override
							public void run() {
								OfflineUtils.cacheNews(scenarioId, offlineList);
							}   
						}, null);
    				}
    		    
    				if(info != null || findInOfflineList){
    					adapter.removeItemAt(recyclerView, removeIndex);
    					onDataChanged();  
    					log.i("notifyDataSetChanged");
    					dataChanged.value = true;  
    				}else{
    					retCode = -2;
    				}
    				
    				// A load-more is posted when the last row was removed or fewer than 6 rows
    				// remain, so the list does not run short.
    				if (removeIndex == newsList.size() ||  newsList.size()<6) {
    					handler.post(new Runnable() {
    						@Override
    						public void run() {
    							recyclerView.triggerLoadMore();
    						}
    					});
    				}
    			}else{
    				retCode = -1;
    			}
    		}else{
    			retCode = -100;
    		}
    		
    		Log.v(logTag, "onNegativeFeedBackListener delete retCode " + retCode + " removeIndex " + removeIndex);
    	}
    };
    
    private IObserver adBackObserver = new IObserver() {  
        @Override  
        public void onUpdate(CustomObservable o, Bundle bundle) {
    		LogFactory.createLog().d("onUpdate()");
    		// Runs only while visible. When an ad for holder "5" or "1" arrives, visible ad rows
    		// without an adKey are rebound so they can pick it up.
    		if (!getUserVisibleHint())
    			return;
    		if (adapter == null)
				return;
			String adType = bundle.getString("adPlaceHolder");
			if ("5".equals(adType) || "1".equals(adType)) {
				int firstVisiblePos = recyclerView.getFirstVisiblePosition();
				int lastVisiblePos = recyclerView.getLastVisiblePosition();
				int listSize = newsList.size();
				// 可见的广告位还没有广告时，刷新该条目
				for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
					int pos = i - recyclerView.getHeaderViewsCount();
					if (pos >= 0 && pos < listSize) {
						ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);

						if (vh instanceof ChannelListAdapter.AdViewHolder) {
							FlowNewsinfo news = newsList.get(pos);
							if (TextUtils.isEmpty(news.adKey)) {
								adapter.changeItemAt(recyclerView, pos);
							}
						}
					}
				}
			}
		} 
	};
	
	private Observer collectObserver = new Observer() {
		/**
		 * 从newslist中的直接更改是否收藏；
		 * */
		@Override  
        public void update(Observable o, Object arg) {
            Bundle b = (Bundle)arg;
            String contentid = b.getString("id");  
            boolean isCollect = b.getBoolean("isCollect");
            // Marks the matching row (case-insensitive contentId) and sets dataChanged so the next
            // pause saves it; rows are not rebound here.
            if (contentid != null) {
                boolean flag = false;
                for (int i = 0; i < newsList.size(); i++) {
                	FlowNewsinfo news = newsList.get(i);
                    if (news!=null && contentid.equalsIgnoreCase(news.contentId)) {
                    	news.setCollected(isCollect);
                    	flag = true;
                    	break;
                    }  
                }  
                if(flag){
                	dataChanged.value = true;  
                }
            }  
        }  
	};

	/**
	 * Places placeholder ad rows. The offsets are clamped to their frequencies, and the whole list
	 * is scanned for the last ad. With isFirstAd and no ad, a special ad goes at specialOffset,
	 * then normal ads start after it and repeat every normalFreq + 1 rows. Otherwise normal ads
	 * continue from the last ad. A row whose previous row has display 57 moves one place later.
	 */
	private class InsertAdRunnable implements Runnable {
        public int lastAdPosition = -1;
        public int specialAdPosition = -1;

		public boolean isFirstAd = false;

		public void resetLastAdPosition() {
			this.lastAdPosition = -1;
		}

		@Override  
        public  void run() {  
			int normalFreq = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("1");
			int normalOffset = AdConfig.getInstance(XZAplication.getInstance()).getOffset("1");
			int specialFreq = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("5");
			int specialOffset = AdConfig.getInstance(XZAplication.getInstance()).getOffset("5");

			LogFactory.createLog().i(String.format("InserAdRunnable lastAdPosition %d normalFreq %d normalOffset %d specialFreq %d specialOffset %d ",
					lastAdPosition, normalFreq, normalOffset, specialFreq, specialOffset));

			//offset不超过频率
			if(specialOffset > specialFreq){
				specialOffset = specialFreq;
			}
			if(normalOffset > normalFreq){
				normalOffset = normalFreq;
			}
			
			//获取最后一条广告的位置
			int lastPosition = newsList.size();
			// The scan overwrites lastAdPosition whenever an ad exists, so resetLastAdPosition
			// only matters for a list without ads.
			for (int i = 0; i < lastPosition; i++){
				if (newsList.get(i) != null && newsList.get(i).isAd()) {
					lastAdPosition = i;
				}
			}
			
			if(isFirstAd){//第一次插广告
				if (lastAdPosition < 0) {
					if (newsList.size() > specialOffset && specialOffset > 0 && specialFreq > 0) {//首次插特殊
						int pos = specialOffset;
						if (newsList.get(specialOffset-1).display == 57) {
							pos++;
						}
						newsList.add(pos, newAdItem5());
						adapter.insertItemAt(recyclerView, pos); //首次插特殊
						specialAdPosition = pos;
						lastAdPosition = pos;
						LogFactory.createLog().i("InserAdRunnable isFirstAd A special lastAdPosition " + lastAdPosition);
					} else {
						LogFactory.createLog().i("InserAdRunnable isFirstAd B special adconfig is null");
					}

					if (normalFreq > 0 && normalOffset > 0) {//首次插普通           
						int pos = normalOffset;

						if (specialOffset > 0 && specialFreq > 0) {
							// Example: specialOffset 2, specialFreq 5, normalOffset 3, normalFreq
							// 4 on 20 rows puts the special ad at 2 and normal ads at 9, 14 and
							// 19. Each insert grows the list, and the loop stops at 24, when the
							// list no longer exceeds pos.
							pos = normalOffset + specialFreq + 1;
						}

						while (newsList.size() > pos ) {
							if (newsList.get(pos - 1).display == 57) {
								pos++;
							}

							newsList.add(pos, newAdItem1());
							adapter.insertItemAt(recyclerView, pos); //首次插普通
							lastAdPosition = pos;
							pos = pos + normalFreq + 1;
							LogFactory.createLog().i("InserAdRunnable isFirstAd C normal lastAdPosition " + lastAdPosition);
						}
					} else {
						LogFactory.createLog().i("InserAdRunnable isFirstAd D normal adconfig is null");
					}
				} else {
					// 插普通，间隔数为普通
					int pos = lastAdPosition + normalFreq + 1;
					while (newsList.size() > pos && normalFreq > 0 && normalOffset > 0) {
						if (newsList.get(pos - 1).display == 57) {
							pos++;
						}

						newsList.add(pos, newAdItem1());
						adapter.insertItemAt(recyclerView, pos); //下滑插普通
						lastAdPosition = pos;
						pos = pos + normalFreq + 1;
						LogFactory.createLog().i("InserAdRunnable isFirstAd E special&normal lastAdPosition  " + lastAdPosition);
					}
				}
			} else {
				if (lastAdPosition < 0) {
					if (normalFreq > 0 && normalOffset > 0) {//首次插普通           
						int pos = normalOffset;

						while (newsList.size() > pos) {
							if (newsList.get(pos - 1).display == 57) {
								pos++;
							}

							newsList.add(pos, newAdItem1());
							adapter.insertItemAt(recyclerView, pos); //首次插普通
							lastAdPosition = pos;
							pos = pos + normalFreq + 1;
							LogFactory.createLog().i("InserAdRunnable no-isFirstAd A lastAdPosition  " + lastAdPosition);
						}
					} else {
						LogFactory.createLog().i("InserAdRunnable no-isFirstAd B normal adconfig is null");
					}
				} else {
					int pos = lastAdPosition + normalFreq + 1;
					while (newsList.size() > pos && normalFreq > 0 && normalOffset > 0) {
						if (newsList.get(pos - 1).display == 57) {
							pos++;
						}

						newsList.add(pos, newAdItem1());
						adapter.insertItemAt(recyclerView, pos); //下滑插普通
						lastAdPosition = pos;
						pos = pos + normalFreq + 1;
						LogFactory.createLog().i("InserAdRunnable no-isFirstAd C lastAdPosition " + lastAdPosition);
					}
				}
			}
        }  
    }
	
	private class WeatherListener implements IObserver {  
        @Override   
        public void onUpdate(CustomObservable o, Bundle bundle) {

            Parcelable data =null;
            if(bundle != null){
            	data = bundle.getParcelable("data");
            }
            
            // Only WeatherInfo payloads are stored; anything else is ignored.
            if (data == null || !(data instanceof WeatherInfo)) {  
                return;
            }  
            weatherInfo = (WeatherInfo) data;  
    	   
        }  
    }

    /**
     * @Description 重要数据保存与恢复
     */
	static final class ISaveState implements Parcelable {
        private String scenarioId = "";
        private ArrayList<FlowNewsinfo> newsList;
        private ArrayList<FlowNewsinfo> reservedList;
        private ArrayList<FlowNewsinfo> offlineList;
        private String cacheFileKey = "";
        private boolean cacheLoaded = false;
	    private boolean networkLoaded = false;
        private boolean pendingRefresh = false;
        private int restoreCount = 0;
        private int reservedCount = 0;
        private int reservedStart = -1;
        private int reservedEnd = -1;
        private int reservedFirst = -1;
        private int reservedLast = -1;
        private MutableBoolean dataChanged = new MutableBoolean(false);
        private int pullMode = -1;
        private boolean isVideo;
        private boolean offlineApplied;
	        
	    ISaveState() {
        }
	    
	    protected ISaveState(Parcel in) {
            scenarioId = in.readString();
            newsList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            reservedList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            offlineList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            cacheFileKey = in.readString();
            cacheLoaded = in.readByte() != 0;
            networkLoaded = in.readByte() != 0;
            pendingRefresh = in.readByte() != 0;
            restoreCount = in.readInt();
            reservedCount = in.readInt();
            reservedStart = in.readInt();
            reservedEnd = in.readInt();
            reservedFirst = in.readInt();
            reservedLast = in.readInt();
	        dataChanged = in.readParcelable(MutableBoolean.class.getClassLoader());
            pullMode = in.readInt();
            isVideo = in.readByte() != 0;
            offlineApplied = in.readByte() != 0;
            // A parcel without the flag still yields a usable MutableBoolean.
            if (this.dataChanged == null) {
                this.dataChanged = new MutableBoolean(false);
            }
        }
	
	
	    public int describeContents() {
            return 0;
        }
	
	
	    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scenarioId);
            dest.writeTypedList(newsList);
            dest.writeTypedList(reservedList);
            dest.writeTypedList(offlineList);
            dest.writeString(cacheFileKey);
            dest.writeByte((byte) (cacheLoaded ? 1 : 0));
            dest.writeByte((byte) (networkLoaded ? 1 : 0));
            dest.writeByte((byte) (pendingRefresh ? 1 : 0));
            dest.writeInt(restoreCount);
            dest.writeInt(reservedCount);
            dest.writeInt(reservedStart);
            dest.writeInt(reservedEnd);
            dest.writeInt(reservedFirst);
            dest.writeInt(reservedLast);
	        dest.writeParcelable(dataChanged, flags);
            dest.writeInt(pullMode);
            dest.writeByte((byte) (isVideo ? 1 : 0));
            dest.writeByte((byte) (offlineApplied ? 1 : 0));
        }
	    /**
	     * Creator required by Parcelable; getParcelable in onRestoreState builds the state through
	     * it.
	     */
	    public static final  Creator<ISaveState> CREATOR = new Creator<ISaveState>() {

			@Override
			public ISaveState createFromParcel(Parcel source) {
				return new ISaveState(source);
			}

			@Override
			public ISaveState[] newArray(int size) {
				return new ISaveState[size];
			}
		   
	    };
	}
  
    private FlowNewsinfo newAdItem5(){
    	// Placeholder rows with display 23 and no adKey; the adapter binds an ad later, and
    	// adBackObserver rebinds visible ones still empty.
    	FlowNewsinfo info = new FlowNewsinfo();
    	info.adHolder = "5";
        info.display = 23;
    	info.scenario = scenarioId;
    	return info;
    }
    
    private FlowNewsinfo newAdItem1(){
    	FlowNewsinfo info = new FlowNewsinfo();
    	info.adHolder = "1";
        info.display = 23;
    	info.scenario = scenarioId;
    	return info;
    }
    
    /**
     * 恢复 动态广告位置
     */

    public void resumeAds() {
        // Only views attached now are reached; an exception from one ad is logged and stops the
        // loop.
        if(recyclerView != null){
            int childCount = recyclerView.getChildCount();
            try
            {
                for (int i = 0; i < childCount; i++) {
                    View view = recyclerView.getChildAt(i);

                    if(view instanceof NewsAdContainer){
                        ((NewsAdContainer)view).resumeAd();
                    }
                }

            }catch (Exception  e)
            {
                LogFactory.createLog().w(e);
            }
        }
    }
    
    /**
     * 暂停 动态广告位置
     */

    public void pauseAds() {
    	if(recyclerView != null){
    		int childCount = recyclerView.getChildCount();
			try
			{
    			for (int i = 0; i < childCount; i++) {
    				View view = recyclerView.getChildAt(i);
    				
    				if(view instanceof NewsAdContainer){
    					((NewsAdContainer)view).pauseAd();
    				}
    			}
			}catch (Exception  e)
			{
				LogFactory.createLog().w(e);
			}
    	}
    }

    public void muteVideoAds() {
		IRecyclerView irecycleview = this.getRecyclerView();

		if (irecycleview == null) {
			return;
		}
		
		// Calls destroyAd on every attached NewsAdContainer child; rows already recycled off
		// screen are untouched.
		int count = irecycleview.getChildCount();
		LogFactory.createLog().d("turnOffVideoAdVolume() - recyclerView.getChildCount=" + count);
		for (int j = 0; j < count; j++) {
			View childLayoutView = irecycleview.getChildAt(j);

			if (childLayoutView instanceof NewsAdContainer) {
				((NewsAdContainer) childLayoutView).destroyAd();
			}	
		}
	}

	public IRecyclerView getRecyclerView() {
		return recyclerView;
	}
	
	@Override
	public boolean isAdPosition(int position) {
		// true when the row or the row after it has display 57, 59 or 61, so the divider next to
		// those rows can be handled differently. Example: position 4 with row 5 being a 57 marker
		// gives true.
		return (position + 1 >= 0 && position + 1 < newsList.size() && (newsList.get(position + 1).display == 57
				|| newsList.get(position + 1).display == 59 ||  newsList.get(position + 1).display == 61))
				|| (position >= 0 && position < newsList.size() && (newsList.get(position).display == 57
						|| newsList.get(position).display == 59 || newsList.get(position).display == 61));
	}

	private boolean insertCard61() {
		int []result = new int[2];
		boolean isInsert = insertCard61Item(result);
		if(isInsert){
			dataChanged.value = true;  
			onDataChanged();
			log.i("notifyDataSetChanged");
			if(result[0] == 1){
				adapter.changeItemAt(recyclerView, result[1]);
			}else{
				adapter.insertItemsAt(recyclerView, result[1],1);
			}
		}
		return isInsert;
	}

	private boolean insertCard61Item(int []result){
		// Only one display-61 card may exist; on a non-empty list it is always inserted at index
		// 1.
		if(newsList == null || newsList.size() == 0){
			return false;
		}

		Iterator<FlowNewsinfo> itr  = newsList.iterator();
		FlowNewsinfo info = null;
		while(itr.hasNext()){
			info = itr.next();
			if(61 == info.display){
				return false;
			}

		}


		FlowNewsinfo item  = new FlowNewsinfo();
		item.display = 61;

		int insert = Math.min(1, newsList.size());
		insert = Math.max(insert, 0);

		newsList.add(insert, item);
		result[0] = 2;
		result[1] = insert;

		return true;
	}

	private boolean insertCard59() {
		int []result = new int[2];
		boolean isInsert = insertCard59Item(result);
		if(isInsert){
			dataChanged.value = true;  
			onDataChanged();
			log.i("notifyDataSetChanged");
			if(result[0] == 1){
				adapter.changeItemAt(recyclerView, result[1]);
			}else{
				adapter.insertItemsAt(recyclerView, result[1],1);
			}
		}
		return isInsert;
	}

	private boolean insertCard59Item(int []result){
		// Same rule as the 61 card: one display-59 card, at index 1.
		if(newsList == null || newsList.size() == 0){
			return false;
		}

		Iterator<FlowNewsinfo> itr  = newsList.iterator();
		FlowNewsinfo info = null;
		while(itr.hasNext()){
			info = itr.next();
			if(59 == info.display){
				return false;
			}

		}


		FlowNewsinfo item  = new FlowNewsinfo();
		item.display = 59;

        int headerViewsCount = 1;
        int pos = Math.min(headerViewsCount, newsList.size());
        pos = Math.max(pos, 0);

		newsList.add(pos, item);
		result[0] = 2;
		result[1] = pos;

		return true;
	}


    /**
     *  推荐兴趣入口
     */

    private boolean insertCard13() {
        int []result = new int[2];
        boolean isInsert = insertCard13Item(result);
        if(isInsert){
            dataChanged.value = true;
            onDataChanged();
            log.i("notifyDataSetChanged");
            if(result[0] == 1){
                adapter.changeItemAt(recyclerView, result[1]);
            }else{
                adapter.insertItemsAt(recyclerView, result[1],1);
            }
        }
        return isInsert;
    }

    private boolean insertCard13Item(int []result) {

        if (newsList == null || newsList.size() == 0) {
            return false;
        }

        Iterator<FlowNewsinfo> itr = newsList.iterator();
        FlowNewsinfo info = null;
        while (itr.hasNext()) {
            info = itr.next();
            if (13 == info.display) {
                return false;
            }

        }


        FlowNewsinfo item = new FlowNewsinfo();
        item.display = 13;

        // The display-13 card goes at the last visible list position, clamped to the list size;
        // only one may exist.
        int insert = recyclerView.getLastVisiblePosition();

        insert = Math.min(insert, newsList.size());
        insert = Math.max(insert, 0);

        newsList.add(insert, item);
        result[0] = 2;
        result[1] = insert;

        return true;
    }

	public void refresh(String label) {
		// Analytics are tracked only when no refresh is running. It then lets the host scroll down
		// out of its top state if needed, jumps to the first row, and sets the list's refresh
		// time.
		if(!refreshing){
			AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "index_refresh",label);
		}
		if(recyclerView!=null){
			if (playerControl != null && !playerControl.isAtTop()) {
				playerControl.canScroll(false);
			}
			layoutManager.scrollToPositionWithOffset(0, 0);
			recyclerView.setRefreshTime(1L);
		}
	}

	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Leaving the user's view counts as a data change point before the base class records the
        // hint.
        if (!isVisibleToUser) {
            onDataChanged();
        }  
        super.setUserVisibleHint(isVisibleToUser);  
    }  
}
