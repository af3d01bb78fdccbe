package com.alnedex.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.db.IDatabaseDao;

/**
 * 资讯数据库：阅读记录表 history_news（NewsHistoryDao）和离线下载表 offline_download（OfflineDownloadDao）
 */
public class NewsDatabase extends SQLiteOpenHelper {

    public NewsDatabase(Context context) {
        super(context, "news.db", null, 1);
    }

    private static IDatabaseDao[] daos() {
        return new IDatabaseDao[]{new NewsHistoryDao(), new OfflineDownloadDao()};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (IDatabaseDao dao : daos()) {
            dao.createDao(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IDatabaseDao dao : daos()) {
            dao.upgradeDao(db, oldVersion, newVersion);
        }
    }
}
