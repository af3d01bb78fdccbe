package com.alnedex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个数据库类一个 DBUtil。数据库类继承 SQLiteOpenHelper，提供 (Context) 构造方法，
 * 在 onCreate / onUpgrade 中调用各个 IDatabaseDao 的 createDao / upgradeDao
 */
public class DBUtilFactory {

    private static final Map<Class<?>, DBUtil> dbUtils = new HashMap<>();

    public static synchronized DBUtil getDBUtil(Context appContext, Class<? extends SQLiteOpenHelper> databaseClass) {
        DBUtil dbUtil = dbUtils.get(databaseClass);
        if (dbUtil == null) {
            try {
                dbUtil = new DBUtil(databaseClass.getConstructor(Context.class).newInstance(appContext));
            } catch (Exception e) {
                throw new IllegalArgumentException(databaseClass.getName() + " needs a public (Context) constructor", e);
            }
            dbUtils.put(databaseClass, dbUtil);
        }
        return dbUtil;
    }
}
