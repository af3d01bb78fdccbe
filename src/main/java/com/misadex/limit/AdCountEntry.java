/*
 * Pairs an ad's md5 key with how often DailyAdLimiter counted it.
 */
package com.misadex.limit;

public class AdCountEntry {
    public int count;
    public String md5;
}
