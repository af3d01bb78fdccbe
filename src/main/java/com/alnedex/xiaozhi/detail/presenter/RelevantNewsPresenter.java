/*
 * Loads the related-news list shown under an article. loadRelevantNews first filters out articles
 * that get none and skips the request when a preloaded list is non-empty. Otherwise it adjusts the
 * content type and asks NewsApi for flow news on a fixed channel id. On success it reports the
 * request latency, relabels every returned item, splices in ad placeholder items at intervals read
 * from AdConfig slot "15", and passes the list to the NewsDetailCallback. Early exits and errors
 * report null instead.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.app.Activity;
import android.content.Context;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.model.NewsDetailCallback;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.misadex.setting.AdConfig;

import java.util.ArrayList;

public class RelevantNewsPresenter {

    /**
     * Cast to Activity in the callbacks, so it must be an Activity or null; null or a finishing
     * Activity makes results be dropped without notifying the listener.
     */
    public Context context;

    private FlowNewsinfo newsInfo = null;
    private ArrayList<FlowNewsinfo> relatedNews;

    private NewsDetailCallback listener;
    private CommonLog log;

    public RelevantNewsPresenter(Context context, FlowNewsinfo newsInfo, ArrayList<FlowNewsinfo> relatedNews, NewsDetailCallback listener) {
        this.log = LogFactory.createLog();
        this.context = context;
        this.newsInfo = newsInfo;
        this.relatedNews = relatedNews;
        this.listener = listener;
    }

    public void loadRelevantNews() {
        // No related news for these scenarios or for offline articles
        if (newsInfo == null
                || "0x010125".equals(newsInfo.scenario)
                || "0x010126".equals(newsInfo.scenario)
                || newsInfo.offline
                ) {
            if(listener != null)
                listener.onRelatedNewsLoaded(null);
            return;
        }

        // A non-empty preloaded list means no request is made; the listener is still notified,
        // with null.
        if (relatedNews != null) {
            if (relatedNews.size() > 0) {
                if(listener != null)
                    listener.onRelatedNewsLoaded(null);
                return;
            }
        }
        
        int contentType = newsInfo.contentType;
        // Example: contentType 1 lacks bit 0x2 and becomes 1 | 16 = 17, while contentType 3 has
        // the bit and is sent unchanged.
        if ((contentType & 2) != 2) {
            // bit 0x2 not set: request with flag 0x10 added
            contentType = contentType | 16;
        }
        log.i("mFlowNewsinfo.id " + newsInfo.newsId + " content_id " + newsInfo.contentId + " displayType 3linkType 4415");

        // Start time in nanoseconds; dividing the difference by 1,000,000 below gives milliseconds
        // for the latency report.
        final long newsRecommendation = System.nanoTime();
        NewsApi.getChannelFlowNews("0x050cff", newsInfo.newsId + "",
                contentType,4415,3, new ResultCallback<FlowNews>() {

                    @Override
                    public void onResult(com.alnedex.datasdk.model.FlowNews result) {
                        boolean isDestroy = context == null || ((Activity) context).isFinishing() ? true : false;
                        if(isDestroy)
                            return;

                        long time = (System.nanoTime() - newsRecommendation) / 1000000;
                        RequestTimeReporter.reportRequestTime(context.getApplicationContext(),
                                "request_relevant_recommendation", time);
                        if(result != null &&result.newsList !=null && result.newsList.size()>0){

                            // Every returned item is relabeled with the request's channel scenario
                            // and item type 6 before ads are mixed in.
                            for(FlowNewsinfo newsinfo: result.newsList){
                                newsinfo.scenario = "0x050cff";
                                newsinfo.itemType=6;
                            }
                            // Offset gives the index of the first placeholder and frequency the
                            // number of news items between placeholders. Example: 10 items, offset
                            // 3, frequency 4 puts an ad at 3 (size 11), then at 3+1+4 = 8 (size
                            // 12); the next index 13 exceeds 12, so the loop stops. A frequency of
                            // 0 or less inserts nothing.
                            if (AdConfig.getInstance(XZAplication.getInstance()).hasAdProviders("15")) {
                                int repeatCount = AdConfig.getInstance(XZAplication.getInstance()).getFrequency("15");
                                int repeat = AdConfig.getInstance(XZAplication.getInstance()).getOffset("15");
                                if(repeatCount > 0){
                                    while (result.newsList.size() >= repeat) {
                                        FlowNewsinfo item = new FlowNewsinfo();
                                        // The placeholder copies the first item's scenario and
                                        // carries slot id "15", item type 7 and display 23 in
                                        // place of the news item type 6.
                                        item.scenario = result.newsList.get(0).scenario;
                                        item.adHolder = "15";
                                        item.itemType=7;
                                        item.display = 23;
                                        result.newsList.add(repeat, item);
                                        repeat = repeat + 1 + repeatCount;
                                    }
                                }
                            }
                        }

                        // A null result gives the listener null, and an empty list is passed on
                        // unchanged.
                        if(listener != null)
                            listener.onRelatedNewsLoaded(result != null ? result.newsList : null);
                    }

                    @Override
                    public void onError(String reason) {
                        boolean isDestroy = context == null || ((Activity) context).isFinishing() ? true : false;
                        log.i("\nActivity " + (isDestroy ? "Destroy" : " Active") + " newsRelevant onFail: " + (reason == null ? "null" : reason));
                        if(isDestroy)
                            return;

                        if(listener != null)
                            listener.onRelatedNewsLoaded(null);
                    }

                });
    }

}
