/*
 * Outcome of one ad request; onComplete precedes onSuccess or onError.
 */
package com.misadex.malacca;

import org.json.JSONObject;

public interface AdLoadCallback {

    void onSuccess(JSONObject object);

    void onError(String msg);

    void onComplete();

}
