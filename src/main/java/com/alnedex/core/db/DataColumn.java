package com.alnedex.core.db;

public class DataColumn {

    public enum DataType {
        TEXT, INTEGER, BLOB
    }

    public final String name;
    public final DataType type;
    /** 默认值，null 表示没有 */
    public final String defaultValue;
    public final boolean primaryKey;

    public DataColumn(String name, DataType type, String defaultValue, boolean primaryKey) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.primaryKey = primaryKey;
    }
}
