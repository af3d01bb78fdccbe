/*
 * Login screen offering three third-party providers. Each button logs an analytics event and calls
 * ThirdLoginManager.login with provider code 1, 2 or 3, and activity results are passed back to
 * the same manager. An observer on "LOGIN_SUC_STATU" closes the screen once login succeeds.
 * onDestroy removes that observer, signs out the Google session and unregisters this class from
 * the manager.
 */
package com.alnedex.xiaozhi.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.mata.R;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.application.StatusBarHelper;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.Observable;
import java.util.Observer;

public class ThirdLoginActivity extends BaseTitleActivity {
    private RelativeLayout facebookLoginBtn;
    private Activity activity;

    private RelativeLayout googleLoginBtn;

    private RelativeLayout twitterLoginBtn;

    private NotificationMgr notificationMgr;
    private Observer loginObserver;
    private SlidingLayout slidingLayout;

    private long lastGoogleClickTime = 0;
    /**
     * Throttles only the Google analytics event. The login call below runs on every click. For
     * example, clicks 600 ms apart log one event but start login twice.
     */
    private int clickIntervalMs = 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The theme must be set before setContentView, so the layout inflates with it.
        applyHalfTranslucentTheme();
        setContentView(R.layout.activity_third_longin);
        notificationMgr = NotificationMgr.getInstance();
        initViews();
        slidingLayout = new SlidingLayout(this);
        loginObserver = new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                finish();
            }
        };
        notificationMgr.addObserver("LOGIN_SUC_STATU", loginObserver);
    }

    @Override
    protected void applyHalfTranslucentTheme() {
        // Casts the application context, so the app's Application class must be XZAplication.
        if (((XZAplication) getApplicationContext()).nightMode) {
            setTheme(R.style.NightHalfTranslucent);
        } else {
            setTheme(R.style.DayHalfTranslucent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the manager, which looks up its instance by this class's name, the
        // same key used by the button handlers.
        ThirdLoginManager.getInstance(this, ThirdLoginActivity.class.getName()).onActivityResult(requestCode, resultCode, data);
    }

    public void initViews() {
        setTitle(R.string.me_login_name);
        setLeftButtonImage(R.drawable.header_back_selector);
        facebookLoginBtn = (RelativeLayout) findViewById(R.id.fb_login_btn);
        facebookLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsReporter.trackEvent(activity,"login_facebook");
                ThirdLoginManager.getInstance(activity, ThirdLoginActivity.class.getName()).login(activity, 1);
            }
        });
        googleLoginBtn = (RelativeLayout) findViewById(R.id.google_login_btn);
        googleLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastGoogleClickTime > clickIntervalMs) {
                    AnalyticsReporter.trackEvent(activity,"login_google");
                }
                lastGoogleClickTime = SystemClock.elapsedRealtime();
                ThirdLoginManager.getInstance(activity, ThirdLoginActivity.class.getName()).login(activity, 2);
            }
        });
        twitterLoginBtn = (RelativeLayout) findViewById(R.id.twitter_login_btn);
        twitterLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.trackEvent(activity,"login_twitter");
                ThirdLoginManager.getInstance(activity, ThirdLoginActivity.class.getName()).login(activity, 3);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Both fields are checked for null so teardown does not fail if onCreate stopped before
        // registering the observer.
        if (notificationMgr != null && loginObserver != null) {
            notificationMgr.removeObserver("LOGIN_SUC_STATU", loginObserver);
        }
        ThirdLoginManager.getInstance(activity, ThirdLoginActivity.class.getName()).signOutGoogle(this);
        ThirdLoginManager.getInstance(activity, ThirdLoginActivity.class.getName()).unRegister(ThirdLoginActivity.class.getName());
        super.onDestroy();
    }

    @Override
    protected void applyWindowBackground() {
        // Sets a black status bar, passing 0 as the third argument in night mode and 112
        // otherwise.
        StatusBarHelper.setStatusBarColor(this, 0xFF000000, XZAplication.getInstance().nightMode ? 0 : 112);
    }
}
