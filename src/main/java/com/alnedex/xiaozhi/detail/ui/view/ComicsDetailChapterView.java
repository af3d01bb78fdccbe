/*
 * Displays one chapter row as a number prefix and a title, coloured by the app's night mode and
 * the chapter's selected flag. bind fills both texts and then calls updateColors, which can also
 * be called alone to recolour a row without touching its text.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;

public class ComicsDetailChapterView extends RelativeLayout {

    private TextView nameText;
    private TextView numText;
    private Context context;

    public ComicsDetailChapterView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ComicsDetailChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.comics_detail_item_chapter, this);
        numText = (TextView) view.findViewById(R.id.comics_num);
        nameText = (TextView) view.findViewById(R.id.comics_name);
    }

    public void bind(ComicsChapterModel modle) {
        // The chapterName field fills the number slot, followed by a dot and a space.
        numText.setText((modle.chapterName) + ". ");
        nameText.setText(modle.title);
        updateColors(modle);
    }

    /**
     * Colours are looked up on every call from the application's nightMode flag, so rows need this
     * call again after the mode changes; selected chapters use the assist colour, all others the
     * title colour.
     */
    public void updateColors(ComicsChapterModel model) {
        int title_color = ContextCompat.getColor(context, XZAplication.getInstance().nightMode ?
                R.color.theme_title_text_night_color : R.color.theme_title_text_color);
        int assist_color = ContextCompat.getColor(context, XZAplication.getInstance().nightMode ?
                R.color.theme_assist_text_night_color : R.color.theme_assist_text_color);
        if (model.selected) {
            nameText.setTextColor(assist_color);
            numText.setTextColor(assist_color);
        } else {
            nameText.setTextColor(title_color);
            numText.setTextColor(title_color);
        }
    }
}
