/*
 * Static helpers around the offline cache. They save and read recommend-channel news through the
 * OfflineDownloadManager singleton, and load that news or the cache size on new background
 * threads. They also delete offline files and map the server's display value to a list layout
 * type.
 */
package com.alnedex.xiaozhi.offline;

import android.text.TextUtils;

import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.ArrayList;

/**
 * 类描述：离线工具类
 */
public class OfflineUtils {
	private static boolean downloading=false;
	/**
	 *缓存新闻
	 */
	public static void cacheNews(String sceValue, ArrayList<FlowNewsinfo> newsList) {
		// The scenario value is only checked, not passed on; an empty value or a null list saves
		// nothing.
		if (!TextUtils.isEmpty(sceValue) && newsList!=null) {
			OfflineDownloadManager.getInstance().saveNews(newsList);
		}
	}

	/**
	 * 读取分类资讯
	 */
	public static ArrayList<FlowNewsinfo> loadChannelNews(String sceValue) {
		ArrayList<FlowNewsinfo> newsList = null;
		try {
			// Only the recommend id returns cached news; any other id gives null, as does a null
			// id, whose NullPointerException is caught.
			if (sceValue.equalsIgnoreCase("0x010100")) { // 推荐频道
				newsList = OfflineDownloadManager.getInstance().getCachedNews(true);
				if (newsList != null && newsList.size() > 0) { // 返回有值时把频道id都设为即将显示的频道id
					for (FlowNewsinfo news : newsList) {
						// Items without a scenario take the requested one, and every returned item
						// is flagged as offline.
						if (news.scenario == null || (news.scenario != null && news.scenario.isEmpty())) {
							news.scenario = sceValue;
						}
						news.offline = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return newsList;
	}

	/**
	 * 异步读取分类资讯
	 * @param sceValue
	 * @param callback
	 */
	public static void loadChannelAsync(final String sceValue, final OfflineDownloadManager.NewsListCallback callback) {
		// The callback runs on this new thread, not on the caller's thread.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<FlowNewsinfo> newsList = loadChannelNews(sceValue);
				if (callback != null) {
					callback.onNewsLoaded(newsList);
				}
			}
		}).start();
	}

	/**
	 *清除离线目录下的所有文件
	 */
	public static boolean clearOfflineFiles(){
		return OfflineFileCleaner.deleteOfflineFiles();
	}
	public static boolean isDownloading() {
		return downloading;
	}

	public static void setDownloading(boolean val) {
		downloading = val;
	}


	/**
	 * 获取离线缓存的大小
	 */
	public static void fetchCacheSize(final OfflineDownloadManager.SizeCallback callback) {
		// Without a callback no thread is started.
		if (callback != null) {
			new Thread(new Runnable() {
				public void run() {
					long size = OfflineDownloadManager.getInstance().getCachedSize();
					callback.onSizeResult(size);
				}
			}).start();
		}
	}

	/**
	 * 将服务器返回的display值转换为列表样式类型
	 * @param newsInfo
	 * @return
	 */
	public static int getChannelType(FlowNewsinfo newsInfo) {
		// Display values not listed map to 0, which collectChannelImageUrls treats as having no
		// images; for example, display 16 becomes type 3, the three-image layout.
		int type = 0;
		int displayvalue = newsInfo.display;// 从服务器取得的display值
		switch (displayvalue) {
		case 2:
			type = 1; // 单张大图
			break;
		case 4:
			type = 13; // 多图
			break;
		case 7:
			type = 5;
			break;
		case 8:
			type = 2; // 单张小图
			break;
		case 9:
			type = 8;
			break;
		case 11:
			type = 9;
			break;
		case 16:
			type = 3; // 三图
			break;
		case 1024:
			type = 4; // 单张原图
			break;
		case 2048:
			type = 6;
			break;
		case 4096:
			type = 7;
			break;
		default:
			break;
		}
		return type;
	}
}
