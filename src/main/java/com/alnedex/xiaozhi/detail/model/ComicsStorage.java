/*
 * Persists comic favorites and reading records as serialized lists in two files per app language,
 * under a comicsfavorite folder in the app's internal files directory. Favorites hold FlowNewsinfo
 * items matched by contentId, newest first. Read records hold ComicsModel items matched by id,
 * most recent last. Each change reads the whole list, edits it in memory and writes the full list
 * back.
 */
package com.alnedex.xiaozhi.detail.model;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.language.LanguageManager;
import com.alnedex.xiaozhi.application.XZAplication;

import java.io.Serializable;
import java.util.ArrayList;

public class ComicsStorage
{
    /**
     * Resolved once when the class loads, so the application instance must already exist.
     */
    private static final String rootDir = XZAplication.getInstance().getFilesDir() + "/comicsfavorite/";
    private static CommonLog log = LogFactory.createLog();

    /****************************************************************
     * 漫画收藏
     ****************************************************************/

    /**
     * 添加漫画收藏
     */
    public static void addFavorite(FlowNewsinfo newsInfo)
    {
        if (newsInfo != null) {
            // The file must hold an ArrayList or the cast fails; a null result starts a new list.
            ArrayList<FlowNewsinfo> newsInfos = (ArrayList) readFavorites();
            if (newsInfos == null) {
                newsInfos = new ArrayList<>();
            }
            // Inserted at index 0 so the newest favorite comes first; no check is made for an
            // entry already present.
            newsInfos.add(0, newsInfo);
            writeFavorites(newsInfos);
        }
    }

    /**
     * 移除收藏
     */
    public static void removeFavorite(String contentId)
    {
        ArrayList<FlowNewsinfo> newsInfos = (ArrayList) readFavorites();
        if (newsInfos != null) {
            int count = newsInfos.size();

            // Only the first entry with the same contentId is removed, and the list is written
            // back even when nothing matched.
            for (int i = 0; i < count; i++) {
                FlowNewsinfo existInfo = newsInfos.get(i);
                if (existInfo.contentId.equals(contentId)) {
                    newsInfos.remove(i);
                    break;
                }
            }
            writeFavorites(newsInfos);
        }
    }

    public static boolean isFavorite(FlowNewsinfo newsInfo)
    {
        boolean isFav = false;
        if (newsInfo != null) {
            ArrayList<FlowNewsinfo> beans = (ArrayList) readFavorites();
            if (beans != null) {
                for (FlowNewsinfo info : beans) {
                    // Matching is by contentId only, so a different object for the same content
                    // counts as a favorite.
                    if (newsInfo.contentId.equals(info.contentId)) {
                        isFav = true;
                        break;
                    }
                }
            }
        }

        return isFav;
    }


    /**
     * 写入收藏文件
     */
    public static boolean writeFavorites(Serializable object)
    {
        boolean success = FileUtil.writeToPath(getFavoritePath(), object);
        log.d("Write file \"comics\" " + (success ? "success" : "fail"));
        return success;
    }

    /**
     * 读取收藏
     */
    public static Object readFavorites()
    {
        Object object = FileUtil.readFromPath(getFavoritePath());
        log.d("Read file: " + object);
        return object;
    }


    /******************************************************
     * 阅读记录
     *****************************************************/

    /**
     * 添加阅读记录
     */
    public static void addReadRecord(ComicsModel readModel)
    {
        if (readModel != null) {
            ArrayList<ComicsModel> readRecords = (ArrayList) readReadRecords();
            if (readRecords == null) {
                readRecords = new ArrayList<>();
            }

            int count = readRecords.size();

            for (int i = 0; i < count; i++) {
                ComicsModel existInfo = readRecords.get(i);
                // An older record with the same id is dropped before the new one is appended,
                // keeping one record per id with the latest at the end.
                if (existInfo.id.equals(readModel.id)) {
                    readRecords.remove(i);
                    break;
                }
            }

            readRecords.add(readModel);
            writeReadRecords(readRecords);
        }
    }

    public static ComicsModel findReadRecord(FlowNewsinfo newsInfo)
    {
        ComicsModel readModel = null;

        if (newsInfo != null) {
            ArrayList<ComicsModel> beans = (ArrayList) readReadRecords();
            if (beans != null) {
                int count = beans.size();
                for (int i = 0; i < count; i++) {
                    ComicsModel existModel = beans.get(i);
                    // Returns the first record whose id equals the item's contentId, or null when
                    // none matches or the read gives null.
                    if (existModel.id.equals(newsInfo.contentId)) {
                        return existModel;
                    }
                }
            }
        }

        return readModel;
    }


    /**
     * 写入阅读记录文件
     */
    public static boolean writeReadRecords(Serializable record)
    {
        boolean success = FileUtil.writeToPath(getReadPath(), record);
        log.d("Write file \"comics\" " + (success ? "success" : "fail"));
        return success;
    }

    /**
     * 读取阅读记录
     */
    public static Object readReadRecords()
    {
        Object object = FileUtil.readFromPath(getReadPath());
        log.d("Read file: " + object);
        return object;
    }

    public static boolean deleteAll()
    {
        // Deletes the whole root folder, so records for every language are removed.
        boolean success = FileUtil.deleteWithPath(rootDir);
        log.d("Delete all files " + (success ? "success" : "fail"));
        return success;
    }

    public static long getCacheSize()
    {
        long size = FileUtil.getFileSizeWithPath(rootDir);
        log.d("comics folder size = " + String.valueOf(size));
        return size;
    }

    public static String getFavoritePath()
    {
        return getBaseDir() + "comics";
    }

    public static String getReadPath()
    {
        return getBaseDir() + "comics_read";
    }

    public static String getBaseDir()
    {
        // The language is looked up on every call, so switching the app language switches to
        // another set of files; a language value of en gives .../comicsfavorite/en/comics.
        String language = LanguageManager.getLanguageOrDefault(XZAplication.getInstance());
        return rootDir + language + "/";
    }
}
