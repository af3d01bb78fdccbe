package com.alnedex.xiaozhi.application;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;

/**
 * Base of the app's activities: logger and day/night theming. The window theme comes from the
 * manifest (applyHalfTranslucentTheme switches to the day/night translucent one); the status bar
 * is styled after onCreate (applyWindowBackground) unless shouldSkipTheme.
 */
public class BaseActivity extends FragmentActivity {

    protected CommonLog log = LogFactory.createLog();
    protected CommonLog logger = log;
    /** Set by a subclass to have the activity recreated when the day/night mode changed while it was away. */
    protected boolean needRecreate;
    private final boolean themeNight = XZAplication.getInstance().nightMode;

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
