/*
 * Builds request parameters for the news service's endpoints and sends them through sendRequest,
 * which adds the uid and hands the request to ApiDispatcher. Most methods start from SdkConfig's
 * common parameters or a SdkConfig builder and pass the caller's ResponseCallback straight
 * through. The flow, detail, channel-flow, collect-list and source-news methods instead wrap a
 * ResultCallback in a ModelCallback that parses the JSON into a model. Flow responses feed shared
 * state: ScenarioExpiry decides whether a scenario is refreshed and records its sid, DataSdk
 * receives upack values and scenario expiry, and ReportCacheManager tracks shown and unshown
 * content ids so repeated items are dropped.
 */
package com.alnedex.datasdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.datasdk.model.ResultCallback;
import com.alnedex.datasdk.model.TrackingInfo;
import com.alnedex.datasdk.network.XxteaCipher;
import com.alnedex.datasdk.parser.NewsDetailParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsApi {
  /**
   * ApiUrls singleton captured once when the class loads; the endpoint URLs used below are read
   * from it, though getRecommendCards and getBatchCards call getInstance again.
   */
  private static ApiUrls config = ApiUrls.getInstance();

  /**
   * 方法描述：刷新资讯流(下拉刷新,初始化)
   */
  public static void loadFlowNews(String scenario, int offset, int refresh, int contentType, int linkType, boolean retry, final ResultCallback<FlowNews> callback) {
    // The retry argument becomes requestFlowNews's refreshAll, so passing true skips the duplicate
    // filtering of returned items; operation starts at 3.
    requestFlowNews(scenario, offset, refresh, contentType, linkType, retry, callback, 3);
  }

  /**
   * 方法描述：刷新资讯流(下拉刷新,初始化)
   */
  public static void loadFlowNewsRefresh(String scenario, int offset, int refresh, int contentType, int linkType, boolean refreshAll, final ResultCallback<FlowNews> callback) {
    // Same request as loadFlowNews but with operation 2; either value is replaced by 1 when
    // ScenarioExpiry says the scenario needs a refresh.
    requestFlowNews(scenario, offset, refresh, contentType, linkType, refreshAll, callback, 2);
  }

  public static void loadDefaultFlowNews(final ResultCallback<FlowNews> callback, int offset, boolean refreshAll) {
    // Fixed scenario, refresh 1, content type 14 and link type 12591 with operation 3; only offset
    // and refreshAll come from the caller.
    requestFlowNews("0x0712ff", offset, 1, 14, 12591, refreshAll, callback, 3);
  }

  /**
   * Shared path of the three flow loaders: builds flow params, sends them to infoListUrl, and in
   * the response applies reset, expiry, sid and upack updates, parses a FlowNews and, unless
   * refreshAll is set, drops repeated items before calling onResult.
   */
  private static void requestFlowNews(String scenario, int offset, int refresh, int contentType, int linkType, boolean refreshAll, final ResultCallback<FlowNews> callback, int operation) {
    // Computed once before the request and captured by the callback, so the sid is saved in the
    // response only if this same check asked for a refresh.
    final boolean needsRefresh = ScenarioExpiry.getInstance().needsRefresh(scenario);
    if (needsRefresh) {
      // A scenario needing refresh overrides the caller's operation, e.g. loadFlowNewsRefresh's 2
      // becomes 1.
      operation = 1;
    }

    Map<String, Object> params = SdkConfig.getInstance().buildFlowParams(scenario, offset, refresh, contentType, linkType, operation);

    // The anonymous ModelCallback captures scenario, refreshAll and needsRefresh; its
    // handleResponse gets the response JSON and the ResultCallback to finish.
    ResponseCallback responseCallback = new ResponseCallback.ModelCallback<FlowNews>(callback) {
      @Override
      public void handleResponse(@NonNull final JSONObject response, @NonNull final ResultCallback<FlowNews> callback) {
        // reset must be present and equal 1; any other value, or a missing key, for which optInt
        // returns 0, fires no callbacks.
        if (response.has("reset") && response.optInt("reset") == 1) {
          DataSdk.fireCallbacks(scenario);
        }

        // For this one scenario the t_expire_c value from the response is stored as the expiry;
        // for every other scenario the sid is saved only after a refresh request.
        if ("0x0713ff".equals(scenario)) {
          if (response.has("t_expire_c")) {
            long expiration = response.optLong("t_expire_c");
            DataSdk.setScenarioExpiry(scenario, expiration);
          }

        } else {
          if (needsRefresh) {
            ScenarioExpiry.getInstance().saveSid(scenario);
          }
        }

        // Without an upack key, setUpack is not called for this response.
        if (response.has("upack")) {
          String upack = response.optString("upack");
          DataSdk.setUpack(upack);
        }

        FlowNews news = FlowNews.parse(response, scenario);

        ReportCacheManager cacheManager = ReportCacheManager.getInstance();

        // The parsed model's reset flag, not the raw reset key checked above, decides whether the
        // scenario's cache entries are trimmed.
        if (news.reset) {
          cacheManager.trimScenario(scenario);
        }

        // Filtering keys on each item's own scenario and contentId, which may differ from the
        // request scenario. An id already shown is removed and reported as impressed; one cached
        // as unshown is removed and reported as unimpressed; a new id is recorded as unshown. E.g.
        // if contentId A comes in two successive loads, the first keeps it and caches it, the
        // second drops it.
        if (!refreshAll) {
          if (news.newsList != null) {
            // iterator.remove is used so items can be dropped from newsList during the walk
            // without breaking the iteration.
            Iterator<FlowNewsinfo> iterator = news.newsList.iterator();
            while (iterator.hasNext()) {
              FlowNewsinfo news_item = iterator.next();
              if (cacheManager.isShown(news_item.scenario, news_item.contentId)) {
                //重复读过
                iterator.remove();
                DataReporter.reportCustomStringEvent("NewsInfo_Duplication", String.format("impressed scenario:%s,contentId:%s", news_item.scenario, news_item.contentId), null);
                LogFactory.createLog("DataSDK").e("与已读资讯重复 scenario = " + scenario + " contentId = " + news_item.contentId);

              } else if (cacheManager.isUnshown(news_item.scenario, news_item.contentId)) {
                //重复未读
                DataReporter.reportCustomStringEvent("NewsInfo_Duplication", String.format("unimpressed scenario:%s,contentId:%s", news_item.scenario, news_item.contentId), null);
                iterator.remove();
                LogFactory.createLog("DataSDK").e("与未读资讯重复 scenario = " + scenario + " contentId = " + news_item.contentId);

              } else {
                //第一次
                cacheManager.addUnshown(news_item.scenario, news_item.contentId);
              }
            }
          }
        }

        // onResult gets the filtered list; with refreshAll true or a null newsList it gets the
        // parsed model without filtering.
        callback.onResult(news);
      }
    };

    sendRequest(config.infoListUrl, params, responseCallback);
  }


  /**
   * 方法描述：获取资讯详情
   */
  public static void getNewsDetail(String contentId, String contentType, final ResultCallback<NewsDetailInfo> callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildNewsDetailParams(contentId, contentType);

    ResponseCallback cb = new ResponseCallback.ModelCallback<NewsDetailInfo>(callback) {
      @Override
      public void handleResponse(@NonNull JSONObject response, @NonNull final ResultCallback<NewsDetailInfo> callback) {
        if (response.has("upack")) {
          String upack = response.optString("upack");
          DataSdk.setUpack(upack);
        }

        // NewsDetailParser needs DataSdk.appContext; a null parse result is turned into onError
        // instead of onResult(null).
        NewsDetailInfo info = NewsDetailParser.parse(DataSdk.appContext, response);
        if (info != null) {
          callback.onResult(info);

        } else {
          callback.onError("NewsDetailInfo is null");
        }
      }
    };

    sendRequest(config.infoDetailUrl, params, cb);
  }


  public static void getChannelFlowNews(final String scenario, String channelId, int count, int countDown, int seqNo, final ResultCallback<FlowNews> callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildChannelFlowParams(scenario, channelId, count, countDown, seqNo);

    ResponseCallback responseCallback = new ResponseCallback.ModelCallback<FlowNews>(callback) {
      @Override
      public void handleResponse(@NonNull JSONObject response, @NonNull final ResultCallback<FlowNews> callback) {
        if (response.has("upack")) {
          String upack = response.optString("upack");
          DataSdk.setUpack(upack);
        }

        // No duplicate filtering or ScenarioExpiry handling here: the response only updates upack
        // and is parsed straight into a FlowNews for the given scenario.
        callback.onResult(FlowNews.parse(response, scenario));
      }
    };

    sendRequest(config.infoRelevantUrl, params, responseCallback);
  }


  public static void getAllChannels(String version, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    // ch_ver is the caller's version while api_ch_ver is always sent as 0; getUserChannels and
    // getVideoChannels build the same params for different URLs.
    params.put("ch_ver", version);
    params.put("api_ch_ver", "0");

    sendRequest(config.allChannelUrl, params, callback);
  }


  public static void getUserChannels(String version, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("ch_ver", version);
    params.put("api_ch_ver", "0");

    sendRequest(config.userChannelUrl, params, callback);
  }


  public static void getVideoChannels(String version, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("ch_ver", version);
    params.put("api_ch_ver", "0");

    sendRequest(config.allVideoChannelUrl, params, callback);
  }

  public static void updateChannels(String channels, ResponseCallback callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildUpdateChannelParams(channels);

    sendRequest(config.updateChannelUrl, params, callback);
  }


  public static void checkUpgrade(final int versionCode, ResponseCallback callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildUpgradeParams(versionCode);

    sendRequest(config.upgradeUrl, params, callback);
  }


  public static void thumb(String contentId, int op, ResponseCallback callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildThumbParams(contentId, op);

    sendRequest(config.thumbUrl, params, callback);
  }


  /**
   * 方法描述：提交推送消息开关状态
   */
  public static void updateMessageSwitch(String token, boolean newsSwitch, boolean messageSwitch, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("token", token);
    // Booleans are sent as "1" or "0" strings; the argument order is news then message, but each
    // goes to its own key, mesgSwitch or newSwitch.
    params.put("mesgSwitch", messageSwitch?"1":"0");
    params.put("newSwitch", newsSwitch?"1":"0");

    sendRequest(config.bindTokenUrl, params, callback);
  }

  /**
   * 方法描述：获取评论列表
   */
  public static void getCommentList(String contentId, String contentType, String commentId, int currPage, int size, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);
    params.put("contentType", contentType);
    // Page values are turned into decimal strings with no range check, unlike getChildComments.
    params.put("currPage", currPage+"");
    params.put("sizePerPage", size+"");

    sendRequest(config.commentPageUrl, params, callback);
  }


  public static void getChildComments(String contentId, int currPage, int size, ResponseCallback callback) {
    // Rejects a null or empty contentId and a page or size below 1 before any request, reporting
    // code -4 with a null response; e.g. currPage 0 fails here. With a null callback nothing is
    // sent or reported.
    if (TextUtils.isEmpty(contentId) || currPage<1 || size<1) {
      if (callback != null) {
        callback.onFailed(-4, null, "commId or currPage or sizePerPage is illegal");
      }

    } else {
      Map<String, Object> params = SdkConfig.getInstance().buildCommentPageParams(contentId, currPage, size);

      sendRequest(config.childCommentUrl, params, callback);
    }
  }


  public static void getAdConfig(String ver, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("ver", ver);

    sendRequest(config.adConfigUrl, params, callback);
  }

  public static void getSwitchConfig(String ver, int phoneX, int phoneY, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("ver", ver);
    // Screen dimensions go as decimal strings.
    params.put("phoneX", phoneX + "");
    params.put("phoneY", phoneY + "");

    sendRequest(config.switchUrl, params, callback);
  }

  public static void getCardStyleConfig(String ver,
                                        String configApiVer,
                                        String phoneX,
                                        String phoneY,
                                        String cardStyleLevel,
                                        final ResponseCallback callback) {
    // Wraps the caller's callback so the session TTL is applied from each successful response
    // before forwarding; failures pass on unchanged, and a null caller callback is tolerated in
    // both paths.
    ResponseCallback cb = new ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        applySessionTtl(response);
        if (callback != null) {
          callback.onSuccess(response);
        }
      }

      @Override
      public void onFailed(int errorCode, JSONObject response, String message) {
        if (callback != null) {
          callback.onFailed(errorCode, response, message);
        }
      }

      private void applySessionTtl(JSONObject response) {
        // Only a body with code 200 and a non-empty data array is scanned; anything else leaves
        // the session TTL as it was.
        if (response == null || response.optInt("code") != 200) {
          return;
        }

        JSONArray data = response.optJSONArray("data");
        if (data == null || data.length() <= 0) {
          return;
        }

        int length = data.length();
        for (int i = 0; i < length; i++) {
          JSONObject item = data.optJSONObject(i);
          // For an item whose configName is appSession, configData.sessionTtl is multiplied by
          // 1000 before going to SessionManager, e.g. 1800 becomes 1800000. If that item lacks
          // configData or sessionTtl, the whole scan stops.
          if (item != null && "appSession".equals(item.optString("configName"))) {
            JSONObject configData = item.optJSONObject("configData");
            if (configData == null || !configData.has("sessionTtl")) {
              return;
            }
            long ttl = configData.optLong("sessionTtl") * 1000L;
            SessionManager.getInstance().setSessionTtl(ttl);
          }
        }
      }
    };

    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("ver", ver);
    params.put("configApiVer", configApiVer);
    params.put("phoneX", phoneX);
    params.put("phoneY", phoneY);
    params.put("cardStyleLevel", cardStyleLevel);
    // The wrapper cb, not the caller's callback, is what gets sent.
    sendRequest(config.incrConfigUrl, params, cb);
  }

  public static void submitFeedback(String feedbackInfo, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("feedbackInfo", feedbackInfo);
    // Sends the caller's string as is; submitFeedbackList builds that string from TrackingInfo
    // items for the same noInterestUrl.
    sendRequest(config.noInterestUrl, params, callback);
  }


  public static void submitFeedbackList(ArrayList<TrackingInfo> feedbacks, ResponseCallback callback) {
    // A null list sends an empty feedbackInfo; a non-null list sends a JSON array, "[]" if no item
    // qualifies.
    String feedbackInfo = "";
    if (feedbacks != null) {
      JSONArray array = new JSONArray();
      for (TrackingInfo info : feedbacks) {
        try {
          // Items without both contentId and feedbackId are skipped; feedbackType is added when
          // non-null and remark only when non-empty. E.g. contentId a, feedbackId f and a null
          // remark give {"contentId":"a","feedbackId":"f"}.
          if (!TextUtils.isEmpty(info.contentId) && !TextUtils.isEmpty(info.feedbackId)) {
            JSONObject json = new JSONObject();
            json.put("contentId", info.contentId);
            json.put("feedbackId", info.feedbackId);
            if (info.feedbackType != null) {
              json.put("feedbackType", info.feedbackType);
            }
            if (info.remark != null && !info.remark.isEmpty()) {
              json.put("remark", info.remark);
            }
            array.put(json);
          }
        } catch (Exception e) {
          // A failure building one item prints the trace and leaves that item out; the remaining
          // items still go out.
          e.printStackTrace();
        }
      }
      feedbackInfo = array.toString();
    }

    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("feedbackInfo", feedbackInfo);
    sendRequest(config.noInterestUrl, params, callback);
  }


  public static void getContentStatus(String contentId, String contentType, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);
    params.put("contentType", contentType);

    sendRequest(config.ballotStatisticsUrl, params, callback);
  }

  public static void getContentAbTest(String contentId, String contentType, String abId, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);
    params.put("contentType", contentType);
    params.put("abId", abId);

    sendRequest(config.articlePollUrl, params, callback);
  }

  public static void getHotComments(String contentId, String contentType, String channelId, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);
    params.put("contentType", contentType);

    sendRequest(config.hotCommentUrl, params, callback);
  }

  public static void getComicDetail(String contentId, String contentType, String channelId, ResponseCallback callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildColumnFeedParams(contentId, contentType);

    sendRequest(config.cartoonDetailUrl, params, callback);
  }

  public static void postComment(String contentId, String contentType, String comContent, String llkJson, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);
    params.put("contentType", contentType);
    // comContent + "" turns a null into the string "null" rather than leaving the param null.
    params.put("commContent", comContent+"");
    // ltk is sent only when llkJson is non-empty; postReply adds commParentId and otherwise posts
    // to the same addCommentUrl.
    if (!TextUtils.isEmpty(llkJson)) {
      params.put("ltk", llkJson);
    }

    sendRequest(config.addCommentUrl, params, callback);
  }


  /**
   * 发布回复
   *
   * @param contentId 内容id
   * @param contentType 内容类型
   * @param commParentId 父评论id
   */
  public static void postReply(String contentId, String contentType, String comContent, String commParentId, String ltk, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);
    params.put("contentType", contentType);
    params.put("commContent", comContent+"");
    params.put("commParentId", commParentId);
    if (!TextUtils.isEmpty(ltk)) {
      params.put("ltk", ltk);
    }

    sendRequest(config.addCommentUrl, params, callback);
  }


  public static void updateComments(JSONArray updComments, String ltks, ResponseCallback callback) {
    // An empty array sends nothing and the callback is never called.
    if (updComments.length() > 0) {
      HashMap<String, Object> params = new HashMap<>();
      SdkConfig.getInstance().addCommonParams(params);
      params.put("updComments", updComments.toString());
      if (!TextUtils.isEmpty(ltks)) {
        params.put("ltk", ltks);
      }

      sendRequest(config.batchUpdateCommentUrl, params, callback);
    }
  }


  public static void getRecommendCards(@NonNull String data, ResponseCallback callback) {
    Map<String, Object> params = SdkConfig.getInstance().buildGetContentsParams(data);

    sendRequest(ApiUrls.getInstance().interestConfigUrl, params, callback);
  }


  public static void getBatchCards(JSONArray data, ResponseCallback callback) {
    // Null or empty data sends nothing and leaves the callback uncalled.
    if (data != null && data.length() != 0) {
      Map<String, Object> params = SdkConfig.getInstance().buildBatchCardParams(data);

      sendRequest(ApiUrls.getInstance().interestUrl, params, callback);
    }
  }

  public static void collect(String contentId, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);

    sendRequest(config.collectUrl, params, callback);
  }

  public static void cancelCollect(String contentId, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("contentId", contentId);

    sendRequest(config.cancelCollectUrl, params, callback);
  }

  public static void cancelCollectBatch(List<String> contentIds, ResponseCallback callback) {
    // The ids are written into a JSON array string, e.g. [a, b] becomes ["a","b"]; a null or empty
    // list sends nothing and the callback is never called.
    if (contentIds != null && contentIds.size() > 0) {
      JSONArray array = new JSONArray();
      Iterator<String> iterator = contentIds.iterator();
      while (iterator.hasNext()) {
        array.put(iterator.next());
      }
      HashMap<String, Object> params = new HashMap<>();
      SdkConfig.getInstance().addCommonParams(params);
      params.put("contentIds", array.toString());

      sendRequest(config.cancelCollectBatchUrl, params, callback);
    }
  }


  public static void getCollectList(int pageNum, String scenario, int count, int contentType, int display, int linkType, String lastCollectId, final ResultCallback<FlowNews> callback) {
    // pageNum 1 maps to operation 3; any other page maps to 2.
    Map<String, Object> params = SdkConfig.getInstance().buildFlowParams(scenario, count, contentType, display, linkType, pageNum == 1 ? 3 : 2);
    // pageNum and last_collect_id are added on top of the flow params; the response is parsed
    // straight into a FlowNews without duplicate filtering or upack updates.
    params.put("pageNum", String.valueOf(pageNum));
    params.put("last_collect_id", lastCollectId);

    ResponseCallback responseCallback = new ResponseCallback.ModelCallback<FlowNews>(callback) {
      @Override
      public void handleResponse(@NonNull JSONObject response, @NonNull final ResultCallback<FlowNews> callback) {
        callback.onResult(FlowNews.parse(response, scenario));
      }
    };

    sendRequest(config.collectListUrl, params, responseCallback);
  }


  /**
   * 方法描述：三方登录接口
   * @param oid 三方平台分配的id
   * @param type 1=fb；2=google；3=twitter
   */
  public static void loginThirdParty(String oid, String type, String username, String url, JSONObject json, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("openid", oid);
    params.put("opentype", type);
    params.put("username", username);
    params.put("headpic", url);
    // The caller's json is serialized, encrypted with XxteaCipher using
    // StringUtils.asBin(AppKeys.key) as key, then Base64-encoded without line breaks.
    String enString = Base64.encodeToString(XxteaCipher.encrypt(json.toString().getBytes(), StringUtils.asBin(AppKeys.key)), Base64.NO_WRAP);
    // The type picks the param name for the encrypted value: 1 fbUser, 2 gUser, 3 tUser; any other
    // type sends no encrypted value but still calls loginUrl.
    if ("1".equals(type)) {
      params.put("fbUser", enString);
    } else if ("2".equals(type)) {
      params.put("gUser", enString);
    } else if ("3".equals(type)) {
      params.put("tUser", enString);
    }

    sendRequest(config.loginUrl, params, callback);
  }


  /**
   * 方法描述：登出
   */
  public static void logout(ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);

    // Sends only the common params plus the uid added in sendRequest.
    sendRequest(config.logoutUrl, params, callback);
  }



   /**
   * 方法描述：获取用户已订阅数据
   */
  public static void getSubscriptions(int pageSize, int page, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    // pageSize goes as count and page as currPage, both decimal strings.
    params.put("count", String.valueOf(pageSize));
    params.put("currPage", String.valueOf(page));

    sendRequest(config.subscribeListUrl, params, callback);
  }



  public static void getSourceInfo(@NonNull String sourceId, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("source", sourceId);

    sendRequest(config.subSourceInfoUrl, params, callback);
  }


  public static void getSourceNews(@NonNull String sourceId, int pageSize, @Nullable String lastPublishTime, final ResultCallback<FlowNews> callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("source", sourceId);
    // lastPublishTime may be null, so it goes through SdkConfig.putParam rather than a direct put.
    SdkConfig.putParam(params, "lastPublishTime", lastPublishTime, true);

    final boolean needsRefresh = ScenarioExpiry.getInstance().needsRefresh("0x010180");
    // As in requestFlowNews: the fixed scenario sends operation 1 when it needs a refresh,
    // otherwise 2, and the check result is kept for saving the sid in the response.
    int operation = needsRefresh?1:2;
    params.put("operation", String.valueOf(operation));
    params.put("scenario", "0x010180");
    params.put("count", String.valueOf(pageSize));
    // Type fields are hex-formatted with width 8 by intToHexString; their values are fixed for
    // this endpoint.
    params.put("content_type", StringUtils.intToHexString(1, 8));
    params.put("display", StringUtils.intToHexString(15, 8));
    params.put("link_type", StringUtils.intToHexString(12591, 8));
    params.put("mode", String.valueOf(SdkConfig.getInstance().getMode()));

    ResponseCallback cb = new ResponseCallback.ModelCallback<FlowNews>(callback) {
      @Override
      public void handleResponse(@NonNull JSONObject response, @NonNull ResultCallback<FlowNews> callback) {
        // This endpoint nests the payload under data; a missing data object becomes onError, and
        // upack and the FlowNews are read from inside it, not from the top level.
        JSONObject jsonData = response.optJSONObject("data");
        if (jsonData == null) {
          callback.onError("response is null");
        } else {
          handleHotData(jsonData, callback);
        }
      }

      private void handleHotData(@NonNull final JSONObject response, @NonNull final ResultCallback<FlowNews> callback) {
        if (needsRefresh) {
          ScenarioExpiry.getInstance().saveSid("0x010180");
        }

        if (response.has("upack")) {
          String upack = response.optString("upack");
          DataSdk.setUpack(upack);
        }

        FlowNews news = FlowNews.parse(response, "0x010180");

        callback.onResult(news);
      }
    };

    sendRequest(config.subSourceContentUrl, params, cb);
  }


  public static void updateSourceHandle(@NonNull String sourceId, int handle, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("source", sourceId);
    params.put("handle", String.valueOf(handle));

    sendRequest(config.subscribeUrl, params, callback);
  }



  public static void getWeather(ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);

    sendRequest(config.weatherUrl, params, callback);
  }



  /**
   * 方法描述：发送反馈
   */
  public static void sendSupportMessage(final int supportType, String email, String content, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("email", email);
    params.put("message", content);
    // supportType goes as respType; getSupportReplies uses the same key to fetch the replies for
    // that type.
    params.put("respType", String.valueOf(supportType));

    sendRequest(config.feedbackUrl, params, callback);
  }


  /**
   * 方法描述：获取不同type对应的回复list
   */
  public static void getSupportReplies(final int supportType, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("respType", String.valueOf(supportType));

    sendRequest(config.feedbackListUrl, params, callback);
  }


  public static void getOfflinePush(String contentIds, ResponseCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    // contentIds is sent as one string under content_ids, with no splitting or checking here.
    params.put("content_ids", contentIds);

    sendRequest(config.offlinePushUrl, params, callback);
  }



  public static void searchNews(String scenario, String key, int page, int contentType, int linkType, int display, String mode, ResponseCallback.IdCallback callback) {
    HashMap<String, Object> params = new HashMap<>();
    SdkConfig.getInstance().addCommonParams(params);
    params.put("scenario", scenario);
    params.put("text", key);
    params.put("page", page+"");
    // The type fields go through intToHexString with width 8, as in getSourceNews, while page
    // stays a decimal string.
    params.put("content_type", StringUtils.intToHexString(contentType, 8));
    params.put("link_type", StringUtils.intToHexString(linkType, 8));
    params.put("display", StringUtils.intToHexString(display, 8));
    // mode is sent under the search_time key.
    params.put("search_time", mode);

    sendRequest(config.searchUrl, params, callback);
  }

  /**
   * 发送请求
   *
   * @param url 请求地址
   * @param map 请求参数
   * @param cb  响应回调
   */
  private static void sendRequest(String url, Map<String, Object> map, ResponseCallback cb) {
    // Each request built in this class passes through here, so uid is put into the map just before
    // it is handed to ApiDispatcher.
    SdkConfig.putParam(map, "uid", SdkConfig.getInstance().getUid(), true);
    ApiDispatcher.dispatch(url, map, cb);
  }

  public static void getComicChapters(String pageConfigId, Boolean refresh, Integer contentCount,
                                 Boolean hitCache,
                                 ResponseCallback callback) {

    // Boxed Boolean and Integer arguments are passed unchanged to buildHomeFeedParams.
    Map<String, Object> params = SdkConfig.getInstance().buildHomeFeedParams(pageConfigId,
            refresh, contentCount, hitCache);

    sendRequest(config.cartoonChapterUrl, params, callback);
  }

}
