/*
 * Runs the offline news download as a process-wide singleton. startDownload resets the counters
 * and queues the recommend channel, then downloadNextChannel runs on a private HandlerThread and
 * fetches each channel through NewsApi. Each fetch callback is posted back to that thread, where
 * it saves the news, collects image URLs and moves on. Once every channel is done, the collected
 * URL list goes to ImagePreloader and the worker thread is stopped. Progress runs from 0 to 10 on
 * a random ticker while fetching, and from 10 to 100 as images finish. The 6–9 and 15–18 windows,
 * kept in SPUtils keys, decide when downloads start automatically and when a notification is
 * shown.
 */
package com.alnedex.xiaozhi.offline;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.language.CacheCleaner;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.model.interest.UserInterest;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AttrIdResolver;
import com.alnedex.xiaozhi.common.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：离线频道逻辑管理（此类为启动下载离线的管理类）
 *        包括从网络获取资讯进行缓存、图片预下载
 *        单例，初始化后不会被销毁
 */
public class OfflineDownloadManager {
	
	private static String TAG = "OfflineManager";
	private static OfflineDownloadManager instance = null;
	private OfflineNewsCache offlineCache;
	
	private CommonLog log = LogFactory.createLog();
	/**
	 * Index of the next channel in interests, recomputed as successCount + failCount in
	 * downloadNextChannel.
	 */
	private int downloadCount = 0;                              // 当前正在下载的频道
	private int successCount = 0;                               // 下载成功的频道
	private int failCount = 0;                                  // 下载失败的频道
	/**
	 * Created lazily in startDownload on the thread that first calls it; it carries the delayed
	 * progress ticks and is passed to ImagePreloader.
	 */
	private Handler netHandler = null;                               // handler对象，图片下载用到
	/**
	 * In practice 1 while running, 3 after a network drop or a failed channel, and 0 after reset
	 * or a fully successful run, since 2 is replaced by 0 at once.
	 */
	public int status = 0;              // 离线下载任务进行状态标识：0空闲，1下载中，2完成，3中断
	/**
	 * The 0–10 range comes from progressTicker while channels are fetched; 10–100 comes from image
	 * completions.
	 */
	public int progress = 0;                                      // 进度0～100
	/**
	 * Set by reset and cleared by startDownload; when true, late channel results and the end of
	 * fetching discard the URL list instead of starting image downloads.
	 */
	private boolean cancelled = false;                            // 取消标识
	private long startTime = 0;

	
	private ArrayList<String> imageUrls;                      // 图片url参数列表
	private ArrayList<UserInterest> interests;                 // 所有需要下载的频道列表（目前只有一个“推荐”频道）
	private DownloadProgressListener progressListener;          // 下载监听器
	private ImagePreloader imageDownloader;
	/**
	 * True only for runs started by checkAutoDownload; a fully successful finish then records the
	 * completion time and rechecks the notification.
	 */
	private boolean autoDownloadPending = false;

	/**
	 * Holds the isAutoDownloadDue result from the last checkAutoDownload call;
	 * checkPushNotification requires it to be true.
	 */
	private boolean autoDownloadAllowed = false;//当前时段是否已完成过自动下载
	private boolean pushDue = false;//是否该推送了
	/**
	 * Image count captured when image loading starts, used with finishedCount to scale progress.
	 */
	private int totalCount = 0;
	private int finishedCount = 0;
	
	/**
	 * Bound to the offline_task HandlerThread; null means there is no worker, and fetch callbacks
	 * that arrive then are dropped.
	 */
	private Handler workHandler = null;
	

