/*
 * Keeps per-scenario, in-memory records of content ids that were clicked, shown and not yet shown,
 * so callers can ask whether an id was already seen in a scenario. Each record is a NewsInfo
 * appended to a ConcurrentLinkedQueue, and the queues are keyed by scenario in three maps; each
 * map has its own counter that numbers new entries. Adds evict the oldest entry when a queue is
 * full, trimScenario cuts queues back to their limits, and removeUnshown drops single entries or a
 * whole scenario. loadFromPreferences and saveToPreferences move the counters through
 * SharedPreferences directly and hand the three live maps to ReportWorkerThread to restore or
 * persist.
 */
package com.alnedex.datasdk;

import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.datasdk.model.NewsInfo;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 去重缓存管理
 */
class ReportCacheManager {
    /**
     * 已展示列表
     */
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> shownQueues;
    /**
     * 被点击列表
     */
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedQueues;
    /**
     * 未展示列表
     */
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unshownQueues;
    /**
     * Running sequence numbers, one per map. Each successful add raises the matching counter by
     * one and stamps the new NewsInfo with it, and the values are carried across runs through
     * SharedPreferences.
     */
    private int clickedId;
    private int readId;
    private int unreadId;

    /**
     * Created eagerly when the class loads, so every caller shares these maps and counters.
     */
    private static final ReportCacheManager instance = new ReportCacheManager();

    private ReportCacheManager() {
        this.shownQueues = new ConcurrentHashMap<>();
        this.clickedQueues = new ConcurrentHashMap<>();
        this.unshownQueues = new ConcurrentHashMap<>();
    }

    static ReportCacheManager getInstance() {
        return instance;
    }

    /**
     * 裁剪指定场景的已点击、已展示列表，并清空其未展示列表
     */
    void trimScenario(String scenario) {
        // Concrete limits: the clicked queue is cut to 100, the shown queue to 300 for "0x010100"
        // or 100 otherwise. The unshown queue is removed outright because removeUnshown treats a
        // null contentId as the whole scenario.
        trimClicked(scenario);
        trimShown(scenario);
        removeUnshown(scenario, null);
    }

    void addClicked(String scenario, String contentId) {
        // addToQueue returns the counter unchanged when nothing was stored (empty scenario or
        // contentId), so comparing before and after tells whether to log. For example, clickedId
        // 41 becomes 42 only on a real add.
        int originalId = clickedId;
        clickedId = addToQueue(scenario, contentId, originalId, clickedQueues);
        if (originalId != clickedId) {
            LogFactory.createLog("DataSDK").d("加入已点击列表 scenario = " + scenario + " contentId = " + contentId);
        }
    }

    void addShown(String scenario, String contentId) {
        int originalId = readId;
        readId = addToQueue(scenario, contentId, originalId, shownQueues);
        if (originalId != readId) {
            LogFactory.createLog("DataSDK").d("加入已展示列表 scenario = " + scenario + " contentId = " + contentId);
        }
    }

    void addUnshown(String scenario, String contentId) {
        int originalId = unreadId;
        unreadId = addToQueue(scenario, contentId, originalId, unshownQueues);
        if (originalId != unreadId) {
            LogFactory.createLog("DataSDK").d("加入未展示列表 scenario = " + scenario + " contentId = " + contentId);
        }
    }

    private int addToQueue(String scenario, String contentId, int seq,
                           ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> queues) {
        // Both keys must be non-empty; otherwise nothing is stored and seq comes back as passed
        // in. Adding never checks whether the contentId is already queued, so duplicates are
        // possible, and lookups only need one match.
        if (!TextUtils.isEmpty(scenario) && !TextUtils.isEmpty(contentId)) {
            ConcurrentLinkedQueue<NewsInfo> queue;
            if (queues.containsKey(scenario)) { // 已为此场景创建缓存
                queue = queues.get(scenario);
                // Cap on add: a queue already holding 100 or more loses its single oldest entry
                // before the new one goes in, so a queue at 100 stays at 100. A queue above 100
                // keeps its size rather than shrinking, since only one entry is dropped per add.
                // The scenario "0x010100" is exempt here and is limited only when trimShown runs.
                if (!"0x010100".equals(scenario) && queue.size() >= 100) {
                    queue.poll();
                }
            } else { // 创建场景缓存
                // First entry for this scenario creates its queue; later adds reuse it until
                // removeUnshown drops it.
                queue = new ConcurrentLinkedQueue<>();
                queues.put(scenario, queue);
            }
            // The counter advances before use, so starting from 0 the first entry gets 1. The
            // caller stores the returned value back into the matching field.
            seq += 1;
            queue.add(new NewsInfo(scenario, contentId, seq));
        }
        return seq;
    }

    /**
     * 已点击列表
     * 100 limited
     */
    private void trimClicked(String scenario) {
        trimQueue(scenario, clickedQueues, 100);
    }

