/*
 * Builds a Volley POST request that sends a form-encoded parameter map and turns the reply into a
 * JSONObject. A body is sent only when the map has entries. parseNetworkResponse inflates a gzip
 * or deflate body, parses it, and attaches cache metadata taken from the response headers. A
 * charset or JSON failure becomes a ParseError. On delivery, dispatchResponse gives the object to
 * the ListenerSource with its sourceId when that id has text, then to the plain listener.
 */
package com.misadex.malacca.request;

import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends Request<JSONObject> {
    private final CommonLog log = LogFactory.createLog();
    private String url;
    private Map<String, String> params;
    /**
     * Empty by default, which sends delivery down the listener-only path in dispatchResponse.
     */
    private String sourceId = "";
    private boolean useFlag;
    private Response.Listener<JSONObject> listener;
    private ListenerSource<JSONObject> listenerSource;

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this with the parsed object, and the routing lives in dispatchResponse so
        // subclasses can override it there.
        this.dispatchResponse(response);
    }

    /**
     * params is a raw Map stored by reference as Map<String, String>, so its keys and values must
     * be strings for Volley's form encoding.
     */
    public JsonPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                           Map params, boolean useFlag) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.useFlag = useFlag;
        this.url = url;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return this.params;
    }

    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = this.getParams();
        // A null or empty map gives no body at all rather than an empty form; otherwise Volley's
        // default getBody form-encodes what getParams returns.
        return params != null && params.size() > 0 ? super.getBody() : null;
    }

    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response localResponse;
        try {
            String jsonString;
            if (response.headers.containsKey("Content-Encoding")) {
                // Lowercasing lets "GZIP" match, and contains() also accepts a value that lists
                // several encodings, such as "gzip, br".
                String headerData = response.headers.get("Content-Encoding").toLowerCase();
                log.i("Content-Encoding: " + headerData);
                if (headerData.contains("gzip")) {
                    // The charset comes from the Content-Type header, and Volley falls back to its
                    // default charset when none is given.
                    jsonString = new String(FileUtil.unGzip(response.data), HttpHeaderParser.parseCharset(response.headers));
                } else if (headerData.contains("deflate")) {
                    log.i("has Content-Encoding:deflate");
                    jsonString = new String(FileUtil.decompress(response.data), HttpHeaderParser.parseCharset(response.headers));
                } else {
                    // unsupported encoding: the empty body fails JSON parsing below
                    jsonString = "";
                }
            } else {
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }

            System.currentTimeMillis();
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            // A JSON array or plain-text reply also throws here and ends as a ParseError, not a
            // success.
            localResponse = Response.success(new JSONObject(jsonString), entry);
        } catch (UnsupportedEncodingException e) {
            localResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            localResponse = Response.error(new ParseError(e));
        }

        return localResponse;
    }

    public String getCacheKey() {
        return super.getCacheKey();
    }

    public Cache.Entry getCacheEntry() {
        return super.getCacheEntry();
    }

    protected void dispatchResponse(JSONObject response) {
        // TextUtils.isEmpty treats null and "" alike, so a null sourceId also takes the
        // listener-only path.
        if (TextUtils.isEmpty(this.sourceId)) {
            if (this.listener != null) {
                this.listener.onResponse(response);
            }
        } else {
            // Both listeners are optional, and the source listener runs first.
            if (this.listenerSource != null) {
                this.listenerSource.onResponse(response, this.sourceId);
            }

            if (this.listener != null) {
                this.listener.onResponse(response);
            }
        }

    }

    /** Receives the response together with the request's sourceId. */
    public interface ListenerSource<T> {
        /**
         * sourceId always has text here, because dispatchResponse calls this only on its non-empty
         * branch.
         */
        void onResponse(T response, String sourceId);
    }
}
