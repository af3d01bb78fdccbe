/*
 * Identifies a news entry by its scenario and content id and carries a seq number used only for
 * ordering. equals and hashCode look at scenario and contentId alone, so entries with the same
 * pair but different seq are equal, while compareTo orders by seq alone and may rank two equal
 * entries apart.
 */
package com.alnedex.datasdk.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class NewsInfo implements Comparable {
    private String scenario;
    private String contentId;
    private int seq;

    @Override
    public int compareTo(@NonNull Object another) {
        // Casts its argument, so comparing with anything but a NewsInfo throws ClassCastException.
        return compareSeq((NewsInfo) another);
    }

    public NewsInfo(String scenario, String contentId, int seq) {
        this.scenario = scenario;
        this.contentId = contentId;
        this.seq = seq;
    }

    public String getScenario() {
        return scenario;
    }

    public String getContentId() {
        return contentId;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NewsInfo)) {
            return false;
        }

        // If this entry's scenario or contentId is null or empty, it equals no other object, only
        // itself through the identity check above.
        if (TextUtils.isEmpty(scenario) || TextUtils.isEmpty(contentId)) {
            return false;
        }

        NewsInfo info = (NewsInfo) obj;
        return (scenario.equals(info.getScenario()) && contentId.equals(info.getContentId()));
    }

    @Override
    public int hashCode() {
        int result = scenario == null ? 0 : scenario.hashCode();
        return 31 * result + (contentId == null ? 0 : contentId.hashCode());
    }

    public int compareSeq(@NonNull NewsInfo another) {
        // Difference of the seq values: 5 against 3 gives 2, so the larger seq sorts later.
        return getSeq() - another.getSeq();
    }

    @Override
    public String toString() {
        return "NewsInfo{" +
                "scenario='" + scenario + '\'' +
                ", contentId='" + contentId + '\'' +
                ", seq=" + seq +
                '}';
    }
}
