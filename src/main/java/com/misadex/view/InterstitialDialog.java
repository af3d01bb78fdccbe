/*
 * Shows one ad in a dialog, choosing how from the AdModel's source, type and layout flags.
 * Builder.showAd is the entry point for a single model: SDK-drawn interstitials run through their
 * own loader behind a blank dialog, views already built by the SDK go into a container dialog, and
 * image ads go through build, which picks a Malacca banner, a Google advanced native layout or a
 * generic native layout. Each layout binds the model's text and images, registers its views with
 * the model's AdLoader, and dismisses the dialog on close or on ad click. The static current field
 * lets only one showAd dialog exist at a time and is cleared in dismiss, while showList shows
 * several models in a scrolling list.
 */
package com.misadex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.AdResourceIds;
import com.misadex.loader.AdLoader;
import com.misadex.loader.facebook.FacebookAdLoader;
import com.misadex.google.GoogleAdLoader;
import com.misadex.adapter.malacca.MalaccaAdAdapter;
import com.misadex.malacca.Ad.model.Ads;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the model and listener that Builder copies in, so the back key and dismiss can reach the
 * loader and the caller; the constructors alone set neither.
 */
public class InterstitialDialog extends Dialog {

    /**
     * Called on back press and by dismissCurrent; when it is set, those paths do not dismiss the
     * dialog themselves, so closing is left to onDismiss.
     */
    private DismissListener dismissListener;
    /**
     * Set by Builder before showing; dismiss clears it after destroying a Facebook loader, so a
     * second dismiss skips the destroy.
     */
    private AdModel adModel;
    /**
     * The dialog last returned by showAd, shared by every Builder; showAd returns null while it is
     * non-null, and dismiss resets it.
     */
    private static InterstitialDialog current = null;
    private String placement;

    /**
     * Default-themed dialog with no content view, used only by createEmptyDialog.
     */
    private InterstitialDialog(Context context) {
        super(context);
    }

