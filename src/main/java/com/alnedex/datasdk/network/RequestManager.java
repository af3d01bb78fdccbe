/*
 * Wraps one shared Volley request queue: getInstance creates it lazily from a Context, sendRequest
 * builds a GET or POST JSON request and queues it, and destroy stops the queue so the next
 * getInstance builds a fresh one.
 */
package com.alnedex.datasdk.network;

import android.content.Context;

import com.alnedex.core.log.LogFactory;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.alnedex.datasdk.ApiUrls;
import com.misadex.malacca.request.JsonPostRequest;

import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;

    public RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Synchronized so two threads cannot each create a queue; the Context of the first caller is
     * the one kept.
     */
    public synchronized static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * 停止请求队列并释放单例，下次 getInstance 重新创建
     */
    public synchronized static void destroy() {
        if (instance != null) {
            instance.requestQueue.stop();
            instance = null;
        }
    }

    public void sendRequest(int method, String url, Map<String, ?> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean encrypt, boolean cache) {
        Request<JSONObject> request = null;
        // Only GET and POST build a request here; params and encrypt reach only the POST one.
        switch (method) {
            case Request.Method.GET:
                request = new JsonObjectRequest(method, url, (JSONObject) null, listener, errorListener);
                break;
            case Request.Method.POST:
                request = new JsonPostRequest(url, listener, errorListener, params, encrypt);
                break;
        }
        // Requests to the report URL get a 20000 ms timeout with zero retries, so a slow report is
        // sent once rather than repeated.
        if (url != null && url.equals(ApiUrls.getInstance().reportUrl)) {
            LogFactory.createLog().d("设置上报请求不重试");
            DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 0, 1.0f);
            request.setRetryPolicy(policy);
        }
        request.setShouldCache(cache);
        requestQueue.add(request);
    }
}
