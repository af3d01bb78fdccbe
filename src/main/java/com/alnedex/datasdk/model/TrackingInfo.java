package com.alnedex.datasdk.model;

/**
 * A feedback row: stores the four strings as given. Nothing is checked or defaulted.
 */
public class TrackingInfo {
    public String contentId;
    public String feedbackId;
    public String feedbackType;
    public String remark;

    public TrackingInfo(String contentId, String feedbackId, String feedbackType, String remark) {
        this.contentId = contentId;
        this.feedbackId = feedbackId;
        this.feedbackType = feedbackType;
        this.remark = remark;
    }
}
