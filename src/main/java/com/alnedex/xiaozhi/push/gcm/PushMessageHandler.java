/*
 * Parses a push payload, routes it by its cmd value, and turns news pushes into system
 * notifications. handleResponse checks the outer JSON and applies the news-push setting, then
 * passes cmd values from 0 to 998 to dispatchCommand. dispatchCommand sends 302 through ad
 * preloading, history saving and deliverNews; 401 to lock-screen alarm scheduling; 402 to ad
 * preloading only; and 501, 502 and 601 to PushNotifier. deliverNews validates the item and
 * suppresses repeats of the same content id within a day, using the sdk_push_record_file
 * preferences. Otherwise it shows the notification and, while the app is in the background, starts
 * PushActivity. Results are integer codes, negative for rejections.
 */
package com.alnedex.xiaozhi.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import com.misadex.loader.AdManager;
import com.misadex.preload.AdPreloadModel;
import com.misadex.preload.AdPreloader;
import com.appsflyer.AppsFlyerLib;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.ActivityLifecycleManager;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.news.NewsItem;
import com.alnedex.model.news.PushConfig;
import com.alnedex.xiaozhi.application.PushActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.NotificationHelper;
import com.alnedex.xiaozhi.history.HistoryNewsManager;
import com.alnedex.xiaozhi.lock.biz.LockAlarmScheduler;
import com.alnedex.xiaozhi.update.PushUpdateData;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    private CommonLog log = LogFactory.createLog();

    /**
     * @param responseJson
     * <pre>
     *  cmd : 长命令
     *  ver : 接收端版本
     *  data: 数据
     *  @param cmd
     *  302 -- 资讯推送
     *  401 -- 通知设置
     *
     *  @param ver
     *  1
     *
     *  @param data
     *  以cmd 对应不同而异
     * </pre>
     *
     * @return errCode: 错误码
     */
    public final int handleResponse(Context context , String responseJson) {
        // Result codes: -11 for null input, -12 for unparsable JSON, -13 for a cmd outside 0..998
        // that is not 2001; otherwise 0 or whatever dispatchCommand returns.
        int errCode = -1;
        // Counted for every arrival before any validation, so null and malformed payloads are
        // included.
        AnalyticsReporter.trackEvent(context, "push_arrive_all");
        if (null == responseJson) {
            errCode = -11;
        } else {
            int cmd = -1;
            int ver = -1;
            String dataJson = "";
            //简单验证
            try {
                JSONObject responseObj = new JSONObject(responseJson);
                // optInt yields 0 when cmd is absent or not numeric. 0 passes the range check and
                // ends in dispatchCommand's default branch with -101.
                cmd = responseObj.optInt("cmd");
                ver = responseObj.optInt("ver");
                // data stays text and is parsed again by each handler; optString gives an empty
                // string when it is missing.
                dataJson = responseObj.optString("data"); // 目前具体的内容为json文本
                errCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
                errCode = -12;
            }

            if (errCode == 0) {
                //- 验证命令合法性
                if (cmd >= 0 && cmd < 999) {
                    AnalyticsReporter.trackEvent(context, "push_arrive_hotoday");
                    // A 302 news push is dropped while push is disabled in settings, and errCode
                    // stays 0. Other cmd values in range are still dispatched.
                    if(302 == cmd && !AppSettingsPrefs.isPushEnabled(context)){
                        LogFactory.createLog().i("资讯推送不展示");
                    } else {
                        errCode = dispatchCommand(context,cmd, ver, dataJson);
                    }
                } else if(cmd == 2001 ) {
                    //- 升级命令
                    PushUpdateData data = PushUpdateData.parse(dataJson);
                    // The 2001 upgrade command ignores the push setting and leaves errCode at 0.
                    NotificationHelper.showUpdateNotification(context, data);
                } else {
                    errCode = -13;
                    log.v("cmd:" + cmd + " unknown !");
                }
            }
        }

        log.v("onReponse() retCode:" + errCode);
        return errCode;
    }

    private final int dispatchCommand(Context context,int cmd, int ver, String dataJson) {
        // Stays -1 for 401, 402, 501, 502 and 601, since those handlers return nothing. Only 302
        // and unlisted codes change it.
        int errCode = -1;
        switch (cmd) {
            case 302:
                //资讯推送
                cacheAdPreload(XZAplication.getInstance(), dataJson);

                // The same data text is parsed for ad preloading above and as a NewsItem here. A
                // null result makes saveToHistory skip and deliverNews return -1000.
                NewsItem newsItem = NewsItem.NewsItemParser.fromString(dataJson);
                LogFactory.createLog("@@").i("push 资讯 scenario值="+(newsItem != null ? newsItem.scenario : null));

                // History is written before delivery, so duplicates and expired items that
                // deliverNews rejects are still saved.
                saveToHistory(context, newsItem);
                errCode = deliverNews(context,cmd, ver, newsItem);
                break;
            case 401:
                //通知设置的推送
                PushConfig pushConfig = PushConfig.ConfigParser.fromString(dataJson);
                // A missing config, a missing lockScreenConfig or a delayRequestTime of 0
                // schedules nothing.
                if (null!=pushConfig&&null!=pushConfig.lockScreenConfig && pushConfig.lockScreenConfig.delayRequestTime != 0) {
                    LockAlarmScheduler.scheduleRandomAlarm(context, pushConfig.lockScreenConfig.delayRequestTime);
                }
                break;
            case 402:
                //广告推送
                cacheAdPreload(XZAplication.getInstance(), dataJson);
                break;
            case 501:
            case 502:
            case 601:
                PushNotifier.handlePushByCmd(context, dataJson, cmd);
                break;
            default:
                errCode = -101;
                log.v("can not handle the cmd:" + cmd + " and we will drop this notification , app is [not running] !");
                break;
        }

        return errCode;
    }

    /**
     * Runs the 302 steps directly, with no push-enabled check, no cmd routing and no returned
     * code. Here history is saved after delivery, not before.
     */
    public void handlePush(Context context, int cmd, int ver, String dataJson) {
        cacheAdPreload(XZAplication.getInstance(), dataJson);

        NewsItem newsItem = NewsItem.NewsItemParser.fromString(dataJson);
        deliverNews(context,cmd, ver, newsItem);
        saveToHistory(context, newsItem);
    }

    /**
     * Copies the push fields into a history record with a fixed scenario and jumpType 0.
     * listImages stays null when the item has no image.
     */
    private void saveToHistory(Context context, NewsItem newsItem) {
        if (newsItem != null) {
            FlowNewsinfo newsInfo = new FlowNewsinfo();
            newsInfo.scenario = "0x0308ff";
            newsInfo.contentId = newsItem.contentId;
            newsInfo.title = newsItem.pushTitle;
            newsInfo.source = newsItem.publisher;
            newsInfo.imageUrl = newsItem.image != null ? newsItem.image.imgUrl : null;
            newsInfo.link = newsItem.link;
            newsInfo.jumpType = 0;
            newsInfo.contentType = newsItem.contentType;
            // linkTypeText arrives as hex text, so "0x1A" becomes 26.
            newsInfo.linkType = parseHex(newsItem.linkTypeText);
            newsInfo.publishTime = String.valueOf(newsItem.pushTime);
            newsInfo.cpack = newsItem.cpack;
            if (newsItem.image != null) {
                newsInfo.listImages = new ArrayList<>();
                newsInfo.listImages.add(newsItem.image);
            }
            HistoryNewsManager.getInstance().saveNews(newsInfo, true , null);
        }
    }

    /**
     * Strips every "0x" or "0X" and reads the rest as base 16, so "0X10" gives 16. Null, empty or
     * unparsable text gives 0.
     */
    public static int parseHex(String hex) {
        int ret = 0;

        if (!TextUtils.isEmpty(hex)) {
            try {
                hex = hex.replace("0x", "").replace("0X", "");
                ret = Integer.valueOf(hex, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private final int deliverNews(Context appCtx,int cmd, int ver, NewsItem newsItem) {
        //-1000 解析异常
        //-1001不合法的版本
        //-1002不合法的标题
        //-1003不合法的摘要
        //-1004不合法的下线时间, 当前时间,小于下线时间
        //-1005重复push内容

        int errCode = -1;
        if (newsItem == null) {
            errCode = -1000;
        } else if (ver != 1) {
            errCode = -1001;
        } else if (TextUtils.isEmpty(newsItem.pushTitle)) {
            errCode = -1002;
        } else if (TextUtils.isEmpty(newsItem.pushDesc)) {
            errCode = -1003;
        } else {
            // Seconds, to match the unit of offlineTime, which is compared against this value.
            long curTime = System.currentTimeMillis() / 1000;
            //离线时间判断
            if (newsItem.offlineTime > 0 && (newsItem.offlineTime <= 0 || newsItem.offlineTime >= curTime)) {
                FlowNewsinfo flowNewsinfo = new FlowNewsinfo();
                try {
                    // A numeric content id becomes the newsId directly, so "12345" gives 12345;
                    // any other text falls back to its String hash.
                    flowNewsinfo.newsId = Long.valueOf((newsItem.contentId));
                } catch (Exception e) {
                    e.printStackTrace();
                    flowNewsinfo.newsId = Long.valueOf(newsItem.contentId.hashCode());
                }
                flowNewsinfo.contentId = newsItem.contentId;
                flowNewsinfo.linkType = newsItem.linkType;
                // Falls back to the push title when the item has no separate title.
                flowNewsinfo.title = TextUtils.isEmpty(newsItem.title) ? newsItem.pushTitle : newsItem.title;
                flowNewsinfo.summary = newsItem.pushDesc;
                flowNewsinfo.scenario = newsItem.scenario;
                flowNewsinfo.contentType = newsItem.contentType;
                flowNewsinfo.cpack = newsItem.cpack;
                flowNewsinfo.serverTime = newsItem.serverTime;
                flowNewsinfo.scenarioTarget = newsItem.scenarioTarget;
                flowNewsinfo.listImages = new ArrayList<>(1); //一个图片
                // The image is kept only if it has a non-empty surl or imgUrl.
                if (newsItem.image != null && (newsItem.image.surl.length()>0 || newsItem.image.imgUrl.length()>0)) {
                    flowNewsinfo.listImages.add(newsItem.image);
                }
                flowNewsinfo.publishTime = "";
                flowNewsinfo.source = newsItem.publisher;
                flowNewsinfo.url = newsItem.link;
                flowNewsinfo.loadingListPage = newsItem.loadingListPage;

                FlowNewsinfo.FlowNewsinfoJsonParser.fillDefaults(flowNewsinfo);

                //更新push区域的upack
                DataSdk.setRegion(newsItem.upack);

                //检测是否有重复push数据
                SharedPreferences pref = appCtx.getSharedPreferences("sdk_push_record_file" , Context.MODE_PRIVATE);
                long firstDate = System.currentTimeMillis();
                // The record is stored under the content id as "count_firstMillis".
                String fistAndCount = pref.getString(flowNewsinfo.contentId, "");
                long count = 1;
                try {
                    if(!TextUtils.isEmpty(fistAndCount)){
                        String[] values = fistAndCount.split("_");
                        if(null != values && values.length >= 2) {
                            // A stored "1_5000" read within 24 hours of 5000 ms becomes count 2,
                            // and the push is rejected with -1005. After 24 hours the count
                            // restarts at 1 with the current time.
                            count = Long.valueOf(values[0]);
                            firstDate = Long.valueOf(values[1]);
                            count++;
                            //1天内重复push
                            if(Math.abs(System.currentTimeMillis() - firstDate) > 24 * 60 * 60 * 1000){
                                firstDate = System.currentTimeMillis();
                                count = 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A corrupt record is treated as a first arrival.
                    e.printStackTrace();
                    count = 1;
                    firstDate = System.currentTimeMillis();
                }
                SharedPreferences.Editor editor = pref.edit();
                // Written back every time, so each repeat inside the window raises the count while
                // firstDate stays at the window start.
                editor.putString(flowNewsinfo.contentId, count + "_" +firstDate);
                editor.apply();
                if(count > 1) {
                    log.v("repeat push content_id："+flowNewsinfo.contentId+" count:"+count);
                    AnalyticsReporter.trackEventWithLabel(appCtx, "push_repeat", flowNewsinfo.title);
                    errCode= -1005 ;
                } else {
                    NotificationHelper.showNotification(appCtx, flowNewsinfo, newsItem);

                    // Briefly wake the screen if it is off
                    PowerManager pw = (PowerManager)appCtx.getSystemService(Context.POWER_SERVICE);
                    // The wake lock is acquired and released at once. ACQUIRE_CAUSES_WAKEUP turns
                    // the screen on at acquisition, so only a screen that is off is affected.
                    if (!pw.isScreenOn()) {
                        PowerManager.WakeLock wl = pw.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
                        wl.acquire();
                        wl.release();
                    }

                    AnalyticsReporter.trackEventWithLabel(appCtx, "push_arrive", flowNewsinfo.title);

                    AppsFlyerLib.getInstance().trackEvent(appCtx.getApplicationContext(), AnalyticsKeys.PUSH_ARRIVE, null);
                    //广告的预启动
                    AdManager.getInstance().preLoadAd(XZAplication.getInstance(),"MAINHOME_PUSH_ACTIVITY","10","");
                    // PushActivity is started only when the app is in the background; in the
                    // foreground only the notification is shown.
                    if (ActivityLifecycleManager.requireInstance().isBackground()) {
                        PushActivity.startPushIntent(appCtx, flowNewsinfo.contentId);
                    }
                    
                    // 1 marks a shown notification and is the only positive code.
                    errCode = 1;
                }
            } else {
                log.v("invalid："+newsItem.offlineTime + " now:" + curTime);
                errCode = -1004;
            }
        }

        return errCode;
    }

    /**
     * Only the ad_preload array of the data object is used. Malformed JSON is printed and ignored,
     * and null or empty data does nothing.
     */
    private static void cacheAdPreload(Context context, String dataJson) {
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                JSONObject jsonObject = new JSONObject(dataJson);
                LogFactory.createLog("PUSH_AD_PRELOAD").i(jsonObject);
                if (jsonObject.has("ad_preload")) {
                    preloadAdList(context, jsonObject.optJSONArray("ad_preload"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void preloadAdList(Context context, JSONArray jsonArray) {
        // Null or empty arrays return before parsing.
        if (jsonArray == null || jsonArray.length() == 0) {
            return ;
        }

        List<AdPreloadModel> list = AdPreloadModel.parseAll(jsonArray);

        AdPreloader.getInstance().preloadSpaces(context, list);
    }
}
