/*
 * Extends PhotoView to remember the last scale type passed to setScaleType and returns that from
 * getScaleType instead of asking the parent class; ChapterDetailPhotoView sets FIT_CENTER through
 * it.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class ComicsPhotoView extends PhotoView {

    private ScaleType scaleType;

    public ComicsPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ComicsPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public ComicsPhotoView(Context context) {
        super(context);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        this.scaleType = scaleType;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }
}
