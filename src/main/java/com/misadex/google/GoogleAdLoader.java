/*
 * Loads Google Mobile Ads for one placeholder and provider setting, and turns each result into the
 * single AdModel held by this loader, handed to the caller through AdLoadCallback. loadAd branches
 * on adProvider.adType: 2 loads a banner AdView, 3 an interstitial, and any other value a native
 * app-install or content ad through the SDK's AdLoader builder. Every path writes into the same
 * adModel and reports through the adCallback field, and the clicked and shown flags on that model
 * keep clicks and shows from being reported twice. registerView can only attach a native ad that
 * has already arrived, and showInterstitialAd only shows after the interstitial reports
 * isLoaded(). Static helpers check which placeholder and type pairs are supported and wrap layouts
 * in the SDK's native ad views.
 */
package com.misadex.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misadex.AdModel;
import com.misadex.AdResourceIds;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdStatistics;
import com.misadex.loader.DismissListener;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's AdLoader interface is written out in full because the Google SDK class used for
 * the builder has the same simple name.
 */
public class GoogleAdLoader implements com.misadex.loader.AdLoader {

    /**
     * One model is reused by every load path: each success listener overwrites its fields and adds
     * this same object to the delivered list, so a later load on this instance changes the object
     * the caller already holds.
     */
    private AdModel adModel = null ;
    /**
     * Created once in the constructor; loadAd registers listeners and options on it and calls
     * build() for each native request.
     */
    com.google.android.gms.ads.AdLoader.Builder adLoader;
    private String adPlaceHolder ;
    /**
     * Assigned by loadAd and again by initBannerView; every listener reads this field when its
     * event fires, so results go to the most recently assigned callback.
     */
    private AdLoadCallback adCallback ;
    private String  adUnitId ;
    private AdProvider adProvider ;

    private Context context ;
    private AdLoader.ClickListener itemClickListener ;
    /**
     * Holds the last non-empty scenario given to reportAdShown; the interstitial load listener
     * copies it into the model.
     */
    private String scenario ;

    /**
     * Optional; notified from onAdClosed in the native, banner and interstitial listeners.
     */
    private AdCloseListener closeListener ;

