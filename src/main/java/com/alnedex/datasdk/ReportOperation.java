/*
 * Defines the units of work that ReportWorkerThread runs one at a time: writing or deleting a
 * stored report, resending a stored report, posting a request through Volley, and restoring or
 * persisting the three dedup maps of ReportCacheManager. Each subclass does its job in execute().
 * The base class orders operations for the worker's PriorityBlockingQueue, by priority first and
 * then by the sequence number the worker assigns on enqueue. Restore and persist use a raised
 * priority, so they run ahead of waiting operations that keep the default.
 */
package com.alnedex.datasdk;

import android.support.annotation.NonNull;

import com.alnedex.core.log.LogFactory;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alnedex.datasdk.model.NewsInfo;
import com.alnedex.datasdk.network.RequestManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Ordering base: a larger getPriority() value sorts earlier, and equal priorities fall back to
 * enqueue order. compareTo accepts any Object but casts it, so only ReportOperation instances can
 * be compared.
 */
@SuppressWarnings("unused")
abstract class ReportOperation implements Comparable {
    /**
     * Boxed, so it starts null. It must be set through setSequence before the operation is
     * compared, and ReportWorkerThread.enqueue does this before adding the operation to its queue.
     */
    private Integer sequence;

    abstract void execute();

    @Override
    public int compareTo(@NonNull Object another) {
        ReportOperation operation = (ReportOperation) another;
        return comparePriority(operation);
    }

    int getPriority() {
        return 2;
    }

    final void setSequence(int seq) {
        this.sequence = seq;
    }

    public int comparePriority(@NonNull ReportOperation another) {
        // The priority queue takes its smallest element first, so a negative result means this
        // operation runs earlier. Example: a RestoreOperation (4) against an
        // InsertReportDataOperation (2) gives 2 - 4 = -2, so the restore goes first. Two inserts
        // with sequences 7 and 9 give 7 - 9 = -2, so the older one goes first.
        if (this.getPriority() == another.getPriority()) {
            return sequence - another.sequence;
        } else {
            return another.getPriority() - this.getPriority();
        }
    }

    /**
     * 插入一条上报日志
     */
    static class InsertReportDataOperation extends ReportOperation {
        /**
         * Held by reference until the worker executes this operation, then passed to LocalDatabase
         * unchanged.
         */
        private ReportData reportData;

        InsertReportDataOperation(ReportData reportData) {
            this.reportData = reportData;
        }

        @Override
        public void execute() {
            LocalDatabase.DatabaseManager.getInstance().insertReport(reportData);
        }

        @Override
        public String toString() {
            return "InsertReportDataOperation{" +
                    "reportData=" + reportData +
                    '}';
        }
    }

    /**
     * 删除一条上报日志
     */
    static class DeleteReportDataOperation extends ReportOperation {
        private ReportData reportData;

        DeleteReportDataOperation(ReportData reportData) {
            this.reportData = reportData;
        }

        @Override
        public void execute() {
            LocalDatabase.DatabaseManager.getInstance().deleteReport(reportData);
        }

        @Override
        public String toString() {
            return "DeleteReportDataOperation{" +
                    "reportData=" + reportData +
                    '}';
        }
    }

    /**
     * 重传最近一次上报失败的缓存
     */
    static class RetryFailedReportOperation extends ReportOperation {
        @Override
        void execute() {
            LogFactory.createLog("DataSDK").i("查询上报失败缓存");
            // Calls queryReports with 1 and resends only the first element of the returned list
            // through EventTracker; an empty list is just logged.
            List<ReportData> list = LocalDatabase.DatabaseManager.getInstance().queryReports(1);
            if (list.size() > 0) {
                LogFactory.createLog("DataSDK").i("重传最近失败的一次上报");
                EventTracker.getInstance().report(list.get(0));
            } else {
                LogFactory.createLog("DataSDK").i("上报失败缓存为空");
            }
        }
    }

