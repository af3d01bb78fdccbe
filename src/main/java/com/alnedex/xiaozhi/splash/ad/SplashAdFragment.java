/*
 * Runs one splash ad inside a fragment. readArguments settles position, scenario and start type,
 * and onCreateView inflates the layout once and calls loadAd. loadAd takes a cached online ad from
 * AdManager and falls back to an offline ad. A Torrobex format-3 ad is shown as an interstitial
 * with no view of its own; any other ad is built into a view, added to layout_ad, and given a skip
 * button and a one-second countdown posted on handler. Skip, countdown end, non-Google clicks,
 * interstitial events, Google close and the no-ad case end in finishFragment, which cancels the
 * countdown and tells the SplashAdListener.
 */
package com.alnedex.xiaozhi.splash.ad;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.google.GoogleAdLoader;
import com.misadex.torrobex.TorrobexAdapter;
import com.misadex.adapter.malacca.MalaccaAdAdapter;
import com.misadex.offline.OfflineAds;
import com.misadex.setting.AdConfig;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.main.MainHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one splash ad, trying online first and falling back to offline, with a skip button and
 * countdown. Every exit goes through finishFragment, which reports to SplashAdListener.
 */
public class SplashAdFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated and the ad loaded only once per
     * fragment instance.
     */
    private View rootView;
    private String adPosition;
    private String adScenario;
    private String startType;
    /**
     * The ad now shown; finishFragment reads it to decide whether a Torrobex interstitial has to
     * be closed.
     */
    private AdModel adModel;
    private TextView skipView;
    /**
     * Public and not assigned in this class; while it is null, startCountDown posts nothing and
     * cancelCountDown removes nothing, so the countdown never ends the fragment.
     */
    public Handler handler;
    /**
     * Kept so cancelCountDown can remove exactly the pending tick.
     */
    private Runnable countDownRunnable;
    private SplashAdListener listener;

    /**
     * Stores the three values under the keys readArguments reads back; null values are replaced
     * there by defaults.
     */
    public static SplashAdFragment newInstance(String adPosition, String adScenario, String startType) {
        SplashAdFragment fragment = new SplashAdFragment();
        Bundle arguments = new Bundle();
        arguments.putString("splash_ad_position", adPosition);
        arguments.putString("splash_ad_scenario", adScenario);
        arguments.putString("start_type", startType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString with a default returns that default for a missing key or a null
            // value, so when arguments exist, position and scenario are never null here.
            adPosition = bundle.getString("splash_ad_position", "4");
            adScenario = bundle.getString("splash_ad_scenario", "0x0711ff");
            startType = bundle.getString("start_type");
        }
        // Reached only when there are no arguments: position 20 is chosen when the config has
        // providers for it, else 4.
        if (adPosition == null) {
            if (AdConfig.getInstance(getActivity().getApplicationContext()).hasAdProviders("20")) {
                adPosition = "20";
            } else {
                adPosition = "4";
            }
        }
        if (adScenario == null) {
            adScenario = "0x0711ff";
        }
        // Any start type other than exactly "hot", null included, becomes "cold", which
        // openMainHome checks.
        if (!"hot".equals(startType)) {
            startType = "cold";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.splash_ad_fragment, container, false);
            loadAd();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fades the whole splash in over 500 ms each time the fragment starts.
        rootView.startAnimation(createFadeInAnimation());
    }

    private void loadAd() {
        // Without an activity no view can be built, so the splash ends at once with fromAd false.
        if (getActivity() == null) {
            finishFragment(false);
            return;
        }
        XZAplication app = XZAplication.getInstance();
        // Search online ads
        boolean hasOnlineAd = false;
        // Null from takeAd means no online ad is ready for this position and scenario.
        adModel = AdManager.getInstance().takeAd("", adPosition, adScenario, false, false);
        // Countdown length in seconds; stays 3 unless an online ad or the offline path sets it.
        int adAge = 3;
        View adView = null;

        if (adModel != null) {
            // Parse Ad age time
            adAge = AdConfig.getInstance(app).getAdAge(adPosition);
            // A configured age of 0 or less falls back to 3, e.g. -1 gives 3 and 5 stays 5.
            adAge = adAge > 0 ? adAge : 3;

            if (3 == adModel.adFormat && "Torrobex".equalsIgnoreCase(adModel.providerName)) {
                // With ad age disabled the interstitial gets 0 ms; otherwise adAge * 1000L, e.g. 5
                // gives 5000 ms.
                if (!AdConfig.getInstance(app).isAdAgeEnabled(adPosition)) {
                    adAge = 0;
                }
                TorrobexAdapter.showInterstitial(adModel, adAge * 1000L, new TorrobexAdapter.InterstitialListener() {
                    @Override
                    public void onDismissed() {
                        finishFragment(false);
                    }

                    @Override
                    public void onClick() {
                        finishFragment(false);
                    }
                });

                // The interstitial needs no view here, so hasOnlineAd is set directly and the
                // activity gets the alpha_in transition.
                getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.none_animation);
                hasOnlineAd = true;
            } else {
                adView = createAdView(adModel);
                // A null view, e.g. from a Malacca template buildAdView does not handle, counts as
                // no online ad and sends control to the offline search.
                hasOnlineAd = adView != null;
            }

            if (hasOnlineAd) {
                // Fill reporting, follow-up preloading and the cache removal run only for an
                // online ad that will actually be shown.
                String adId = AdStatistics.buildAdId(adPosition, adScenario, -1);
                AdStatistics.reportFillSuccessPending(adModel, adPosition, adScenario, 1L, adId);

                // The general preload runs only when the Torrobex preload returns false.
                if (!AdManager.getInstance().preloadTorrobexAd(app, adPosition, 1)) {
                    AdManager.getInstance().preLoadAfterGetAd(app, "MAINHOME_LIST", adPosition, adScenario, adModel, adId);
                }

                AdManager.getInstance().removeAdIfMatch(adPosition, adModel.adKey, true);
            }
        }

        // Search offline ads
        if (!hasOnlineAd) {
            // The offline path uses the configured age as is, without the fallback to 3, so an age
            // of 0 shows 0 and finishes on the first tick.
            adAge = AdConfig.getInstance(app).getAdAge(adPosition);
            // A null offline ad makes createAdView return null, and the fragment then finishes
            // below.
            adModel = OfflineAds.getOfflineAd(app, adScenario, adPosition);
            adView = createAdView(adModel);
            hasOnlineAd = adView != null;
        }

        if (hasOnlineAd) {
            // The flag keeps one impression report per ad model, even if the same model is shown
            // again.
            if (!adModel.impressionReported) {
                adModel.getLoader().reportAdShown(adModel, adScenario, System.currentTimeMillis() + "", adModel.trackInfo);
                adModel.impressionReported = true;
            }
            // The online Torrobex path has no view, so the skip button and countdown apply only to
            // view-based ads.
            if (adView != null) {
                ViewGroup container = (ViewGroup) rootView.findViewById(R.id.layout_ad);

                container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bindSkipButton();
                // The countdown starts only after the skip button is bound, so its first tick can
                // write the remaining seconds into it.
                startCountDown(adAge);
            }
        } else {
            // No ad of either kind: the splash ends with fromAd false.
            finishFragment(false);
        }
    }

    /**
     * Builds the view with buildAdView, registers it with the ad's loader and installs click
     * handling; returns null when the model or its loader is null.
     */
    private View createAdView(AdModel adModel) {
        View content = null;
        if (adModel != null && adModel.getLoader() != null) {
            content = buildAdView(adModel);
            AdLoader adLoader = adModel.getLoader();
            // Facebook ads get an explicit list of clickable children; a failed lookup is only
            // logged, and registration goes on with the views already collected.
            if ("Facebook".equals(adModel.providerName)) {
                List<View> clickViews = new ArrayList<>();
                try {
                    clickViews.add(content.findViewById(R.id.adIVContainer));
                    clickViews.add(content.findViewById(R.id.adIV));
                    clickViews.add(content.findViewById(R.id.contentTV));
                    clickViews.add(content.findViewById(R.id.ad_news_install_tv));
                } catch (Exception e) {
                    LogFactory.createLog().e(e.toString());
                }
                adLoader.registerViewWithList(adModel, adScenario, System.currentTimeMillis() + "", adModel.trackInfo, content, clickViews);
            } else {
                adLoader.registerView(adModel, adScenario, System.currentTimeMillis() + "", adModel.trackInfo, content);
            }

            // For Google-sourced ads from GoogleAdLoader, a click calls onAdDismissed and stops
            // the countdown but leaves the fragment open; only the close callback opens home and
            // finishes with fromAd true.
            if ((adLoader instanceof GoogleAdLoader)
                    && "Google".equals(adModel.sourceName)) {
                GoogleAdLoader gal = (GoogleAdLoader) adLoader;
                gal.setClickListener(new AdLoader.ClickListener() {
                    @Override
                    public void onClick() {
                        if (listener != null)
                            listener.onAdDismissed();
                        cancelCountDown();
                    }
                });
                gal.setCloseListener(new GoogleAdLoader.AdCloseListener() {
                    @Override
                    public void onClosed() {
                        // The close can arrive after the fragment is detached, and then nothing is
                        // done.
                        if (isAdded()) {
                            openMainHome();
                            finishFragment(true);
                        }
                    }
                });
            } else {
                // For every other loader, a click opens home when applicable and finishes at once
                // with fromAd true.
                adLoader.setClickListener(new AdLoader.ClickListener() {
                    @Override
                    public void onClick() {
                        openMainHome();
                        finishFragment(true);
                    }
                });
            }
        }

        return content;
    }

    private View buildAdView(AdModel adModel) {

        View adView = null;
        // A Malacca template other than empty, "1", "2" or "3", e.g. "4", leaves adView null,
        // which loadAd treats as no ad.
        if (MalaccaAdAdapter.isMalaccaAd(adModel)) {
            // Template "2" is full screen; empty, "1" and "3" use the native layout
            if ("2".equalsIgnoreCase(adModel.template)) {
                adView = new SplashFullAdView(getActivity(), adModel);
            } else if (!(!TextUtils.isEmpty(adModel.template)
                    && !"1".equalsIgnoreCase(adModel.template)
                    && !"3".equalsIgnoreCase(adModel.template))) {
                adView = new SplashNativeAdView(getActivity(), adModel);
            }
        } else {
            boolean isContentAd = adModel.getNativeAd() instanceof NativeContentAd;
            boolean isInstallAd = adModel.getNativeAd() instanceof NativeAppInstallAd;
            boolean isGoogleAd = adModel.getLoader() instanceof GoogleAdLoader;
            boolean isAdContent = false;

            // The sponsor label is hidden only for a Google content or app-install ad that came
            // through GoogleAdLoader.
            if ((isContentAd || isInstallAd) && isGoogleAd) {
                isAdContent = true;
            }

            SplashNativeAdView nativeAdView = new SplashNativeAdView(getActivity(), adModel);
            if (isAdContent) {
                nativeAdView.hideSponsor();
            }

            // Google content and app-install ads are wrapped in their matching ad view, with the
            // whole native layout as the call-to-action view, so a tap anywhere on it counts as
            // the action.
            if (isContentAd) {
                NativeContentAdView googleAdView = new NativeContentAdView(getActivity());
                adView = googleAdView;

                googleAdView.addView(nativeAdView);
                googleAdView.setCallToActionView(nativeAdView);
            } else if (isInstallAd) {
                NativeAppInstallAdView googleAdView = new NativeAppInstallAdView(getActivity());
                adView = googleAdView;
                googleAdView.addView(nativeAdView);
                googleAdView.setCallToActionView(nativeAdView);
            } else {
                adView = nativeAdView;
            }
        }
        return adView;
    }

    /**
     * Skip ends the splash as a non-click exit.
     */
    private void bindSkipButton() {
        skipView = (TextView) rootView.findViewById(R.id.tv_skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment(false);
            }
        });
    }

    /**
     * Each tick shows remaining, decrements it and reschedules one second later until it drops
     * below zero. For 3 the label reads 3, 2, 1, 0, and the fragment finishes on the fourth tick,
     * about three seconds after start.
     */
    private void startCountDown(final int delaySeconds) {
        countDownRunnable = new Runnable() {
            int remaining = delaySeconds;

            @Override
            public void run() {
                // Ticks after the fragment is detached stop without rescheduling.
                if (isAdded()) {
                    if (skipView != null) {
                        skipView.setText(getString(R.string.ad_flash_skip, remaining));
                    }
                    remaining--;
                    if (remaining < 0) {
                        finishFragment(false);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        };
        if (handler != null) {
            handler.post(countDownRunnable);
        }
    }

    /**
     * Common exit: stop the countdown, notify the listener, and close an Torrobex interstitial if
     * one is showing.
     */
    private void finishFragment(boolean isAdClick) {
        LogFactory.createLog().d("finishFragment()");
        // Cancelling first stops a pending tick from calling this again after the listener has
        // been told.
        cancelCountDown();
        if (listener != null) {
            listener.onFinished(isAdClick);
        }

        if (adModel != null && 3 == adModel.adFormat && "Torrobex".equalsIgnoreCase(adModel.providerName)) {
            TorrobexAdapter.closeInterstitial(adModel);
        }
    }

    /**
     * Starts MainHomeActivity only while the fragment is attached, for scenario 0x0711ff on a cold
     * start; a hot start opens nothing.
     */
    private void openMainHome() {
        if (isAdded() && "0x0711ff".equalsIgnoreCase(adScenario) && !"hot".equals(startType)) {
            Intent intent = new Intent(getActivity(), MainHomeActivity.class);

            startActivity(intent);
        }
    }

    /**
     * Removes any pending tick so the countdown cannot call finishFragment again.
     */
    private void cancelCountDown() {
        LogFactory.createLog().d("cancelCountDownRunnable()");
        if (handler != null && countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }
    }

    private Animation createFadeInAnimation() {
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(500);
        return aa;
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * onAdDismissed is called only on a Google ad click. onFinished is called on every exit
     * through finishFragment, with fromAd true only after a non-Google click or a Google close.
     */
    public interface SplashAdListener {

        void onAdDismissed();

        void onFinished(boolean fromAd);
    }
}
