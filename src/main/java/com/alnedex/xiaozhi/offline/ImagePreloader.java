/*
 * Downloads a queue of image URLs one at a time through Glide, relying on Glide's source disk
 * cache to keep the files. startDownload appends to the shared pendingUrls list and starts a chain
 * only when none is running. Each finished or failed load removes its URL, notifies the listener
 * and calls downloadNext, until the empty queue ends the chain in onAllDone. cancelAll bumps
 * generation, so queued runnables and in-flight callbacks of the old chain do nothing. For URLs a
 * and b, the listener gets onImageReady twice and then onDownloadFinished once.
 */
package com.alnedex.xiaozhi.offline;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.ArrayList;

/**
 * 图片预下载管理器
 * 
 * 职责：
 * - 维护图片下载队列
 * - 逐张下载图片（Glide 自动缓存）
 * - 通知完成状态
 * 
 * 使用 Glide 的图片缓存机制，无需自定义存储
 */
public class ImagePreloader {

    private CommonLog log = LogFactory.createLog();
    
    /**
     * The head of the list is the URL being loaded, and entries stay in it until their callback
     * removes them, so later startDownload calls just append behind it.
     */
    private ArrayList<String> pendingUrls;
    private ImageDownloadListener listener;
    
    // 控制标志
    private volatile boolean isStopped = false;
    /**
     * Guards against a second download chain. It is set in startDownload and downloadNext and
     * cleared in onAllDone and cancelAll.
     */
    private boolean downloading = false;
    /**
     * Incremented by cancelAll, so callbacks of an earlier chain are ignored.
     */
    private int generation = 0;

    /**
     * 开始下载图片
     * 
     * @param urls 待下载的图片 URL 列表
     * @param handler 用于投递下载任务的 Handler
     */
    public void startDownload(ArrayList<String> urls, Handler handler) {
        log.d("beginDownloadImages()");
        
        if (urls == null) return;

        if (pendingUrls == null) {
            pendingUrls = new ArrayList<>();
        }

        isStopped = false;
        pendingUrls.addAll(urls);
        
        // When a chain is running it will reach the appended URLs on its own, so only an idle
        // preloader starts one.
        if (!downloading) {
            downloading = true;
            final int gen = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A cancelAll between posting and running leaves gen stale, so the chain is
                    // not started.
                    if (gen == generation) {
                        downloadNext();
                    }
                }
            });
        }
    }

    /**
     * 直接开始下载图片（不需要 Handler）
     */
    public void startDownload(ArrayList<String> urls) {
        log.d("beginDownloadImages()");
        
        if (urls == null) return;

        if (pendingUrls == null) {
            pendingUrls = new ArrayList<>();
        }

        isStopped = false;
        pendingUrls.addAll(urls);
        
        if (!downloading) {
            downloadNext();
        }
    }

    /**
     * 下载下一张图片
     */
    private void downloadNext() {
        downloading = true;
        // An empty queue, including an empty first urls list, ends the chain at once with
        // onDownloadFinished.
        if (pendingUrls == null || pendingUrls.size() < 1) {
            onAllDone();
            return;
        }

        String url = pendingUrls.get(0);
        downloadImage(url);
    }

    /**
     * 取消所有下载
     */
    public void cancelAll() {
        // A load already in flight belongs to an earlier generation, and its callback is ignored.
        generation++;
        downloading = false;
        if (pendingUrls != null) {
            pendingUrls.clear();
        }
    }

    /**
     * 下载单张图片
     */
    private void downloadImage(final String url) {
        final int gen = generation;
        Glide.with(XZAplication.getInstance())
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (gen != generation) return;
                    // 加载完成
                    onImageDone(url, resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed load counts as done unless isStopped is set, in which case the
                    // chain ends without removing the URL.
                    if (gen != generation) return;
                    if (isStopped) {
                        onAllDone();
                    } else {
                        onImageDone(url, errorDrawable);
                    }
                }
            });
    }

    /**
     * 图片处理完成回调
     */
    private void onImageDone(String url, Drawable resource) {
        // remove(Object) drops the first equal entry, which is the head just loaded; a duplicate
        // later in the queue is loaded again.
        if (pendingUrls != null && pendingUrls.contains(url)) {
            pendingUrls.remove(url);
            if (listener != null) {
                listener.onImageReady();
            }
        }

        downloadNext();
    }

    /**
     * 全部完成
     */
    private void onAllDone() {
        log.d("endDownloadImages() - 图片队列下载结束");
        downloading = false;
        if (listener != null) {
            listener.onDownloadFinished();
        }
    }

    /**
     * 设置下载监听器
     */
    public void setListener(ImageDownloadListener listener) {
        this.listener = listener;
    }
}
