/*
 * Holds a page number and a page size, both starting at 0.
 */
package com.alnedex.xiaozhi.user.biz.model;

public class PagingState {

    public int pageNum = 0;
    public int pageSize = 0;
}
