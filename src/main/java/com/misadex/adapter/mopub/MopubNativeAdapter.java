/*
 * Wraps MoPub native and banner loading behind AdLoader; the provider's adType, given at
 * construction, picks the path. A single AdModel is created up front and reused: a successful load
 * fills it, binds the native ad or banner view to it, and hands it to the callback in a
 * one-element list. Shows are reported only through reportAdShown. Clicks from either path check
 * the model's clicked flag, so onAdClicked fires once per load while the ClickListener runs on
 * every click. destroy releases the native ad, the banner and the model, and a native result
 * arriving after that is destroyed instead of delivered.
 */
package com.misadex.adapter.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.misadex.AdModel;
import com.misadex.AdResourceIds;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.alnedex.core.log.LogFactory;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MopubNativeAdapter implements AdLoader{

    /**
     * Created once in the constructor with the provider TTL and filled in place on each load;
     * destroy sets it to null.
     */
    private AdModel adModel = null;
    private AdLoadCallback adListener;
    private String mAdUnitId;
    private String adPlaceholder;
    private int adType;
    private String scenario;
    /**
     * Set only after a static native ad loads; registerView and addPrivacyIcon depend on it.
     */
    private NativeAd nativeAd = null;
    private MoPubView bannerView = null;
    private ClickListener showListener;

    /**
     * The TTL is looked up for this placeholder under the same fixed source name that
     * applyCommonFields later writes.
     */
    public MopubNativeAdapter(Context context, AdProvider adProvider, String placeHolder){
        mAdUnitId = adProvider.adUnitId;
        adType = adProvider.adType;
        adPlaceholder = placeHolder;
        adModel = new AdModel(AdConfig.getInstance(context).getProviderTtl(placeHolder, "Twitter"));
    }

    @Override
    public void loadAd(Context context, int type, AdLoadCallback adLoadCallback) {

        adListener  = adLoadCallback;
        if(adListener != null) {
            adListener.onLoaderAttached(this);
        }
        LogFactory.createLog().d("loadAd()");
        switch (adType){
            case 1:
                loadNativeAd(context, type);
                break;
            case 2:
                loadBannerAd(context, type);
                break;
            default:
                if(adLoadCallback != null){
                    adLoadCallback.onAdFailed("Not support AdType：" + adType, adPlaceholder);
                }
                break;
        }

    }

    @Override
    public void registerView(AdModel adModel, String scenario, String timestamp, String extra, View view) {
        if (view == null) {
            LogFactory.createLog().i("register view fail ");
            return;
        } else {
            if (nativeAd != null) {
                nativeAd.prepare(view);
                if(view.findViewById(AdResourceIds.LayoutIds.ad_platform_icon) instanceof ImageView){
                    addPrivacyIcon((ImageView)view.findViewById(AdResourceIds.LayoutIds.ad_platform_icon));
                }
            }
        }

        LogFactory.createLog().i("register view success ");

    }

    @Override
    public void registerViewWithList(AdModel adModel, String scenario, String timestamp, String extra, View view, List<View> list) {
        registerView(adModel, scenario, timestamp, extra, view);
    }

    @Override
    public void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra) {
        // 展示在此上报，onImpression 中不做处理
        if(adListener != null && adModel != null){
            // A non-empty scenario replaces the stored one. The shown flag makes onAdShown fire
            // once per load, because applyCommonFields resets it to false on each load.
            if(!TextUtils.isEmpty(scenario)) {
                this.scenario = scenario;
            }
            adModel.scenario = this.scenario;

            if(!adModel.shown) {
                adModel.shown = true;
                adListener.onAdShown(adModel, adPlaceholder);
            }
        }else {
            LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
        }
    }

    @Override
    public void onUnshown() {
    }

    @Override
    public void destroy() {
        if(nativeAd != null){
            nativeAd.destroy();
            nativeAd = null;
        }
        if(bannerView != null){
            bannerView.destroy();
            bannerView = null;
        }
        // The model is unbound before it is dropped; a native load that completes later sees the
        // null model and destroys its ad.
        if(adModel != null){
            adModel.bindAd(null, null);
            adModel = null;
        }
    }

    @Override
    public void setClickListener(ClickListener showListener) {
        this.showListener = showListener;
    }

    /**
     * 添加AdChoice图标，需先调用nativeAd.prepare
     */
    public void addPrivacyIcon(ImageView adIcon){
        // Does nothing unless the current native ad is a static one and an ImageView is given.
        StaticNativeAd staticAd = getStaticNativeAd(nativeAd);
        if (adIcon != null && staticAd != null) {
            NativeRendererHelper.addPrivacyInformationIcon(adIcon,
                    staticAd.getPrivacyInformationIconImageUrl(),
                    staticAd.getPrivacyInformationIconClickThroughUrl());
        }
    }

    /**
     * The renderer binds only the privacy icon view id, and the request asks for title, text,
     * icon, main image and call-to-action assets.
     */
    private void loadNativeAd(Context context, final int type){
        LogFactory.createLog().d("load NativeAd");

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(0)
                        .privacyInformationIconImageId(AdResourceIds.LayoutIds.ad_platform_icon)
                        .build()
        );

        EnumSet<RequestParameters.NativeAdAsset> adAsset = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

        RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(adAsset).build();

        MoPubNative moPubNative = new MoPubNative(context, mAdUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                LogFactory.createLog().i("Mopub Native onNativeLoad() ");

                // 判断广告资源类型是否匹配
                if(nativeAd == null || !(nativeAd.getBaseNativeAd() instanceof StaticNativeAd)){
                    // A non-static result goes through onNativeFail with a null code, so
                    // String.valueOf gives the callback the text "null".
                    onNativeFail(null);
                    return;
                }

                if (adModel == null) {
                    nativeAd.destroy();
                    return;
                }

                // The field is set before the event listener is attached so that registerView and
                // addPrivacyIcon can find the ad; the listener captures the same model.
                MopubNativeAdapter.this.nativeAd = nativeAd;
                StaticNativeAd staticNativeAd = (StaticNativeAd) MopubNativeAdapter.this.nativeAd.getBaseNativeAd();

                fillNativeAdModel(adModel, type, staticNativeAd);
                adModel.adFormat = 1;
                adModel.bindAd(MopubNativeAdapter.this, MopubNativeAdapter.this.nativeAd);
                nativeAd.setMoPubNativeEventListener(createNativeEventListener(adModel));

                // 加载广告成功回调
                if (adListener != null) {
                    ArrayList<AdModel> adList = new ArrayList<>(1);
                    adList.add(adModel);
                    adListener.onAdLoaded(adList, adPlaceholder);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                LogFactory.createLog().i("Mopub Native onNativeFail() " + errorCode);

                String error = String.valueOf(errorCode);

                // 加载广告失败回调
                if (adListener != null) {
                    adListener.onAdFailed(error, adPlaceholder);
                }
            }
        });

        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest(requestParameters);
    }

    private void loadBannerAd(Context context, final int type){
        LogFactory.createLog().d("load BannerAd");
        // Each call creates a new view and replaces the field; autorefresh is off, so the banner
        // loads once per loadAd.
        bannerView =  new MoPubView(context);
        bannerView.setAutorefreshEnabled(false);
        bannerView.setAdUnitId(mAdUnitId);

        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                LogFactory.createLog().i("Mopub Banner onBannerLoaded() ");
                // The banner path fills only the common fields and type, with no text or images,
                // and binds both the view from the callback and the stored one.
                applyAdType(adModel, type);
                adModel.adFormat = 2;
                adModel.bindBannerAd(MopubNativeAdapter.this, moPubView, bannerView);

                // 加载广告成功回调
                if (adListener != null) {
                    ArrayList<AdModel> adList = new ArrayList<>(1);
                    adList.add(adModel);
                    adListener.onAdLoaded(adList, adPlaceholder);
                }
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                LogFactory.createLog().i("Mopub Banner onBannerFailed() " + moPubErrorCode);

                String errorInfo = "" + moPubErrorCode;

                // 加载广告失败回调
                if (adListener != null) {
                    adListener.onAdFailed(errorInfo, adPlaceholder);
                }
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                LogFactory.createLog().i("Mopub Banner onBannerClicked() ");

                //广告点击事件回调
                if (adListener != null && !adModel.clicked) {
                    adModel.clicked = true;
                    adListener.onAdClicked(adModel, adPlaceholder);
                }

                if(showListener != null){
                    showListener.onClick();
                }
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                LogFactory.createLog().i("Mopub Banner onBannerExpanded() ");
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                LogFactory.createLog().i("Mopub Banner onBannerCollapsed() ");
            }
        });
        bannerView.loadAd();
    }

    /**
     * 创建原生广告事件监听
     */
    private NativeAd.MoPubNativeEventListener createNativeEventListener(final AdModel adModel){
        // Clicks update the captured model, the one filled at load time.
        return new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                // 展示由 reportAdShown 上报
            }

            @Override
            public void onClick(View view) {
                //广告点击事件回调
                if (adListener != null && !adModel.clicked){
                    adModel.clicked = true;
                    adListener.onAdClicked(adModel, adPlaceholder);
                }

                if(showListener != null){
                    showListener.onClick();
                }

            }
        };
    }

    /**
     * 获取原生广告资源
     */
    private StaticNativeAd getStaticNativeAd(NativeAd nativeAd){
        // Returns null for a null ad or any base ad that is not static.
        if (null != nativeAd) {
            BaseNativeAd baseAd = nativeAd.getBaseNativeAd();
            if (baseAd instanceof StaticNativeAd) {
                return (StaticNativeAd) baseAd;
            }
        }
        return  null;
    }

    /**
     * 判断物料类型是否可以支持
     */
    public static boolean isAdTypeSupported(String adPlaceholder, int adType){
        // Type 1 is allowed for any placeholder, type 2 only for placeholders "2", "3", "13" and
        // "14", and every other type gives false.
        boolean result = false;
        if(1 == adType){
            result = true;
        }else if(2 == adType){
            // 限定可投放的Banner尺寸类型
            if("3".equalsIgnoreCase(adPlaceholder) || "2".equalsIgnoreCase(adPlaceholder)
                    || "13".equalsIgnoreCase(adPlaceholder) || "14".equalsIgnoreCase(adPlaceholder)){
                result = true;
            }
        }


        return result;
    }

    /**
     * adType here is the type passed to loadAd, not the provider's adType field. It sets both
     * adType and displayType.
     */
    private void fillNativeAdModel(AdModel adModel, int adType, StaticNativeAd nativeAd){
        // Common fields are written first, so shown and clicked start false on each load; text and
        // image urls are read only when the static ad is non-null.
        if(adModel != null){
            applyCommonFields(adModel);
            adModel.adType = adType;
            adModel.displayType = adType;
            if (nativeAd != null){
                adModel.title = nativeAd.getTitle();
                adModel.description = nativeAd.getText();
                adModel.callToAction = nativeAd.getCallToAction();
                adModel.iconUrl = nativeAd.getIconImageUrl();
                adModel.imageUrl = nativeAd.getMainImageUrl();
            }
        }

    }

    private void applyAdType(AdModel adModel, int adType){
        applyCommonFields(adModel);
        adModel.adType = adType;
        adModel.displayType = adType;
    }

    /**
     * reportSource reads this.adModel rather than the parameter, and every call here passes that
     * same object. scenario is whatever reportAdShown last stored, which is null before the first
     * show.
     */
    private void applyCommonFields(AdModel adModel){
        if(adModel != null){
            adModel.placeholder = adPlaceholder;
            adModel.adUnitId = mAdUnitId;
            adModel.adSource = "Twitter";
            adModel.shown = false;
            adModel.clicked = false;
            adModel.reportSource = this.adModel.adSource;
            adModel.loadTime = System.currentTimeMillis();
            adModel.scenario = scenario;
        }
    }
}
