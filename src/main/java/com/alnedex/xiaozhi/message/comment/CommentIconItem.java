/*
 * Message-list entry for a reply to the user's comment. It has a single selected flag that starts
 * from the constructor and is turned on by select(). The flag picks the gray or colour icon, and
 * the text comes from the attached reply comment.
 */
package com.alnedex.xiaozhi.message.comment;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.alnedex.mata.R;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.xiaozhi.push.gcm.PushNotifier;

/**
 * 回复我的消息
 */

public class CommentIconItem extends CommentListItem {

    private boolean selected;

    public CommentIconItem(@NonNull NewsDetailComment comment, boolean selected, long timestamp) {
        super(comment, timestamp);
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void select() {
        // Nothing in this class sets the flag back to false, so once selected the item stays
        // selected.
        selected = true;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return isSelected() ? R.drawable.mensaje_comment_gray : R.drawable.mensaje_comment_colour;
    }

    @Override
    public CharSequence getDisplayText(Context context) {
        // Stays null unless the item carries a reply comment, so callers get null for an item
        // without one.
        CharSequence text = null;
        if (getComment() != null && getComment().replyComment != null) {
            NewsDetailComment replyComment = getComment().replyComment;
            // The text shows the reply's author name and content, not the parent comment's.
            text = PushNotifier.buildReplyText(context, replyComment.userName, replyComment.content);
        }
        return text;
    }
}
