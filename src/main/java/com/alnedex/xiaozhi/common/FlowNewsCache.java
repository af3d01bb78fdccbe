/*
 * Keeps process-wide news state: cached items paired with their images, a merged list that feeds
 * the ongoing notification, and a static slot for an item fetched by deeplink. loadNews asks
 * NewsApi for flow news, preloads each image through Glide, puts the fresh items ahead of the
 * previous list and passes the result to NotificationHelper. loadNewsList reuses that list when it
 * already holds items. openDeeplink fills in the passed item from its detail and announces it
 * through EventEye, and observers then read it with getDeeplinkNews.
 */
package com.alnedex.xiaozhi.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.bumptech.glide.Glide;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.config.ConfigNotificationBar;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.ArrayList;

public class FlowNewsCache {
    private static FlowNewsCache instance;

    private ArrayList<CachedNews> cachedNews = new ArrayList<CachedNews>();
    /**
     * The instance is created on the first call; resetInstance drops it, so the next call starts
     * with an empty cache.
     */
    public static FlowNewsCache getInstance() {
        if (instance == null)
            instance = new FlowNewsCache();
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Entries are matched by contentId: an existing entry only gets its images replaced, otherwise
     * a new entry goes to the front. A null newsInfo changes nothing.
     */
    public void putImages(FlowNewsinfo newsInfo, ArrayList<Imgs> images) {
        if (newsInfo != null) {
            for (int i = 0 ; i < cachedNews.size(); i ++) {
                if (cachedNews.get(i).news.contentId.equals(newsInfo.contentId)) {
                    cachedNews.get(i).images = images;
                    return;
                }
            }
            cachedNews.add(0, new CachedNews(newsInfo, images));
        }
    }

    /**
     * Removes every cached entry whose news scenario equals channelId and returns the removed news
     * in cached order. It returns null when channelId is empty, the cache is empty or nothing
     * matched.
     */
    public ArrayList<FlowNewsinfo> removeNewsByChannel(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            if (cachedNews != null && cachedNews.size() > 0) {
                ArrayList<FlowNewsinfo> removedNews = null;
                for (int i = 0; i < cachedNews.size(); i ++) {
                    CachedNews cachedNew = cachedNews.get(i);
                    if (channelId.equals(cachedNew.news.scenario)) {
                        cachedNews.remove(i);
                        // Steps back one so the element that shifted into slot i after the removal
                        // is still checked.
                        i--;
                        if (removedNews == null) removedNews = new ArrayList<>();
                        removedNews.add(cachedNew.news);
                    }
                }
                return removedNews;
            }
        }
        return null;
    }

    public ArrayList<CachedNews> getCachedNews() {
        return cachedNews;
    }

    private ArrayList<FlowNewsinfo> newsList;

    public void loadNews() {
        ConfigManager configManager = ConfigManager.getInstance(XZAplication.getInstance());
        ConfigNotificationBar notificationBar = configManager.getNotificationBar();
        // This is the item count used when the notification bar config is missing or its infoCount
        // is 0.
        int count = 15;
        if (notificationBar != null && notificationBar.infoCount != 0) {
            count = notificationBar.infoCount;
        }

        NewsApi.loadDefaultFlowNews(new ResultCallback<FlowNews>() {
            @Override
            public void onResult(FlowNews result) {
                // An empty or missing result leaves newsList as it was and shows no notification.
                if (result.newsList == null || result.newsList.size() == 0){

                } else {
                    for (int i = 0; i < result.newsList.size(); i++) {
                        FlowNewsinfo flowNewsinfo = result.newsList.get(i);
                        flowNewsinfo.scenario = "0x0712ff";
                        int w = (int) XZAplication.getInstance().getResources().getDimension(R.dimen.width_onelarge);
                        int h = (int) XZAplication.getInstance().getResources().getDimension(R.dimen.height_onelarge);
                        // The request size is the large-image dimensions multiplied by
                        // ImageUtils.scaleRatio(200, w), truncated to ints and sent as width and
                        // height query parameters.
                        double bm = (ImageUtils.scaleRatio(200, w));
                        String sizeStr = "&width=" + (int) (w * bm) + "&height=" + (int) (h * bm);
                        // Uses the first image's surl when it is non-empty, otherwise its imgUrl.
                        // An item without images, or whose first imgUrl is empty, gets an empty
                        // URL.
                        String imgUrl = flowNewsinfo.listImages != null && flowNewsinfo.listImages.size() > 0 && flowNewsinfo.listImages.get(0).imgUrl.length() > 0 ?
                                ImageUtils.composeImgUrl(flowNewsinfo.listImages.get(0).surl.length() > 0 ? flowNewsinfo.listImages.get(0).surl : flowNewsinfo.listImages.get(0).imgUrl, sizeStr)
                                : "";
                        // Preload the image so it is cached before the notification shows it
                        Glide.with(XZAplication.getInstance()).load(imgUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            }
                        });
                    }
                    // Fresh items come first and the previous list follows, then the tail is cut
                    // to 40. For example, 15 new plus 30 old gives 45, so the last 5 old items are
                    // dropped.
                    if (newsList == null || newsList.size() == 0) {

                    } else {
                        result.newsList.addAll(newsList);
                        while (result.newsList.size() > 40) {
                            result.newsList.remove(result.newsList.size() - 1);
                        }
                    }
                    newsList = result.newsList;
                    NotificationHelper.showOngoingNotification(XZAplication.getInstance(), newsList, 0);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        }, count, false);
    }

