package com.alnedex.xiaozhi.offline;

/**
 * 图片下载监听器
 */
public interface ImageDownloadListener {
    /**
     * 单张图片下载完成
     */
    void onImageReady();

    /**
     * 全部下载完成
     */
    void onDownloadFinished();
}
