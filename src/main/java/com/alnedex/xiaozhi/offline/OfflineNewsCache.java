/*
 * Stores news items as Java-serialized blobs in an OfflineDownloadDao, tagged with the current
 * language from LanguageManager. Writes come from saveNews, which replaces the language's rows,
 * and from cacheNewsWithImages, which also starts Glide image prefetch on Wi-Fi. Reads deserialize
 * rows for the current language: getCachedNews leaves them stored, while loadNews deletes each
 * page it returns. Items are marked with the offline flag and a scenario string on the way out.
 * One shared instance is created lazily, and reset lets the next getInstance build a new one.
 */
package com.alnedex.xiaozhi.offline;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.db.dao.OfflineDownloadDao;
import com.alnedex.language.LanguageManager;
import com.alnedex.xiaozhi.application.XZAplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 离线新闻持久化缓存
 */
public class OfflineNewsCache {

    private OfflineDownloadDao storage;
    private static OfflineNewsCache instance;

    /**
     * 新闻加载完成监听器
     */
    public interface OnNewsLoadedListener {
        void onNewsLoaded(ArrayList<FlowNewsinfo> newsList);
    }

    private OfflineNewsCache(Context context) {
        storage = new OfflineDownloadDao(context);
    }

    /**
     * The context is used only when the instance is first built; later calls return the existing
     * instance whatever context they pass.
     */
    public static OfflineNewsCache getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineNewsCache(context);
        }
        return instance;
    }

    /**
     * 重置单例，下次 getInstance 时重建
     */
    public static void reset() {
        instance = null;
    }

    /**
     * 保存新闻列表到数据库（先清除当前语言的旧数据）
     */
    public void saveNews(ArrayList<FlowNewsinfo> newsList) {
        if (newsList == null || newsList.size() <= 0) {
            return;
        }
        String currentLang = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
        // Existing rows of the current language are dropped first, so the list replaces them
        // rather than merging; other languages are untouched.
        storage.deleteByLanguage(currentLang);
        // Each insert takes a pre-decremented timestamp, so with a base of 1000 the items get 999,
        // 998, 997, and list order becomes descending timestamp order.
        long baseTimestamp = System.currentTimeMillis();
        for (FlowNewsinfo news : newsList) {
            storage.insertDownload(news.contentId, news.scenario, news.contentType,
                    news.ifRead, serialize(news), --baseTimestamp, currentLang);
        }
    }

    /**
     * 缓存新闻及其图片（仅 0x010100 场景）
     */
    public void cacheNewsWithImages(String sceneType, ArrayList<FlowNewsinfo> news) {
        // Only the exact scene string 0x010100 with a non-empty list is cached; any other scene is
        // ignored.
        if ("0x010100".equals(sceneType) && news != null && news.size() > 0) {
            cacheImages(news);
        }
    }

    /**
     * 缓存图片：Wi-Fi 下预取正文图片，再保存文章
     */
    private void cacheImages(ArrayList<FlowNewsinfo> newsList) {
        if (newsList == null || newsList.size() <= 0) return;

        long baseTimestamp = System.currentTimeMillis();
        for (FlowNewsinfo news : newsList) {
            // Items without paragraphs are neither prefetched nor stored.
            if (news.newsDetailInfo != null && news.newsDetailInfo.paragraphs != null && news.newsDetailInfo.paragraphs.size() > 0) {
                // 使用 Glide SOURCE 磁盘缓存预取图片
                if (NetWorkUtil.isWifiConnected(XZAplication.getInstance())) {
                    for (NewsDetailParagraph paragraph : news.newsDetailInfo.paragraphs) {
                        if (paragraph.imgs != null && !TextUtils.isEmpty(paragraph.imgs.imgUrl)) {
                            // The load is not awaited; the discard target only makes Glide fetch
                            // the source into its disk cache.
                            Glide.with(XZAplication.getInstance())
                                    .load(paragraph.imgs.imgUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            // 仅预取，无需处理 resource
                                        }
                                    });
                        }
                    }
                }
                
                // 图片预取已触发后，再写入数据库保存文章
                storage.deleteDownload(news.contentId);
                // The earlier row for this contentId was deleted just above, so caching an item
                // again leaves one row for it.
                String currentLang = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
                storage.insertDownload(news.contentId, news.scenario, news.contentType,
                        news.ifRead, serialize(news), --baseTimestamp, currentLang);
            }
        }
    }

    /**
     * 读取所有离线新闻
     */
    public ArrayList<FlowNewsinfo> getCachedNews(boolean isNetworkAvailable) {
        // A null lastContentId and Integer.MAX_VALUE ask the DAO for every row of the current
        // language; the rows stay stored and are marked offline, with a scenario picked by
        // isNetworkAvailable.
        ArrayList<FlowNewsinfo> newsList = queryNews(null, Integer.MAX_VALUE);
        markNews(isNetworkAvailable ? "0x018100" : "0x018131", true, newsList);
        return newsList;
    }

    /**
     * 从数据库读取离线新闻（分页加载），读取后从数据库删除
     */
    public void loadNews(String lastContentId, int maxSize, OnNewsLoadedListener listener) {
        // The listener is called synchronously on the caller's thread, after the page has already
        // been deleted from storage.
        ArrayList<FlowNewsinfo> newsList = readNews(lastContentId, maxSize);
        if (listener != null) {
            listener.onNewsLoaded(newsList);
        }
    }

    /**
     * 内部：从数据库查询新闻
     */
    private ArrayList<FlowNewsinfo> readNews(String lastContentId, int maxSize) {
        ArrayList<FlowNewsinfo> newsList = queryNews(lastContentId, maxSize);
        // Each returned item is deleted by contentId, so those rows cannot be handed out again.
        removeNews(newsList);
        markNews("0x018100", false, newsList);
        return newsList;
    }

    /**
     * 标记新闻列表
     */
    private void markNews(String scnarioType, boolean isOffline, ArrayList<FlowNewsinfo> newsList) {
        for (FlowNewsinfo news : newsList) {
            news.offline = isOffline;
            news.scenario = scnarioType;
        }
    }

    /**
     * 从数据库查询新闻列表（返回反序列化后的对象）
     */
    private ArrayList<FlowNewsinfo> queryNews(String lastContentId, int maxSize) {
        ArrayList<FlowNewsinfo> newsList = new ArrayList<>();
        String currentLang = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
        ArrayList<byte[]> bytesList = storage.queryDownloads(lastContentId, maxSize, currentLang);
        if (bytesList != null && !bytesList.isEmpty()) {
            for (byte[] bytes : bytesList) {
                // Rows that fail to deserialize come back null and are skipped, so the list can be
                // shorter than the stored rows.
                FlowNewsinfo news = deserialize(bytes);
                if (news != null) {
                    newsList.add(news);
                }
            }
        }
        return newsList;
    }

    /**
     * 更新数据库中的新闻
     */
    public void updateNews(ArrayList<FlowNewsinfo> newsList) {
        if (newsList == null || newsList.size() <= 0) return;
        for (FlowNewsinfo news : newsList) {
            // Passes only contentId, ifRead and the re-serialized blob, so the timestamp and
            // language given at insert are not supplied here.
            storage.updateDownload(news.contentId, news.ifRead, serialize(news));
        }
    }

    /**
     * 从数据库删除新闻
     */
    public void removeNews(ArrayList<FlowNewsinfo> newsList) {
        if (newsList == null || newsList.size() <= 0) return;
        for (FlowNewsinfo news : newsList) {
            storage.deleteDownload(news.contentId);
        }
    }

    /**
     * 删除指定新闻
     */
    public void deleteNews(ArrayList<FlowNewsinfo> newsList) {
        removeNews(newsList);
    }

    /**
     * 清空数据库存储
     */
    public void clearStorage() {
        storage.deleteAll();
    }

    /**
     * 获取指定语言当前缓存的新闻数量
     */
    public long getNewsCount(String language) {
        // Counts one language, while getCacheSize below passes no language to the DAO.
        return storage.countByLanguage(language);
    }

    /**
     * 获取缓存总条数
     */
    public long getCacheSize() {
        return storage.countAll();
    }

    // ================================
    // 序列化/反序列化
    // ================================

    private byte[] serialize(FlowNewsinfo news) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            // A failure before toByteArray is caught and printed, leaving null to be returned and
            // passed to the DAO as the blob.
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(news);
            oos.flush();
            bytes = bao.toByteArray();
            oos.close();
            bao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private FlowNewsinfo deserialize(byte[] bytes) {
        ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
        FlowNewsinfo news = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bai);
            // Any read or cast failure yields null, which queryNews filters out.
            news = (FlowNewsinfo) ois.readObject();
            ois.close();
            bai.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return news;
    }
}
