/*
 * Turns server JSON into NewsDetailComment objects. parseCommentList walks the commentList array
 * and hands each entry to parseComment, which fills the flat fields and recurses into any
 * subCommentList. parseDetailComment handles a different shape: a single comment with its news
 * header (read by parseFlowNewsInfo), an optional replied-to comment and report pack strings. All
 * JSON key names live in the static fields, so every parser reads the same keys. JSON errors are
 * caught and logged, so callers get partly filled results instead of exceptions.
 */
package com.alnedex.model.detail;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses comment JSON into {@link NewsDetailComment}.
 */
public class DetailCommentParser {

    /**
     * Key names are public, non-final statics, so any code that reassigns one changes what every
     * parser below reads.
     */
    public static String keyCommContent = "commContent";
    public static String keyCommDislike = "commDislike";
    public static String keyCommId = "commId";
    public static String keyCommLike = "commLike";
    public static String keyCommStatus = "commStatus";
    public static String keyCommInsertTime = "commInsertTime";
    public static String keyCommUpdTime = "commUpdTime";
    public static String keyContentId = "contentId";
    public static String keyContentType = "contentType";
    public static String keyUserId = "userId";
    public static String keyUserName = "userName";
    public static String keyUserSimpleName = "userSimpleName";
    public static String keyUserAddress = "userAddress";
    public static String keyUserPhoto = "userPhoto";
    /*sub comments*/
    public static String keySubCommentList = "subCommentList";
    public static String keyCommentList = "commentList";
    public static String keyIsUserPointLikeComment = "isUserPointLikeComment";
    public static String keyTotalCnt = "totalCnt";
    /*头部的新闻信息*/
    public static String keyDisplay = "display";
    public static String keyLink = "link";
    public static String keyLinkType = "link_type";
    public static String keyTitle = "title";
    public static String keyUid = "uid";
    public static String keyContent = "content";
    /*举报消息信息，评论的上级*/
    public static String keyReplyComment = "replyComment";
    public static String keyReport = "report";
    public static String keyCpack = "cpack";
    public static String keyUpack = "upack";


    /**
     * The list is created before any parsing. If commentList is missing or not an array,
     * getJSONArray throws, the catch logs it and an empty list is returned. If an entry fails
     * partway through, the comments parsed before it are kept.
     */
    public static ArrayList<NewsDetailComment> parseCommentList(Context context, JSONObject object) {
        ArrayList<NewsDetailComment> rets = null;
        JSONArray jArray;
        try {
            rets = new ArrayList<NewsDetailComment>();
            jArray = object.getJSONArray(keyCommentList);
            int length = 0;
            if (jArray != null && jArray.length() > 0) {
                length = jArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    NewsDetailComment comment = parseComment(context, jObject);
                    if (comment != null) {
                    	// Only top-level entries get itemType 9; sub-comments built inside
                    	// parseComment keep whatever itemType they start with.
                    	comment.itemType = 9;
                        rets.add(comment);
                    }
                }
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }

        return rets;
    }

