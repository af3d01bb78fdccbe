/*
 * Stores offline-downloaded news items in the offline_download table of NewsDatabase, with a
 * unique index on content_id. Each row holds the item blob along with scenario, type, read flag,
 * add time and language. Callers insert rows, update the read flag and blob, or delete rows by id,
 * by language or all at once. queryDownloads returns only the blobs for one language, optionally
 * narrowed to one scenario, newest first with an optional row limit. The count methods run a full
 * SELECT and count the cursor rows; only the Context constructor sets db.
 */
package com.alnedex.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;

import java.util.ArrayList;

/**
 * 离线下载记录表
 */
public class OfflineDownloadDao implements IDatabaseDao {

    public DBUtil db;

    public OfflineDownloadDao() {
    }

    public OfflineDownloadDao(Context context) {
        db = DBUtilFactory.getDBUtil(context.getApplicationContext(), NewsDatabase.class);
    }


    public ArrayList<DataColumn> getColumns() {
        ArrayList<DataColumn> columns = new ArrayList<>();
        columns.add(new DataColumn("content_id", DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn("scenario", DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn("content_type", DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn("ifread", DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn("flow_news", DataColumn.DataType.BLOB, null, false));
        columns.add(new DataColumn("add_time", DataColumn.DataType.INTEGER, null, false)); //添加时间
        columns.add(new DataColumn("language", DataColumn.DataType.TEXT, null, false)); //语言
        return columns;
    }


    @Override
    public void createDao(SQLiteDatabase db) {
        DbTableUtils.createTable(db, "offline_download", getColumns());
        // Because content_id is unique, a second insertDownload with the same id conflicts instead
        // of adding a row, so changes to an existing id go through updateDownload.
        DbTableUtils.createUniqueIndex(db, "content_id", "offline_download", new String[]{"content_id"});
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVerion, int newVersion) {
        if (oldVerion < newVersion) {
            createDao(db);
        }
    }

    public void insertDownload(String contentId,
                               String scenario,
                               int contentType,
                               int ifRead,
                               byte[] flowNews,
                               long timestamp,
                               String language) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("scenario", scenario);
        values.put("content_type", contentType);
        values.put("ifread", ifRead);
        values.put("flow_news", flowNews);
        values.put("add_time", timestamp);
        values.put("language", language);
        // content_type is passed as the null-column hint that insert takes for an otherwise empty
        // row.
        db.insert("offline_download", "content_type", values);
    }

    public void deleteDownload(String contentId) {
        String[] selectionArgs = new String[]{contentId};
        db.delete("offline_download", "content_id = ?", selectionArgs);
    }

    public void updateDownload(String contentId,
                                 int ifRead,
                                 byte[] itemData) {
        // Only ifread and flow_news change; scenario, add_time and language stay as first
        // inserted.
        String[] selectionArgs = new String[]{contentId};
        ContentValues values = new ContentValues();
        values.put("ifread", ifRead);
        values.put("flow_news", itemData);
        db.update("offline_download", values, "content_id = ?", selectionArgs);
    }

    public ArrayList<byte[]> queryDownloads(String scenario, int limit, String language) {
        ArrayList<byte[]> values;
        String selection;
        String[] selectionArgs;

        selection = "language = ? ";
        selectionArgs =  new String[]{language};

        if (scenario != null && !scenario.isEmpty()) {
            // The args array is rebuilt so that the placeholders bind in order, language first and
            // then scenario; a null or empty scenario keeps the language-only filter.
            selection += " AND " + "scenario" + " = ? ";
            selectionArgs =  new String[]{language, scenario};
        }

        Cursor cursor = db.query("offline_download", null, selection, selectionArgs, null, null, "add_time desc ",
                limit > 0 ? " 0," + limit : null);
        values = new ArrayList<byte[]>();
        if (cursor != null) {
            int indexFlowNews = cursor.getColumnIndex("flow_news");
            while (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(indexFlowNews);
                // Null blobs are dropped, so the list can be shorter than the limit.
                if (data != null) {
                    values.add(data);
                }
            }
            cursor.close();
        }
        return values;
    }

    public void deleteByLanguage(String language) {
        String selection = "language = ?";
        String[] selectionArgs = new String[]{language};
        db.delete("offline_download", selection, selectionArgs);
    }

    public void deleteAll() {
        db.execSQL("delete from offline_download");
    }

    public long countByLanguage(String language) {
        // 参数绑定，避免拼接 SQL
        Cursor cursor = db.rawQuery("SELECT * FROM offline_download WHERE language = ?", new String[]{String.valueOf(language)});
        long size = 0;
        if (cursor != null) {
            // The count comes from loading every matching row into the cursor rather than from a
            // COUNT query.
            size = cursor.getCount();
            cursor.close();
        }
        return size;
    }

    public long countAll() {
        Cursor cursor = db.rawQuery("SELECT * FROM offline_download", null);
        long size = 0;
        if (cursor != null) {
            // The result is the row count multiplied by 6000, not a plain count; for example, 3
            // rows give 18000.
            size = cursor.getCount() * 6000;
            cursor.close();
        }
        return size;
    }
}