    public ArrayList<FlowNewsinfo> getNewsList(){
        return newsList;
    }

    private int page = 0;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * With show true, an existing non-empty list is shown again without a fetch, otherwise
     * loadNews fetches one. With show false the notification is cancelled, and context is used
     * only for that.
     */
    public void loadNewsList(Context context, boolean show) {
        if (show) {
            if (newsList != null && newsList.size() != 0) {
                NotificationHelper.showOngoingNotification(XZAplication.getInstance(), newsList, 0);
                return;
            } else {
                loadNews();
            }
        }else {
            NotificationHelper.cancelNotification(context);
        }
    }

    public static FlowNewsinfo deeplinkNews;

    public static void openDeeplink(final FlowNewsinfo info) {
        // The passed info is changed in place, so the caller's object and deeplinkNews become the
        // same instance. On error nothing is stored or announced.
        NewsApi.getNewsDetail("0x010100", info.contentId, new ResultCallback<NewsDetailInfo>() {
            @Override
            public void onResult(NewsDetailInfo result) {
                LogFactory.createLog().i("获取deeplink资讯信息");
                info.title = result.title;
                info.source = result.source;
                info.scenario = "0x010100";
                info.display = 1;
                info.listImages = new ArrayList<>();
                if (result.paragraphs != null && result.paragraphs.size() > 0) {
                    for (NewsDetailParagraph paragraph : result.paragraphs) {
                        // Paragraphs are scanned in order, and the first one carrying an image or
                        // a video thumbnail supplies the single list image and sets display to 8.
                        // An image publishes and returns at once, while a thumbnail breaks out to
                        // the same publishing step below.
                        if (paragraph.imgs != null) {
                            info.listImages.add(paragraph.imgs);
                            info.display = 8;
                            deeplinkNews = info;
                            EventEye.notifyObservers("ACTION_ON_DEEPLINK_BACK", null, null);
                            return;
                        }
                        if (paragraph.video != null && paragraph.video.thumbnail != null){
                            info.listImages.add(paragraph.video.thumbnail);
                            info.display = 8;
                            break;
                        }
                    }
                }
                // This is reached when no media was found or after a thumbnail;
                // ACTION_ON_DEEPLINK_BACK observers then read the item.
                deeplinkNews = info;
                EventEye.notifyObservers("ACTION_ON_DEEPLINK_BACK", null, null);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    public static FlowNewsinfo getDeeplinkNews() {
        return deeplinkNews;
    }

    public static void clearDeeplinkNews() {
        deeplinkNews = null;
    }

    public static class CachedNews {
        public FlowNewsinfo news;
        public ArrayList<Imgs> images;

        public CachedNews(FlowNewsinfo news, ArrayList<Imgs> imgs) {
            this.news = news;
            this.images = imgs;
        }
    }
}
