/*
 * Lays out one native splash ad from an ad model. Format-2 ads supply their own view, which
 * bindAdView centers in adContainer. Other ads are bound into the image, text and install-button
 * views: Torrobex ads go through bindTorrobexAd, and for the rest the image aspect ratio decides
 * which parts stay visible. A Facebook AdChoices view is added when the loader is
 * FacebookAdLoader. After the first measure, onMeasure hides the install button if it got too
 * little height.
 */
package com.alnedex.xiaozhi.splash.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.facebook.FacebookAdLoader;
import com.misadex.torrobex.TorrobexAdapter;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.widget.RatioImageView;

public class SplashNativeAdView extends RelativeLayout {
    /**
     * Set on the first measure pass so the install-button check runs only once.
     */
    private boolean adMeasured = false;

    public SplashNativeAdView(Context context) {
        super(context);
    }

    /**
     * Torrobex ads need an Activity context; with any other context a warning is logged and no
     * Torrobex content is bound.
     */
    public SplashNativeAdView(Context context, AdModel adModel) {
        this(context);

        inflate(context, R.layout.splash_native_ad, this);

        if (2 == adModel.adFormat) {
            bindAdView(adModel);
        } else {
            RatioImageView adIV = (RatioImageView) findViewById(R.id.adIV);
            TextView contentTV = (TextView) findViewById(R.id.contentTV);
            View logo = findViewById(R.id.splashLogoIV);
            if ("Torrobex".equalsIgnoreCase(adModel.providerName)) {
                if (context instanceof Activity) {
                    bindTorrobexAd((Activity) context, adModel);
                } else {
                    LogFactory.createLog().w("SplashNativeAdView - Context is not Activity, Torrobex Ad create failed");
                }
            } else {
                if (adModel.imageWidth > 0 && adModel.imageHeight > 0) {
                    // Height over width, computed only when both are positive. For 1200x628 the
                    // ratio is about 0.52: below 1, the install button and logo are hidden and the
                    // text is limited to 3 lines; below 0.65, the text is hidden too. Template "1"
                    // raises any ratio under 1 to 1, keeping the tall layout.
                    float ratio = (float) adModel.imageHeight / adModel.imageWidth;
                    if ("1".equalsIgnoreCase(adModel.template)) {
                        ratio = Math.max(ratio, 1);
                    }
                    adIV.setRatio(ratio);
                    if (ratio < 1) {
                        findViewById(R.id.ad_news_install_tv).setVisibility(GONE);
                        logo.setVisibility(GONE);
                        contentTV.setMaxLines(3);
                    }
                    if (ratio < 0.65) {
                        contentTV.setVisibility(GONE);
                    }
                }
                // Non-Torrobex ads always load imageUrl, with the large placeholder shown
                // meanwhile.
                GlideImageLoader.getInstance().loadImage(context, adIV, adModel.imageUrl, GlideImageLoader.getBigPlaceholder(), null);
            }

            // Description wins over title, and with both empty the text is hidden; setting text
            // does not undo a GONE set by the ratio check.
            if (TextUtils.isEmpty(adModel.description)) {
                if (TextUtils.isEmpty(adModel.title)) {
                    contentTV.setVisibility(GONE);
                } else {
                    contentTV.setText(adModel.title);
                }
            } else {
                contentTV.setText(adModel.description);
            }

            TextView installTV = (TextView) findViewById(R.id.ad_news_install_tv);
            if (TextUtils.isEmpty(adModel.callToAction)) {
                installTV.setVisibility(GONE);
            } else {
                installTV.setText(adModel.callToAction);
            }

            // Facebook ad choices
            RelativeLayout adChoiceContainer = (RelativeLayout) findViewById(R.id.adChoiceContainer);
            // The child-count check keeps a second AdChoices view from being added; a null native
            // ad adds nothing.
            if ((adModel.getLoader() instanceof FacebookAdLoader) && 0 == adChoiceContainer.getChildCount()) {
                NativeAd nativeAd = FacebookAdLoader.getNativeAd(adModel);
                if (nativeAd != null) {
                    adChoiceContainer.addView(new AdChoicesView(context, nativeAd, true));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        TextView installTV = (TextView) findViewById(R.id.ad_news_install_tv);
        if (!adMeasured && installTV != null) {
            adMeasured = true;
            float textSize = installTV.getTextSize();
            int pt = installTV.getPaddingTop();
            int pb = installTV.getPaddingBottom();
            // For example, a text size of 36 px with 12 px padding above and below needs 60 px, so
            // a measured height of 50 hides the button.
            if (installTV.getMeasuredHeight() < textSize + pt + pb) {
                installTV.setVisibility(GONE);
            }
        }
    }

    /**
     * Clears adIVContainer and adds a full-width Torrobex banner only for format 2; for any other
     * format the container is left empty.
     */
    public void bindTorrobexAd(Activity context, AdModel adModel) {
        FrameLayout content = (FrameLayout) findViewById(R.id.adIVContainer);
        content.removeAllViews();

        if (2 == adModel.adFormat) {
            content.addView(TorrobexAdapter.getBannerView(context, adModel), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Replaces adContainer's children with the loader-supplied view, centered; with no view the
     * container stays empty.
     */
    public void bindAdView(AdModel adModel) {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.adContainer);
        container.removeAllViews();

        View adView = adModel.getAdView();
        if (adView != null) {
            RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(adView, params);
        }
    }

    /**
     * Called by SplashAdFragment for Google content and app-install ads.
     */
    public void hideSponsor() {
        findViewById(R.id.sponsorTV).setVisibility(GONE);
    }
}
