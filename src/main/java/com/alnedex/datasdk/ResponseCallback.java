/*
 * Defines the success and failure contract for server responses, plus two abstract adapters over
 * it. IdCallback stores a request id at construction and passes it to its subclass along with each
 * result. ModelCallback sends null bodies, bodies whose code is not 200, and failures to the
 * wrapped ResultCallback's onError, and passes only code-200 bodies to handleResponse.
 */
package com.alnedex.datasdk;

import android.support.annotation.NonNull;

import com.alnedex.datasdk.model.ResultCallback;

import org.json.JSONObject;

public interface ResponseCallback {
    void onSuccess(JSONObject response);

    void onFailed(int errorNumber, JSONObject response, String errorString);

    abstract class IdCallback implements ResponseCallback {
        private long requestId;

        public IdCallback(long requestId) {
            this.requestId = requestId;
        }

        @Override
        public void onSuccess(JSONObject response) {
            handleSuccess(requestId, response);
        }

        @Override
        public void onFailed(int errorNumber, JSONObject response, String errorString) {
            handleFailed(requestId, errorNumber, response, errorString);
        }

        public abstract void handleSuccess(long requestId, JSONObject response);
        public abstract void handleFailed(long requestId, int errorNumber, JSONObject response, String errorString);
    }

    abstract class ModelCallback<T> implements ResponseCallback {
        private ResultCallback<T> callback;

        ModelCallback(ResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // With a null callback, every result is dropped.
            if (callback != null) {
                if (response == null) {
                    callback.onError("response is null");
                } else if (response.optInt("code") != 200) {
                    callback.onError(response.toString());
                } else {
                    handleResponse(response, callback);
                }
            }
        }

        abstract void handleResponse(@NonNull JSONObject response, @NonNull ResultCallback<T> callback);

        @Override
        public void onFailed(int errorNumber, JSONObject response, String errorString) {
            if (callback != null) {
                // Only the error string is passed on; the error number and body are dropped.
                callback.onError(errorString);
            }
        }
    }
}
