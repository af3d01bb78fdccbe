package com.alnedex.xiaozhi.application;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.mata.R;

/**
 * Activity whose layout carries a title bar: title_tv (text) and title_left_btn (back button).
 */
public class BaseTitleActivity extends BaseActivity {

    protected View leftButton;

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Shows the left button with the image; a tap closes the screen. */
    protected void setLeftButtonImage(int drawableRes) {
        leftButton = findViewById(R.id.title_left_btn);
        ((ImageView) leftButton).setImageResource(drawableRes);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
