/*
 * Inflates the chapter title layout into this RelativeLayout and keeps a reference to its title
 * text; both constructors run the same setup, and no text is set here.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.mata.R;

public class ChapterDetailTitleView extends RelativeLayout {

    private TextView titleText;

    public ChapterDetailTitleView(Context context) {
        super(context);
        initView(context);
    }

    public ChapterDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.layout_comics_chapter_title, this);
        titleText = (TextView) view.findViewById(R.id.chapter_title);
    }
}