    /**
     * Creates the comment before reading any field, so the result is never null, and missing keys
     * fall back to optString's empty string, 0 or false. Sub-comments are parsed by calling this
     * method recursively, so nested lists at any depth are kept.
     */
    public static NewsDetailComment parseComment(Context context, JSONObject object) {
        NewsDetailComment rets = null;
        try {
            rets = new NewsDetailComment();
            rets.content = object.optString(keyCommContent);
            rets.dislikeCount = object.optInt(keyCommDislike);
            rets.commentId = object.optString(keyCommId);
            rets.likeCount = object.optInt(keyCommLike);
            rets.status = object.optInt(keyCommStatus);
            rets.insertTime = object.optLong(keyCommInsertTime);
            rets.updateTime = object.optLong(keyCommUpdTime);
            rets.contentId = object.optString(keyContentId);
            rets.contentType = object.optString(keyContentType);
            rets.userId = object.optString(keyUserId);
            rets.userName = object.optString(keyUserName);
            rets.userSimpleName = object.optString(keyUserSimpleName);
            rets.userAddress = object.optString(keyUserAddress);
            rets.userPhoto = object.optString(keyUserPhoto);
            rets.isLiked = object.optBoolean(keyIsUserPointLikeComment);

            // has() is true even when the value is not an array; getJSONArray then throws, and the
            // comment is returned with its flat fields set and subComments null. A bad entry
            // mid-list leaves subComments partly filled.
            if (object.has(keySubCommentList)) {
                JSONArray jArray = object.getJSONArray(keySubCommentList);
                int length = 0;
                if (jArray != null && jArray.length() > 0) {
                    length = jArray.length();
                    // subComments stays null, not empty, when the list is absent or has no
                    // entries, so readers must null-check it.
                    rets.subComments = new ArrayList<NewsDetailComment>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        NewsDetailComment comment = parseComment(context, jObject);
                        if (comment != null) {
                            rets.subComments.add(comment);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }

        return rets;
    }

    /**
     * Uses only opt* getters, so missing pieces leave fields at their defaults instead of failing;
     * isValid on the result tells whether the header, the comment and its reply all arrived.
     */
    public static NewsDetailComment parseDetailComment(JSONObject detailObj) {

        if (detailObj == null) {
            return null;
        }

        NewsDetailComment newsDetailComment = new NewsDetailComment();

        JSONObject contentObj = detailObj.optJSONObject(keyContent);
        // optJSONObject returns null when content is missing. parseFlowNewsInfo then fails on its
        // first getString, catches that and still returns an empty FlowNewsinfo, so newsInfo is
        // never null.
        newsDetailComment.newsInfo = parseFlowNewsInfo(contentObj);

        JSONObject commentObj = detailObj.optJSONObject("comment");
        if (commentObj != null) {

            // Reads only a subset of the keys parseComment reads, plus uid, which parseComment
            // does not read.
            newsDetailComment.commentId = commentObj.optString(keyCommId);
            newsDetailComment.content = commentObj.optString(keyCommContent);
            newsDetailComment.userName = commentObj.optString(keyUserName);

            newsDetailComment.userPhoto = commentObj.optString(keyUserPhoto);
            newsDetailComment.uid = commentObj.optString(keyUid);
            newsDetailComment.userId = commentObj.optString(keyUserId);
            newsDetailComment.insertTime = commentObj.optLong(keyCommInsertTime);

            JSONObject replyObj = commentObj.optJSONObject(keyReplyComment);
            if (replyObj != null) {
                // The replied-to comment is read with the same keys as its parent, but without its
                // own reply or report fields.
                NewsDetailComment replyDetailComment = new NewsDetailComment();
                replyDetailComment.commentId = replyObj.optString(keyCommId);
                replyDetailComment.content = replyObj.optString(keyCommContent);
                replyDetailComment.userName = replyObj.optString(keyUserName);
                replyDetailComment.userPhoto = replyObj.optString(keyUserPhoto);
                replyDetailComment.uid = replyObj.optString(keyUid);
                replyDetailComment.userId = replyObj.optString(keyUserId);
                replyDetailComment.insertTime = replyObj.optLong(keyCommInsertTime);

                newsDetailComment.replyComment = replyDetailComment;
            }
        }

        JSONObject reportObj = detailObj.optJSONObject(keyReport);
        if (reportObj != null) {
            newsDetailComment.cpack = reportObj.optString(keyCpack);
            newsDetailComment.upack = reportObj.optString(keyUpack);
        }else {
            // Without a report object, both packs become empty strings rather than staying null.
            newsDetailComment.cpack = "";
            newsDetailComment.upack = "";
        }

        return newsDetailComment;
    }

    /**
     * 解析评论列表头部新闻信息
     */
    public static FlowNewsinfo parseFlowNewsInfo(JSONObject contentObj) {

        // getString throws on the first missing key, so the fields are filled in order and each
        // one after the failing key keeps its default. For example, if link_type is absent, title
        // is not read even when present.
        FlowNewsinfo newsinfo = new FlowNewsinfo();

        try {
            newsinfo.contentId = contentObj.getString(keyContentId);
            newsinfo.displayStr = contentObj.getString(keyDisplay);
            newsinfo.link = contentObj.getString(keyLink);
            newsinfo.linkTypeText = contentObj.getString(keyLinkType);
            // linkType is parsed only from non-empty text; otherwise it keeps whatever
            // FlowNewsinfo starts with, and isValid needs it above 0.
            if (!TextUtils.isEmpty(newsinfo.linkTypeText)) {
                newsinfo.linkType = FlowNewsinfo.FlowNewsinfoJsonParser.parseHexInt(newsinfo.linkTypeText);
            }

            newsinfo.title = contentObj.getString(keyTitle);

        } catch (Exception e) {
            LogFactory.createLog().w("评论 push 解析失败： " + e);
        }

        return newsinfo;
    }
}
