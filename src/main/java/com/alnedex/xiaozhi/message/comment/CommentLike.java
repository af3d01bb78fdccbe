/*
 * Record of one like on a comment: the content id, comment id, comment text and the time of the
 * like in milliseconds. It can be built directly, restored with a stored time, or parsed from a
 * push JSON payload with nested "content" and "comment" objects. isValid tells whether all three
 * text fields are non-empty.
 */
package com.alnedex.xiaozhi.message.comment;

import android.text.TextUtils;

import org.json.JSONObject;

public class CommentLike {

    private String contentId;
    private String commentId;
    private String commentContent;
    private long likeTime;

    public CommentLike(String contentId, String commentId, String commentContent) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.commentContent = commentContent;
        // Stamps the like with the current wall-clock time in epoch milliseconds, so likes built
        // this way, including those from fromJson, carry the time they were parsed.
        this.likeTime = System.currentTimeMillis();
    }

    public CommentLike(String contentId, String commentId, String commentContent, long likeTime) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.commentContent = commentContent;
        this.likeTime = likeTime;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getLikeTime() {
        return likeTime;
    }

    /**
     * All three strings must be non-empty; the time is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(commentContent);
    }

    /**
     * Returns null only for a null argument; otherwise a like is always returned, and callers
     * should check isValid before storing it.
     */
    public static CommentLike fromJson(JSONObject jsonObject) {
        CommentLike like = null;
        if (jsonObject != null) {
            String newsId = null;
            String commId = null;
            String commContent = null;
            // A missing "content" or "comment" object leaves its fields null. A missing key inside
            // a present object gives "" from optString. Either case makes isValid false.
            JSONObject content = jsonObject.optJSONObject("content");
            if (content != null) {
                newsId = content.optString("contentId");
            }
            JSONObject comment = jsonObject.optJSONObject("comment");
            if (comment != null) {
                commId = comment.optString("commId");
                commContent = comment.optString("commContent");
            }
            like = new CommentLike(newsId, commId, commContent);
        }
        return like;
    }
}
