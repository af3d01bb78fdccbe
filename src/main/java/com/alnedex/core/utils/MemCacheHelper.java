package com.alnedex.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象缓存，用于页面间传递大对象（如截图）
 */
public class MemCacheHelper {

    private static final MemCacheHelper instance = new MemCacheHelper();

    private final Map<String, Object> cache = new HashMap<>();

    public static MemCacheHelper getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    /** 取出并移除 */
    public synchronized Object get(String key) {
        return cache.remove(key);
    }
}
