/*
 * Builds the full endpoint URLs for the SDK's server calls by joining a configured host with fixed
 * path strings, and hands them out through one lazily created shared instance. Java initializes
 * the instance fields in declaration order when that instance is constructed. Each URL is
 * therefore fixed from then on, and later changes to the configured host values do not reach it.
 * Every URL uses the smart host except the bind-token URL, which uses the push host. Only
 * reportUrl is public; the other URL fields are package-private.
 */
package com.alnedex.datasdk;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.log.CommonLog;

public class ApiUrls {

    /**
     * Holds the same host value as smartBaseUrl but is kept as its own field and feeds only
     * reportUrl.
     */
    private String reportBase = AppConfig.SMART_HOST;

    /**
     * The host and path are joined with no separator added, so the host string has to end with a
     * slash for the result to be a valid address; the same holds for every URL below.
     */
    public String reportUrl = reportBase + "gate/report";

    /**
     * Base for every URL below except bindTokenUrl; it is read once, when the shared instance is
     * built.
     */
    private String smartBaseUrl = AppConfig.SMART_HOST;
    /**
     * Used only by bindTokenUrl.
     */
    private String pushHost = AppConfig.PUSH_HOST;
    /**
     * Path constants carry no leading slash because they are appended straight after the host.
     */
    private String uidPath = "gate/getuid";
    private String infoListPath = "gate/info/list";
    private String infoDetailPath = "gate/info/detail";
    private String infoRelevantPath = "gate/info/relevant";

    private String allChannelPath = "gateweb/profile/getAllChannel";
    private String userChannelPath = "gateweb/profile/getUserChannel";
    private String allVideoChannelPath = "gateweb/profile/getAllVideoChannel";
    private String updateChannelPath = "gateweb/profile/updateChannel";

    private String upgradePath = "gateweb/profile/upgrade";

    private String thumbPath = "gateweb/user/info/thumb";

    private String bindTokenPath = "gateweb/push/bindtoken";

    private String adConfigPath = "gateweb/profile/adconfig";

    private String commentPagePath = "gateweb/comment/queryCommentByPage";
    private String childCommentPath = "gateweb/comment/queryChildCommentByPage";
    private String hotCommentPath = "gateweb/comment/queryHotComment";
    private String addCommentPath = "gateweb/comment/addComment";
    private String batchUpdateCommentPath = "gateweb/comment/batchUpdComment";

    private String switchPath = "gateweb/profile/getSwitch";

    private String noInterestPath = "gateweb/usercenter/noInterest";

    private String ballotStatisticsPath = "gateweb/comment/articleBallotStatistics";
    private String articlePollPath = "gateweb/comment/articlePoll";

    private String interestConfigPath = "gateweb/profile/interestconfig";
    private String interestPath = "gateweb/usercenter/interest";

    private String incrConfigPath = "gateweb/profile/incrConfig";

    private String collectPath = "gateweb/usercenter/collect";
    private String cancelCollectPath = "gateweb/usercenter/cancelCollect";
    private String cancelCollectBatchPath = "gateweb/usercenter/cancelCollectBatch";
    private String collectListPath = "gateweb/usercenter/getCollectList";

    private String loginPath = "gateweb/usercenter/login";
    private String logoutPath = "gateweb/usercenter/logout";
    private String subscribeListPath = "gateweb/usercenter/subscribeList";

    private String subSourceInfoPath = "gateweb/info/querySubSourceInfo";
    private String subSourceContentPath = "gateweb/info/querySubSourceContentList";

    private String cartoonDetailPath = "gateweb/info/getCartoonDetail";
    private String cartoonChapterPath = "gateweb/info/getCartoonChapterList";

    private String subscribePath = "gateweb/usercenter/subscribe";

    private String weatherPath = "gateweb/profile/weather";
    private String feedbackPath = "gateweb/usercenter/feedback";
    private String feedbackListPath = "gateweb/usercenter/feedbackList";
    private String offlinePushPath = "gateweb/push/offlinePush";
    private String searchPath = "gateweb/info/search";


    /**
     * These URL fields must stay below the host and path fields they concatenate. Java initializes
     * instance fields top to bottom, and an initializer that uses a field declared further down
     * does not compile.
     */
    String uidUrl = smartBaseUrl + uidPath;
    String infoListUrl = smartBaseUrl + infoListPath;
    String infoDetailUrl = smartBaseUrl + infoDetailPath;
    String infoRelevantUrl = smartBaseUrl + infoRelevantPath;

    String allChannelUrl = smartBaseUrl + allChannelPath;
    String userChannelUrl = smartBaseUrl + userChannelPath;
    String allVideoChannelUrl = smartBaseUrl + allVideoChannelPath;
    String updateChannelUrl = smartBaseUrl + updateChannelPath;

    String thumbUrl = smartBaseUrl + thumbPath;

    String upgradeUrl = smartBaseUrl + upgradePath;

    /**
     * The one URL built on the push host rather than the smart host.
     */
    String bindTokenUrl = pushHost + bindTokenPath;

    String adConfigUrl = smartBaseUrl + adConfigPath;

    String commentPageUrl = smartBaseUrl + commentPagePath;
    String childCommentUrl = smartBaseUrl + childCommentPath;
    String hotCommentUrl = smartBaseUrl + hotCommentPath;
    String addCommentUrl = smartBaseUrl + addCommentPath;
    String batchUpdateCommentUrl = smartBaseUrl + batchUpdateCommentPath;

    String switchUrl = smartBaseUrl + switchPath;

    String noInterestUrl = smartBaseUrl + noInterestPath;

    String ballotStatisticsUrl = smartBaseUrl + ballotStatisticsPath;
    String articlePollUrl = smartBaseUrl + articlePollPath;

    String interestConfigUrl = smartBaseUrl + interestConfigPath;
    String interestUrl = smartBaseUrl + interestPath;

    String incrConfigUrl = smartBaseUrl + incrConfigPath;

    String collectUrl = smartBaseUrl + collectPath;
    String cancelCollectUrl = smartBaseUrl + cancelCollectPath;
    String cancelCollectBatchUrl = smartBaseUrl + cancelCollectBatchPath;
    String collectListUrl = smartBaseUrl + collectListPath;

    String loginUrl = smartBaseUrl + loginPath;
    String logoutUrl = smartBaseUrl + logoutPath;

    String subscribeListUrl = smartBaseUrl + subscribeListPath;
    String subSourceInfoUrl = smartBaseUrl + subSourceInfoPath;
    String subSourceContentUrl = smartBaseUrl + subSourceContentPath;

    String cartoonDetailUrl = smartBaseUrl + cartoonDetailPath;
    String cartoonChapterUrl = smartBaseUrl + cartoonChapterPath;

    String subscribeUrl = smartBaseUrl + subscribePath;

    String weatherUrl = smartBaseUrl + weatherPath;
    String feedbackUrl = smartBaseUrl + feedbackPath;
    String feedbackListUrl = smartBaseUrl + feedbackListPath;
    /**
     * Built on the smart host even though its path sits under the push section.
     */
    String offlinePushUrl = smartBaseUrl + offlinePushPath;
    String searchUrl = smartBaseUrl + searchPath;

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    static ApiUrls instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private ApiUrls(){
        if(CommonLog.isDebug){
        }
    }

    /**
     * Returns the cached instance, constructing it only on the first call; that construction is
     * when every URL string is computed.
     */
    public static ApiUrls getInstance(){
        if(instance == null){
            instance = new ApiUrls();
        }

        return instance;
    }

}