	/**
	 * Registered once in the constructor. When the bundle's "ret" flag is true during a running
	 * download, it marks the run paused (3), quits the worker so pending fetch results are
	 * discarded, cancels image loading and reports the counts so far. A null bundle counts as
	 * still connected.
	 */
	private EventEye.IObserver networkObserver = new EventEye.IObserver() {

		@Override
		public void onUpdate(EventEye.CustomObservable co, Bundle bundle) {
			boolean disconnected = bundle != null ? bundle.getBoolean("ret") : false;
			if (disconnected) { // 网络断线时
				Log.i("@@","网络断开了吗");
				if (status == 1) {
					status = 3;  // 离线下载状态改为“下载暂停”
					stopWorkThread();
					if (imageDownloader != null) imageDownloader.cancelAll();
					if (progressListener != null) {
						uiHandler.removeCallbacks(progressTicker);
						progressListener.onCountsUpdated(successCount, failCount);
					}
					// 网络断开后显示
					AnalyticsReporter.trackEvent(XZAplication.getInstance(), "offlinedownload_failed");
					
					log.i("no networking !");
				}

			}
		}
	};
	
	/**
	 * Bound to the looper of the thread that first builds the singleton; each tick message reports
	 * msg.arg1 as progress and schedules the next tick 600 ms later through netHandler.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressListener != null) progressListener.onProgress(msg.arg1);//界面进度条显示

			netHandler.postDelayed(progressTicker, 600);
		}
	};

	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			if (progress >= 10) { // 进度达到10%时，关闭计时线程, 图片开始下载后走90%
				uiHandler.removeCallbacks(progressTicker);
			} else {
				// (int)(2*Math.random()) truncates a value in [0,2), so each tick adds 0 or 1; for
				// example 9 + 1 = 10, and the next run stops ticking.
				int adj = (int)(2*Math.random());
				progress = Math.min(10, progress + adj);
				Message m = uiHandler.obtainMessage();
				m.arg1 = progress;
				uiHandler.sendMessage(m);
			}

		}
	};

	/**
	 * Captured from LanguageManager at construction and refreshed only by resetAccount;
	 * getCachedSize and isAccountChanged compare against it.
	 */
	private String lastAccountId = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());

	/**
	 * Reached only through getInstance, so the network observer is registered a single time.
	 */
	private OfflineDownloadManager() {
		CacheCleaner.registerObserver(TAG, networkObserver, XZAplication.getInstance());
		imageUrls = new ArrayList<String>();
		offlineCache = OfflineNewsCache.getInstance(XZAplication.getInstance());
	}
	public interface SizeCallback {
		void onSizeResult(long sizeMiB);
	}
	public interface NewsListCallback {
		void onNewsLoaded(ArrayList<FlowNewsinfo> news);
	}
	
	
	/**
	 * 
	 * 方法功能： 单例模式，取得当前类的实例
	 * @return
	 */
	public static OfflineDownloadManager getInstance() {
		CommonLog log = LogFactory.createLog();
		log.i("offline init");
		if (instance == null) {
			synchronized (OfflineDownloadManager.class) {
				if (instance == null) {
					instance = new OfflineDownloadManager();
					CommonLog log2 = LogFactory.createLog();
					log2.i("offline init2");
				}
			}
		}
		return instance;
	}

	
	
	/**
	 * 
	 * 方法功能： 对频道列表或详情各频道的图片进行组装
	 * @param imageUrls       待下载的图片列表
	 * @param newsInfo     页面展 示的资讯
	 */
	public static void collectChannelImageUrls(ArrayList<String> imageUrls, FlowNewsinfo newsInfo) {
		LogFactory.createLog().d("prepareChannelListImg()");
		int channelType = OfflineUtils.getChannelType(newsInfo);                                             // 从服务器取得的display值
		Resources resource = XZAplication.getInstance().getResources();
		if (channelType == 1) {                    // 频道大图
			String imgUrl = newsInfo.listImages.get(0).imgUrl;                                        // 原图
			int iw = (int)resource.getDimension(R.dimen.width_onelarge);
			int ih = (int)resource.getDimension(R.dimen.height_onelarge);
																															
			String imgLarge = ImageUtils.composeLargeImgUrl(imgUrl, iw, ih);    // 组装成合理的频道大图url
			imageUrls.add(imgLarge);
		} else if (channelType == 2) {                   // 频道小图
			String imgUrl = newsInfo.listImages.get(0).imgUrl;                                        // 原图
			int sw = newsInfo.listImages.get(0).width;
			int sh = newsInfo.listImages.get(0).height;
			
			// Uses the server's width with a 2:1 aspect, rounding half up: sw 301 gives height
			// (int)(150.5+0.5) = 151. A width or height of 0 or 1 falls back to the screen width
			// minus two medium paddings.
			if (sw > 1 && sh > 1) {
				String imgSmallCover = ImageUtils.composeImgUrl(imgUrl, sw, (int)(sw * 0.5f + 0.5f));
				imageUrls.add(imgSmallCover);
			} else {
				int scrwidth = DeviceConfig.getDeviceWidth() - (int)resource.getDimension(R.dimen.padding_medium)*2;
				int h = (int)(scrwidth * 0.5f + 0.5f);
				String img = ImageUtils.composeImgUrl(imgUrl, scrwidth, h);
				imageUrls.add(img);
			}

		} else if (channelType == 3) {              // 三图
			int w = (int)resource.getDimension(R.dimen.padding_medium);
			int imgw = ((DeviceConfig.getDeviceWidth()) - w*2 - DensityUtils.dp2px(XZAplication.getInstance(), 3f)*2) / 3;
			// Integer math: imgw 300 gives (33 + 900)/3 = 311, then viewh = (int)(311*0.75) = 233.
			// imgh is passed as the width argument, and each image adds both the resized URL and
			// the original URL.
			int imgh = (imgw / 9 + imgw * 3) / 3;
			int viewh = (int)(imgh * 0.75);
			for (int i = 0; i < newsInfo.listImages.size(); i++) {
				String image = ImageUtils.composeLargeImgUrl(newsInfo.listImages.get(i).imgUrl, imgh, viewh);
				String originURL = newsInfo.listImages.get(i).imgUrl;
				LogFactory.createLog().i("originURL=" + originURL + "   image=" + image);
				imageUrls.add(image);                                                  // 图片
				imageUrls.add(originURL);
			}
		} else if (channelType == 4) {               // 单张原图
			imageUrls.add(newsInfo.listImages.get(0).imgUrl);
		} else if (channelType == 13) {      // 多图
			int sw = (DeviceConfig.getDeviceWidth()) - (int)XZAplication.getInstance().getResources().getDimension(R.dimen.padding_medium)
					* 2 - DensityUtils.dp2px(XZAplication.getInstance(), 3f) * 2;
			// Three thumbnails across the usable width at 4:3; sw 900 gives tw 300 and th 225.
			int tw = sw / 3;
			int th = (int)(tw * 0.75);
			
			for (int i = 0; i < newsInfo.listImages.size(); i++) {
				String image = ImageUtils.composeLargeImgUrl(newsInfo.listImages.get(i).imgUrl, tw, th);
				imageUrls.add(image);                                                  // 图片
			}
		}
	}
	

	/**
	 * 
	 * 方法功能：设置频道下载进度的监听器
	 * @param listener
	 */
	public void setProgressListener(DownloadProgressListener listener) {
		this.progressListener = listener;
	}

	
	/**
	 * 
	 * 方法功能： 重置离线下载界面相关参数值
	 */
	public void reset() {
		// Cancels image loading, stops ticking, marks the run cancelled and zeroes the counters
		// and status. The worker thread keeps running; a pending fetch result is then discarded or
		// stops at the status 0 check in downloadNextChannel.
		if (imageDownloader != null) imageDownloader.cancelAll();
		if (progressListener != null) {
			uiHandler.removeCallbacks(progressTicker);
		}
		if (imageUrls != null && imageUrls.size() > 0) imageUrls.clear();
		autoDownloadPending = false;
		cancelled = true;  // 取消下载
		successCount = 0;
		failCount = 0;
		progress = 0;
		totalCount = 0;
		finishedCount = 0;
		status = 0;
	}

	
	/**
	 * 
	 * 方法功能： 开始执行离线下载任务
	 * @param listener
	 */
	public void startDownload(DownloadProgressListener listener) {

		// A second call while running is ignored, including its listener.
		if (status == 1) return;
		log.i("is begin Download offline data");
		status = 1;//下载状态
		
		interests = new ArrayList<UserInterest>();//用户兴趣/频道
		successCount = 0;
		failCount = 0;
		progress = 0;
		totalCount = 0;
		finishedCount = 0;

		// Start time in seconds, used for the elapsed-time analytics label when the run finishes
		// without being cancelled.
		startTime = System.currentTimeMillis()/1000;

		cancelled = false;
		
		if (imageUrls != null && imageUrls.size() > 0) imageUrls.clear();
		
		// 添加需下载的兴趣频道：推荐
		UserInterest userInterest = new UserInterest(-1, XZAplication.getInstance().getString(R.string.tab_recommend_title), "0x010100", 0);
		// Only this one channel is queued, so downloadNextChannel fetches once and then moves on
		// to images.
		interests.add(userInterest);

		// Replaces any listener set earlier; checkAutoDownload passes null, so automatic runs
		// report no progress.
		progressListener = listener;

		// A new worker thread is made whenever stopWorkThread has cleared the last one, which
		// startImageDownload and the network observer both do.
		if (workHandler == null) {
			HandlerThread handlerThread = new HandlerThread("offline_task");                  // 这个线程只在这里使用
			handlerThread.start();
			workHandler = new Handler(handlerThread.getLooper());
		}

		// UI线程操作
		if (netHandler == null) netHandler = new Handler();
		uiHandler.post(progressTicker);
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadNextChannel();
			}
		});
	}

	
	/**
	 * 停止线程
	 * @return true为结束线程，false为未结束
	 */
	public boolean stopWorkThread() {
		// On API 18+ quitSafely lets messages already due finish, while quit drops all pending
		// ones. Setting workHandler to null makes later fetch callbacks skip posting. Returns
		// false when there is no worker.
		boolean stop = false;
		if (workHandler != null) {
			Looper looper = workHandler.getLooper();
			if (looper != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //API >= 18
					looper.quitSafely();
				}else {
					looper.quit(); //停止 Looper 轮询消息 抛弃所有后续消息
				}
				workHandler.removeCallbacksAndMessages(null);
				workHandler = null;
				stop = true;
				Log.i("@@","线程结束了");
			}
		}
		return stop;
	}
	
	
	/**
	 * 
	 * 方法功能： 清空监听器
	 */
	public void clearListener() {
		progressListener = null;
	}

	
	/**
	 * 
	 * 方法功能： 开始下载频道
	 */
	private void downloadNextChannel() {

		// Runs on the worker thread, once at start and again after each fetch result. Status 0
		// means reset ended the run, so the counters are cleared and nothing is fetched.
		if (status == 0) {
			failCount = 0;
			successCount = 0;
			downloadCount = 0;
			autoDownloadPending = false;
			return;
		}
		
		// Each finished fetch raises one counter, so their sum is the next index: with one
		// channel, 0 starts the fetch and 1 moves on to images.
		downloadCount = failCount + successCount;                // 已开始下载的频道个数: 下载成功＋下载失败
		Log.i("@@"," downloadNextChannel  线程id = "+Thread.currentThread().getId() +"    "+ Thread.currentThread().getName()+  
				"   downloadCount= "+downloadCount+  "    size = "+interests.size() );
		
		if (downloadCount < interests.size()) {                  // 还存在频道未下载
			UserInterest interest = interests.get(downloadCount);  // 取得待下载的当前频道的信息
			Log.i("@@","频道："+interest.id + "   "+interest.name);
			String channelId = interest.scenario;
			// AttrIdResolver fills the three request values for this scenario id, and they are
			// passed in order to fetchChannel.
			int[] attrs = new int[3]; //根据频道id要向服务器传的3个参数
			//根据频道id分配要向服务器传的3个参数
			AttrIdResolver.resolveTypes(channelId, false, true, attrs);
			//真正拉取频道信息
			fetchChannel(channelId, attrs[0], attrs[1], attrs[2]);
		} else {                                                 // 所有频道数据下载完毕
			log.d("downloadFailCount = " + failCount);
			
			Log.i("@@","开始下载图片  "+" downloadFailCount = "+failCount+ "      线程id ="+Thread.currentThread().getId()
					                           +"    "+ Thread.currentThread().getName());
			if (cancelled) {                                            // 取消下载频道
				if (imageUrls != null && imageUrls.size() > 0) imageUrls.clear();
				autoDownloadPending = false;
			} else {                                                    // 频道下载完成
				// The fetching phase ends at 10%; totalCount is taken before startImageDownload
				// hands the list off and sets it to null.
				progress = 10;
				finishedCount = 0;
				totalCount = imageUrls != null ? imageUrls.size() : 0;
				if (progressListener != null) progressListener.onProgress(progress);

				if (uiHandler != null) uiHandler.removeCallbacks(progressTicker);

				startImageDownload(new ImageDownloadListener() {
					@Override
					public void onDownloadFinished() {
						log.d("onImageDownloadComplete() - 离线图片下载完成回调");
						if (failCount == 0) {                                // 频道和图片下载（无失败频道的情况下）都完成，下载成功
							// After full success the final status is 0 (idle), so startDownload
							// and checkAutoDownload can run again.
							status = 2;
							status = 0;
							if (autoDownloadPending) {
								autoDownloadPending = false;
								// Recording the completion time makes isAutoDownloadDue true for
								// the rest of this window, so checkAutoDownload will not start
								// another run in it.
								saveAutoDownloadTime();
								checkPushNotification();
							}
						} else {
							status = 3;               // 下载有失败的频道，状态改为暂停，可继续下载
							if (autoDownloadPending) autoDownloadPending = false;
						}

						if (progressListener != null) {
							progress = 100;
							totalCount = 0;
							finishedCount = 0;
							progressListener.onProgress(progress); 			  // 下载百分比:100
							progressListener.onCountsUpdated(successCount, failCount);    // 下载成功的频道个数，下载失败的频道
							uiHandler.removeCallbacks(progressTicker);
						}
						// Elapsed seconds are reported only when reset did not cancel the run.
						if(!cancelled){
							long endTime = System.currentTimeMillis()/1000;
							String thetime = String.valueOf(endTime-startTime);
							AnalyticsReporter.trackEventWithLabel(XZAplication.getInstance(), "offline_reading_downloadtimecost", thetime);
						}
					}

					@Override
					public void onImageReady() {
						if (progressListener != null) {
							// Images 1..totalCount map onto 10–100: with 40 images, the 10th gives
							// (int)(0.25*90)+10 = 32. Nothing is counted while no listener is set.
							finishedCount++;
							progress = (int)(finishedCount * 1.0/totalCount * 90) + 10;
							progressListener.onProgress(progress);
						}
					}
				});

				// Reported right after image loading starts, based only on the channel fetch
				// results.
				if (successCount==0){
					AnalyticsReporter.trackEvent(XZAplication.getInstance(), "offlinedownload_failed");
				}else {
					AnalyticsReporter.trackEvent(XZAplication.getInstance(), "offlinedownload_succeed");
				}
			}
		}
	}

	
	
	/**
	 * 
	 * 方法功能： 拉取频道信息
	 * @param channelId
	 * @param scenario
	 * @param dislikenum
	 * @param discard
	 */
	public void fetchChannel(String channelId, final int scenario, final int dislikenum,
			final int discard) {
		// Both callbacks post back onto the worker thread, so counters and imageUrls change there
		// in order. If the worker was stopped in the meantime, the result is dropped and the run
		// does not advance.
		int maxSize = 50;                                           // 一个频道最大资讯加载个数

		// 网络请求资讯回调
		ResultCallback<FlowNews> callback = new ResultCallback<FlowNews>() {
			// 回调成功时触发
			@Override
			public void onResult(final FlowNews result) {
				if(workHandler != null){
					workHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// After reset the result is ignored, and the chain ends here without
							// calling downloadNextChannel.
							if (cancelled) {
								if (imageUrls != null && imageUrls.size() > 0) imageUrls.clear();
								autoDownloadPending = false;
							} else {
								Log.i("@@","getOfflineData 成功回调  "+"  Threadid="+Thread.currentThread().getId() +"     ThreadName = "+ Thread.currentThread().getName());
								// 获取新闻列表信息并返回给调用方

								if (result != null && result.newsList != null && result.newsList.size() > 0) {

									offlineCache.saveNews(result.newsList);
									log.i("OfflineDataDownloadSuccess资讯条数为：" + result.newsList.size()); // 日志：资讯条数
								} else {
									log.i("OfflineDataDownloadSuccess下载资讯条数为0");
								}
								// The date is saved on any successful response, even one with no
								// news.
								saveDownloadDate();
								prepareImgUrls(result.newsList);
								successCount++;
								downloadNextChannel();
							}
						}
					});
					
				}
				
			}

			// 回调失败时触发
			@Override
			public void onError(final String errMsg) {
				if(workHandler != null){
					workHandler.post(new Runnable() {
						
						@Override
						public void run() {                 // 网络请求错误
							Log.i("@@","getOfflineData 失败回调  "+"  Threadid="+Thread.currentThread().getId() +"     ThreadName = "+ Thread.currentThread().getName());
							// A failed channel still moves the chain on; the run later ends with
							// status 3 because failCount is non-zero.
							failCount++;
							log.i("errMsg: " + errMsg);     // 日志：网络请求失败信息
							downloadNextChannel();          // 继续下载下一个频道
						}
					});
					
				}
				

			}
		};

		// 加载新闻列表接口
		DataSdk.setMode(2);
		NewsApi.loadFlowNewsRefresh(channelId, maxSize, scenario, dislikenum, discard, true, callback);
	}

	/**
	 * 获取缓存资讯
	 * @param filter 是否过滤
	 * @return
	 */
	public ArrayList<FlowNewsinfo> getCachedNews(boolean filter) {
		return offlineCache.getCachedNews(filter);
	}

	public long getCachedCount() {
		return offlineCache.getCacheSize();
	}

	public void saveNews(ArrayList<FlowNewsinfo> news){
		offlineCache.updateNews(news);
	}

	public void clearCache() {
		offlineCache.clearStorage();
	}
	public long getCachedSize(){
		// Counts cached news for lastAccountId, which can differ from the current language setting
		// until resetAccount is called.
		return offlineCache.getNewsCount(lastAccountId);
	}

	/**
	 * 记录离线数据下载完成的时间
	 */
	private void saveDownloadDate() {
		// Stores only the day in dd/MM/yyyy form, using the default time zone and locale.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		String date = df.format(new Date());
		SPUtils.putString(XZAplication.getInstance(), "offline_download_time", date);
	}

	/**
	 * 离线数据下载完成时的日期
	 */
	public String getDownloadDate() {
		return SPUtils.getString(XZAplication.getInstance(), "offline_download_time");
	}

	public boolean isAutoDownloadEnabled() {
		// Defaults to true when never stored; setAutoDownloadEnabled writes the same key, so a
		// stored true enables automatic downloads.
		return SPUtils.getBoolean(XZAplication.getInstance(), "offline_auto_download_off", true);
	}

	public void setAutoDownloadEnabled(boolean enable) {
		SPUtils.putBoolean(XZAplication.getInstance(), "offline_auto_download_off", enable);
	}

	/**
	 * 当前时段内是否已完成过自动下载
	 */
	public boolean isAutoDownloadDue() {
		// True only when now and the last automatic completion fall in the same window today
		// (6:00–9:00 or 15:00–18:00, ends included); && binds tighter than ||, so each half checks
		// one window. At 7:30 with a completion at 6:10 today the result is true; with a
		// completion from yesterday it is false.
		long lastComplete = SPUtils.getLong(XZAplication.getInstance(), "offline_auto_download_complete", 0l);
		long now = System.currentTimeMillis();
		return now >= getTodayAt(6).getTimeInMillis()   // 每天早上6点到9点 或者
				&& now <= getTodayAt(9).getTimeInMillis() && lastComplete >= getTodayAt(6).getTimeInMillis()
				&& lastComplete <= getTodayAt(9).getTimeInMillis() || now >= getTodayAt(15).getTimeInMillis() // 下午拉取
				&& now <= getTodayAt(18).getTimeInMillis() && lastComplete >= getTodayAt(15).getTimeInMillis()
				&& lastComplete <= getTodayAt(18).getTimeInMillis();
	}

	/**
	 * 保存当前时间为自动下载离线数据的时间
	 */
	public void saveAutoDownloadTime() {
		long now = System.currentTimeMillis();
		SPUtils.putLong(XZAplication.getInstance(), "offline_auto_download_complete", now);
	}

	/**
	 * 当前是否满足发通知的条件
	 */
	public boolean isPushDue() {
		// Due when the cache is not empty and the last push came before the current window's start
		// today. At 16:00 a push at 8:00 today still allows one, but a push at 15:30 does not.
		long lastPush = SPUtils.getLong(XZAplication.getInstance(), "offline_auto_download_push", 0l);
		long now = System.currentTimeMillis();
		boolean pushDue = false;
		if (getCachedCount() > 0) {
			if (now >= getTodayAt(6).getTimeInMillis() && now <= getTodayAt(9).getTimeInMillis()
					&& lastPush < getTodayAt(6).getTimeInMillis()) {
				pushDue = true;
			} else if (now >= getTodayAt(15).getTimeInMillis() && now <= getTodayAt(18).getTimeInMillis()
					&& lastPush < getTodayAt(15).getTimeInMillis()) {
				pushDue = true;
			}
		}
		return pushDue;
	}

	/**
	 * 保存当前时间为上一次推送通知的时间
	 */
	public void savePushTime() {
		long now = System.currentTimeMillis();
		SPUtils.putLong(XZAplication.getInstance(), "offline_auto_download_push", now);
	}

	
	//下面是关于图片的下载
	
	/**
	 * 
	 * 方法功能： 开始下载图片
	 * @param listener
	 */
	private void startImageDownload(ImageDownloadListener listener) {
		// When images may not be loaded, the run finishes at once on the calling thread and the
		// worker keeps running. Otherwise the list goes to ImagePreloader with netHandler and the
		// field is set to null, so the next prepareImgUrls starts a fresh list. The worker is then
		// stopped, since no channel work is left.
		if (GlideImageLoader.canLoadImg(XZAplication.getInstance())) {
			if (imageDownloader == null) imageDownloader = new ImagePreloader();
			if(imageUrls == null){
				listener.onDownloadFinished();
			}else{
				Log.i("@@","前id = "+Thread.currentThread().getId()+"    imgUrlArr="+imageUrls.size());
				Log.i("@@","后id = "+Thread.currentThread().getId()+"    imgUrlArr="+imageUrls.size());
				imageDownloader.setListener(listener);
				imageDownloader.startDownload(imageUrls, netHandler);
				imageUrls = null;
				
				stopWorkThread();
			}
			
		} else {
			listener.onDownloadFinished();
		}
	}

	/**
	 * 
	 * 方法功能： 组装图片路径列表
	 * @param newsInfoList 待下载的新闻列表
	 */
	private void prepareImgUrls(ArrayList<FlowNewsinfo> newsInfoList) {
		log.d("prepareImgUrl()");
		// Recreated here because startImageDownload sets it to null after handing it off.
		if (imageUrls == null) imageUrls = new ArrayList<String>();

		FlowNewsinfo newsInfo;
		for (int i = 0; i < newsInfoList.size(); i++) {                             // 遍历每条资讯
			newsInfo = newsInfoList.get(i);
			if (newsInfo.listImages != null && newsInfo.listImages.size() > 0) {
				collectChannelImageUrls(imageUrls, newsInfo);
			}
			// Detail paragraph images are collected for every item, even items without list
			// images.
			prepareDetailImg(newsInfo);
		}
	}

	/**
	 * 
	 * 方法功能： 组装新闻详情图片路径列表
	 * @param newsInfo
	 */
	private void prepareDetailImg(FlowNewsinfo newsInfo) {
		log.d("prepareDetailImg()");
		if (newsInfo.newsDetailInfo != null && newsInfo.newsDetailInfo.paragraphs != null) {
			for (NewsDetailParagraph paragraph : newsInfo.newsDetailInfo.paragraphs) {
				if (paragraph.imgs != null) {
					// Detail URLs are added as they are, without resizing; a paragraph without an
					// image adds nothing.
					imageUrls.add(paragraph.imgs.imgUrl);
				}
			}
		}
	}

	public void resetAccount() {
		// Sets status to idle without stopping a running worker, and captures the current language
		// value used by getCachedSize and isAccountChanged.
		status = 0;
		lastAccountId = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
	}

	public boolean isAccountChanged() {
		return !lastAccountId.equalsIgnoreCase(LanguageManager.getLanguageOrDefault(XZAplication.getInstance()));
	}
	private Calendar getTodayAt(int hour) {
		return getTodayAt(hour,0);
	}
	/**
	 * 获取当天指定时刻的Calendar对象
	 */
	private Calendar getTodayAt(int hour,int minute) {
		// Today's date in the default time zone at hour:minute:00.000; the window checks compare
		// epoch milliseconds against these values.
		Calendar now = Calendar.getInstance(Locale.getDefault());
		now.set(Calendar.HOUR_OF_DAY, hour);
		now.set(Calendar.MINUTE, minute);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now;
	}
	public void checkAutoDownload(){
		/*
		 * 分别在6:00-9:00和15:00-18:00的时候检测自动下载离线数据
		 * 如果联网方式为WIFI就直接下载
		 * 在4G/3G下不自动下载离线数据
		 */
		autoDownloadAllowed = isAutoDownloadDue();
		if (isAutoDownloadEnabled() && isInDownloadWindow() && !autoDownloadAllowed) {
			if (status != 1 && NetWorkUtil.isWifiConnected(XZAplication.getInstance())) {
				autoDownloadPending = true;
				startDownload(null);
				LogFactory.createLog().i("开始离线下载");
			}
		} else {
			autoDownloadPending = false;
		}
		checkPushNotification();
	}
	public void checkPushNotification(){
		/*
		 * 分别在6:00-9:00和15:00-18:00的时候检测当前条件能否发通知
		 */
		pushDue = isPushDue();
		// Notifies only off Wi-Fi, inside a window, at most once per window, and only when
		// checkAutoDownload last found an automatic download finished in this window; savePushTime
		// blocks repeats until the next window.
		if (isInDownloadWindow() && pushDue && autoDownloadAllowed) {
			if (!NetWorkUtil.isWifiConnected(XZAplication.getInstance())) {
				NotificationHelper.showOfflineDownloadNotification();
				savePushTime();
			}
		}
	}
	private boolean isInDownloadWindow() {
		long now = System.currentTimeMillis();

		long morningStart = getTodayAt(6).getTimeInMillis();
		long morningEnd = getTodayAt(9).getTimeInMillis();
		long afternoonStart = getTodayAt(15).getTimeInMillis();
		long afternoonEnd = getTodayAt(18).getTimeInMillis();
		// Both windows include their end instant, so 9:00:00.000 still counts as inside.
		return now >= morningStart && now <= morningEnd || now >= afternoonStart && now <= afternoonEnd;
	}
	public static boolean isGuideShown(){
		// Defaults to true when never stored.
		boolean shown=SPUtils.getBoolean(XZAplication.getInstance(),"offline_guide_show",true);
		return shown;
	}
	public static void setGuideShown(Boolean shown){
		SPUtils.putBoolean(XZAplication.getInstance(),"offline_guide_show", shown);
	}
}
