/*
 * Message-list entry for a like notification on a comment. It keeps the current state value and
 * the value recorded by the last select(), and counts as selected while the two match. The
 * selection decides between the gray and colour icons, and the text is built from the current
 * state and the comment's content.
 */
package com.alnedex.xiaozhi.message.comment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alnedex.mata.R;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.xiaozhi.push.gcm.PushNotifier;

/**
 * 赞的消息
 */

public class ApprovalItem extends CommentListItem {

    private int state;
    private int originalState;

    public ApprovalItem(@NonNull NewsDetailComment comment, int state, int originalState, long timestamp) {
        super(comment, timestamp);
        this.state = state;
        this.originalState = originalState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean isSelected() {
        // Selection is lost whenever setState moves state away from the recorded value. For
        // example, with originalState 3, setState(4) makes this false until select() records 4.
        return state == originalState;
    }

    @Override
    public void select() {
        // Records the current state as seen, so a later setState with a different value makes the
        // item unselected again.
        originalState = state;
    }

    @Override
    public int getIconRes() {
        return isSelected() ? R.drawable.mensaje_approval_gray : R.drawable.mensaje_approval_colour;
    }

    @Override
    public CharSequence getDisplayText(Context context) {
        String content = getComment().content;
        return PushNotifier.buildLikeText(context, state, content);
    }
}
