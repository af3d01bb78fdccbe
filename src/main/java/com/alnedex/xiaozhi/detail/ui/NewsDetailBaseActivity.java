/*
 * Base screen for news detail pages. It handles third-party login results, the day/night toggle
 * and two ad slots. showInterstitialAd picks an interstitial placeholder from the launch intent,
 * then tries to build an interstitial dialog and to show a floating image ad. Each ad path either
 * takes a ready ad at once or polls the ad manager twice more on the shared handler, 500 ms apart,
 * and reports a fill or a timeout. The interstitialDialog field and the handler are shared by
 * these paths, and onDestroy cleans up both by dismissing the dialog and dropping any pending
 * polls.
 */
package com.alnedex.xiaozhi.detail.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.offline.OfflineAds;
import com.misadex.view.InterstitialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.MemCacheHelper;
import com.alnedex.core.utils.UIUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.CaptureActivity;
import com.alnedex.xiaozhi.detail.SelectionListener;
import com.alnedex.xiaozhi.main.d.ActionListener;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.alnedex.xiaozhi.user.third.ThirdLoginManager;
import com.alnedex.xiaozhi.widget.FloatWindowManager;

/**
 * <p>Description: 详情页基类/p>
 */
public class NewsDetailBaseActivity extends BaseFragmentActivity implements SelectionListener, ActionListener {
    protected String emptyText = "";

    protected ThirdLoginManager loginManager;
    /**
     * Holds the most recently built interstitial. Each new load dismisses the old one first, and
     * onDestroy dismisses whatever is left.
     */
    private InterstitialDialog interstitialDialog;

    /**
     * Created with the no-argument constructor on the thread that builds the activity. It runs the
     * delayed ad polls, and onDestroy removes everything still queued on it.
     */
    private Handler handler = new Handler();

    public boolean enabled = true;

