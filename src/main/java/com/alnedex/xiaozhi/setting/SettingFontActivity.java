/*
 * Previews and changes the article font size. FontSelectView starts at the stored size type and
 * reports each pick to onSelect, which saves it and resizes the sample text. After the first
 * layout pass, the sample view's height is fixed to its measured value so later size changes don't
 * resize it, and then the stored size is applied.
 */
package com.alnedex.xiaozhi.setting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alnedex.core.utils.DatesUtils;
import com.alnedex.mata.R;
import com.alnedex.se.config.MustParam;
import com.alnedex.xiaozhi.application.AppSettingsPrefs;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.setting.ui.FontSelectView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

public class SettingFontActivity extends BaseTitleActivity implements FontSelectView.OnSelectListener {

    private TextView contentText;
    private FontSelectView fontSelectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_font_activity);
        setTitle(R.string.setting_font_size);
        setLeftButtonImage(R.drawable.header_back_selector);
        initViews();
    }

    private void initViews() {
        TextView date = (TextView) findViewById(R.id.setting_font_news_time_tv);
        // The time line is the label, three spaces, and a fixed timestamp string formatted by
        // DatesUtils for the current language.
        String dateStr = getString(R.string.setting_font_news_time) + "   "
                + DatesUtils.getTimeSytle(this, MustParam.getInstance(this).getLan(), String.valueOf(1461974400));
        date.setText(dateStr);

        fontSelectView = (FontSelectView) findViewById(R.id.setting_font_select_view);
        int selection = AppSettingsPrefs.getFontSizeType(this);
        fontSelectView.setSelection(selection);
        fontSelectView.setOnSelectListener(this);

        contentText = (TextView) findViewById(R.id.setting_font_news_content_tv);
        contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the block run once, so setting the height and
                // text size below does not retrigger it.
                contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams params = contentText.getLayoutParams();
                // Fixes the layout height at the first measured height, so the text size can
                // change without the view growing or shrinking.
                params.height = contentText.getHeight();
                contentText.requestLayout();

                contentText.setTextSize(AppSettingsPrefs.getFontSizePx(SettingFontActivity.this));
            }
        });
        SlidingLayout slidingLayout = new SlidingLayout(this);

    }

    @Override
    public void onSelect(int selection) {
        // Saves the choice before reading it back, so getFontSizePx returns the size for the new
        // selection.
        AppSettingsPrefs.setFontSizeType(this, selection);
        contentText.setTextSize(AppSettingsPrefs.getFontSizePx(this));
    }

}
