/*
 * Turns one news entry's JSON into an object of flat public fields. fromString parses text and
 * hands the object to fromJson, which reads every key with a default, decodes link_type and
 * content_type through FlowNewsinfo's parseHexInt while also keeping link_type's raw text, pulls
 * priority, layout and bg_color from a nested notification_style object, and ends with
 * fillDefaults. listFromJson splits a response's data array into one JSON string per entry, text
 * of the kind fromString accepts.
 */
package com.alnedex.model.news;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻相关的实体类
 */
public class NewsItem {
    public String contentId;
    public String scenario;
    public int linkType;
    public String linkTypeText;     // 新闻链接跳转的类型
    public int contentType;
    public String upack;
    public String cpack;
    public long serverTime;
    public String pushTitle;        // 推送标题
    public String pushDesc;         // 推送描述
    public int priority;
    public String title;            // 标题
    public String publisher;
    public Imgs image;              // 新闻图片集合
    public int layout;              // 展示方式
    public String link;
    public String bgColor;
    public long offlineTime;        // 离线时间
    public String scenarioTarget;
    public long pushTime;           // 推送时间
    public int loadingListPage;     // 当前新闻所在列表的页码

    public static final class NewsItemParser {
        public static NewsItem fromString(String newsItem) {
            NewsItem ret = null;
            try {
                // A null string returns null, and text that is not a JSON object makes the
                // JSONObject constructor throw, caught below, so the result is also null.
                ret = newsItem == null ? null : fromJson(new JSONObject(newsItem));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        public static NewsItem fromJson(JSONObject newsItemObj) {
            if (newsItemObj == null) {
                return null;
            }

            NewsItem ret = new NewsItem();
            try {
                ret.contentId = newsItemObj.optString("content_id", "");
                ret.scenario = newsItemObj.optString("scenario", "");
                // The same link_type value feeds two fields: linkType holds parseHexInt's number
                // and linkTypeText the string as read.
                ret.linkType = FlowNewsinfo.FlowNewsinfoJsonParser.parseHexInt(newsItemObj.optString("link_type", ""));
                ret.linkTypeText = newsItemObj.optString("link_type", "");
                ret.contentType = FlowNewsinfo.FlowNewsinfoJsonParser.parseHexInt(newsItemObj.optString("content_type", ""));
                ret.upack = newsItemObj.optString("upack", "");
                ret.cpack = newsItemObj.optString("cpack", "");
                // optLong and optInt without a default give 0 for a missing or non-numeric key, so
                // serverTime, offlineTime, pushTime and loadingListPage read 0 then.
                ret.serverTime = newsItemObj.optLong("server_time");
                ret.pushTitle = newsItemObj.optString("push_title", "");
                ret.pushDesc = newsItemObj.optString("push_desc", "");
                ret.title = newsItemObj.optString("title", "");
                ret.publisher = newsItemObj.optString("publisher", "");
                ret.link = newsItemObj.optString("link", "");
                ret.offlineTime = newsItemObj.optLong("offline_time");
                ret.pushTime = newsItemObj.optLong("push_time");
                ret.loadingListPage = newsItemObj.optInt("loading_list_page");

                // A missing or non-object image key gives null here, and that null is what goes to
                // Imgs.ImgsJsonParser.parse.
                JSONObject imageImgs = newsItemObj.optJSONObject("image");
                ret.image = Imgs.ImgsJsonParser.parse(imageImgs);

                JSONObject style = newsItemObj.optJSONObject("notification_style");
                // Without notification_style, priority and layout stay 0 and bgColor stays null
                // until fillDefaults turns it into an empty string.
                if (style != null) {
                    ret.priority = style.optInt("priority");
                    ret.layout = style.optInt("layout");
                    ret.bgColor = style.optString("bg_color", "");
                }

                ret.scenarioTarget = newsItemObj.optString("scenario_target", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fillDefaults(ret);

            return ret;
        }

        public static ArrayList<String> listFromJson(JSONObject jsonObject) {
            // Returns null, not an empty list, when the input is null or data is missing or empty.
            ArrayList<String> ret = null;
            if (jsonObject == null) {
                return ret;
            }

            try {
                ret = null;

                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    // Sized to the array length up front, since at most one string is added per
                    // element.
                    ret = new ArrayList<String>(dataArray.length());
                    for (int i = 0; i < dataArray.length(); i++) {
                        String itemJson = null;
                        JSONObject newsItemObj = dataArray.optJSONObject(i);
                        itemJson = newsItemObj.toString();
                        if (itemJson == null) {
                            continue;
                        }
                        ret.add(itemJson);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Only String fields are touched: each null becomes an empty string, while image and the
         * numeric fields keep their values.
         */
        public static void fillDefaults(NewsItem newsItem) {
            if (newsItem == null) {
                return;
            }
            if (newsItem.contentId == null) {
                newsItem.contentId = "";
            }
            if (newsItem.scenario == null) {
                newsItem.scenario = "";
            }
            if (newsItem.upack == null) {
                newsItem.upack = "";
            }
            if (newsItem.cpack == null) {
                newsItem.cpack = "";
            }
            if (newsItem.pushTitle == null) {
                newsItem.pushTitle = "";
            }
            if (newsItem.pushDesc == null) {
                newsItem.pushDesc = "";
            }
            if (newsItem.title == null) {
                newsItem.title = "";
            }
            if (newsItem.publisher == null) {
                newsItem.publisher = "";
            }
            if (newsItem.link == null) {
                newsItem.link = "";
            }
            if (newsItem.linkTypeText == null) {
                newsItem.linkTypeText = "";
            }
            if (newsItem.bgColor == null) {
                newsItem.bgColor = "";
            }
            if (newsItem.scenarioTarget == null) {
                newsItem.scenarioTarget = "";
            }
        }
    }
}