    /**
     * True when onCreate received a saved-state bundle, meaning the activity is being recreated
     * rather than started fresh.
     */
    public boolean wasRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasRestored = savedInstanceState != null;
        FlowNewsinfo info = getIntent().getParcelableExtra("extra_info");
        // The window flags are added only when extra_info is present and its scenario equals this
        // exact value. These flags let the page show over the lock screen, dismiss the keyguard
        // and turn the screen on. A missing extra leaves the window unchanged.
        if (info != null && "0x0713ff".equals(info.scenario)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        }
        // The login manager is keyed by this class name, and onDestroy unregisters with the same
        // key, so the two must stay identical.
        loginManager = ThirdLoginManager.getInstance(this, NewsDetailBaseActivity.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that third-party login flows started from this page receive them.
        // The soft keyboard is then hidden.
        loginManager.onActivityResult(requestCode, resultCode, data);
        KeyBoardUtils.hideSoftKeyboard(NewsDetailBaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so this placeholder's ad is asked to preload each time the page
        // comes back to the foreground.
        AdManager.getInstance().preLoadAd(XZAplication.getInstance(), "MAINHOME_6", "15", "");

        LogFactory.createLog().i("AD_PLACEHOLDER_DETAIL_RECOMMEND_MIX");

        KeyBoardUtils.hideSoftKeyboard(NewsDetailBaseActivity.this);

        AdStatistics.reportClickToBack(this, "ad_during_click_to_back_time");

        // Any floating window is dismissed whenever this page resumes.
        FloatWindowManager.dismiss();
    }


    @Override
    protected void onDestroy() {
        DialogHelper.dismissDialog(interstitialDialog);
        // Dropping the queued polls means none of them can build a dialog for this activity after
        // it is destroyed. The dialog and the polls are both cleared before super.onDestroy runs.
        handler.removeCallbacksAndMessages(null);
        loginManager.unRegister(NewsDetailBaseActivity.class.getName());
        super.onDestroy();
    }

    @Override
    public void applyTheme() {
        // The event name reflects the mode being left. When night mode is on, the tap turns it
        // off, so article_night_close is sent.
        AnalyticsReporter.trackEvent(this, ((XZAplication) getApplicationContext()).nightMode ? "article_night_close" : "article_night_open");
        // The screenshot is taken before setNightMode runs, so the cached image shows the page in
        // its old theme. CaptureActivity then receives the same cache key to read the image back.
        MemCacheHelper.getInstance().put("KEY_SCREEN_CAPTURE",
                UIUtils.captureContent(this));

        if (XZAplication.getInstance().nightMode) {
            XZAplication.getInstance().setNightMode(false);
            log.i("切换到白天模式");
        } else {
            XZAplication.getInstance().setNightMode(true);
            log.i("切换到夜间模式");
        }
        CaptureActivity.start(this,
                "KEY_SCREEN_CAPTURE");
    }

    /**
     * Does nothing when the intent has no extras, and an extra_info with isDisplayAd equal to 0
     * suppresses both ads. extra_src chooses the interstitial placeholder: 3 gives "10", 2 gives
     * "11", and the default 1, 4 or any other value gives "12". The float ad for placeholder "16"
     * is requested whether or not the interstitial was due.
     */
    public void showInterstitialAd() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int extraSrc = bundle.getInt("extra_src", 1);
                FlowNewsinfo extraInfo = bundle.getParcelable("extra_info");

                if (extraInfo != null && extraInfo.isDisplayAd == 0) {
                    return;
                }

                String adPlaceHolder = "12";
                if (extraSrc == 3) {
                    adPlaceHolder = "10";
                } else if (extraSrc == 2) {
                    adPlaceHolder = "11";
                } else if (extraSrc == 4) {
                    adPlaceHolder = "12";
                }

                // The scenario falls back to an empty string when extra_info is missing. The
                // dismiss listener reads the field only when it fires, so it closes whichever
                // dialog is current at that moment.
                loadInterstitialAd(adPlaceHolder, extraInfo != null ? extraInfo.scenario : "", new InterstitialDialog.DismissListener() {//新闻页面展示插屏插屏
                    @Override
                    public void onDismiss() {
                        if (interstitialDialog != null) {
                            interstitialDialog.dismiss();
                        }
                    }
                });
                requestFloatAd("16", "0x0715ff");
            }
        }
    }

    /**
     * Returns whether the placeholder was due for an interstitial. When it is due, demand
     * statistics are reported, a load starts if nothing is pooled, and an ad is taken at once. If
     * no ad is ready, it polls twice more, at about 500 ms and 1000 ms; on the last miss it
     * reports a timeout and may fall back to an offline ad. When it is not due, recordInterstitial
     * is still called and no ad is requested.
     */
    public boolean loadInterstitialAd(final String adPlaceHolder, final String scencen, final InterstitialDialog.DismissListener listener) {
        boolean flag;
        // Dismisses any earlier dialog before the field can be overwritten by a new one.
        DialogHelper.dismissDialog(interstitialDialog);
        if (flag = AdManager.getInstance().isInterstitialDue(XZAplication.getInstance(), adPlaceHolder)) {
            // Captured once and read by the delayed polls as well, so every reported request time
            // runs from this moment rather than from each retry.
            long startRequestTime = System.currentTimeMillis();
            // The same ad id links the demand, fill and timeout reports of a single request.
            final String adId = AdStatistics.buildAdId(adPlaceHolder, scencen, -1);
            AdStatistics.reportImpression(adPlaceHolder, 0);
            AdStatistics.reportOriginalDemandB(adPlaceHolder, scencen, adId);
            AdManager.getInstance().loadAdIfEmpty(XZAplication.getInstance(), "DETAIL", adPlaceHolder, scencen, adId);
            AdModel adModel = AdManager.getInstance().takeAd("", adPlaceHolder, scencen, false, false);
            if (adModel != null) {
                long requestTime = System.currentTimeMillis() - startRequestTime;
                AdStatistics.reportFillSuccessPending(adModel, adPlaceHolder, scencen, requestTime, adId);
                interstitialDialog = new InterstitialDialog.Builder(NewsDetailBaseActivity.this, scencen, adModel, XZAplication.getInstance().nightMode, listener, adPlaceHolder).build();
                AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
            } else {
                // The counter i lives inside the runnable, so reposting the same instance keeps
                // the count. The first run sets i=1 and reposts, and the second run sets i=2 and
                // gives up, making three takeAd attempts in total.
                handler.postDelayed(new Runnable() {
                    int i = 0;

                    @Override
                    public void run() {
                        i++;
                        AdModel adModel = AdManager.getInstance().takeAd("", adPlaceHolder, scencen, false, false);
                        if (adModel != null) {
                            long requestTime = System.currentTimeMillis() - startRequestTime;
                            AdStatistics.reportFillSuccessPending(adModel, adPlaceHolder, scencen, requestTime, adId);
                            interstitialDialog = new InterstitialDialog.Builder(NewsDetailBaseActivity.this, scencen, adModel, XZAplication.getInstance().nightMode, listener, adPlaceHolder).build();
                            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
                        } else if (i < 2) {
                            handler.postDelayed(this, 500);
                        } else {
                            long requestTime = System.currentTimeMillis() - startRequestTime;
                            AdStatistics.reportFillTimeout(adPlaceHolder, scencen, requestTime, adId);
                            // Placeholder "8" never falls back to an offline ad. Any other
                            // placeholder falls back only when OfflineAds holds one for it.
                            if (!"8".equalsIgnoreCase(adPlaceHolder))
                                if (OfflineAds.hasOfflineAd(adPlaceHolder)) {
                                    showOfflineInterstitial(scencen, adPlaceHolder, listener);
                                }
                        }
                    }
                }, 500);
            }
        } else {
            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
        }
        return flag;
    }

    /**
     * If no offline ad is returned, no dialog is built and nothing is recorded.
     */
    private void showOfflineInterstitial(final String scencen, final String adPlaceHolder, final InterstitialDialog.DismissListener dismissListener) {
        LogFactory.createLog().d("展示离线插屏广告：scenario = " + scencen + ", adPlaceHolder = " + adPlaceHolder);
        AdModel adModel = OfflineAds.getOfflineAd(this, scencen, adPlaceHolder);
        if (adModel != null) {
            interstitialDialog = new InterstitialDialog.Builder(NewsDetailBaseActivity.this, scencen, adModel, XZAplication.getInstance().nightMode, dismissListener, adPlaceHolder).build();
            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
        }
    }

    /**
     * Uses the same due check, statistics and two-retry poll as loadInterstitialAd. The difference
     * is that a found ad is shown in the floatAd image view, and a timeout ends without any
     * offline fallback.
     */
    public void requestFloatAd(final String adPlaceHolder, final String scencen) {
        if (AdManager.getInstance().isInterstitialDue(XZAplication.getInstance(), adPlaceHolder)) {
            long startRequestTime = System.currentTimeMillis();
            final String adId = AdStatistics.buildAdId(adPlaceHolder, scencen, -1);
            AdStatistics.reportImpression(adPlaceHolder, 0);
            AdStatistics.reportOriginalDemandB(adPlaceHolder, scencen, adId);
            AdManager.getInstance().loadAdIfEmpty(XZAplication.getInstance(), "DETAIL", adPlaceHolder, scencen, adId);
            AdModel adModel = AdManager.getInstance().takeAd("", adPlaceHolder, scencen, false, false);
            if (adModel != null) {
                long requestTime = System.currentTimeMillis() - startRequestTime;
                AdStatistics.reportFillSuccessPending(adModel, adPlaceHolder, scencen, requestTime, adId);
                showFloatAd(adPlaceHolder, scencen, adModel);
            } else {
                handler.postDelayed(new Runnable() {
                    int i = 0;

                    @Override
                    public void run() {
                        i++;
                        AdModel adModel = AdManager.getInstance().takeAd("", adPlaceHolder, scencen, false, false);
                        if (adModel != null) {
                            long requestTime = System.currentTimeMillis() - startRequestTime;
                            AdStatistics.reportFillSuccessPending(adModel, adPlaceHolder, scencen, requestTime, adId);
                            showFloatAd(adPlaceHolder, scencen, adModel);
                        } else if (i < 2) {
                            handler.postDelayed(this, 500);
                        } else {
                            long requestTime = System.currentTimeMillis() - startRequestTime;
                            AdStatistics.reportFillTimeout(adPlaceHolder, scencen, requestTime, adId);
                        }
                    }
                }, 500);
            }
        } else {
            AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
        }
    }

    /**
     * Does nothing unless the layout contains an ImageView with id floatAd. The image loads
     * through Glide with the application context and source disk caching. On success and on
     * failure alike, the view becomes visible, is registered with the ad's loader when one exists,
     * and recordInterstitial runs.
     */
    private void showFloatAd(final String adPlaceHolder, final String scencen, final AdModel adModel) {
        if (adModel != null) {
            View floatAdImage = findViewById(R.id.floatAd);
            if (floatAdImage != null && floatAdImage instanceof ImageView) {
                final ImageView floatView = (ImageView) floatAdImage;
                Glide.with(XZAplication.getInstance()).load(adModel.imageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                // The target is declared without a type argument, so the loaded
                                // object is cast to Bitmap here.
                                applyBitmap((Bitmap) o, glideAnimation);
                            }

                            public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (resource != null) {
                                    floatView.setImageBitmap(resource);
                                } else {
                                    // A null bitmap falls back to the bundled default image, the
                                    // same one used on the load-failure path.
                                    floatView.setImageResource(R.drawable.default_floatad);
                                }
                                floatView.setVisibility(View.VISIBLE);
                                if (adModel.getAdLoader() != null) {
                                    AdLoader adLoader = adModel.getAdLoader();
                                    adLoader.registerView(adModel, scencen, System.currentTimeMillis() + "", adModel.position, floatView);
                                    // Clicking the ad hides the floating view.
                                    adLoader.setClickListener(new AdLoader.ClickListener() {
                                        @Override
                                        public void onClick() {
                                            floatView.setVisibility(View.GONE);
                                        }
                                    });
                                    // The shown flag on the model lets the shown report go out
                                    // only once per AdModel, even if the same model is registered
                                    // again.
                                    if(!adModel.shown) {
                                        adLoader.reportAdShown(adModel, scencen, System.currentTimeMillis() + "",adModel.position);
                                        adModel.shown = true;
                                    }
                                }
                                AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // On failure the default image is shown instead. The view is still
                                // registered, reported and recorded exactly as after a successful
                                // load.
                                floatView.setImageResource(R.drawable.default_floatad);
                                floatView.setVisibility(View.VISIBLE);
                                if (adModel.getAdLoader() != null) {
                                    AdLoader adLoader = adModel.getAdLoader();
                                    adLoader.registerView(adModel, scencen, System.currentTimeMillis() + "", adModel.position, floatView);
                                    adLoader.setClickListener(new AdLoader.ClickListener() {
                                        @Override
                                        public void onClick() {
                                            floatView.setVisibility(View.GONE);
                                        }
                                    });
                                    if(!adModel.shown) {
                                        adLoader.reportAdShown(adModel, scencen, System.currentTimeMillis() + "",adModel.position);
                                        adModel.shown = true;
                                    }
                                }
                                AdManager.getInstance().recordInterstitial(XZAplication.getInstance(), adPlaceHolder);
                            }
                        });
            }

        }
    }

    @Override
    public void onItemSelected(int position) {
        // Position 0 slides a visible float ad out past the right edge, and any other position
        // slides it back to translation 0. A missing or hidden view is left alone.
        if (position == 0) {
            View floatAdImage = findViewById(R.id.floatAd);

            if (floatAdImage != null && floatAdImage.getVisibility() == View.VISIBLE) {
                // Requires the float ad's parent to be a RelativeLayout; otherwise this cast
                // throws.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatAdImage.getLayoutParams();
                float translationX = floatAdImage.getTranslationX();
                // The target offset is width plus right margin. For example, a 120 px view with a
                // 16 px margin moves to 136 px, which is fully off screen. The animation starts
                // from the current translation, so a slide that was interrupted does not jump.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(floatAdImage, "translationX", translationX, floatAdImage.getWidth() + params.rightMargin);
                objectAnimator.setDuration(250);
                objectAnimator.start();
            }
        } else {
            View floatAdImage = findViewById(R.id.floatAd);

            if (floatAdImage != null && floatAdImage.getVisibility() == View.VISIBLE) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(floatAdImage, "translationX", floatAdImage.getTranslationX(), 0f);
                objectAnimator.setDuration(250);
                objectAnimator.start();
            }
        }
    }
}
