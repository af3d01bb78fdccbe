/*
 * Callback that receives offline download progress as a percent and the final counts of channels
 * that succeeded and failed.
 */
package com.alnedex.xiaozhi.offline;

/**
 * 类描述：资讯下载进度监听器
 */
public interface DownloadProgressListener {

	public void onProgress(int percent);
	public void onCountsUpdated(int okCount, int failCount);
}
