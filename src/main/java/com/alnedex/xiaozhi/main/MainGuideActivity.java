/*
 * Lets a new user pick English or Hindi, then moves on to the home screen. Either button logs the
 * choice to tracking and analytics, sets the language and calls applyTheme. applyTheme saves the
 * version code, records the first day and starts MainHomeActivity with any deep-link extras
 * received from the launch screen plus an isFromGuide flag, then finishes.
 */
package com.alnedex.xiaozhi.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.AppUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.UidManager;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.model.prefs.FirstDayRecorder;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.DebugLog;

public class MainGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void applyWindowBackground() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is set here; the applyWindowBackground override above is empty.
        getWindow().setBackgroundDrawableResource(R.drawable.loading_page);
        setContentView(R.layout.main_guide_activity);

        // Called for its effect alone; the returned instance is discarded.
        UidManager.getInstance(getApplicationContext());

        findViewById(R.id.btn_select_english).setOnClickListener(this);
        findViewById(R.id.btn_select_hindi).setOnClickListener(this);

        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(getApplication(), AnalyticsKeys.GUIDE_SHOW_EVENT, null);
    }

    @Override
    public void onClick(View v) {
        // Views other than the two buttons fall through with no action.
        switch (v.getId()) {
            case R.id.btn_select_hindi:
                com.appsflyer.AppsFlyerLib.getInstance().trackEvent(XZAplication.getInstance(), AnalyticsKeys.SELECT_HINDI_EVENT, null);
                AnalyticsReporter.trackEvent(this, "guide_hindi");
                LanguageManager.setHindi(getApplicationContext());
                applyTheme();
                break;
            case R.id.btn_select_english:
                com.appsflyer.AppsFlyerLib.getInstance().trackEvent(XZAplication.getInstance(), AnalyticsKeys.SELECT_ENGLISH_EVENT, null);
                AnalyticsReporter.trackEvent(this, "guide_english");
                LanguageManager.setEnglish(getApplicationContext());
                applyTheme();
                break;
        }
    }

    private void applyTheme() {
        AppUtils.saveVersionCode(getApplicationContext());
        FirstDayRecorder.recordFirstDay(this);

        Intent intentHome = new Intent(MainGuideActivity.this, MainHomeActivity.class);

        String type = getIntent().getStringExtra("type");
        String newsId = getIntent().getStringExtra("newsId");
        String linkType = getIntent().getStringExtra("linkType");
        boolean isDeffer = getIntent().getBooleanExtra("isDeffer", false);

        // Deep-link extras are passed on as a set only when both type and newsId are non-empty,
        // matching how the launch screen attaches them; isFromGuide is added in every case.
        if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(newsId)) {
            intentHome.putExtra("type", type);
            intentHome.putExtra("newsId", newsId);
            intentHome.putExtra("linkType", linkType);
            intentHome.putExtra("isDeffer", isDeffer);
        }
        intentHome.putExtra("isFromGuide", true);
        startActivity(intentHome);
        finish();

        // finish only schedules the close, so this log call still runs afterwards.
        DebugLog.logExit(this, "LanGoFory");

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Logs entry each time the screen starts.
        DebugLog.logEnter(this, "appIconGoLan");
    }

}
