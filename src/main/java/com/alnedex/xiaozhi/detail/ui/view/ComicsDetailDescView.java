/*
 * Inflates the comic description item layout into this RelativeLayout and holds its author and
 * description text views; both constructors share initView, and nothing here writes text into
 * them.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.mata.R;

public class ComicsDetailDescView extends RelativeLayout {

    private TextView authorText;
    private TextView descText;
    private Context context;

    public ComicsDetailDescView(Context context) {
        super(context);
        initView(context);
    }

    public ComicsDetailDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.comics_detail_item_desc, this);
        authorText = (TextView) view.findViewById(R.id.comics_autor);
        descText = (TextView) view.findViewById(R.id.comics_desc);
    }
}