    /**
     * Used by the Builder with the interstitial theme for every dialog that carries content;
     * createEmptyDialog uses the constructor without a theme instead.
     */
    public InterstitialDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * NativeAppInstallAdView NativeContentAdView初始化
     *
     * @param adView adview
     */
    private static void bindAppInstallView(NativeAppInstallAdView adView) {
        // Tells the Google app-install view which children are its headline, body, call-to-action
        // and image assets; the ids are looked up inside adView, so the inflated layout must
        // already be added to it, as createNativeAdLayout does before calling this.
        adView.setHeadlineView(adView.findViewById(AdResourceIds.LayoutIds.ad_title));
        adView.setBodyView(adView.findViewById(AdResourceIds.LayoutIds.ad_desc));
        adView.setCallToActionView(adView.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv));
        adView.setImageView(adView.findViewById(AdResourceIds.LayoutIds.bg_img));
    }

    /**
     * Same asset mapping as bindAppInstallView, for content ads; both must stay in step with the
     * ids that createNativeAdLayout fills with text and images.
     */
    private static void bindContentAdView(NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(AdResourceIds.LayoutIds.ad_title));
        adView.setBodyView(adView.findViewById(AdResourceIds.LayoutIds.ad_desc));
        adView.setCallToActionView(adView.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv));
        adView.setImageView(adView.findViewById(AdResourceIds.LayoutIds.bg_img));
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        LogFactory.createLog().i("onKeyDown");
        // Only the back key is handled here; other keys go to Dialog's normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { //点击返回键
            // With no listener the press is dropped and the dialog stays open; with one, the
            // loader is told the ad went unshown before the caller is notified, and the caller
            // decides whether to close.
            if (dismissListener != null) {
                LogFactory.createLog().i("onKeyDown finish");
                if(adModel != null && adModel.getLoader() != null){
                    adModel.getLoader().onUnshown();
                }
                dismissListener.onDismiss();
            }
            // Returning false without calling super skips Dialog's own back handling, which starts
            // key tracking so that key-up cancels the dialog; that is what keeps back from closing
            // it here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Only Facebook loaders are destroyed on dismiss; other sources keep their loader. The
        // model is cleared only when it has a loader.
        if (adModel != null && adModel.getLoader() != null) {
            switch (adModel.adSource) {
                case "Facebook":
                    adModel.getLoader().destroy();
                    break;
                default:
                    break;
            }
            adModel = null;
        }
        // Clearing current here releases showAd's one-at-a-time guard, including for the blank
        // dialogs that SDK interstitials dismiss through their close callback.
        InterstitialDialog.current = null;

        super.dismiss();
    }

    /**
     * Implemented by the caller to close the ad; called on back press, by dismissCurrent and, for
     * SDK interstitials, right after showAd starts them.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Collects the model, placement, night flag and listener, then creates and shows the matching
     * dialog; only the full constructor sets a model, so showAd and build need it while showList
     * does not.
     */
    public static class Builder {

        /**
         * Largest image height in pixels for adjustImageHeight, shared by all builders and
         * computed by the first full constructor as screen height minus 110dp.
         */
        private static int cachedMaxHeight = 0;
        private Context context;

        private AdModel adModel;
        private boolean nightMode = false;
        private DismissListener dismissListener;
        private String placement;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The model must be non-null, because sceneTag is written into its displayTime field here.
         */
        public Builder(Context context, String placement, AdModel adModel, boolean nightMode, DismissListener dismissListener, String sceneTag) {
            this.context = context;
            this.adModel = adModel;
            this.dismissListener = dismissListener;
            this.placement = placement;
            this.nightMode = nightMode;
            if (cachedMaxHeight == 0) {
                // For example a 1920 px screen at density 3 gives 1920 - 330 = 1590 px; later
                // builders keep this value because it is only computed while zero.
                cachedMaxHeight = ScreenUtils.getScreenHeight(this.context) - DensityUtils.dp2px(context, 110.0F);
            }
            this.adModel.displayTime = sceneTag;
        }

        /**
         * Dialog and banner image width in dp; build converts it to pixels for the window, e.g.
         * 277dp at density 3 is 831 px.
         */
        private static int dialogWidth = 277;//dp

        /**
         * Creates, but does not show, a dialog for an image ad; the builder's model is required
         * and its loader is used when present.
         */
        public InterstitialDialog build() {

            InterstitialDialog dialog = new InterstitialDialog(context, AdResourceIds.Styles.InterstitialDialogTheme);

            // 是否谷歌高级内容广告
            boolean isGoogleAd = adModel.getAd() instanceof NativeContentAd
                    || adModel.getAd() instanceof NativeAppInstallAd;

            // 是否马六甲画报
            boolean isMalaccaAdType = MalaccaAdAdapter.isMalaccaAd(adModel);
            // A Malacca ad gets the banner layout when its displayFlags equal 256 or its sizeType
            // is "2" or "3"; the cast to Ads is reached only once isMalaccaAdType is true, thanks
            // to short-circuit evaluation.
            boolean isMalaccaNFODialog = isMalaccaAdType && (((Ads) adModel.getAd()).displayFlags == 256
                    || "2".equalsIgnoreCase(adModel.sizeType)
                    || "3".equalsIgnoreCase(adModel.sizeType));

            // 创建interstitial布局
            final View parent;
            // Other Malacca ads and all other sources fall to the native layouts; Google content
            // and app-install ads need the advanced layout so the SDK's native ad view wraps their
            // assets.
            if (isMalaccaAdType && isMalaccaNFODialog) {
                parent = createBannerLayout(dialog);
            } else {
                parent = isGoogleAd ? createNativeAdLayout(dialog, nightMode, adModel) : createNativeLayout(dialog, nightMode);
            }

            // Tapping outside cancels through dismiss, so the Facebook loader cleanup and the
            // current reset still run.
            dialog.setContentView(parent);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // The width set here is replaced just below by dialogWidth in pixels; the height stays
            // wrap-content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = DensityUtils.dp2px(context, dialogWidth);
            dialog.getWindow().setAttributes(params);

            // Copied after the layout is built; the layout's click handlers close over the dialog
            // object itself, not these fields.
            dialog.adModel = adModel;
            dialog.dismissListener = dismissListener;
            dialog.placement = placement;

            return dialog;
        }

        /**
         * Shows the builder's model and records the result as current; returns null when there is
         * no model or loader, when another showAd dialog is still current, or when nothing could
         * be shown.
         */
        public InterstitialDialog showAd() {
            InterstitialDialog dialog = null;

            if (adModel == null || adModel.getLoader() == null ||
                    InterstitialDialog.current != null) {
                return null;
            }
            // set when the ad type is shown by its own dialog, so the default layout is skipped
            boolean handled = false;
            // Type 41 is an interstitial drawn by the ad SDK itself, tracked through a blank
            // dialog; type 51 puts the model's prepared view into a container dialog; any other
            // type falls through to the image layouts.
            switch (adModel.adSource) {
                case "Facebook":
                    switch (adModel.adType) {
                        case 41:
                            // The blank dialog is never shown; its dismiss, triggered when the SDK
                            // interstitial closes, clears current so the next showAd can proceed.
                            dialog = createEmptyDialog();
                            FacebookAdLoader fbLoader = (FacebookAdLoader) adModel.getLoader();
                            if (fbLoader != null) {
                                final InterstitialDialog dismissTarget = dialog;
                                fbLoader.showInterstitial(new com.misadex.loader.DismissListener() {
                                    @Override
                                    public void onDismissed() {
                                        dismissTarget.dismiss();
                                    }
                                });
                            }
                            // The caller's listener is notified as soon as the interstitial
                            // starts, not when it closes.
                            if (dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                            handled = true;
                            break;
                        case 51:
                            // createAddedViewDialog returns null when the model has no view,
                            // leaving dialog null so no report is sent and current stays null.
                            dialog = createAddedViewDialog();
                            if (dialog != null) {
                                dialog.show();
                            }
                            handled = true;
                            break;
                        default:
                            break;
                    }
                    break;
                case "Google":
                    switch (adModel.adType) {
                        case 41:
                            // Same blank-dialog flow as the Facebook interstitial above.
                            dialog = createEmptyDialog();
                            final InterstitialDialog dismissTarget = dialog;
                            GoogleAdLoader googleAdLoader = (GoogleAdLoader) adModel.getLoader();
                            googleAdLoader.showInterstitialAd(new com.misadex.loader.DismissListener() {
                                @Override
                                public void onDismissed() {
                                    dismissTarget.dismiss();
                                }
                            });
                            if (dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                            handled = true;
                            break;
                        case 51:
                            dialog = createAddedViewDialog();
                            if (dialog != null) {
                                dialog.show();
                            }
                            handled = true;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Unhandled sources and types show the built layout only when there is an image URL;
            // otherwise dialog stays null and null is returned.
            if (!handled && !TextUtils.isEmpty(adModel.imageUrl)) {
                dialog = build();
                dialog.show();
            }

            if (dialog != null) {
                // The reported flag keeps one shown report per model, so a model shown again, or
                // already reported by createNativeAdLayout during build, is not counted twice.
                if (!adModel.reported && adModel.getLoader() != null) {
                    adModel.getLoader().reportAdShown(adModel, placement, System.currentTimeMillis() + "", adModel.serverTime);
                    adModel.reported = true;
                }
            }
            // Assigned even when dialog is null, which leaves showAd open for the next call.
            current = dialog;
            return current;
        }

        /**
         * Shows several models without checking or setting current, so it can open alongside a
         * showAd dialog and dismissCurrent will not close it.
         */
        public InterstitialDialog showList(List<AdModel> admodels, DismissListener dismissListener, boolean nightMode) {
            InterstitialDialog dialog = createListDialog(admodels, dismissListener, nightMode);
            if (dialog != null) {
                dialog.show();
            }
            return dialog;
        }


        /**
         * Closes the showAd dialog through its listener when it has one, leaving the actual
         * dismiss to that listener; without a listener it dismisses directly, and with nothing
         * current it does nothing.
         */
        public static void dismissCurrent() {
            if (current != null) {
                if (current.dismissListener != null) {
                    current.dismissListener.onDismiss();
                } else {
                    current.dismiss();
                }
            }
        }

        /**
         * 创建interstitial banner布局
         * 用于马六甲的插屏广告展示
         *
         * @param dialog interstitial dialog
         * @return interstitial view
         */
        private View createBannerLayout(final InterstitialDialog dialog) {
            View parent = LayoutInflater.from(context).inflate(AdResourceIds.Layouts.interstitial_layout_100, null);

            // A tap anywhere on the inflated root dismisses, so the banner closes even when the
            // tap misses the ad itself.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // One text view shows the title, falling back to the description when the title is
            // null; it is made visible only when at least one of them is non-null.
            if (adModel.title != null || adModel.description != null) {
                TextView adTitle = (TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_title_tv);
                adTitle.setVisibility(View.VISIBLE);
                adTitle.setText(adModel.title == null ? adModel.description : adModel.title);
            }
            if (adModel.iconUrl != null) {
                ImageView adIcon = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.ad_platform_icon);
                GlideImageLoader.getInstance().loadImage(context, adIcon, adModel.iconUrl, 0, null);
            }
            if (adModel.imageUrl != null) {
                final View parentView = parent.findViewById(AdResourceIds.LayoutIds.splash_ad_parent_rl);
                final ImageView bgView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.splash_ad_bg_iv);
                // Sizes the image height from the ad's aspect ratio at the fixed dialog width,
                // e.g. a 1200x600 image gives ratio 2 and 831 / 2 = 415 px at density 3; unknown
                // sizes keep the layout's height.
                if (adModel.imageWidth > 0 && adModel.imageHeight > 0) {
                    float w2hRatio = (float) adModel.imageWidth / adModel.imageHeight;
                    bgView.getLayoutParams().height = (int) (DensityUtils.dp2px(context, dialogWidth) / w2hRatio);
                    bgView.requestLayout();
                }
                // Only a non-null load result makes the image container visible and sets the
                // bitmap.
                GlideImageLoader.IGlideLoadListener listener = new GlideImageLoader.IGlideLoadListener() {
                    @Override
                    public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
                        if (glideImg != null) {
                            parentView.setVisibility(View.VISIBLE);
                            bgView.setImageBitmap(glideImg.bitmap);
                        }
                    }
                };
                GlideImageLoader.getInstance().loadAdImage(context, adModel.imageUrl, listener);
            }
            // With no call-to-action text the button is removed from layout rather than shown
            // blank.
            if (!TextUtils.isEmpty(adModel.ctaText)) {
                TextView adCta = parent.findViewById(AdResourceIds.LayoutIds.ad_btn);
                adCta.setText(adModel.ctaText);
            } else {
                parent.findViewById(AdResourceIds.LayoutIds.ad_btn).setVisibility(View.GONE);
            }

            parent.findViewById(AdResourceIds.LayoutIds.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Only the ad_info_layout area is registered with the loader, and a click reported by
            // the loader also dismisses the banner.
            if (adModel.getLoader() != null) {
                AdLoader loader = adModel.getLoader();
                loader.registerView(adModel, placement, System.currentTimeMillis() + "",
                        adModel.serverTime, parent.findViewById(AdResourceIds.LayoutIds.ad_info_layout));
                loader.setClickListener(new AdLoader.ClickListener() {
                    @Override
                    public void onClick() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            return parent;
        }

        /**
         * 创建interstitial布局
         *
         * @param dialog interstitial dialog
         * @return interstitial view
         */
        private View createNativeLayout(final InterstitialDialog dialog, boolean isNightMode) {
            // Generic native layout used by build for every ad that is neither a Google advanced
            // ad nor a Malacca banner; text, icons and the image come from the model and the root
            // gets the day or night background.
            View parent = LayoutInflater.from(context).inflate(AdResourceIds.Layouts.interstitial_layout_002, null);
            ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_title)).setText(adModel.title);
            TextView adDesc = parent.findViewById(AdResourceIds.LayoutIds.ad_desc);
            // An empty description removes the text view so the title and image close up.
            if (TextUtils.isEmpty(adModel.description)) {
                adDesc.setVisibility(View.GONE);
            } else {
                adDesc.setVisibility(View.VISIBLE);
                adDesc.setText(adModel.description);
            }

            // An empty call-to-action falls back to the ad_learn_more string.
            if (!TextUtils.isEmpty(adModel.ctaText)) {
                ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv)).setText(adModel.ctaText);
            } else {
                ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv)).setText(context.getResources().getString(AdResourceIds.Strings.ad_learn_more));
            }
            RelativeLayout adChoices = parent.findViewById(AdResourceIds.LayoutIds.ad_fb_choice);
            // An AdChoices view is added only when getNativeAd yields a Facebook native ad for
            // this model.
            NativeAd ad = FacebookAdLoader.getNativeAd(adModel);
            if (ad != null) {
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoices.addView(adChoicesView);
            }

            parent.findViewById(AdResourceIds.LayoutIds.ad_root_view).setBackgroundResource(isNightMode
                    ? AdResourceIds.Drawables.interstitial_shape_night : AdResourceIds.Drawables.interstitial_shape_day);

            // The flag image switches to CENTER_INSIDE once loading finishes, whatever the result.
            if (!TextUtils.isEmpty(adModel.flagUrl)) {
                final ImageView iconFlagView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.ad_icon_flag);
                GlideImageLoader.getInstance().loadImage(context, iconFlagView, adModel.flagUrl, 0,
                        new GlideImageLoader.IGlideLoadListener() {
                            @Override
                            public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
                                iconFlagView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                        });
            }
            if (!TextUtils.isEmpty(adModel.iconUrl)) {
                ImageView iconImageView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.ad_platform_icon);
                GlideImageLoader.getInstance().loadImage(context, iconImageView, adModel.iconUrl, -1, null);
            }

            final ImageView bgImageView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.bg_img);
            // Registers a one-shot height fix that runs after the first layout pass, when the
            // image view's width is known.
            adjustImageHeight(adModel, bgImageView);

            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A placeholder background is picked from the image URL's hash, or from 1 when there
            // is no URL, so a given URL always gets the same placeholder; it is cleared once the
            // bitmap arrives.
            bgImageView.setBackgroundResource(GlideImageLoader.getBigPlaceholder(adModel.imageUrl != null ? adModel.imageUrl.hashCode() : 1));
            GlideImageLoader.getInstance().loadAdImage(parent.getContext(), adModel.imageUrl, new GlideImageLoader.IGlideLoadListener() {
                @Override
                public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
                    bgImageView.setBackgroundDrawable(null);
                    bgImageView.setImageBitmap(glideImg.bitmap);
                }
            });

            parent.findViewById(AdResourceIds.LayoutIds.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Facebook ads register an explicit list of clickable children (AdChoices, text, image
            // and button); other sources register the whole root view. Either way a loader click
            // closes the dialog.
            if (adModel.getLoader() != null) {
                AdLoader loader = adModel.getLoader();
                View adView = parent.findViewById(AdResourceIds.LayoutIds.ad_root_view);
                if (adModel != null && "Facebook".equals(adModel.adSource)) {
                    List<View> clickableViews = new ArrayList<>();
                    // Any exception while collecting views is logged and registration goes ahead
                    // with the views gathered so far.
                    try {
                        clickableViews.add(adView.findViewById(AdResourceIds.LayoutIds.ad_fb_choice));
                        clickableViews.add(adView.findViewById(AdResourceIds.LayoutIds.ad_desc));
                        clickableViews.add(adView.findViewById(AdResourceIds.LayoutIds.ad_title));
                        clickableViews.add(adView.findViewById(AdResourceIds.LayoutIds.bg_img));
                        clickableViews.add(adView.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv));
                    } catch (Exception e) {
                        LogFactory.createLog().e(e.toString());
                    }
                    loader.registerViewWithList(adModel, placement, System.currentTimeMillis() + "", adModel.serverTime,
                            adView, clickableViews);
                } else {
                    loader.registerView(adModel, placement, System.currentTimeMillis() + "",
                            adModel.serverTime, adView);
                }

                loader.setClickListener(new AdLoader.ClickListener() {
                    @Override
                    public void onClick() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            return parent;
        }

        /**
         * 创建interstitial布局
         *
         * @param dialog interstitial dialog
         * @return interstitial view
         */
        private View createNativeAdLayout(final InterstitialDialog dialog, boolean isNightMode,  AdModel model) {
            // Inflates the Google advanced layout and moves its ad_root_view into a
            // NativeContentAdView or NativeAppInstallAdView so the Google SDK can see the asset
            // views, placing that wrapper below the close button.
            RelativeLayout parent = (RelativeLayout) LayoutInflater.from(context).inflate(AdResourceIds.Layouts.interstitial_layout_003, null);
            RelativeLayout layout = (RelativeLayout) parent.findViewById(AdResourceIds.LayoutIds.ad_root_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            NativeAdView nativeAdView = null;
            // The root must be detached before it can be added to the SDK view; with fewer than
            // two children nothing is detached and only an error is logged.
            if (parent.getChildCount() >= 2) {
                parent.removeView(layout);
            } else {
                LogFactory.createLog().e(new Exception("no support layout nhj"));
            }
            if (model.getAd() instanceof NativeContentAd) {
                nativeAdView = new NativeContentAdView(context);
                // MATCH_PARENT here is the index argument of addView, where -1 appends at the end;
                // the FrameLayout params set the size.
                nativeAdView.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bindContentAdView((NativeContentAdView) nativeAdView);
                // The root's original RelativeLayout params are reused for the wrapper, now with a
                // rule placing it below btn_close.
                layoutParams.addRule(RelativeLayout.BELOW, parent.findViewById(AdResourceIds.LayoutIds.btn_close).getId());
                parent.addView(nativeAdView, RelativeLayout.LayoutParams.MATCH_PARENT, layoutParams);
            } else if (model.getAd() instanceof NativeAppInstallAd) {
                nativeAdView = new NativeAppInstallAdView(context);
                nativeAdView.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bindAppInstallView((NativeAppInstallAdView) nativeAdView);
                layoutParams.addRule(RelativeLayout.BELOW, parent.findViewById(AdResourceIds.LayoutIds.btn_close).getId());
                parent.addView(nativeAdView, RelativeLayout.LayoutParams.MATCH_PARENT, layoutParams);
            }
            ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_title)).setText(model.title);
            ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_desc)).setText(model.description);

            // Lookups through parent still reach the title, description and button inside the
            // wrapper; an empty call-to-action falls back to ad_learn_more.
            if (!TextUtils.isEmpty(model.ctaText)) {
                ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv)).setText(model.ctaText);
            } else {
                ((TextView) parent.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv)).setText(context.getResources().getString(AdResourceIds.Strings.ad_learn_more));
            }
            RelativeLayout adChoices = parent.findViewById(AdResourceIds.LayoutIds.ad_fb_choice);
            NativeAd ad = FacebookAdLoader.getNativeAd(model);
            if (ad != null) {
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoices.addView(adChoicesView);
            }

            // ad_root_view is found through the wrapper and gets the advanced-layout day or night
            // background.
            parent.findViewById(AdResourceIds.LayoutIds.ad_root_view).setBackgroundResource(isNightMode
                    ? AdResourceIds.Drawables.interstitial_google_advance_shape_night : AdResourceIds.Drawables.interstitial_google_advance_shape_day);

            if (!TextUtils.isEmpty(model.flagUrl)) {
                final ImageView iconFlagView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.ad_icon_flag);
                GlideImageLoader.getInstance().loadImage(context, iconFlagView, model.flagUrl, -1, null);
            }
            if (!TextUtils.isEmpty(model.iconUrl)) {
                ImageView iconImageView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.ad_platform_icon);
                GlideImageLoader.getInstance().loadImage(context, iconImageView, model.iconUrl, -1, null);
            }

            final ImageView bgImageView = (ImageView) parent.findViewById(AdResourceIds.LayoutIds.bg_img);

            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Same hash-based placeholder as the generic layout, cleared when the bitmap arrives.
            bgImageView.setBackgroundResource(GlideImageLoader.getBigPlaceholder(model.imageUrl != null ? model.imageUrl.hashCode() : 1));
            GlideImageLoader.getInstance().loadAdImage(parent.getContext(), model.imageUrl, new GlideImageLoader.IGlideLoadListener() {
                @Override
                public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
                    bgImageView.setBackgroundDrawable(null);
                    bgImageView.setImageBitmap(glideImg.bitmap);
                }
            });

            parent.findViewById(AdResourceIds.LayoutIds.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // The wrapper, not the inner root, is registered, and this path reports the impression
            // itself and sets reported so that showAd does not report it again.
            if (model.getLoader() != null) {

                AdLoader loader = model.getLoader();

                loader.registerView(model, placement, System.currentTimeMillis() + "",
                        model.serverTime, nativeAdView);

                loader.setClickListener(new AdLoader.ClickListener() {
                    @Override
                    public void onClick() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                if (!model.reported) {
                    loader.reportAdShown(model,
                            placement, System.currentTimeMillis() + "", model.serverTime);
                    model.reported = true;
                }
            }
            return parent;
        }

        /**
         * Puts a view already prepared by the ad SDK into a container dialog and returns null when
         * the model has none; showAd has already checked that the loader is non-null.
         */
        private InterstitialDialog createAddedViewDialog() {
            if (adModel.getView() == null) {
                LogFactory.createLog("create interstitial dialog failed: adDataList.size < 2 or adDataList[1] is not a View");
                return null;
            }
            LogFactory.createLog("createWithView()");
            final InterstitialDialog dialog = new InterstitialDialog(this.context, AdResourceIds.Styles.InterstitialDialogTheme);
            dialog.adModel = adModel;
            dialog.dismissListener = this.dismissListener;
            dialog.placement = placement;
            View parent = LayoutInflater.from(this.context).inflate(AdResourceIds.Layouts.interstitial_layout_added_view, null);
            RelativeLayout adContainer = (RelativeLayout) parent.findViewById(AdResourceIds.LayoutIds.rl_container);
            View adView = adModel.getView();
            // 0x22 gives a dark grey (34, 34, 34) background for Google views at night, and the
            // view is drawn at half opacity; by day the container keeps its layout background.
            int rgb = 0x22;
            if ("Google".equals(adModel.adSource)) {
                if (nightMode) {
                    adContainer.setBackgroundColor(Color.rgb(rgb, rgb, rgb));
                    adView.setAlpha(0.5f);
                }

            } else {
                // other ad sources get no background
                adContainer.setBackgroundResource(0);
            }
            // The SDK view is added at its own wrap-content size, and the window below also wraps
            // content instead of using dialogWidth.
            adContainer.addView(adView, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.findViewById(AdResourceIds.LayoutIds.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // An ad click reported by the loader closes the dialog just as the close button does.
            adModel.getLoader().setClickListener(new AdLoader.ClickListener() {
                @Override
                public void onClick() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.setContentView(parent);
            dialog.setCanceledOnTouchOutside(true);

            adContainer.setFocusable(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        /**
         * A single model with layoutType 1 gets the Google advanced layout. Any other list,
         * including an empty one, is shown in a scrolling list. A null list returns
         * createEmptyDialog, which carries the builder's listener rather than the dismissListener
         * argument, and has no content view.
         */
        private InterstitialDialog createListDialog(List<AdModel> admodels, DismissListener dismissListener, boolean mIsNightMode) {
            // The list dialog gets the dismissListener argument, not the builder's.
            final InterstitialDialog dialog = new InterstitialDialog(this.context, AdResourceIds.Styles.InterstitialDialogTheme);
            dialog.dismissListener = dismissListener;
            View parent = null;
            LogFactory.createLog().i("createListDialog admodels size : " + (admodels == null ? 0 : admodels.size()));
            if (admodels != null) {
                // Only a one-element list whose model is non-null and has layoutType 1 takes the
                // Google advanced layout; any other non-null list goes to the adapter.
                if (1 == admodels.size()
                        && admodels.get(0) != null
                        && admodels.get(0).layoutType == 1) {
                    //显示GA高级原生广告
                    parent = createNativeAdLayout(dialog, mIsNightMode, admodels.get(0));
                } else {
                    //add container
                    parent = LayoutInflater.from(this.context).inflate(AdResourceIds.Layouts.interstitial_layout_added_view, null);
                    // The list reuses the added-view container layout and fills it with an
                    // InterstitialListView; a tap on any item closes the dialog.
                    InterstitialListView interstitialListView = new InterstitialListView(context);
                    interstitialListView.loadData(admodels, "0x0714ff", mIsNightMode, new AdLoader.ClickListener() {
                        @Override
                        public void onClick() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    RelativeLayout adContainer = (RelativeLayout) parent.findViewById(AdResourceIds.LayoutIds.rl_container);
                    adContainer.addView(interstitialListView, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            // Reached only when admodels is null, since both branches above always set parent.
            if (parent == null) {
                return createEmptyDialog();
            } else {
                parent.findViewById(AdResourceIds.LayoutIds.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setContentView(parent);
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return dialog;
            }

        }

        /**
         * 创建空的dialog
         * @return  interstitial dialog
         */
        private InterstitialDialog createEmptyDialog() {
            LogFactory.createLog("createEmptyDialog()");
            // Uses the default theme and sets no content view; the builder's model, listener and
            // placement are copied so the back key and dismiss still reach the loader and caller.
            InterstitialDialog dialog = new InterstitialDialog(context);
            dialog.adModel = adModel;
            dialog.dismissListener = dismissListener;
            dialog.placement = placement;

            return dialog;
        }

        /**
         * Sets the view's height to width / ratio, capped at cachedMaxHeight, once it has been
         * measured; does nothing without an image URL or positive dimensions.
         */
        private void adjustImageHeight(AdModel mData, final View view) {
            if (TextUtils.isEmpty(mData.imageUrl) || mData.imageWidth <= 0 || mData.imageHeight <= 0) {
                return;
            }

            // The ratio is floored at 1, so a portrait image is shown square: 600x900 gives 0.67,
            // raised to 1, so height equals width; a 1200x600 image on an 831 px view gives 415
            // px.
            final float ratio = Math.max((float) mData.imageWidth / mData.imageHeight, 1.0f);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the resize happens once; the older
                    // method name is needed below Jelly Bean.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int mWidth = view.getMeasuredWidth();

                    // A zero width leaves the height unchanged, and since the listener is already
                    // removed no later attempt is made.
                    if (mWidth > 0) {
                        ViewGroup.LayoutParams imgLp = view.getLayoutParams();
                        imgLp.height = Math.min((int) (mWidth / ratio), cachedMaxHeight);

                        view.requestLayout();
                    }
                }
            });
        }
    }
}
