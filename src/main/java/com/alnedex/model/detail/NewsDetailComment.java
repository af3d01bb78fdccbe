/*
 * Holds one comment with its counters, author details, nested sub-comments, an optional news
 * header, the comment it replies to and report packs, and passes it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same field order, since the
 * Parcel is read back by position. isValid tells whether a single-comment payload carries a
 * complete news header, comment and replied-to comment.
 */
package com.alnedex.model.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.datasdk.model.FlowNewsinfo;

import java.util.List;

public class NewsDetailComment extends BaseDetail implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances and arrays; it is also passed to
     * createTypedArrayList to rebuild subComments.
     */
    public static final Creator<NewsDetailComment> CREATOR = new Creator<NewsDetailComment>() {
        @Override
        public NewsDetailComment createFromParcel(Parcel parcel) {
            return new NewsDetailComment(parcel);
        }

        @Override
        public NewsDetailComment[] newArray(int i) {
            return new NewsDetailComment[i];
        }
    };

    public String content;
    public int dislikeCount;
    public String commentId;
    public int likeCount;
    public int status;
    public long insertTime;
    public long updateTime;
    public String contentId;
    public String contentType;
    public List<NewsDetailComment> subComments;
    public String userId;
    @Deprecated
    public String userName;
    public String userSimpleName;
    public String userAddress;
    public String userPhoto;
    public boolean isLiked;

    public String uid;

    public FlowNewsinfo newsInfo;

    public NewsDetailComment replyComment;

    public String upack;

    public String cpack;

    /**
     * position is not written to the Parcel, so a copy rebuilt from one always starts again at -1.
     */
    public int position = -1;
    public boolean enabled = false;


    public NewsDetailComment() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side without the other shifts every later read.
     */
    protected NewsDetailComment(Parcel in) {
        content  = in.readString();
        dislikeCount  = in.readInt();
        commentId  = in.readString();
        likeCount  = in.readInt();
        status  = in.readInt();
        insertTime  = in.readLong();
        updateTime  = in.readLong();
        contentId  = in.readString();
        contentType   = in.readString();
        // Pairs with writeTypedList; a null list written there comes back as null here.
        subComments  = in.createTypedArrayList(CREATOR);
        userId  = in.readString();
        userName  = in.readString();
        userSimpleName  = in.readString();
        userAddress  = in.readString();
        userPhoto = in.readString();
        // Booleans travel as one byte, with 1 meaning true.
        isLiked = in.readByte() == 1;

        uid = in.readString();

        // readValue pairs with writeValue, which records a type tag, so a null newsInfo or
        // replyComment comes back as null.
        newsInfo = (FlowNewsinfo) in.readValue(FlowNewsinfo.class.getClassLoader());
        replyComment = (NewsDetailComment) in.readValue(NewsDetailComment.class.getClassLoader());
        cpack = in.readString();
        upack = in.readString();
        enabled = in.readByte() == 1;
    }

    /**
     * Whether the news info, the comment and the reply comment were all filled in.
     */
    public boolean isValid() {

        // The header counts only with a non-empty contentId, displayStr and title and a linkType
        // above 0.
        boolean mainParsed = (newsInfo != null && !TextUtils.isEmpty(newsInfo.contentId)
                    && !TextUtils.isEmpty(newsInfo.displayStr) && !TextUtils.isEmpty(newsInfo.title) && newsInfo.linkType > 0);

        boolean commentParsed = (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(uid) && insertTime > 0) ;

        // A comment with no replied-to comment is never valid, so this check only passes for
        // replies. Sub-comments, counters and report packs play no part in it.
        boolean reportCommentParsed = (replyComment != null && !TextUtils.isEmpty(replyComment.commentId) && !TextUtils.isEmpty(replyComment.content) && !TextUtils.isEmpty(replyComment.userName)
                && !TextUtils.isEmpty(replyComment.uid) && replyComment.insertTime > 0) ;

        return mainParsed && commentParsed && reportCommentParsed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(dislikeCount);
        dest.writeString(commentId);
        dest.writeInt(likeCount);
        dest.writeInt(status);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
        dest.writeString(contentId);
        dest.writeString(contentType);
        dest.writeTypedList(subComments);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userSimpleName);
        dest.writeString(userAddress);
        dest.writeString(userPhoto);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeString(uid);
        // For the Parcelable replyComment, writeValue calls its own writeToParcel, so a chain of
        // replies is written recursively.
        dest.writeValue(newsInfo);
        dest.writeValue(replyComment);
        dest.writeString(cpack);
        dest.writeString(upack);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

}
