/*
 * Abstract base for entries in the comment message list. Each entry wraps a comment and a
 * timestamp. Subclasses supply the icon, the display text and the selection behaviour. The natural
 * ordering is newest first, so sorting a list of entries puts recent items at the top.
 */
package com.alnedex.xiaozhi.message.comment;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.se.config.MustParam;

/**
 * 消息列表成员
 */

public abstract class CommentListItem implements Comparable {

    /**
     * The comment is fixed at construction. The timestamp can be changed later with setTimestamp,
     * which also changes the item's sort position.
     */
    private final NewsDetailComment comment;
    private long timestamp;

    @Override
    public int compareTo(@NonNull Object other) {
        // Any argument that is not a CommentListItem throws ClassCastException here.
        return compareByTimestamp((CommentListItem) other);
    }

    /**
     * Package-private, so only subclasses in this package can create entries.
     */
    CommentListItem(@NonNull NewsDetailComment comment, long timestamp) {
        this.comment = comment;
        this.timestamp = timestamp;
    }

    public NewsDetailComment getComment() {
        return comment;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @DrawableRes
    public abstract int getIconRes();

    public abstract CharSequence getDisplayText(Context context);

    public abstract boolean isSelected();

    public abstract void select();

    public String getTimeText(Context context) {
        // The time is formatted for the language configured in MustParam, not for the device
        // locale.
        return StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), timestamp);
    }

    /**
     * 按时间倒序：较新的排在前面
     */
    public int compareByTimestamp(@NonNull CommentListItem o) {
        // For example, this item at 100 against another at 200 returns 1, so this item sorts after
        // the newer one.
        if (timestamp < o.timestamp) {
            return 1;
        } else if (timestamp == o.timestamp) {
            return 0;
        } else {
            return -1;
        }
    }
}