    /**
     * The unit id comes from the provider and is used both for the native builder and, through
     * adUnitId, for the banner and interstitial requests.
     */
    public GoogleAdLoader(Context mContext, AdProvider adProvider, String mAdPlaceHolder) {
        LogFactory.createLog().i("adUnitid = " + adProvider.adUnitId);
        context = mContext;
        adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, adProvider.adUnitId);
        this.adUnitId = adProvider.adUnitId;
        adPlaceHolder = mAdPlaceHolder;
        this.adProvider = adProvider;
        // The TTL is looked up for this placeholder under the provider key "Google" and passed to
        // the AdModel constructor, so it is fixed for the life of this loader.
        adModel = new AdModel(AdConfig.getInstance(context).getProviderTtl(mAdPlaceHolder, "Google"));
    }

    public void setCloseListener(AdCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * The last native ad of each format, kept so registerView can attach it to a view later; each
     * is replaced when a newer ad of that format arrives.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    @Override
    public void loadAd(Context context, final int position, AdLoadCallback callback) {
        adCallback = callback;
        if (2 == adProvider.adType) {
            initBannerView(this.context, adUnitId, adPlaceHolder, position, callback);
            LogFactory.createLog().i("AD google banner");
        } else if (3 == adProvider.adType) {
            LogFactory.createLog().i("loadInterstitialAd");
            loadInterstitialAd(this.context, adUnitId, position);
        } else {
            // Fills the shared model from the install ad and delivers it as a one-element list, or
            // calls onAdFailed with "ErrorCode = 0" when adModel.isInvalid() rejects the filled
            // model.
            adLoader.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    GoogleAdLoader.this.appInstallAd = appInstallAd;
                    ArrayList<AdModel> list = new ArrayList<AdModel>();
                    // Headline and body are cast to String and decoded with
                    // UnicodeUtils.unicodeToString before being stored.
                    adModel.title = UnicodeUtils.unicodeToString((String)appInstallAd.getHeadline()) ;
                    adModel.body = UnicodeUtils.unicodeToString((String)appInstallAd.getBody()) ;
                    // Only the first entry of getImages() is used for the image. An empty list gives an
                    // empty URL.
                    if (appInstallAd.getImages().size() > 0) {
                        adModel.imageUrl = (appInstallAd.getImages().get(0).getUri().toString());
                    } else {
                        adModel.imageUrl = "";
                    }
                    // A missing getIcon() or a missing getIcon().getUri() both leave the icon URL empty rather than
                    // null.
                    if (appInstallAd.getIcon() == null || appInstallAd.getIcon().getUri() == null) {
                        adModel.iconUrl = "";
                    } else {
                        adModel.iconUrl = (appInstallAd.getIcon().getUri().toString());
                    }

                    // The call-to-action text is stored as-is, without the decoding applied to
                    // title and body.
                    adModel.callToAction = ((String) appInstallAd.getCallToAction());
                    adModel.pagePosition = (position);
                    adModel.adUnitId = adUnitId;
                    adModel.platform = "Google";
                    // Example: extras whose "subtitle" is empty or absent give "Google"; a
                    // non-empty subtitle, or no extras Bundle at all, gives "Facebook".
                    adModel.adSource = isSubtitleEmpty(appInstallAd) ? "Google" : "Facebook";

                    adModel.placeHolder = (adPlaceHolder);

                    //设置样式
                    adModel.styleType = 33;
                    adModel.adType = 1;

                    // bindAd receives this loader together with the SDK ad object.
                    adModel.bindAd(GoogleAdLoader.this,appInstallAd);

                    // 设置广告位置
                    applyPlacementRules(position);

                    list.add(adModel);
                    if (adCallback != null) {
                        if (!adModel.isInvalid()) {
                            adCallback.onAdLoaded(list, adPlaceHolder);
                        } else {
                            adCallback.onAdFailed("ErrorCode = 0", adPlaceHolder);
                        }
                    } else {
                        LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                    }
                }
            });

            // Same flow for content ads, except that the logo image supplies the icon URL and
            // loadTime is stamped with the current time before binding.
            adLoader.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    LogFactory.createLog().i("获取到内容广告  " + contentAd);
                    GoogleAdLoader.this.contentAd = contentAd;
                    ArrayList<AdModel> list = new ArrayList<>();
                    adModel.title = UnicodeUtils.unicodeToString((String) contentAd.getHeadline());
                    adModel.body = UnicodeUtils.unicodeToString((String) contentAd.getBody());
                    if (contentAd.getImages().size() > 0) {
                        adModel.imageUrl = (contentAd.getImages().get(0).getUri().toString());
                    } else {
                        adModel.imageUrl = "";
                    }
                    if (contentAd.getLogo() == null || contentAd.getLogo().getUri() == null) {
                        adModel.iconUrl = "";
                    } else {
                        adModel.iconUrl =(contentAd.getLogo().getUri().toString());
                    }
                    adModel.adUnitId = adUnitId;
                    adModel.platform = "Google";
                    adModel.adSource = isSubtitleEmpty(contentAd) ? "Google" : "Facebook";

                    adModel.callToAction = ((String) contentAd.getCallToAction());
                    adModel.pagePosition = (position);
                    adModel.placeHolder = (adPlaceHolder);

                    //设置样式
                    adModel.styleType = 35 ;
                    adModel.adType = 1;
                    adModel.loadTime = System.currentTimeMillis();
                    adModel.bindAd(GoogleAdLoader.this,contentAd);

                    // 设置广告位置
                    applyPlacementRules(position);
                    LogFactory.createLog().i("googleAd loadAd  install adPlaceHolder = " + adPlaceHolder);
                    list.add(adModel);
                    if (adCallback != null) {
                        if (!adModel.isInvalid()) {
                            adCallback.onAdLoaded(list, adPlaceHolder);
                        } else {
                            adCallback.onAdFailed("ErrorCode = 0", adPlaceHolder);
                        }
                    } else {
                        LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                    }
                }
            });

            // Lifecycle listener shared by both native formats. Both onAdOpened and
            // onAdLeftApplication report a click, but setting adModel.clicked lets only the first
            // reach onAdClicked, while itemClickListener is called on every such event.
            adLoader.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    LogFactory.createLog().i("onAdClosed");
                    if (closeListener != null) {
                        closeListener.onClosed();
                    }

                    super.onAdClosed();
                }

                //当广告加载失败的时候被触发
                @Override
                public void onAdFailedToLoad(int code) {
                    // The SDK error code is carried in the failure text as "ErrorCode = n".
                    LogFactory.createLog().i("失败 code = " + code);
                    if (adCallback != null) {
                        adCallback.onAdFailed("ErrorCode = " + code, adPlaceHolder);
                    } else {
                        LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                    }
                    super.onAdFailedToLoad(code);
                }

                //当广告离开应用的时候被触发，跟onAdOpened很类似
                @Override
                public void onAdLeftApplication() {
                    LogFactory.createLog().i("onAdLeftApplication");
                    if (adCallback != null && !adModel.clicked) {
                        adModel.clicked = true ;
                        adCallback.onAdClicked(adModel, adPlaceHolder);
                    } else {
                        LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick();
                    }

                    super.onAdLeftApplication();
                }

                //当广告被打开的时候被触发，跟onAdLeftApplication很类似
                @Override
                public void onAdOpened() {
                    LogFactory.createLog().i("onAdOpened  广告点击了");
                    if (adCallback != null && !adModel.clicked) {
                        adModel.clicked = true ;
                        adCallback.onAdClicked(adModel, adPlaceHolder);
                    } else {
                        LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onClick();
                    }
                    super.onAdOpened();
                }

                //当广告成功加载之后触发
                @Override
                public void onAdLoaded() {
                    LogFactory.createLog().i("onAdLoaded");
                    super.onAdLoaded();
                }
            });

            // The callback receives this loader before the request is sent, so it holds the loader
            // before any result or failure arrives.
            if (callback != null) {
                callback.onLoaderAttached(this);
            }

            //附加原生广告选项
            adLoader.withNativeAdOptions(
                    new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(true)
                    .build());

            // Each call builds a new SDK loader from the builder and sends an empty request;
            // results come back asynchronously through the listeners registered above.
            adLoader.build().loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * 根据广告的位置，确定广告应该出现的坑位号
     */
    private void applyPlacementRules(int pos){
        switch (adPlaceHolder) {
            case "21":
                adModel.pagePosition = 23 ;
                if (1 == adProvider.display) {
                    adModel.itemPosition = 15;
                } else if(2 == adProvider.display) {
                    adModel.itemPosition = 17;
                }
                break;
            default:
                adModel.itemPosition = pos;
                break;
        }
    }

    /**
     * Type 1 is accepted for every placeholder, even null. Type 2 accepts 15 exact placeholder
     * strings, and type 3 accepts "8" through "12" and "17". Example: "8" passes for types 2 and
     * 3, while "21" passes for type 2 only. A null placeholder with type 2 or 3 throws
     * NullPointerException.
     */
    public static boolean isAdTypeSupported(String adPlaceholder, int adType) {
        boolean isSupport = false;
        if(1 == adType) {
            isSupport = true;
        } else if(2 == adType) {
            switch (adPlaceholder) {
                case "20":
                case "4":
                case "18":
                case "19":
                case "3":
                case "2":
                case "13":
                case "14":
                case "8":
                case "9":
                case "10":
                case "11":
                case "12":
                case "17":
                case "21":
                    isSupport = true;
                    break;
                default:
                    break;
            }
        } else if(3 == adType) {
            // This branch trims first, so " 8 " matches here but would not match under adType
            // 2. Any adType other than 1, 2 or 3 returns false.
            if(adPlaceholder.trim().equals("8") || adPlaceholder.trim().equals("9")
                    ||adPlaceholder.trim().equals("10") ||adPlaceholder.trim().equals("11")
                    ||adPlaceholder.trim().equals("12") ||adPlaceholder.trim().equals("17")) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    /**
     * 创建内容广告View对象
     */
    public static NativeContentAdView createContentAdView(Context context, View v)
    {
        NativeContentAdView googleAdView = new NativeContentAdView(context);
        googleAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // v is added before the lookups because findViewById searches the wrapper's descendants,
        // so the ids must exist inside v.
        googleAdView.addView(v);
        googleAdView.setHeadlineView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_title));
        googleAdView.setImageView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_image));
        googleAdView.setBodyView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_desc));
        googleAdView.setCallToActionView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv));
        // The icon-image id is registered as the logo here, matching the content path's use of
        // getLogo() for iconUrl, and as the icon in the install-ad wrapper.
        googleAdView.setLogoView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_icon_iv));
        return googleAdView;
    }

    /**
     * 创建安装广告View对象
     */
    public static NativeAppInstallAdView createAppInstallAdView(Context context, View v)
    {
        NativeAppInstallAdView googleAdView = new NativeAppInstallAdView(context);
        googleAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        googleAdView.addView(v);
        googleAdView.setHeadlineView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_title));
        googleAdView.setBodyView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_desc));
        googleAdView.setCallToActionView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_install_tv));
        googleAdView.setIconView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_icon_iv));
        googleAdView.setImageView(googleAdView.findViewById(AdResourceIds.LayoutIds.ad_news_image));
        return googleAdView;
    }

    /**
     * 注册渲染的View
     * @param admodel 广告实体类
     */
    @Override
    public void registerView(AdModel admodel,String  scenario, String timestamp, String extra, View adView) {
        if (adView ==  null) {
            LogFactory.createLog().i("GoogleAdNative register view fail ");
        } else if (adView instanceof NativeContentAdView) {
            if (contentAd != null) {
                ((NativeContentAdView) adView).setNativeAd(contentAd);
                LogFactory.createLog().i("NativeContentAdView GoogleAdNative register view success ");
            }
        } else if (adView instanceof NativeAppInstallAdView) {
            if (appInstallAd != null) {
                ((NativeAppInstallAdView) adView).setNativeAd(appInstallAd);
                LogFactory.createLog().i("NativeAppInstallAdView GoogleAdNative register view success ");
            }
        }
    }

    @Override
    public void registerViewWithList(AdModel admodel, String scenario, String timestamp, String extra, View adView, List<View> clickViews) {
        // Delegates to registerView with the same arguments; the clickViews list is not passed on.
        registerView(admodel, scenario, timestamp, extra, adView);
    }

    /**
     * 广告展示时回调的方法
     * @param admodel 广告数据实体类
     */
    @Override
    public void reportAdShown(AdModel admodel,String  scenario,String  timestamp,String  extra) {
        LogFactory.createLog().d("onItemShow x: scenario = " + scenario + ", callback = " + (adCallback != null));
        if (adCallback != null) {
            this.scenario = TextUtils.isEmpty(scenario) ? this.scenario : scenario;
            admodel.scenario =  this.scenario;
            if (admodel != null && !admodel.shown) {
                admodel.shown = true;
                adCallback.onAdShown(admodel, adPlaceHolder);
            }
        } else {
            LogFactory.createLog().i("acmeAdCallback is null, can't callback");
        }
    }

    @Override
    public void onUnshown() {

    }

    @Override
    public void destroy() {

    }
    /**
     * 设置点击回调
     */
    @Override
    public void setClickListener(AdLoader.ClickListener clickListener) {
        itemClickListener = clickListener;
    }

    private AdView bannerView;
    /**
     * Uses the application context for the AdView and stores loadCallback as adCallback before any
     * event can fire. Results are reported under the adPlaceHolder field.
     */
    public void initBannerView(Context context, String  bannerId, String placeHolder, final int displayPorisiton, AdLoadCallback loadCallback) {
        adCallback = loadCallback;
        bannerView = new AdView(context.getApplicationContext());

        // The array is read as width then height. A null array or one with fewer than two entries
        // falls back to AdSize.BANNER.
        int[] bannreSize = AdConfig.getInstance(context).parseWidthRatio(adProvider);

        if (bannreSize != null && bannreSize.length >= 2) {
            // Example: a parsed array of [320, 50] gives a 320 by 50 ad size.
            bannerView.setAdSize(new AdSize(bannreSize[0],bannreSize[1]));
        } else {
            bannerView.setAdSize(AdSize.BANNER);
        }

        bannerView.setAdUnitId(bannerId);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (closeListener != null) {
                    closeListener.onClosed();
                }

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogFactory.createLog().i("GoogleAdBanner onAdFailedToLoad errorCode : " + errorCode);
                if (adCallback != null) {
                    adCallback.onAdFailed("ErrorCode = " + errorCode, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app only calls super here; banner clicks are reported from
                // onAdOpened.
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // A click is reported once per model, the same rule as the native listener.
                if (adCallback != null && bannerView != null && !adModel.clicked) {
                    adModel.clicked = true;
                    adCallback.onAdClicked(adModel, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                }
                if (itemClickListener != null) {
                    itemClickListener.onClick();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ArrayList<AdModel> list = new ArrayList<AdModel>();
                if (bannerView != null) {
                    //设置样式
                    adModel.itemPosition = displayPorisiton;
                    adModel.adType = 2;
                    adModel.loadTime = System.currentTimeMillis();
                    adModel.adUnitId = adUnitId;
                    adModel.platform = "Google";
                    adModel.adSource = adModel.platform;

                    adModel.placeHolder = (adPlaceHolder);
                    adModel.styleType = 51 ;
                    adModel.bindAdView(GoogleAdLoader.this,bannerView, bannerView);
                    list.add(adModel);
                    LogFactory.createLog().i("GoogleAdBanner onAdLoaded");
                }
                // The callback receives the list even if bannerView was null and nothing was
                // added.
                if (adCallback != null) {
                    adCallback.onAdLoaded(list, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                }
            }
        });

        // A RuntimeException thrown by loadAd or by onLoaderAttached is only logged; the callback
        // receives no failure for it.
        try {
            bannerView.loadAd(new AdRequest.Builder().build());
            if (loadCallback != null) {
                loadCallback.onLoaderAttached(this);
            }
        } catch (RuntimeException e) {
            LogFactory.createLog().e("java.lang.RuntimeException e: " + e.toString());
        }

        LogFactory.createLog().i("GoogleAdBanner initGoogleAdsView");
    }

    /**
     * Checks the SDK object that the model's getAd() returns; a null model gives false.
     */
    public static boolean isAppInstallAd(AdModel nativeAd) {
        return nativeAd != null && nativeAd.getAd() instanceof NativeAppInstallAd;
    }

    public static boolean isContentAd(AdModel nativeAd) {
        return nativeAd != null && nativeAd.getAd() instanceof NativeContentAd;
    }

    // subtitle为空时按Google广告处理，否则按Facebook广告处理
    private static boolean isSubtitleEmpty(NativeAppInstallAd ad) {
        Bundle extras = ad.getExtras();
        if (extras != null) {
            String subtitle = extras.getString("subtitle");
            return TextUtils.isEmpty(subtitle);
        }
        return false;
    }

    /**
     * Same rule as the install-ad overload, for content ads.
     */
    private static boolean isSubtitleEmpty(NativeContentAd ad) {
        Bundle extras = ad.getExtras();
        if (extras != null) {
            String subtitle = extras.getString("subtitle");
            return TextUtils.isEmpty(subtitle);
        }
        return false;
    }

    private InterstitialAd interstitialAd;
    /**
     * Each call replaces interstitialAd with a new instance, so showInterstitialAd always refers
     * to the most recent request.
     */
    private void loadInterstitialAd(Context context, String  adUnitId, final int displayPosition) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // On close, the close listener runs first, then the dismiss listener saved by
                // showInterstitialAd, then onUnshown.
                LogFactory.createLog("ad").i("onAdClosed");
                if (closeListener != null) {
                    closeListener.onClosed();
                }
                if (interstitialCallback != null) {
                    interstitialCallback.onDismissed();
                }
                onUnshown() ;
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                LogFactory.createLog("ad").i("失败 code = " + i);
                if (adCallback != null) {
                    // The failure text here is the fixed "fail", unlike the "ErrorCode = n" form
                    // of the native and banner paths; the code only reaches the log.
                    adCallback.onAdFailed("fail", adPlaceHolder);
                } else {
                    LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                }
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Interstitial clicks are reported when the user leaves the app, once per model
                // thanks to the clicked flag.
                if (adCallback != null && interstitialAd != null && !adModel.clicked) {
                    adModel.clicked = true;
                    adCallback.onAdClicked(adModel, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                }
                // The statistics notice is sent on every leave event, even when the callback
                // already had the click; adSource is "Google" once a load has succeeded.
                AdStatistics.notifyAdClick(GoogleAdLoader.this.context, adPlaceHolder, adModel.adSource);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ArrayList<AdModel> list = new ArrayList<>();
                if (interstitialAd == null) {
                    LogFactory.createLog().i("onAdLoaded()- mInterstitialAd == null");
                } else {
                    LogFactory.createLog().i("onAdLoaded()- loadInterstitialAd success! ");
                    adModel.placeHolder = adPlaceHolder;
                    adModel.adUnitId = adUnitId;
                    adModel.platform = "Google";
                    adModel.adSource = adModel.platform;
                    adModel.loadTime = System.currentTimeMillis();
                    adModel.scenario = scenario;
                    adModel.itemPosition = displayPosition;

                    adModel.bindAd(GoogleAdLoader.this,interstitialAd);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    list.add(adModel);
                }
                if (adCallback != null) {
                    adCallback.onAdLoaded(list, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("acmeAdCallback is null, can't callback");
                }
            }
        });
        // The interstitial can only be shown after this request completes and isLoaded() turns
        // true.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private DismissListener interstitialCallback ;
    /**
     * The dismiss listener is stored even when nothing is shown, so it can still receive
     * onDismissed when a later show is closed.
     */
    public void showInterstitialAd(DismissListener listener) {
        interstitialCallback = listener ;
        LogFactory.createLog().i("FB show interstitialAd isShow = " + adModel.shown);
        // Nothing is shown unless an interstitial exists and its isLoaded() check passes. The method
        // returns silently otherwise.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Called with no arguments from onAdClosed in each of the three ad paths.
     */
    public interface AdCloseListener{
        void onClosed() ;
    }
}
