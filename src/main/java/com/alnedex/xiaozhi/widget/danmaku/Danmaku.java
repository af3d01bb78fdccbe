package com.alnedex.xiaozhi.widget.danmaku;

import com.alnedex.model.detail.NewsDetailComment;

/**
 * One comment shown as a scrolling bubble.
 */
public class Danmaku {

    public final NewsDetailComment comment;

    public Danmaku(NewsDetailComment comment) {
        this.comment = comment;
    }

    public String getCommentId() {
        return comment.commentId;
    }

    public String getContent() {
        return comment.content;
    }

    public String getUserName() {
        return comment.userName;
    }

    public String getUserSimpleName() {
        return comment.userSimpleName;
    }

    public String getUserAddress() {
        return comment.userAddress;
    }

    public String getUserId() {
        return comment.userId;
    }

    public String getAvatar() {
        return comment.userPhoto;
    }

    public boolean isLiked() {
        return comment.isLiked;
    }
}
