/*
 * Fetches and reports a news article's reader-attitude poll for a detail screen. loadArticlePoll
 * hands back the poll it was built with when that already holds items. Otherwise it asks NewsApi
 * for the content status, parses the "ballots" array into poll.items and passes the poll to the
 * NewsDetailCallback, which gets null on failure. A vote is not sent at once: setPendingReport
 * stores it, and flushPendingReport later posts it and saves the poll code locally. The shared
 * context field also acts as a liveness flag, since the loadArticlePoll callbacks drop their
 * results once it is null or its Activity is finishing.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.common.PollCodeStore;
import com.alnedex.xiaozhi.detail.model.NewsDetailCallback;
import com.alnedex.xiaozhi.detail.model.NewsDetailPollModel;
import com.alnedex.xiaozhi.detail.model.Poll;

import org.json.JSONException;
import org.json.JSONObject;

public class PollPresenter {
    
    /**
     * Supplies contentId and contentType for both the status request and the vote post.
     */
    public FlowNewsinfo newsInfo;
    private Poll poll;
    private NewsDetailCallback listener;
    /**
     * Cast to Activity in every callback, so while set it must be an Activity; flushPendingReport
     * sets it to null, after which callbacks treat the screen as gone.
     */
    public Context context;
    private CommonLog log;
    
    /**
     * Pending vote held between setPendingReport and flushPendingReport; a null or empty abId
     * means there is nothing to report.
     */
    private String abId = null;
    private String contentId;
    private int pollCode;
    
    public PollPresenter(Context ctx, FlowNewsinfo newsInfo, Poll poll, NewsDetailCallback listener) {
        this.context = ctx;
        this.newsInfo = newsInfo;
        this.poll = poll;
        this.listener = listener;
        this.log = LogFactory.createLog();
    }
    
    /**
     * Only records the vote; nothing is sent until flushPendingReport, and a second call
     * overwrites the first.
     */
    public void setPendingReport(String abId, String contentId, int pollCode) {
        this.abId = abId;
        this.contentId = contentId;
        this.pollCode = pollCode;
    }
    
    // <editor-fold desc="Article Poll">
    public void loadArticlePoll(){
        // A poll that already has items skips the request and is returned to the listener
        // synchronously.
        if(poll == null || poll.items == null){
            NewsApi.getContentStatus(newsInfo.contentId, String.valueOf(newsInfo.contentType), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Results arriving after the screen is finishing or flushed are only logged,
                    // and the listener is not called.
                    boolean isDestroy = context == null || ((Activity) context).isFinishing() ? true : false;
                    log.i("\nActivity " + (isDestroy ? "Destroy" : " Active") + " PollPresenter.getArticlePoll onSuccess: " + (response == null ? "null" : response.toString()));
                    if(isDestroy)
                        return;

                    // A response without data, or data without ballots, is routed to this
                    // callback's own onFailed with code -4, so the listener gets null just as for
                    // a network error.
                    if (!response.has("data")) {
                        this.onFailed(-4, null, "No data. Response = " + response);
                        return;
                    }
                    org.json.JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                        if (!data.has("ballots")) {
                            this.onFailed(-4, null, "No ballots. Response = " + response);
                            return;
                        }
                        org.json.JSONArray ballots = data.getJSONArray("ballots");
                        poll.items = NewsDetailPollModel.parseList(ballots);
                        log.d("详情页态度数据：\n" + poll.items);
                    } catch (JSONException e) {
                        log.e("解析详情页表态数据出错:\n");
                    }
                    if(listener != null)
                        listener.onPollLoaded(poll);
                }
                @Override
                public void onFailed(int error, JSONObject result, String errorReason) {
                    boolean isDestroy = context == null || ((Activity) context).isFinishing() ? true : false;
                    log.i("\nActivity " + (isDestroy ? "Destroy" : " Active") + " PollPresenter.getArticlePoll onFail: " + (errorReason == null ? "null" : errorReason));
                    if(isDestroy)
                        return;
                    
                    if(listener != null)
                        listener.onPollLoaded(null);
                }
            });
        } else {
            if(listener != null)
                listener.onPollLoaded(poll);
        }
    }
    // </editor-fold>
    
    // <editor-fold desc=" Article Poll Report">
    public void flushPendingReport() {
        // Sends the vote only if one was recorded; the request starts before context is cleared,
        // and its callbacks only log.
        if(StringUtils.isNotEmpty(abId)){
            Log.i("@@", abId + "     "+"返回上报心情"+"   "+contentId+"   "+pollCode+"      PollPresenter");
            postPollData(abId);
            // The poll code is saved under contentId whether or not the post later succeeds.
            PollCodeStore.savePollCode(context, contentId, pollCode);
        }
        // Clearing context makes every callback still pending in this presenter see a destroyed
        // screen, including a running loadArticlePoll.
        context = null;
    }
    
    /**
     * Posts the chosen ballot id for the article; neither outcome changes state or notifies the
     * listener.
     */
    public void postPollData(String abId) {
        log.i("postPollData() - 发表态度： abId =" + abId);
        NewsApi.getContentAbTest(newsInfo.contentId, String.valueOf(newsInfo.contentType), abId, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                boolean isDestroy = context == null || ((Activity) context).isFinishing() ? true : false;
                log.i("\nActivity " + (isDestroy ? "Destroy" : " Active") + " PollPresenter.postPollData onSuccess: " + (response == null ? "null" : response.toString()));
            }

            @Override
            public void onFailed(int error, JSONObject response, String errorReason) {
                boolean isDestroy = context == null || ((Activity) context).isFinishing() ? true : false;
                log.i("\nActivity " + (isDestroy ? "Destroy" : " Active") + " PollPresenter.postPollData onFail: " + (errorReason == null ? "null" : errorReason));
            }
        });
    }
    // </editor-fold>
    
}
