package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Video row of the feed; the inline player is placed inside it.
 */
public class IYouTubuRelativeLayout extends RelativeLayout {

    public IYouTubuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Top and bottom inset that centres a 16:9 player in this layout. */
    public int getFixHeight() {
        return Math.max(0, (getHeight() - getWidth() * 9 / 16) / 2);
    }
}
