/*
 * Hands each API request, as a ReportRequestOperation with its callback, to the shared
 * ReportWorkerThread queue.
 */
package com.alnedex.datasdk;

import java.util.Map;

class ApiDispatcher
{
    static void dispatch(String url, Map<String, ?> params, ResponseCallback callback)
    {
        ReportWorkerThread.getInstance().enqueue(
                new ReportOperation.ReportRequestOperation(url, params, callback));
    }

}
