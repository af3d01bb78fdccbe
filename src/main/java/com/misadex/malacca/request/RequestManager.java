package com.misadex.malacca.request;

import android.content.Context;

import com.alnedex.core.log.LogFactory;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnedex.datasdk.ApiUrls;

import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;

    public RequestManager(Context context) {
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The first Context creates the shared queue, and later calls ignore their argument. The
     * public constructor still builds separate queues.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if(instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    /**
     * GET sends a JsonObjectRequest with no body and ignores params, and POST form-encodes
     * params. Any other value leaves request null and the calls below throw. shouldCache is
     * passed on as the cache flag.
     */
    public void sendJsonRequest(int method, String url, Map<String, ?> params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener,
                                boolean encrypt, boolean shouldCache) {
        Request<?> request = null;
        switch (method) {
            case Request.Method.GET:
                request = new JsonObjectRequest(method, url, (JSONObject) null, responseListener, errorListener);
                break;
            case Request.Method.POST:
            	request = new JsonPostRequest(url, responseListener, errorListener, params, encrypt);
                break;
            default:
                break;
        }
        // Report requests get a 20 s timeout and no retry, so a timed-out report is not sent
        // twice.
        if (url != null && url.equals(ApiUrls.getInstance().reportUrl)) {
            LogFactory.createLog().d("设置上报请求不重试");
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        }
        request.setShouldCache(shouldCache);
        this.requestQueue.add(request);
    }

    /**
     * Both accepted methods build the same StringRequest and pass the map through. Any other value
     * leaves request null and the calls below throw. shouldCache becomes the cache flag.
     */
    public void sendStringRequest(int method, String url, Map<String, ?> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                                  boolean encrypt, boolean shouldCache) {
        Request<?> request = null;
        switch (method) {
            case Request.Method.GET:
            	request = new StringRequest(method, url, responseListener, errorListener) {
            		@Override
            		protected Map<String, String> getParams() { return (Map<String, String>) params; }
            	};
            	break;
            case Request.Method.POST:
            	request = new StringRequest(method, url, responseListener, errorListener) {
            		@Override
            		protected Map<String, String> getParams() { return (Map<String, String>) params; }
            	};
            	break;
            default:
                break;
        }

        request.setShouldCache(shouldCache);
        this.requestQueue.add(request);
    }
}
