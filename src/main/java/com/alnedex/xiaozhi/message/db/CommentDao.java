/*
 * Single point of access to the local comment database. It writes and reads two tables:
 * comment_push, one row per reply notification holding the news item, the parent comment and its
 * reply, and comment_like, one row per like. Every method opens the database, does its work and
 * closes it again, so no connection is held between calls. Read methods rebuild model objects
 * column by column, mirroring the columns written by the insert methods.
 */
package com.alnedex.xiaozhi.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.xiaozhi.message.comment.CommentLike;

import java.util.ArrayList;
import java.util.List;

/**
 * 評論本地數據檔
 */

public class CommentDao {

    /**
     * Created lazily on first getInstance and reused after that, so the helper is bound to the
     * Context of that first call.
     */
    private static CommentDao instance;

    private CommentDbHelper dbHelper;

    private CommentDao(Context context) {
        dbHelper = new CommentDbHelper(context);
    }

    public static CommentDao getInstance(Context context) {
        if (instance == null) {
            instance = new CommentDao(context);
        }
        return instance;
    }

    /**
     * comment.newsInfo and comment.replyComment must both be non-null, as their fields are read
     * without checks. Each call adds a new row, and no check is made for an existing copy of the
     * same comment.
     */
    public void insertComment(NewsDetailComment comment) {
        ContentValues values = new ContentValues();
        FlowNewsinfo newsInfo = comment.newsInfo;
        // The column names here must match the ones read in getComments and created in
        // CommentDbHelper.
        values.put("content_id", newsInfo.contentId);
        values.put("link_type", newsInfo.linkTypeText);
        values.put("display", newsInfo.displayStr);
        values.put("title", newsInfo.title);
        values.put("link", newsInfo.link);
        values.put("parent_comment_id", comment.commentId);
        values.put("parent_comment_content", comment.content);
        values.put("parent_comment_uid", comment.uid);
        values.put("parent_comment_user_id", comment.userId);
        values.put("parent_comment_user_name", comment.userName);
        values.put("parent_comment_user_photo", comment.userPhoto);
        // The column is declared TEXT, so SQLite stores this number as text. getComments reads it
        // back with getLong, which converts it.
        values.put("parent_comment_insert_time", comment.insertTime);
        NewsDetailComment childComment = comment.replyComment;
        values.put("child_comment_id", childComment.commentId);
        values.put("child_comment_content", childComment.content);
        values.put("child_comment_uid", childComment.uid);
        values.put("child_comment_user_id", childComment.userId);
        values.put("child_comment_user_name", childComment.userName);
        values.put("child_comment_user_photo", childComment.userPhoto);
        values.put("child_comment_insert_time", childComment.insertTime);
        values.put("cpack", comment.cpack);
        values.put("upack", comment.upack);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("comment_push", null, values);
        // Closed after every write, so the next call gets a freshly opened database.
        db.close();
    }

