/*
 * Wraps a FlowNewsinfo as a selectable list entry whose id is the numeric form of the news content
 * id.
 */
package com.alnedex.xiaozhi.user.biz.model;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;

public class NewsItem extends SelectableItem {

    private FlowNewsinfo newsInfo;

    public NewsItem(FlowNewsinfo newsInfo) {
        this.newsInfo = newsInfo;
        // The id keeps its default of 0 when newsInfo is null, contentId is empty or contentId is
        // not a number. For example, "12345" gives 12345, while "abc" prints a stack trace and
        // leaves 0.
        if (newsInfo != null && StringUtils.isNotEmpty(newsInfo.contentId)) {

            try {
                this.setId(Long.parseLong(newsInfo.contentId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public FlowNewsinfo getNewsInfo() {
        return newsInfo;
    }




}
