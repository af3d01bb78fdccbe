package com.alnedex.xiaozhi.widget;

import android.view.View;

/**
 * Exposes a view's layout height as the property "height" (for ObjectAnimator).
 */
public class ViewWrapper {

    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        target.getLayoutParams().height = height;
        target.requestLayout();
    }
}
