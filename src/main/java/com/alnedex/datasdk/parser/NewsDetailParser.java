/*
 * Turns a news-detail JSON response into a NewsDetailInfo: parse checks the response code and
 * hands successful responses to parseDetail, which copies each optional field it finds and builds
 * the paragraph list through parseParagraph. Missing keys leave fields untouched apart from two
 * defaults. A JSONException is logged rather than thrown, so callers get either null or a partly
 * filled object.
 */
package com.alnedex.datasdk.parser;

import android.content.Context;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.datasdk.model.SubscriptionStatus;
import com.alnedex.datasdk.model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailParser {
    /**
     * Returns null when obj is null, has no code, or the code is anything but 200; a code that is
     * not a number throws inside the try and is logged, also giving null.
     */
    public static NewsDetailInfo parse(Context context, JSONObject obj) {
        NewsDetailInfo ret = null;
        if (obj != null) {
            try {
                if (obj.has("code")) {
                    int code = obj.getInt("code");
                    if (code == 200) {
                        ret = parseDetail(context, obj);
                    }
                }
            } catch (JSONException e) {
                LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
            }
        }
        return ret;
    }

    /**
     * The object is created before any reads, so a JSONException midway returns it with only the
     * fields read before the failure.
     */
    public static NewsDetailInfo parseDetail(Context context, JSONObject jsonObject) {
        NewsDetailInfo DetailInfo = null;
        try {
            DetailInfo = new NewsDetailInfo();
            // An error_msg is only logged; it does not stop parsing or mark the result.
            if (jsonObject.has("error_msg")) {
                LogFactory.createLog().i("ParseNewsDetailInfo : " + jsonObject.getString("error_msg"));
            }
            if (jsonObject.has("server_time")) {
                DetailInfo.serverTime = jsonObject.getString("server_time");
            }
            if (jsonObject.has("upack")) {
                DetailInfo.upack = jsonObject.getString("upack");
            }
            if (jsonObject.has("cpack")) {
                DetailInfo.cpack = jsonObject.getString("cpack");
            }
            if (jsonObject.has("publish_time")) {
                DetailInfo.publishTime = jsonObject.getString("publish_time");
            }
            if (jsonObject.has("share_url")) {
                DetailInfo.shareUrl = jsonObject.getString("share_url");
            }
            if (jsonObject.has("favorite")) {
                DetailInfo.isCollected = jsonObject.getInt("favorite");
            }
            if (jsonObject.has("url")) {
                DetailInfo.url = jsonObject.getString("url");
            }
            // allow_comment falls back to 0 when absent, while other absent keys leave their field
            // unassigned.
            if (jsonObject.has("allow_comment")) {
                DetailInfo.allowComment = jsonObject.getInt("allow_comment");
            } else {
                DetailInfo.allowComment = 0;
            }
            if (jsonObject.has("headimage")) {
                DetailInfo.headImage = jsonObject.getString("headimage");
            }
            if (jsonObject.has("title")) {
                DetailInfo.title = jsonObject.getString("title");
            }
            if (jsonObject.has("source")) {
                DetailInfo.source = jsonObject.getString("source");
            }
            if (jsonObject.has("t_source")) {
                DetailInfo.tSource = jsonObject.getString("t_source");
            }
            if (jsonObject.has("source_type")) {
                DetailInfo.sourceType = jsonObject.getString("source_type");
            }

            if (jsonObject.has("t_source")) {
                DetailInfo.tSource = jsonObject.getString("t_source");
            }
            if (jsonObject.has("logourl")) {
                DetailInfo.logoUrl = jsonObject.getString("logourl");
            }

            if (jsonObject.has("comment_count")) {
                DetailInfo.commentCount = jsonObject.getString("comment_count");
            }

            if (jsonObject.has("html_paragraphs")) {
                DetailInfo.htmlParagraphs = jsonObject.getString("html_paragraphs");
            }

            if (jsonObject.has("paragraphs")) {
                JSONArray parragraphsArray = jsonObject.getJSONArray("paragraphs");
                // An empty paragraphs array leaves the paragraphs list unassigned rather than
                // empty. getJSONObject throws on an element that is not an object, which ends
                // parsing here and skips subscription_info and is_display_ad below.
                if (parragraphsArray.length() > 0) {
                    DetailInfo.paragraphs = new ArrayList<NewsDetailParagraph>();
                    for (int i = 0; i < parragraphsArray.length(); i++) {
                        NewsDetailParagraph paragraph = parseParagraph(parragraphsArray.getJSONObject(i));

                        if (paragraph != null) {
                            DetailInfo.paragraphs.add(paragraph);
                        }
                    }
                }

            }
            if (jsonObject.has("subscription_info")) {
                // optJSONObject yields null when subscription_info is not an object; that null
                // goes to SubscriptionStatus.parse.
                DetailInfo.subscriptionStatus = SubscriptionStatus.parse(jsonObject.optJSONObject("subscription_info"));
            }
            // Ads default to displayed (1) when the key is absent.
            DetailInfo.isDisplayAd = jsonObject.optInt("is_display_ad", 1);
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }
        return DetailInfo;
    }

    /**
     * Returns null only for null input; otherwise a paragraph whose fields stop filling at the
     * first JSONException, which is logged.
     */
    public static NewsDetailParagraph parseParagraph(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        NewsDetailParagraph NewsInfoOfDetailInfo = new NewsDetailParagraph();
        try {
            if (jsonObject.has("paragraph")) {
                NewsInfoOfDetailInfo.text = jsonObject.getString("paragraph");
            }
            if (jsonObject.has("has_ad_tag")) {
                // The has_ad_tag integer is stored in position; optInt gives 0 if the value is not
                // numeric.
                NewsInfoOfDetailInfo.position = jsonObject.optInt("has_ad_tag");
            }
            if (jsonObject.has("paragraph_image")) {
                // getJSONObject throws when paragraph_image or paragraph_video is not an object,
                // leaving the later fields of this paragraph unset.
                NewsInfoOfDetailInfo.imgs = Imgs.ImgsJsonParser.parse(jsonObject.getJSONObject("paragraph_image"));
            }
            if (jsonObject.has("paragraph_video")) {
                NewsInfoOfDetailInfo.video = VideoInfo.VideoInfoParser.fromJson(jsonObject.getJSONObject("paragraph_video"));
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("Parse Paragraphs : " + e.toString());
        }
        return NewsInfoOfDetailInfo;
    }
}
