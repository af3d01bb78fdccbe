package com.alnedex.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.log.LogFactory;

/**
 * 一个数据库的读写入口；出错时记日志，query 返回 null，insert 返回 -1，update/delete 返回 0
 */
public class DBUtil {

    private final SQLiteOpenHelper helper;

    DBUtil(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                     String groupBy, String having, String orderBy, String limit) {
        try {
            return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
            return null;
        }
    }

    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
            return null;
        }
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
            return -1;
        }
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
            return 0;
        }
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
            return 0;
        }
    }

    public synchronized void execSQL(String sql) {
        try {
            db().execSQL(sql);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }
    }
}
