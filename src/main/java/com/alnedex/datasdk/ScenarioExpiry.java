package com.alnedex.datasdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

/**
 * The expiration time of recording scenes
 */
public class ScenarioExpiry {
    private static ScenarioExpiry instance;

    private ScenarioExpiry() {
    }

    /**
     * Get an instance of ScenarioExpiry
     *
     * @return ScenarioExpiry
     */
    public static synchronized ScenarioExpiry getInstance() {
        if (instance == null) {
            instance = new ScenarioExpiry();
        }

        return instance;
    }

    /**
     * Extend the expiry of a scenario by its saved duration
     *
     * @param scenario scenarios
     */
    public void extendExpire(String scenario){
        if(TextUtils.isEmpty(scenario)){
            return;
        }
        // Resets the expiry to now plus the duration, in milliseconds, stored by setExpire.
        long duration = SharedPreferenceHelp.getLongFromSharedPreference(DataSdk.appContext,
                "data_sdk_expire",  "EXPIRE_DURATION_" + scenario);
        long expire = System.currentTimeMillis() + duration;
        SharedPreferenceHelp.saveLongToSharedPreference(DataSdk.appContext,
                "data_sdk_expire", "EXPIRE_" + scenario, expire);
    }

    /**
     * Set expiration time for scenarios
     *
     * @param scenario scenarios
     * @param expire   time in seconds
     */
    void setExpire(@Nullable String scenario, long expire) {
        // expire is in seconds. For example, 300 stores a duration of 300000 ms and an absolute
        // expiry of now + 300000 ms.
        if(scenario!=null) {
            SharedPreferenceHelp.saveLongToSharedPreference(DataSdk.appContext,
                    "data_sdk_expire", "EXPIRE_DURATION_" + scenario, expire * 1000L);
            expire = System.currentTimeMillis() + expire * 1000L;
            SharedPreferenceHelp.saveLongToSharedPreference(DataSdk.appContext,
                    "data_sdk_expire", "EXPIRE_" + scenario, expire);
        }else{
            // A null scenario clears the whole "data_sdk_expire" file, including every scenario's
            // saved duration and session id.
            SharedPreferenceHelp.clearToSharedPreferenceApply(DataSdk.appContext,
                    "data_sdk_expire");
        }
    }

    /**
     * Get the remaining time of a scenario
     *
     * @param scenario scenario
     * @return the remaining time
     */
    public long getRemainingTime(String scenario){
        long expire = SharedPreferenceHelp.getLongFromSharedPreference(DataSdk.appContext,
                "data_sdk_expire",  "EXPIRE_" + scenario);
        // Negative once the scenario has expired.
        return expire - System.currentTimeMillis();
    }

    /**
     * Need to refresh the scenario
     *
     * @param scenario scenario
     * @return the scene needs to be updated
     */
    public boolean needsRefresh(String scenario) {
        // Every other scenario needs a refresh whenever the current session id differs from the
        // one saved by saveSid. Only this scenario uses the timed expiry.
        if(!"0x0713ff".equals(scenario)){
            return SessionManager.getInstance().getSessionId()!=getSavedSid(scenario);
        }
        long expire = SharedPreferenceHelp.getLongFromSharedPreference(DataSdk.appContext,
                "data_sdk_expire",  "EXPIRE_" + scenario);
        return System.currentTimeMillis() > expire;
    }

    void saveSid(String scenario) {
        int sessionId = SessionManager.getInstance().getSessionId();
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(DataSdk.appContext,
                "data_sdk_expire",  "SCENARIO_SID_SID_" + scenario, sessionId);
    }

    private int getSavedSid(String scenario) {
        return SharedPreferenceHelp.getIntFromSharedPreference(DataSdk.appContext,
                "data_sdk_expire", "SCENARIO_SID_SID_" + scenario);
    }
}
