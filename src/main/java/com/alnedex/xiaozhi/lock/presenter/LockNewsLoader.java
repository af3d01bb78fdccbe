/*
 * Loads lock-screen news from CacheManager on a background thread. Each FlowNewsinfo becomes a
 * LockFlowNewsInfo with a card-based dataType and a short plain-text summary, and the list, or a
 * failure, is reported to the LockCallback. The class also keeps a file cache of the last non-ad
 * items and stores, in shared preferences, the content id of the item being read, so
 * findReadPosition can resume there. checkExpiry and resetChannel tie the data's lifetime to
 * ScenarioExpiry and LockNewsRequestScheduler. detach clears the callback, and the load path
 * checks for that before each report.
 */
package com.alnedex.xiaozhi.lock.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.ScenarioExpiry;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.lock.LockCallback;
import com.alnedex.xiaozhi.lock.biz.LockFlowNewsInfo;
import com.alnedex.xiaozhi.lock.biz.LockNewsRequestScheduler;
import com.alnedex.xiaozhi.lock.helper.LockNetChangeCall;
import com.alnedex.xiaozhi.main.feed.cache.CacheManager;
import com.alnedex.xiaozhi.main.feed.cache.LoadListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LockNewsLoader implements LockNetChangeCall {
    private LockCallback view;
    /**
     * Volatile because it is set on the caller's thread and cleared inside the loader callback.
     */
    private volatile boolean loading;
    private CommonLog log = LogFactory.createLog();
    private String channelId;

    private List<LockFlowNewsInfo> cachedNews;
    private SourceCardHelper cardHelper;

    public LockNewsLoader(LockCallback view) {
        this.view = view;
        // The same scenario string is stamped on loaded items and used for every expiry check.
        channelId = "0x0713ff";
        cardHelper = new SourceCardHelper();
    }

    public static void clearCache() {
        // Removes the saved current item as well, so findReadPosition returns 0 afterwards.
        ObjectSaveUtils.deleteFileCache(XZAplication.getInstance(), "key_lock_cache_file_name");
        SPUtils.remove(XZAplication.getInstance(), "key_lock_current_item");
    }

    public void loadNews() {
        // A load already in progress turns this call into a no-op; the flag is cleared at the end
        // of onListLoaded after a result is reported.
        if (loading)
            return;

        loading = true;
        log.i("锁屏加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Whether the channel needs a refresh is passed as the first argument to the cache
                // read.
                CacheManager.getInstance().read(ScenarioExpiry.getInstance().needsRefresh(channelId), channelId, false, 8, 2, new LoadListener() {

                    @Override
                    public void onListLoaded(int sessionId, ArrayList<FlowNewsinfo> result) {
                        // The view can be cleared by detach, or its Activity can finish, while the
                        // load runs off the UI thread.
                        if (view == null || view instanceof Activity && ((Activity) view).isFinishing()) {
                            log.i("Activity is finish !!!");
                            return;
                        }

                        ArrayList<LockFlowNewsInfo> lockFlowNewsInfos = new ArrayList<>();
                        if (result != null) {
                            for (FlowNewsinfo flowNewsinfo : result) {
                                flowNewsinfo.scenario = channelId;
                                LockFlowNewsInfo lockFlowNewsInfo = new LockFlowNewsInfo(flowNewsinfo);
                                cardHelper.assignSourceCard(lockFlowNewsInfo);
                                if (lockFlowNewsInfo.sourceCard != null) {
                                    // Card style "1" gives 4, "2" gives 5, and any other style, or
                                    // no card, gives 3.
                                    switch (lockFlowNewsInfo.sourceCard.cardStyle) {
                                        case "1":
                                            lockFlowNewsInfo.dataType = 4;
                                            break;
                                        case "2":
                                            lockFlowNewsInfo.dataType = 5;
                                            break;
                                        default:
                                            lockFlowNewsInfo.dataType = 3;
                                            break;
                                    }
                                } else
                                    lockFlowNewsInfo.dataType = 3;

                                // Ads keep their own summary; only articles get a summary rebuilt
                                // from their body.
                                if (!flowNewsinfo.isAd()) {
                                    StringBuilder rawBuilder = new StringBuilder("");
                                    // Content type 8192 carries one HTML block; other types are
                                    // built from their paragraph list.
                                    if (flowNewsinfo.contentType == 8192) {
                                        if (StringUtils.isNotEmpty(flowNewsinfo.newsDetailInfo.htmlParagraphs))
                                            rawBuilder.append(toPlainText(flowNewsinfo.newsDetailInfo.htmlParagraphs));
                                    } else {
                                        if (!ListUtils.isEmpty(flowNewsinfo.newsDetailInfo.paragraphs)) {
                                            for (NewsDetailParagraph paragraph : flowNewsinfo.newsDetailInfo.paragraphs) {
                                                String plainText = toPlainText(paragraph.text);
                                                // toPlainText can return null or the literal text
                                                // "null", and both are skipped.
                                                if (StringUtils.isNotEmpty(plainText) && !"null".equalsIgnoreCase(plainText)) {
                                                    rawBuilder.append(plainText).append(" \n");
                                                }
                                                // Collection stops once more than 90 characters are
                                                // gathered; two 50-character paragraphs give 52 and
                                                // then 104 characters, so the third is never read.
                                                if (rawBuilder.length() > 90)
                                                    break;
                                            }
                                        }
                                    }
                                    // Html.fromHtml decodes any markup or entities left over
                                    // before the length cap is applied.
                                    String replaceText = Html.fromHtml(rawBuilder.toString()).toString();
                                    // Caps the summary at 120 characters.
                                    if (replaceText.length() > 120)
                                        replaceText = replaceText.substring(0, 120);
                                    flowNewsinfo.summary = replaceText;
                                }
                                lockFlowNewsInfos.add(lockFlowNewsInfo);
                            }
                        }
                        // A null result also reaches this branch and is reported as a failure.
                        if (ListUtils.isEmpty(result)) {
                            log.i("加载无数据...");
                            if (view == null || view instanceof Activity && ((Activity) view).isFinishing()) {
                                log.i("Activity is finish !!!");
                                return;
                            }
                            view.onNewsLoadFailed();

                        } else {
                            log.i("加载有数据...");
                            if (view == null || view instanceof Activity && ((Activity) view).isFinishing()) {
                                log.i("Activity is finish !!!");
                                return;
                            }
                            view.onNewsLoaded(lockFlowNewsInfos);
                        }
                        loading = false;
                    }


                });
            }
        }).start();
    }

    public void resetChannel() {
        ScenarioExpiry.getInstance().extendExpire(channelId);
        notifyReset();
    }

    public void notifyReset() {
        LockNewsRequestScheduler.getInstance().cancelRequest();
    }

    public void checkExpiry() {
        // An expired channel drops the caches and broadcasts a refresh event instead of scheduling
        // the next request.
        if (ScenarioExpiry.getInstance().needsRefresh(channelId)) {
            clearCache();
            log.i("锁屏资讯过期 清除锁屏缓存");
            EventEye.notifyObservers("ACTION_ON_LOCKNEWS_REFRESH", "LockRecyclerActivity", null);
            return;
        }
        long nextRefreshInHours = ScenarioExpiry.getInstance().getRemainingTime(channelId);
        // Otherwise the next request is scheduled using the remaining time ScenarioExpiry reports.
        LockNewsRequestScheduler.getInstance().scheduleRequest(nextRefreshInHours);
    }

    public List<LockFlowNewsInfo> readCache(Context context) {
        final String cacheFileKey = "key_lock_cache_file_name";
        // Returns whatever list saveCache last wrote under this key.
        return (List<LockFlowNewsInfo>) ObjectSaveUtils.readFromFileCache(context, cacheFileKey);
    }

    /**
     * Returns the index just after the saved item, which is the next item to show; e.g. a match at
     * index 3 gives 4, and no match gives 0.
     */
    public int findReadPosition(Context context, List<LockFlowNewsInfo> readList) {
        int targetPosition = 0;
        String currentItem = SPUtils.getString(context, "key_lock_current_item");
        for (int i = 0; i < readList.size(); i++) {
            LockFlowNewsInfo info = readList.get(i);
            // The trim matches the trimmed id that saveCache stores.
            if (info != null && info.flowNewsInfo != null && !TextUtils.isEmpty(info.flowNewsInfo.contentId) && info.flowNewsInfo.contentId.trim().equals(currentItem)) {
                targetPosition = i + 1;
                break;
            }
        }

        LogFactory.createLog().i("get read targetPosition: " + targetPosition);
        return targetPosition;
    }

    public void saveCache(List<LockFlowNewsInfo> newsInfoList, int targetPosition) {
        if (!ListUtils.isEmpty(newsInfoList)) {
            if (cachedNews == null)
                cachedNews = new ArrayList<>();
            else
                cachedNews.clear();

            // Walks backwards and inserts at the front, so up to 10 non-ad items are kept in their
            // original order. With 15 items and an ad at 12, the kept items are indices 4 to 14
            // except 12.
            for (int i = newsInfoList.size() - 1; i >= 0; i--) {
                LockFlowNewsInfo info = newsInfoList.get(i);
                if (info != null && info.flowNewsInfo != null) {
                    if (cachedNews.size() < 10) {
                        if (!info.flowNewsInfo.isAd()) {
                            cachedNews.add(0, info);
                        }
                    } else
                        break;
                } else
                    log.i("lockFlowNewsInfo is null !!!");
            }

            ObjectSaveUtils.asyncWriteToFileCache(XZAplication.getInstance(), "key_lock_cache_file_name", (Serializable) cachedNews, new ObjectSaveUtils.IFileCache() {
                @Override
                public void onCacheReponse(int ret, Object data) {
                }
            });
            // The target is one past the read item, the same convention findReadPosition uses, so
            // 1 is subtracted and the result is clamped to the list.
            targetPosition = targetPosition - 1;
            int readPosition;
            if (targetPosition >= newsInfoList.size()) {
                readPosition = newsInfoList.size() - 1;
            } else if (targetPosition < 0) {
                readPosition = 0;
            } else
                readPosition = targetPosition;

            int savePosition;
            // If the read item is an ad, a neighbour is saved instead: the previous item unless it
            // is also an ad, otherwise the next. At either end, the only neighbour is used.
            if (newsInfoList.get(readPosition) != null && newsInfoList.get(readPosition).flowNewsInfo != null && newsInfoList.get(readPosition).flowNewsInfo.isAd()) {
                if (readPosition == newsInfoList.size() - 1)
                    savePosition = readPosition - 1;
                else if (readPosition == 0)
                    savePosition = readPosition + 1;
                else {
                    LockFlowNewsInfo info = newsInfoList.get(readPosition - 1);
                    if (info != null && info.flowNewsInfo != null && !info.flowNewsInfo.isAd())
                        savePosition = readPosition - 1;
                    else
                        savePosition = readPosition + 1;
                }
            } else
                savePosition = readPosition;

            // A one-item list holding an ad gives readPosition 0, which is also the last index, so
            // savePosition becomes -1 and nothing is saved.
            if (savePosition < 0 || savePosition >= newsInfoList.size()) {
                log.i("targetPosition error !!!");
                return;
            }

            if (newsInfoList.get(savePosition) != null && newsInfoList.get(savePosition).flowNewsInfo != null && !TextUtils.isEmpty(newsInfoList.get(savePosition).flowNewsInfo.contentId)) {
                LogFactory.createLog().i("save read position: " + readPosition + ", newsInfoList.get(targetPosition).flowNewsinfo.content_id: " + newsInfoList.get(savePosition).flowNewsInfo.contentId);
                SPUtils.putString(XZAplication.getInstance(), "key_lock_current_item", newsInfoList.get(savePosition).flowNewsInfo.contentId.trim());
            }
        }
    }

    public void detach() {
        // After this, a load still in flight drops its result rather than reporting it.
        view = null;
    }

    /**
     * Returns an empty string for empty input and null when tag removal leaves nothing. Otherwise
     * it joins the non-blank lines with a blank line between them, so "a\n \nb" becomes "a\n\nb".
     */
    private String toPlainText(String source) {
        String result = "";
        if (StringUtils.isEmpty(source))
            return result;

        String html = StringUtils.removeHtmlFlow(source);
        if (html.length() == 0) {
            return null;
        }

        StringBuilder finalString = new StringBuilder();
        String[] ss = html.split("\n");
        boolean isFirst = true;
        for (int i = 0; i < ss.length; i++) {
            if (StringUtils.isEmptyOrAllBlank(ss[i]))
                continue;

            if (isFirst) {
                finalString.append(ss[i]);
                isFirst = false;
            } else
                finalString.append("\n\n").append(ss[i]);
        }

        return finalString.toString();
    }

}
