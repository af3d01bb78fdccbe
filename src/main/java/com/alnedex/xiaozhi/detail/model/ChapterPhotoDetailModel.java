package com.alnedex.xiaozhi.detail.model;

import com.alnedex.datasdk.model.BaseDetail;

/**
 * One page image of a comic chapter in the chapter reader.
 */
public class ChapterPhotoDetailModel extends BaseDetail {

    public String chapterTitle;
    public String chapterName;
    public int chapterIndex;
    /** Page within the chapter, from 0, of photoCount pages. */
    public int photoIndex;
    public int photoCount;
    public String imageUrl;
}
