/*
 * Keeps pending feedback and collected news in the "resubmit_request" preferences, and also writes
 * each collected news item as a serialized object to a file named "co_<time>_<contentId>".
 * saveCollectedNews sets a "co_" flag and writes a file. clearCollectedNewsFiles resets the flag
 * and removeCollectedNews drops it, and both delete that item's files. loadCollectedNews reads all
 * such files back, newest name first. File work runs through ObjectSaveUtils.asyncTask, so each
 * call returns before its file work is done.
 */
package com.alnedex.xiaozhi.application;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class ResubmitCache {

    public static final void saveFeedbackRequest(final String contentId, final String feedbackJson) {
        // The key is "fb2_" plus the content id, and the value is the feedback JSON array.
        SharedPreferenceHelp.saveStringToSharedPreference(XZAplication.getInstance(), "resubmit_request", "fb2_" + contentId, feedbackJson);
    }

    /**
     * Takes the full preference key, so a caller undoing saveFeedbackRequest must pass "fb2_" plus
     * the content id, not the bare id.
     */
    public static final void removeFeedbackRequest(final String key) {
        SharedPreferenceHelp.removeValueToSharedPreference(XZAplication.getInstance(), "resubmit_request", key);
    }

    /**
     * The flag is written at once and the file later. The millisecond timestamp in the name gives
     * each save of the same item its own file, unless two saves fall in the same millisecond.
     */
    public static final void saveCollectedNews(final FlowNewsinfo news) {
        SharedPreferenceHelp.saveIntToSharedPreference(XZAplication.getInstance(),
                "resubmit_request", "co_" + news.contentId, 1);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                String name = "co_"+System.currentTimeMillis()+"_" + news.contentId;
                ObjectSaveUtils.asyncWriteToFileCache(XZAplication.getInstance(), name, news, null);
            }
        }, null);
    }

    public static final void clearCollectedNewsFiles(final String contentId) {

        // Writes 0 instead of removing the key, unlike removeCollectedNews. Both delete every file
        // whose name ends with "_" plus contentId.
        SharedPreferenceHelp.saveIntToSharedPreference(XZAplication.getInstance(),
                "resubmit_request", "co_" + contentId, 0);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                File file = XZAplication.getInstance().getFilesDir();
                if (file != null) {
                    // Matches on the suffix only, so any file in the files directory whose name
                    // ends in "_" plus the id is deleted, whether or not it starts with "co_".
                    File[] tmps = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith("_" + contentId);
                        }
                    });
                    for (File f : tmps) {
                        ObjectSaveUtils.deleteFileCache(XZAplication.getInstance(), f.getName());
                    }
                }
            }
        }, null);
    }

    public static final void removeCollectedNews(final String contentId) {
        SharedPreferenceHelp.removeValueToSharedPreference(XZAplication.getInstance(),
                "resubmit_request", "co_" + contentId);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                File file = XZAplication.getInstance().getFilesDir();
                if (file != null) {
                    File[] tmps = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith("_" + contentId);
                        }
                    });
                    for (File f : tmps) {
                        ObjectSaveUtils.deleteFileCache(XZAplication.getInstance(), f.getName());
                    }
                }
            }
        }, null);
    }

    public static final void loadCollectedNews(final ObjectSaveUtils.IFileCache cache) {
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<FlowNewsinfo> infos = null;
                File file = XZAplication.getInstance().getFilesDir();
                if (file != null) {
                    File[] tmps = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.startsWith("co_");
                        }
                    });
                    // Names compare as strings, so when the timestamps have the same length the
                    // larger time sorts first: "co_200_7" comes before "co_100_9". A single file
                    // needs no sort.
                    if(tmps.length>1){
                        //按照文件名从大到小排列
                        Arrays.sort(tmps, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareFiles((File) lhs, (File) rhs);
                            }

                            public int compareFiles(File f1, File f2) {
                                return f2.getName().compareTo(f1.getName()); //降序
                            }
                        });
                    }
                    // Files that read back as null are skipped. If no file yields an object, infos
                    // stays null rather than becoming an empty list.
                    for (File f : tmps) {
                        FlowNewsinfo info = (FlowNewsinfo) ObjectSaveUtils.readFromFileCache(XZAplication.getInstance(), f.getName());
                        if(info!=null){
                            if(infos==null){
                                infos = new ArrayList<>();
                            }
                            infos.add(info);
                        }
                    }
                }
                // The callback runs on the thread that ran this task, with result code 1 whether
                // or not anything was found.
                if (cache != null) {
                    cache.onCacheReponse(1, infos);
                }
            }
        }, null);
    }
}
