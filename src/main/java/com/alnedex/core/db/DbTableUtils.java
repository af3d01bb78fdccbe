package com.alnedex.core.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

public class DbTableUtils {

    public static void createTable(SQLiteDatabase db, String table, List<DataColumn> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            DataColumn column = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(column.name).append(' ').append(column.type.name());
            if (column.primaryKey) {
                sql.append(" PRIMARY KEY");
            }
            if (column.defaultValue != null) {
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue));
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    public static void createUniqueIndex(SQLiteDatabase db, String indexName, String table, String[] columns) {
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + indexName + " ON " + table + " (" + TextUtils.join(", ", columns) + ")");
    }
}
