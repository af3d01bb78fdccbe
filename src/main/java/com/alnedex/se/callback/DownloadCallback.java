package com.alnedex.se.callback;

/**
 * 请求结果回调
 */
public interface DownloadCallback<T> {
	void onSuccess(T t);

	void onFailure(String msg);
}
