package com.alnedex.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表的建表和升级，由数据库的 onCreate / onUpgrade 调用
 */
public interface IDatabaseDao {

    void createDao(SQLiteDatabase db);

    void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion);
}
