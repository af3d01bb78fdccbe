/*
 * Callback that receives either a result of type T or an error message.
 */
package com.alnedex.datasdk.model;

public interface ResultCallback<T> {
    void onResult(T result);

    void onError(String error);
}
