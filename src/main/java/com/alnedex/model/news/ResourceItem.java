/*
 * Plain data holder for a resource's url, checksum, title, raw bytes, status, size and timestamp,
 * with no behavior.
 */
package com.alnedex.model.news;

public class ResourceItem {
    public String url;
    public String checksum;
    public String title;
    public byte[] bytes;
    public int status;
    public int width;
    public int height;
    public long timestamp;
}
