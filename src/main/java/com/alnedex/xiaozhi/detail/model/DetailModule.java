package com.alnedex.xiaozhi.detail.model;

import com.alnedex.datasdk.model.BaseDetail;

/**
 * Section header row of a detail list: colour bar, title and subtitle.
 */
public class DetailModule extends BaseDetail {

    public int color;
    public String title;
    public String subTitle;

    public DetailModule(int color, String title, String subTitle) {
        this.color = color;
        this.title = title;
        this.subTitle = subTitle;
    }
}
