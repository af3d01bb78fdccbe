/*
 * Creates and migrates the SQLite database "comment_message" used by CommentDao. Version 2 has two
 * tables: comment_push for reply notifications and comment_like for likes. A fresh install builds
 * both in onCreate. A database at version 1 gains only comment_like in onUpgrade, and its existing
 * comment_push rows are kept.
 */
package com.alnedex.xiaozhi.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库工具类，用于创建和升级数据库
 */

public class CommentDbHelper extends SQLiteOpenHelper {

    /**
     * 新建一个DbHelper，传入名称和版本号
     */
    public CommentDbHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on the next open, so
        // each new version needs its own branch there.
        super(context, "comment_message", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is TEXT, including the insert-time columns that CommentDao fills
        // with numbers.
        db.execSQL("CREATE TABLE comment_push ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content_id TEXT, "
                + "link_type TEXT, "
                + "display TEXT, "
                + "title TEXT, "
                + "link TEXT, "
                + "parent_comment_id TEXT, "
                + "parent_comment_content TEXT, "
                + "parent_comment_uid TEXT, "
                + "parent_comment_user_id TEXT, "
                + "parent_comment_user_name TEXT, "
                + "parent_comment_user_photo TEXT, "
                + "parent_comment_insert_time TEXT, "
                + "child_comment_id TEXT, "
                + "child_comment_content TEXT, "
                + "child_comment_uid TEXT, "
                + "child_comment_user_id TEXT, "
                + "child_comment_user_name TEXT, "
                + "child_comment_user_photo TEXT, "
                + "child_comment_insert_time TEXT, "
                + "cpack TEXT, "
                + "upack TEXT )");
        // This definition must stay identical to the one in onUpgrade, so that new and upgraded
        // installs end up with the same table.
        db.execSQL("CREATE TABLE comment_like ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content_id TEXT, "
                + "comment_id TEXT, "
                + "comment_content TEXT, "
                + "like_time TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the table added in version 2 is created here. comment_push already exists in a
        // version-1 database and is left untouched.
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE comment_like ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content_id TEXT, "
                    + "comment_id TEXT, "
                    + "comment_content TEXT, "
                    + "like_time TEXT )");
        }
    }
}
