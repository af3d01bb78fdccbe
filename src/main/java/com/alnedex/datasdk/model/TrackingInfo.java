package com.alnedex.datasdk.model;

/**
 * Stores the four strings as given. Nothing is checked or defaulted.
 */
public class TrackingInfo {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public TrackingInfo(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
