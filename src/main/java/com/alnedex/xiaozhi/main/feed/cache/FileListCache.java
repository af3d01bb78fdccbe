/*
 * Reads, checks and deletes one channel's cached list stored as file cache_list_<key>. Reads go
 * through ObjectSaveUtils by file name, while existence and deletion use the full path under the
 * app's files directory. All three methods are synchronized on the instance.
 */
package com.alnedex.xiaozhi.main.feed.cache;

import android.text.TextUtils;

import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.ArrayList;

/**
 * 类描述: 二级缓存，把新闻数据缓存到文件
 *
 */
class FileListCache {

    private final String filePattern = "cache_list_%s";
    private final String channelId;

    public FileListCache(String key){
        this.channelId = key;
    }

    /**
     * Returns null for an empty key, a missing file, or any exception while reading, which is
     * printed and swallowed; the result is cast unchecked to ArrayList.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized ArrayList readList() {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        ArrayList result = null;
        try {
            if (exists()) {
                String fileName = String.format(filePattern, channelId);
                result = (ArrayList) ObjectSaveUtils.readFromFileCache(XZAplication
                        .getInstance(), fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized void deleteFile() {
        String fileName = String.format(filePattern, channelId);
        FileUtil.deleteWithPath(XZAplication.getInstance().getFilesDir()
                + "/" + fileName);
    }

    public synchronized boolean exists() {
        String fileName = String.format(filePattern, channelId);
        return FileUtil.fileIsExist(XZAplication.getInstance()
                .getFilesDir() + "/" + fileName);
    }


}
