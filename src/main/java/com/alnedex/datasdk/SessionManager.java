/*
 * Tracks a session, made of an int id, a sequence counter, a start time and a time-to-live, and
 * keeps it in the "data_sdk" shared preferences. load restores the stored session while it is
 * younger than the TTL, and otherwise starts a new one. touch sets the start time to now and saves
 * all four values, so the start time works as the time of last activity. renewIfExpired makes a
 * new id and resets the sequence once more than the TTL has passed since that time.
 */
package com.alnedex.datasdk;

import android.content.Context;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();
    public static SessionManager getInstance() { return INSTANCE; }

    private int sessionId;
    private int sessionSeq;
    private long sessionStartTime;
    private long sessionTtl;

    void load(Context context) {
        sessionStartTime = SharedPreferenceHelp.getLongFromSharedPreference(
                context, "data_sdk", "session_time");

        sessionTtl = SharedPreferenceHelp.getLongFromSharedPreference(
                context, "data_sdk", "session_ttl");
        // A missing or non-positive stored TTL falls back to 600000 ms, which is ten minutes.
        if (sessionTtl <= 0) {
            sessionTtl = 600000L;
        }

        // On expiry the start time is set to now before the new id is made. Nothing is saved here,
        // so the new values reach preferences only on the next touch.
        if (isExpired()) {
            sessionStartTime = System.currentTimeMillis();
            newSession();
        } else {
            restoreFromPrefs(context);
        }
    }

    void setSessionTtl(long ttlMs) {
        if (ttlMs > 0) this.sessionTtl = ttlMs;
    }

    int getSessionId() { return this.sessionId; }

    /**
     * Post-increment returns the current value and then advances it, so a fresh session hands out
     * 1, 2, 3 and so on.
     */
    int nextSeq() { return this.sessionSeq++; }

    /**
     * This leaves sessionStartTime unchanged. Until touch runs, each later call still finds the
     * session expired and resets the sequence to 1 again.
     */
    public void renewIfExpired() {
        if (isExpired()) {
            newSession();
        }
    }

    public void touch(Context context) {
        this.sessionStartTime = System.currentTimeMillis();
        saveToPrefs(context);
    }

    private void newSession() {
        // The id is Unix time in whole seconds, cast to int. For example, 1700000000123 ms gives
        // 1700000000.
        this.sessionId = (int) (System.currentTimeMillis() / 1000);
        this.sessionSeq = 1;
    }

    private void restoreFromPrefs(Context context) {
        this.sessionId = SharedPreferenceHelp.getIntFromSharedPreference(
                context, "data_sdk", "session_sid");
        this.sessionSeq = SharedPreferenceHelp.getIntFromSharedPreference(
                context, "data_sdk", "session_seq");
    }

    private void saveToPrefs(Context context) {
        SharedPreferenceHelp.saveLongToSharedPreferenceApply(
                context, "data_sdk", "session_time", this.sessionStartTime);
        SharedPreferenceHelp.saveLongToSharedPreferenceApply(
                context, "data_sdk", "session_ttl", this.sessionTtl);
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(
                context, "data_sdk", "session_sid", this.sessionId);
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(
                context, "data_sdk", "session_seq", this.sessionSeq);
    }

    private boolean isExpired() {
        // The comparison is strict. With a 600000 ms TTL, a gap of exactly 600000 ms does not yet
        // count as expired.
        return System.currentTimeMillis() - sessionStartTime > sessionTtl;
    }
}