    public List<NewsDetailComment> getComments() {
        List<NewsDetailComment> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All rows and all columns are fetched with no ordering, so the list is not sorted by
        // time.
        Cursor cursor = db.query("comment_push", null, null, null, null, null, null);
        // An empty table, or a null cursor, yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            // Column positions are looked up once, before the row loop, rather than on every row.
            int contentIdIndex = cursor.getColumnIndex("content_id");
            int linkTypeIndex = cursor.getColumnIndex("link_type");
            int displayIndex = cursor.getColumnIndex("display");
            int titleIndex = cursor.getColumnIndex("title");
            int linkIndex = cursor.getColumnIndex("link");
            int pCommentIdIndex = cursor.getColumnIndex("parent_comment_id");
            int pCommentContentIndex = cursor.getColumnIndex("parent_comment_content");
            int pUidIndex = cursor.getColumnIndex("parent_comment_uid");
            int pCommentUserIdIndex = cursor.getColumnIndex("parent_comment_user_id");
            int pCommentUserNameIndex = cursor.getColumnIndex("parent_comment_user_name");
            int pCommentUserPhotoIndex = cursor.getColumnIndex("parent_comment_user_photo");
            int pInsertTimeIndex = cursor.getColumnIndex("parent_comment_insert_time");
            int cCommentIdIndex = cursor.getColumnIndex("child_comment_id");
            int cCommentContentIndex = cursor.getColumnIndex("child_comment_content");
            int cUidIndex = cursor.getColumnIndex("child_comment_uid");
            int cCommentUserIdIndex = cursor.getColumnIndex("child_comment_user_id");
            int cCommentUserNameIndex = cursor.getColumnIndex("child_comment_user_name");
            int cCommentUserPhotoIndex = cursor.getColumnIndex("child_comment_user_photo");
            int cInsertTimeIndex = cursor.getColumnIndex("child_comment_insert_time");
            int cpackIndex = cursor.getColumnIndex("cpack");
            int upackIndex = cursor.getColumnIndex("upack");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FlowNewsinfo newsInfo = new FlowNewsinfo();
                newsInfo.contentId = cursor.getString(contentIdIndex);
                newsInfo.linkTypeText = cursor.getString(linkTypeIndex);
                newsInfo.displayStr = cursor.getString(displayIndex);
                newsInfo.title = cursor.getString(titleIndex);
                newsInfo.link = cursor.getString(linkIndex);
                // Only the text forms of display and link type are stored. The numeric fields are
                // rebuilt here from that text with parseHexInt.
                newsInfo.display = FlowNewsinfo.FlowNewsinfoJsonParser.parseHexInt(newsInfo.displayStr);
                newsInfo.linkType = FlowNewsinfo.FlowNewsinfoJsonParser.parseHexInt(newsInfo.linkTypeText);
                NewsDetailComment comment = new NewsDetailComment();
                comment.newsInfo = newsInfo;
                comment.commentId = cursor.getString(pCommentIdIndex);
                comment.content = cursor.getString(pCommentContentIndex);
                comment.uid = cursor.getString(pUidIndex);
                comment.userId = cursor.getString(pCommentUserIdIndex);
                comment.userName = cursor.getString(pCommentUserNameIndex);
                comment.userPhoto = cursor.getString(pCommentUserPhotoIndex);
                comment.insertTime = cursor.getLong(pInsertTimeIndex);
                // The reply comment is restored only with its own comment fields. It gets no
                // newsInfo, cpack or upack of its own.
                NewsDetailComment cComment = new NewsDetailComment();
                cComment.commentId = cursor.getString(cCommentIdIndex);
                cComment.content = cursor.getString(cCommentContentIndex);
                cComment.uid = cursor.getString(cUidIndex);
                cComment.userId = cursor.getString(cCommentUserIdIndex);
                cComment.userName = cursor.getString(cCommentUserNameIndex);
                cComment.userPhoto = cursor.getString(cCommentUserPhotoIndex);
                cComment.insertTime = cursor.getLong(cInsertTimeIndex);
                // Rebuilds the same parent-and-reply pair that insertComment stored from
                // comment.replyComment.
                comment.replyComment = cComment;
                comment.cpack = cursor.getString(cpackIndex);
                comment.upack = cursor.getString(upackIndex);
                list.add(comment);
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        return list;
    }

    /**
     * Likes are appended without a duplicate check, so liking the same comment twice gives two
     * rows, and countLikes counts both.
     */
    public void insertLike(CommentLike like) {
        ContentValues values = new ContentValues();
        values.put("content_id", like.getContentId());
        values.put("comment_id", like.getCommentId());
        values.put("comment_content", like.getCommentContent());
        // Stored as epoch milliseconds in a TEXT column and read back with getLong in getLikes.
        values.put("like_time", like.getLikeTime());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("comment_like", null, values);
        db.close();
    }

    /**
     * Returns every stored like with its original time. There is no ordering, and an empty table
     * gives an empty list.
     */
    public List<CommentLike> getLikes() {
        List<CommentLike> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("comment_like", null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int indexContentId = cursor.getColumnIndex("content_id");
            int indexCommentId = cursor.getColumnIndex("comment_id");
            int indexCommentContent = cursor.getColumnIndex("comment_content");
            int indexLikeTime = cursor.getColumnIndex("like_time");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String contentId = cursor.getString(indexContentId);
                String commentId = cursor.getString(indexCommentId);
                String commentContent = cursor.getString(indexCommentContent);
                long timestamp = cursor.getLong(indexLikeTime);
                CommentLike like = new CommentLike(contentId, commentId, commentContent, timestamp);
                result.add(like);
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        return result;
    }

    /**
     * The count is the number of comment_like rows whose comment_id equals the argument. For
     * example, two insertLike calls for comment "42" give 2.
     */
    public int countLikes(String commentId) {
        int result = 0;
        String[] args = {commentId};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The id is passed as a bound argument rather than pasted into the selection string.
        Cursor cursor = db.query("comment_like", null, "comment_id = ?", args, null, null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        db.close();
        return result;
    }
}