    /**
     * 已展示列表
     */
    private void trimShown(String scenario) {
        // Shown history for "0x010100" may hold up to 300 entries, which pairs with its exemption
        // from the per-add cap; every other scenario keeps 100.
        int capacity = "0x010100".equals(scenario) ? 300 : 100;
        trimQueue(scenario, shownQueues, capacity);
    }

    private void trimQueue(String scenario, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> queues, int capacity) {
        ConcurrentLinkedQueue<NewsInfo> queue = queues.get(scenario);
        // Removes size minus capacity entries from the head, which holds the oldest entries
        // because adds append to the tail. For example, 320 entries against a capacity of 300
        // means 20 polls. A missing scenario, or a queue at or under capacity, is left alone.
        if (queue != null && queue.size() > capacity) {
            int removesNum = queue.size() - capacity;
            for (int i = 0; i < removesNum; i++) {
                queue.poll();
            }
        }
    }

    /**
     * 从未展示列表中移除指定内容，contentId 为空时移除整个场景的未展示列表
     */
    void removeUnshown(String scenario, String contentId) {
        // 数据不完整
        if (TextUtils.isEmpty(scenario) || !unshownQueues.containsKey(scenario)) {
            // Nothing to do for an empty scenario or one with no unshown queue.
            return;
        }
        boolean hasContentId = !TextUtils.isEmpty(contentId);
        // With a contentId, only the first matching entry is removed because the loop breaks, so
        // an id added twice needs two calls. Without one, the scenario's whole queue and its map
        // key go away, and the next add recreates them.
        if (hasContentId) {
            Iterator<NewsInfo> iterator = unshownQueues.get(scenario).iterator();
            while (iterator.hasNext()) {
                if (contentId.equals(iterator.next().getContentId())) {
                    iterator.remove();
                    LogFactory.createLog("DataSDK").d("删除未展示列表 scenario = " + scenario + " contentId = " + contentId);
                    break;
                }
            }
        } else {
            unshownQueues.remove(scenario);
            LogFactory.createLog("DataSDK").d("删除未展示列表 scenario = " + scenario);
        }
    }

    boolean isClicked(String scenario, String contentId) {
        boolean contains = containsEntry(scenario, contentId, clickedQueues);
        if (contains) {
            LogFactory.createLog("DataSDK").d("已点击列表包含 scenario = " + scenario + " contentId = " + contentId);
        }
        return contains;
    }

    boolean isShown(String scenario, String contentId) {
        boolean contains = containsEntry(scenario, contentId, shownQueues);
        if (contains) {
            LogFactory.createLog("DataSDK").d("已展示列表包含 scenario = " + scenario + " contentId = " + contentId);
        }
        return contains;
    }

    boolean isUnshown(String scenario, String contentId) {
        boolean contains = containsEntry(scenario, contentId, unshownQueues);
        if (contains) {
            LogFactory.createLog("DataSDK").d("未展示列表包含 scenario = " + scenario + " contentId = " + contentId);
        }
        return contains;
    }

    private boolean containsEntry(String scenario, String contentId,
                                  ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> map) {
        // Linear scan of the scenario's queue comparing contentId only, so the cost grows with
        // queue length. Empty arguments or an unknown scenario give false.
        if (!TextUtils.isEmpty(scenario) && !TextUtils.isEmpty(contentId)) {
            if (map.containsKey(scenario)) {
                ConcurrentLinkedQueue<NewsInfo> queue = map.get(scenario);
                for (NewsInfo newsInfo : queue) {
                    if (contentId.equals(newsInfo.getContentId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 恢复缓存
     */
    void loadFromPreferences() {
        // 读取序号
        clickedId = SharedPreferenceHelp.getIntFromSharedPreference(DataSdk.appContext, "data_sdk", "news_info_clicked_id");
        readId = SharedPreferenceHelp.getIntFromSharedPreference(DataSdk.appContext, "data_sdk", "news_info_read_id");
        // Counters are read synchronously, so numbering continues from the saved values before any
        // later add. The queues are handled afterwards on the worker thread, so lookups made
        // before that operation runs see only what the maps already hold.
        unreadId = SharedPreferenceHelp.getIntFromSharedPreference(DataSdk.appContext, "data_sdk", "news_info_unread_id");
        // 异步操作
        ReportWorkerThread.getInstance().enqueue(new ReportOperation.RestoreOperation(clickedQueues, shownQueues, unshownQueues));
    }

    /**
     * 保存缓存
     */
    void saveToPreferences() {
        // 写入操作
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(DataSdk.appContext, "data_sdk", "news_info_clicked_id", clickedId);
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(DataSdk.appContext, "data_sdk", "news_info_read_id", readId);
        // The counters are written before the persist operation is queued. The operation keeps
        // references to these same maps, so it works with their contents as they are when it
        // executes, not as they were at this call.
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(DataSdk.appContext, "data_sdk", "news_info_unread_id", unreadId);
        // 异步操作
        ReportWorkerThread.getInstance().enqueue(new ReportOperation.PersistOperation(clickedQueues, shownQueues, unshownQueues));
    }
}
