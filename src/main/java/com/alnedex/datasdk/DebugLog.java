/*
 * Forwards log JSON to the on-screen log window once the SDK context is set and debug display is
 * on.
 */
package com.alnedex.datasdk;

import com.alnedex.core.log.CommonLog;

import org.json.JSONObject;

class DebugLog {
	static void dispatchLog(JSONObject logJson) {
		if(DataSdk.appContext == null || logJson == null){
			return;
		}
		if (DataSdk.isDebugEnabled()) {
			LogWindowManager.appendLog(logJson);
		}

		if(CommonLog.isDebug) {

		}
	}
}
