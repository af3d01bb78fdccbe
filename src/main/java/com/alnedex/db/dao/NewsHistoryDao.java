/*
 * Keeps a reading-history table, history_news, in the shared NewsDatabase, with one row per
 * content id and push flag and the serialized item in a BLOB column. saveHistory is the write
 * entry point: it looks up the row by content_id and from_push, then either refreshes its
 * timestamp and blob or inserts a full row. queryHistory returns the rows for one language and
 * flag, newest first. trimOldHistory builds on that list to delete rows that are stale or beyond
 * the size cap, for both flag values. Only the Context constructor sets db; the no-argument form
 * leaves it null, which fits createDao and upgradeDao because they receive their database as a
 * parameter.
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
import com.alnedex.model.news.ResourceItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 新闻记录表
 */
public class NewsHistoryDao implements IDatabaseDao {

    /**
     * Database helper obtained for NewsDatabase; it stays null when the no-argument constructor is
     * used, and every data method goes through it.
     */
    public DBUtil db;

    public NewsHistoryDao() {
    }

    public NewsHistoryDao(Context context) {
        db = DBUtilFactory.getDBUtil(context.getApplicationContext(), NewsDatabase.class);
    }

    public ArrayList<DataColumn> getColumns() {
        ArrayList<DataColumn> columns = new ArrayList<>();
        columns.add(new DataColumn("content_id", DataColumn.DataType.TEXT, null, false));  //资讯唯一id
        columns.add(new DataColumn("scenario", DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn("content_type", DataColumn.DataType.INTEGER, null, false)); //资讯类型
        columns.add(new DataColumn("ifread", DataColumn.DataType.INTEGER, null, false)); //是否看过
        columns.add(new DataColumn("flow_news", DataColumn.DataType.BLOB, null, false));
        columns.add(new DataColumn("add_time", DataColumn.DataType.INTEGER, null, false)); //添加时间
        columns.add(new DataColumn("language", DataColumn.DataType.TEXT, null, false)); //语言
        columns.add(new DataColumn("from_push", DataColumn.DataType.INTEGER, null, false)); //是否来自推送
        return columns;
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        // The unique index is on add_time, not content_id, so two rows may share a content id but
        // never the same timestamp.
        DbTableUtils.createTable(db, "history_news", getColumns());
        DbTableUtils.createUniqueIndex(db, "add_time", "history_news", new String[]{"add_time"});
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVerion, int newVersion) {
        // No column migration happens here: any version increase only runs createDao again.
        if (oldVerion < newVersion) {
            createDao(db);
        }
    }

    public void saveHistory(String contentId, String scenario, int contentType, int ifRead, byte[] flow, long timestamp, String checksum, boolean sticky) {
        //先查询一次缓存，如果存在，则更新数据库； 否则，新增
        String[] selectionArgs = new String[]{
                contentId,
                sticky ? Integer.toString(1) : Integer.toString(0)
        };
        // Matching on both content_id and from_push lets one item exist once as a push row and
        // once as a normal row.
        Cursor cursor = db.query("history_news", null, "content_id = ?  AND from_push = ? ", selectionArgs, null, null, null, null);
        // A null cursor writes nothing, either as an update or as an insert.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The update changes only add_time and flow_news; scenario, content_type, ifread
                // and language keep the values from the first insert.
                updateHistory(contentId, flow, timestamp, sticky);
            } else {
                insertHistory(contentId, scenario, contentType, ifRead, flow, timestamp, checksum, sticky);
            }
            cursor.close();
        }
    }

    public void insertHistory(String contentId,
                               String scenario,
                               int contentType,
                               int ifRead,
                               byte[] flow,
                               long timestamp,
                               String checksum, boolean sticky) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("scenario", scenario);
        values.put("content_type", contentType);
        values.put("ifread", ifRead);
        values.put("flow_news", flow);
        values.put("add_time", timestamp);
        // The checksum argument is stored in the language column, which queryHistory and
        // deleteByLanguage filter on, so it must carry the language value.
        values.put("language", checksum);
        values.put("from_push", sticky ? 1 : 0);
        db.insert("history_news", "content_type", values);
    }


    /**
     * The url argument is matched against content_id.
     */
    public void deleteHistory(String url, boolean sticky) {
        String[] selectionArgs = new String[]{url, sticky ? "1" : "0"};
        db.delete("history_news", "content_id = ?  AND from_push = ? ", selectionArgs);
    }

    public void updateHistory(String contentId,
                                 byte[] itemData,
                                 long timestamp,
                                 boolean sticky) {
        String[] selectionArgs = new String[]{contentId, sticky ? "1" : "0"};
        ContentValues values = new ContentValues();
        values.put("add_time", timestamp);
        values.put("flow_news", itemData);
        db.update("history_news", values, "content_id = ?  AND from_push = ? ", selectionArgs);
    }

    /**
     * The filter has no from_push condition, so both the push row and the normal row for the id
     * get the new blob.
     */
    public void updateFlowNews(String contentId, byte[] itemData) {
        String[] selectionArgs = new String[]{contentId};
        ContentValues values = new ContentValues();
        values.put("flow_news", itemData);
        db.update("history_news", values, "content_id = ? ", selectionArgs);
    }

    public ArrayList<ResourceItem> queryHistory(String language, boolean sticky) {
        String[] selectionArgs = new String[]{language, sticky ? "1" : "0"};
        // Rows are sorted by add_time, newest first; trimHistory depends on this order when it
        // keeps the first 500 entries.
        Cursor cursor = db.query("history_news", null, "language = ?  AND from_push = ? ", selectionArgs, null, null, "add_time DESC ", null);
        ArrayList<ResourceItem> items = new ArrayList<>();
        if (cursor != null) {
            int indexFlowNews = cursor.getColumnIndex("flow_news");
            int indexScenario = cursor.getColumnIndex("scenario");
            int indexUrl = cursor.getColumnIndex("content_id");
            // Columns are mapped onto ResourceItem fields with other names: content_type to width,
            // ifread to height, scenario to title, content_id to url, language to checksum and
            // from_push to status.
            int indexWidth = cursor.getColumnIndex("content_type");
            int indexHeight = cursor.getColumnIndex("ifread");
            int indexChecksum = cursor.getColumnIndex("language");
            int indexTimestamp = cursor.getColumnIndex("add_time");
            int indexSticky = cursor.getColumnIndex("from_push");
            while (cursor.moveToNext()) {
                ResourceItem item = new ResourceItem();
                item.bytes = cursor.getBlob(indexFlowNews);
                item.title = cursor.getString(indexScenario);
                item.url = cursor.getString(indexUrl);
                item.width = cursor.getInt(indexWidth);
                item.height = cursor.getInt(indexHeight);
                item.timestamp = cursor.getLong(indexTimestamp);
                item.checksum = cursor.getString(indexChecksum);
                item.status = cursor.getInt(indexSticky);
                // Rows with a null blob are left out, so they are never returned and trimHistory
                // never deletes them.
                if (item.bytes != null) {
                    items.add(item);
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * 清空阅读记录
     */
    public void clearAll() {
        db.delete("history_news", null, null);
    }

    public void deleteByLanguage(String language, boolean sticky) {
        String[] selectionArgs = new String[]{language, sticky ? "1" : "0"};
        db.delete("history_news", "language = ? AND from_push = ? ", selectionArgs);
    }

    /**
     * 裁剪历史记录
     * @param language 语言
     */
    public void trimOldHistory(String language){
        // Normal and push rows are trimmed as separate lists, and each gets its own age and count
        // limits.
        trimHistory(language, false);
        trimHistory(language, true);
    }

    /**
     * 裁剪历史记录
     *
     * @param language 语言
     * @param sticky boolean类型值，用户标识是否是推送记录
     */
    private void trimHistory(String language, boolean sticky){
        //删除超过60天的数据
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting 60 from the day of the month relies on Calendar's default lenient mode to
        // roll back across months. For example, day 10 becomes -50, which normalizes to a date
        // about two months earlier.
        calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH) - 60);
        long sixMonthAge=calendar.getTimeInMillis();


        // 查询该语言的历史记录
        ArrayList<ResourceItem> flowNewsList = queryHistory(language, sticky);
        ArrayList<ResourceItem> needDeleteList = new ArrayList<>();

        // 把超过限制天数的历史记录删除
        for (ResourceItem flowNews : flowNewsList) {
            // Both values are epoch milliseconds, so an item older than the cutoff is queued for
            // deletion.
            if (flowNews.timestamp < sixMonthAge) {
                needDeleteList.add(flowNews);
            }
        }



        // After this, flowNewsList holds only the recent items, still newest first.
        flowNewsList.removeAll(needDeleteList);
        // The check subtracts the stale count from the remaining count, and the loop queues every
        // item past index 499. For example, 700 remaining and 100 stale gives 600 > 500, so
        // indices 699 down to 500 (200 items) are queued.
        if(flowNewsList.size() - needDeleteList.size() > 500){
            for(int j = flowNewsList.size() -1 ; j > 499; j--){
                needDeleteList.add(flowNewsList.get(j));
            }
        }

        for (ResourceItem item : needDeleteList) {
            // Each queued item is removed by its own delete on content_id and the same flag.
            deleteHistory(item.url, sticky);
        }
    }


}
