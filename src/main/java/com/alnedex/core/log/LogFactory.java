package com.alnedex.core.log;

public class LogFactory {

    private static final String DEFAULT_TAG = "xiaozhi";

    public static CommonLog createLog() {
        return new CommonLog(DEFAULT_TAG);
    }

    public static CommonLog createLog(String tag) {
        return new CommonLog(tag);
    }
}
