package com.alnedex.xiaozhi.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.message.comment.CommentLike;
import com.alnedex.xiaozhi.message.db.CommentDao;

/**
 * 评论互动：打开评论所在的新闻详情页（评论区在详情页中）
 */
public class CommentInteractionActivity extends Activity {

    public static void start(Context context, String commentId) {
        context.startActivity(new Intent(context, CommentInteractionActivity.class).putExtra("comment_id", commentId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowNewsinfo news = findNews(getIntent().getStringExtra("comment_id"));
        if (news != null) {
            DetailNavigator.openDetailSimple(this, news);
        }
        finish();
    }

    private FlowNewsinfo findNews(String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            return null;
        }
        CommentDao dao = CommentDao.getInstance(this);
        for (NewsDetailComment comment : dao.getComments()) {
            if (commentId.equals(comment.commentId)) {
                return comment.newsInfo;
            }
        }
        for (CommentLike like : dao.getLikes()) {
            if (commentId.equals(like.getCommentId())) {
                FlowNewsinfo news = new FlowNewsinfo();
                news.contentId = like.getContentId();
                return news;
            }
        }
        return null;
    }
}
