package com.alnedex.xiaozhi.message;

import android.app.Activity;
import android.content.Context;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.xiaozhi.message.comment.ApprovalItem;
import com.alnedex.xiaozhi.message.comment.CommentIconItem;
import com.alnedex.xiaozhi.message.comment.CommentLike;
import com.alnedex.xiaozhi.message.comment.CommentListItem;
import com.alnedex.xiaozhi.message.db.CommentDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心的数据：回复我的评论和赞，来自本地 CommentDao，已读状态存在 prefs 中
 */
public class MessageManager {

    public static List<CommentListItem> getMessages(Context context) {
        List<CommentListItem> messages = new ArrayList<>();
        CommentDao dao = CommentDao.getInstance(context);
        for (NewsDetailComment comment : dao.getComments()) {
            NewsDetailComment reply = comment.replyComment;
            boolean read = SPUtils.getBoolean(context, "message_reply_read_" + reply.commentId, false);
            messages.add(new CommentIconItem(comment, read, reply.insertTime));
        }

        // 同一条评论的赞合并为一条消息，state 是赞的数量，originalState 是上次点开时的数量
        Map<String, ApprovalItem> approvals = new LinkedHashMap<>();
        for (CommentLike like : dao.getLikes()) {
            ApprovalItem item = approvals.get(like.getCommentId());
            if (item == null) {
                NewsDetailComment comment = new NewsDetailComment();
                comment.commentId = like.getCommentId();
                comment.content = like.getCommentContent();
                comment.contentId = like.getContentId();
                comment.newsInfo = new FlowNewsinfo();
                comment.newsInfo.contentId = like.getContentId();
                int readCount = SPUtils.getInt(context, "message_like_read_" + like.getCommentId(), 0);
                item = new ApprovalItem(comment, 0, readCount, like.getLikeTime());
                approvals.put(like.getCommentId(), item);
            }
            item.setState(item.getState() + 1);
            item.setTimestamp(Math.max(item.getTimestamp(), like.getLikeTime()));
        }
        messages.addAll(approvals.values());

        Collections.sort(messages);
        return messages;
    }

    public static void onReplyClicked(Activity activity, String replyId) {
        SPUtils.putBoolean(activity, "message_reply_read_" + replyId, true);
    }

    public static void onApprovalClicked(Activity activity, String commentId, int state) {
        SPUtils.putInt(activity, "message_like_read_" + commentId, state);
    }
}
