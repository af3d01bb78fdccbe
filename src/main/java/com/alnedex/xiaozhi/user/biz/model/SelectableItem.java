/*
 * Carries the selected flag and numeric id for list entries that can be picked in edit mode; they
 * start as false and 0.
 */
package com.alnedex.xiaozhi.user.biz.model;

public class SelectableItem {

    private boolean selected = false;

    private long id;

    public SelectableItem() {

    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
