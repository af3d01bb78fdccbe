package com.alnedex.xiaozhi.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;

/**
 * Base of the app's activities: logger and day/night theming. The theme is set before the window
 * is built (unless shouldSkipTheme), the status bar after onCreate (applyWindowBackground).
 */
public class BaseActivity extends FragmentActivity {

    protected CommonLog log = LogFactory.createLog();
    protected CommonLog logger = log;
    /** Set by a subclass to have the activity recreated when the day/night mode changed while it was away. */
    protected boolean needRecreate;
    private boolean themeNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeNight = XZAplication.getInstance().nightMode;
        if (!shouldSkipTheme()) {
            setTheme(themeNight ? R.style.NightModeTheme : R.style.DayModeTheme);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!shouldSkipTheme()) {
            applyWindowBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRecreate && themeNight != XZAplication.getInstance().nightMode) {
            recreate();
        }
    }

    protected boolean shouldSkipTheme() {
        return false;
    }

    protected void applyHalfTranslucentTheme() {
        setTheme(XZAplication.getInstance().nightMode ? R.style.NightHalfTranslucent : R.style.DayHalfTranslucent);
    }

    /** Status bar in the theme colour, darkened by day. */
    protected void applyWindowBackground() {
        boolean night = XZAplication.getInstance().nightMode;
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(night ? R.color.base_theme_color_night : R.color.base_theme_color), night ? 0 : 112);
    }
}