    /**
     * 直接上报
     */
    static class ReportRequestOperation extends ReportOperation {
        private String url;
        private Map<String, ?> params;
        private ResponseCallback callback;

        ReportRequestOperation(String url, Map<String, ?> params, ResponseCallback callback) {
            this.url = url;
            this.params = params;
            this.callback = callback;
        }

        @Override
        void execute() {
            // execute only builds the two listeners and submits a POST. It returns before any
            // response arrives, so the worker moves on, and the listeners are invoked later by
            // Volley.
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogFactory.createLog("DataSDK").v(url);
                    LogFactory.createLog("DataSDK").v(params);
                    LogFactory.createLog("DataSDK").v(response);
                    if (callback != null) {
                        // Codes passed to onFailed: -1 for a null response, -2 when the body's
                        // "code" is anything but 200, -3 for a Volley error. optInt gives 0 when
                        // "code" is missing or not convertible, so a body without it also ends in
                        // -2 with the body attached. With a null callback, the outcome is only
                        // logged.
                        if (response == null) {
                            callback.onFailed(-1, null, "response is null");
                        } else {
                            int code = response.optInt("code");
                            if (code == 200) {
                                callback.onSuccess(response);
                            } else {
                                callback.onFailed(-2, response, null);
                            }
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogFactory.createLog("DataSDK").e(url);
                    LogFactory.createLog("DataSDK").e(params);
                    LogFactory.createLog("DataSDK").e(error);
                    if (callback != null) {
                        // Network-level failures carry no body; the text of VolleyError.toString()
                        // is the only detail passed on.
                        callback.onFailed(-3, null, error.toString());
                    }
                }
            };
            RequestManager.getInstance(DataSdk.appContext).sendRequest(Request.Method.POST, url, params, listener, errorListener, false, false);
        }
    }

    /**
     * 恢复缓存
     */
    static class RestoreOperation extends ReportOperation {
        /**
         * These are the same map instances ReportCacheManager reads and writes, so whatever the
         * database restore does to them is visible to its lookups.
         */
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedQueues;
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> shownQueues;
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unshownQueues;

        RestoreOperation(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedQueues,
                         ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> shownQueues,
                         ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unshownQueues) {
            this.clickedQueues = clickedQueues;
            this.shownQueues = shownQueues;
            this.unshownQueues = unshownQueues;
        }

        @Override
        int getPriority() {
            // Priority 4 makes this execute before any waiting operation that keeps the default of
            // 2.
            return 4;
        }

        @Override
        void execute() {
            LocalDatabase.DatabaseManager.getInstance().restoreDeduplication(clickedQueues, shownQueues, unshownQueues);
            LogFactory.createLog("DataSDK").d("恢复已点击：" + clickedQueues);
            LogFactory.createLog("DataSDK").d("恢复已展示：" + shownQueues);
            LogFactory.createLog("DataSDK").d("恢复未展示：" + unshownQueues);
        }
    }

    /**
     * 保存缓存
     */
    static class PersistOperation extends ReportOperation {
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedQueues;
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> shownQueues;
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unshownQueues;

        PersistOperation(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> clickedQueues,
                         ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> shownQueues,
                         ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfo>> unshownQueues) {
            this.clickedQueues = clickedQueues;
            this.shownQueues = shownQueues;
            this.unshownQueues = unshownQueues;
        }

        @Override
        int getPriority() {
            // Same raised priority as restore, so between the two only enqueue order decides; a
            // load queued before a save executes first.
            return 4;
        }

        @Override
        void execute() {
            // The maps are passed in the state they are in when this runs, including adds and
            // removals made after the operation was queued.
            LocalDatabase.DatabaseManager.getInstance().saveDeduplication(clickedQueues, shownQueues, unshownQueues);
            LogFactory.createLog("DataSDK").d("持久化已点击：" + clickedQueues);
            LogFactory.createLog("DataSDK").d("持久化已展示：" + shownQueues);
            LogFactory.createLog("DataSDK").d("持久化未展示：" + unshownQueues);
        }
    }
}
