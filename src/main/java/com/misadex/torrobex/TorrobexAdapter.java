/*
 * Adapts one provider ad unit from the Torrobex SDK to the AdLoader interface: it loads a native,
 * banner or interstitial ad according to the provider's adType and reports the result through an
 * AdLoadCallback. Each instance owns a single AdModel, created in the constructor and, once the
 * SDK reports a load, filled and bound to this adapter and to the SDK ad object. loadAd has to run
 * before registerView, reportAdShown or the video controls, because they act on the SDK objects
 * and the callback it stores. Static helpers show or close a loaded interstitial, return banner
 * and media views, check placeholder support and preload ads, reaching the adapter through
 * AdModel.getLoader().
 */
package com.misadex.torrobex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.DismissListener;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.DisplayAd;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.NativeAd;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TorrobexAdapter implements AdLoader {

    /**
     * Null until loadAd stores it, and every SDK listener checks it before reporting, so events
     * that arrive before then are dropped.
     */
    private AdLoadCallback callback;
    /**
     * Static, so one measured width is shared by every adapter instance; 0 means not yet measured.
     */
    private static int screenWidth = 0;
    private String slotId;
    /**
     * Still null when the constructor copies it into the model; after that only reportAdShown sets
     * it.
     */
    private String requestId;

    private boolean clicked = false;
    private ClickListener clickListener;
    /**
     * Set only by showInterstitial; it receives the click and dismissal events of the interstitial
     * listener.
     */
    private InterstitialListener interstitialListener;

    /**
     * The same object is reused by every load of this adapter, so each success overwrites its
     * fields, and the one-item list passed to onAdLoaded always holds this instance.
     */
    private AdModel adModel = null;

    /**
     * A load sets only the field that matches provider.adType; destroy releases the banner and
     * interstitial fields but leaves this one.
     */
    private NativeAd nativeAd = null;
    private DisplayAd bannerAd = null;
    private InterstitialAd interstitialAd = null;

    private String placementId;
    private AdProvider provider;

    /**
     * placementId and slotId must be assigned before fillModelInfo, which copies them into the
     * model; the model's TTL is looked up for this slot under the provider name "Torrobex".
     */
    public TorrobexAdapter(Context context, AdProvider provider, String slotId) {
        this.placementId = provider.adUnitId;
        this.provider = provider;
        this.slotId = slotId;
        adModel = new AdModel(AdConfig.getInstance(context).getProviderTtl(slotId, "Torrobex"));
        fillModelInfo(adModel);
    }

    /**
     * The callback is stored before dispatching because the SDK listeners read the field rather
     * than the parameter. adType 1 loads native, 2 banner, 3 interstitial; any other value fails
     * at once through onAdFailed.
     */
    @Override
    public void loadAd(final Context context, final int index, AdLoadCallback callback) {
        this.callback = callback;

        switch (provider.adType) {
            case 1:
                loadNativeAd(context, index);
                break;

            case 2:
                loadBannerAd(context, index);
                break;

            case 3:
                loadInterstitialAd(context, index);
                break;

            default:
                LogFactory.createLog().d("No support adType=" + provider.adType);
                if(this.callback!=null)
                    this.callback.onAdFailed("No support adType=" + provider.adType, slotId);
                break;
        }
    }

    /**
     * The adModel parameter hides the field, so the null check applies to the caller's model; for
     * banner or interstitial adapters nativeAd is null and the call only logs success.
     */
    @Override
    public void registerView(AdModel adModel, String scenario, String timestamp, String extra, View view) {
        if (adModel == null || view == null) {
            LogFactory.createLog().i("register view fail ");
        } else {
            if(nativeAd!=null)
                nativeAd.registerViewForInteraction(view);
            LogFactory.createLog().i("register view success ");
        }
    }

    /**
     * Same as registerView, except clickView is passed along with the view to the native ad.
     */
    @Override
    public void registerViewWithList(AdModel adModel, String scenario, String timestamp, String extra, View view, List<View> clickView) {
        if (adModel == null || view == null) {
            LogFactory.createLog().i("register view fail ");
        } else {
            if(nativeAd!=null)
                nativeAd.registerViewForInteraction(view, clickView);
            LogFactory.createLog().i("register view success ");
        }
    }

    /**
     * onAdShown fires once per model because shown is never reset; later calls only refresh the
     * model's requestId. The check uses the adModel parameter, which hides the field.
     */
    @Override
    public void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra) {
        if (this.callback == null || adModel == null) {
            LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            return;
        }
        // An empty scenario keeps the previous requestId, which is null until some call passes a
        // non-empty one.
        if(!TextUtils.isEmpty(scenario))
            this.requestId = scenario;

        adModel.requestId = requestId;
        if (!adModel.shown) {
            adModel.shown = true;
            callback.onAdShown(adModel, slotId);
        }
    }

    @Override
    public void onUnshown() {
    }

    /**
     * Nulling each field after destroying it makes a second call do nothing; it is also called on
     * interstitial dismissal, after which showInterstitial and closeInterstitial find no ad to act
     * on.
     */
    @Override
    public void destroy() {
        if (bannerAd != null){
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void setClickListener(ClickListener listener){
        clickListener = listener;
    }

    private void loadNativeAd(final Context context, final int index) {
        LogFactory.createLog().d("Load native ad");

        nativeAd = new NativeAd(context, placementId);
        // This local hides the static field of the same name.
        int screenWidth = getCachedScreenWidth(context);

        // The requested area is twice as wide as it is tall: a 1080-pixel screen gives a 1080 x
        // 540 rectangle.
        Rect size = new Rect(0,0, screenWidth,(screenWidth/2));

        nativeAd.setSize(size);
        nativeAd.setAdListener(createAdListener(new AdLoadedCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                fillNativeFields(adModel,nativeAd);
                adModel.index = index;
                // With no title the position becomes "51", otherwise the load index; index 3 with
                // title "Sale" gives "3".
                adModel.position = "" + (TextUtils.isEmpty(adModel.title) ? 51 : index);
                adModel.adType = provider.adType;
                adModel.bind(TorrobexAdapter.this, ad);

                if (callback != null) {
                    ArrayList<AdModel> list = new ArrayList<>(1);
                    list.add(adModel);
                    callback.onAdLoaded(list, slotId);
                }
            }
        }));

        nativeAd.loadAd(getLoadDelay());
    }

    private void loadBannerAd(final Context context, final int index) {
        LogFactory.createLog().d("Load banner ad");

        // The same shared static map is given to every banner and to every media view.
        Map<String, Object> displayOptions = getDisplayOptions();
        bannerAd = new DisplayAd(context, placementId, displayOptions);
        bannerAd.setWidth(getCachedScreenWidth(context));
        bannerAd.setAdListener(createAdListener(new AdLoadedCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                adModel.adId = "" + ad.getAdId();
                adModel.index = index;
                adModel.position = "51";
                adModel.adType = provider.adType;
                adModel.bind(TorrobexAdapter.this, ad);

                if (callback != null) {
                    ArrayList<AdModel> list = new ArrayList<>(1);
                    list.add(adModel);
                    callback.onAdLoaded(list, slotId);
                }
            }
        }));

        // Banner and interstitial loads announce the adapter before loading starts; native loads
        // do not.
        if(callback!=null)
            callback.onLoaderAttached(this);
        bannerAd.loadAd(getLoadDelay());
    }

    private void loadInterstitialAd(final Context context, final int index) {
        LogFactory.createLog().d("Load loadInterstitialAd ad");

        interstitialAd = new InterstitialAd(context, placementId);

        interstitialAd.setAdListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogFactory.createLog().d("Load ad error: " + adError);
                if (callback != null) {
                    callback.onAdFailed("" + adError, slotId);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load event for any object other than this adapter's interstitial is turned
                // into a failure with code 0 instead of filling the model.
                if (ad != interstitialAd) {
                    onError(ad, new AdError(0, "ad != mInterstitialAd"));
                } else {
                    adModel.adId = "" + ad.getAdId();
                    adModel.index = index;
                    adModel.position = "41";
                    adModel.adType = provider.adType;
                    adModel.bind(TorrobexAdapter.this, ad);

                    if (callback != null) {
                        ArrayList<AdModel> list = new ArrayList<>(1);
                        list.add(adModel);
                        callback.onAdLoaded(list, slotId);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad){
                LogFactory.createLog().d("onAdClicked()");
                // Once set this is never cleared, and it stops the timeout in showInterstitial
                // from reporting a dismissal.
                clicked = true;

                if (callback != null) {
                    callback.onAdClicked(adModel, slotId);
                }

                if (clickListener != null) {
                    clickListener.onClick();
                }

                if (interstitialListener != null) {
                    interstitialListener.onClick();
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogFactory.createLog().d("onInterstitialDisplayed()");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogFactory.createLog().d("onInterstitialDismissed()");
                if (interstitialListener != null) {
                    interstitialListener.onDismissed();
                }

                // Releases the interstitial after it closes, so the same model cannot be shown
                // again.
                destroy();
            }

            @Override
            public void onAdImpression(Ad ad) {
                LogFactory.createLog().d("onAdImpression()");
            }

            @Override
            public void onAdMute(Ad ad) {
                LogFactory.createLog().d("onAdMute()");
            }

            @Override
            public void onAdUnmute(Ad ad) {
                LogFactory.createLog().d("onAdUnmute()");
            }

            @Override
            public void onVideoStart(Ad ad) {
                LogFactory.createLog().d("onVideoStart()");
            }

            @Override
            public void onVideoEnd(Ad ad) {
                LogFactory.createLog().d("onVideoEnd()");
            }

            @Override
            public void onVideoProgress(Ad ad, int duration, int position) {
                // treat the last second of the video as dismissed
                if(position + 999 >= duration) {
                    if (interstitialListener != null)
                        interstitialListener.onDismissed();
                }
            }
        });

        if(callback!=null)
            callback.onLoaderAttached(this);

        interstitialAd.loadAd(getLoadDelay());
    }

    /**
     * Shared by the native and banner paths: each passes its own success handling, run only after
     * the identity check. Clicks go to the load callback and the click listener but not to
     * interstitialListener.
     */
    private AdListener createAdListener(final AdLoadedCallback listener) {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogFactory.createLog().d("Load ad error: " + adError);
                if (callback != null) {
                    callback.onAdFailed("" + adError, slotId);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The check allows either field, because the same listener code serves both the
                // native and the banner path.
                if (ad != bannerAd && ad != nativeAd) {
                    onError(ad, new AdError(0, "ad != mBannerAd && ad != mNativeAd"));
                } else {
                    LogFactory.createLog().d("Load ad success");
                    if (listener != null)
                        listener.onAdLoaded(ad);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                LogFactory.createLog().d("onAdClicked()");
                if (callback != null) {
                    callback.onAdClicked(adModel, slotId);
                }

                if (clickListener != null) {
                    clickListener.onClick();
                }
            }

            @Override
            public void onAdImpression(Ad ad){
                LogFactory.createLog().d("onAdImpression()");
            }

            @Override
            public void onAdMute(Ad ad) {
                LogFactory.createLog().d("onAdMute()");
            }

            @Override
            public void onAdUnmute(Ad ad) {
                LogFactory.createLog().d("onAdUnmute()");
            }

            @Override
            public void onVideoStart(Ad ad) {
                LogFactory.createLog().d("onVideoStart()");
            }

            @Override
            public void onVideoEnd(Ad ad) {
                LogFactory.createLog().d("onVideoEnd()");
            }

            @Override
            public void onVideoProgress(Ad ad, int duration, int position) {
            }
        };
    }

    // media view for showing a native ad
    public static NativeAd.MediaView createMediaView(Activity activity){
        // Built with the same options map as banners, so video behaviour matches.
        return new NativeAd.MediaView(activity, getDisplayOptions());
    }

    // view of a loaded banner ad
    public static View getBannerView(Activity activity, AdModel model){
        // Returns null for null input or for a model whose bound ad is not a DisplayAd, such as a
        // native or interstitial model.
        if(model==null || activity==null || !(model.getAd() instanceof DisplayAd))
            return null;

        DisplayAd bannerAd = (DisplayAd)model.getAd();
        return bannerAd.getView(activity);
    }

    /**
     * Only the first call measures; later adapters reuse that width even when given another
     * context.
     */
    private int getCachedScreenWidth(Context context) {
        if (screenWidth == 0) {
            screenWidth = ScreenUtils.getScreenWidth(context);
        }
        return screenWidth;
    }

    private long getLoadDelay(){
        return 0;
    }

    private static HashMap<String, Object> options = null;
    /**
     * Built on first use and kept for the process; every boolean is set explicitly, with the four
     * HIDE flags false and the playback flags true.
     */
    private static Map<String, Object> getDisplayOptions() {
        if (options == null) {
            options = new HashMap<>();
            options.put("HIDE_COUNTDOWN", false);
            options.put("HIDE_WIFITAG", false);
            options.put("HIDE_SPEAKER", false);
            options.put("HIDE_AD_ICON", false);
            options.put("AUTO_CONTROL_VOLUME", true);
            options.put("VIDEO_AUTO_REPEAT", true);
            options.put("SILENT_START", true);
            options.put("AUTO_PLAY", true);
        }
        return options;
    }

    /**
     * Native (1) is never supported. Banner (2) accepts placeholders "1", "2", "3", "5" and "13";
     * interstitial (3) accepts "4", "18", "19" and "20". Any other type, and a null placeholder,
     * gives false.
     */
    public static boolean isAdTypeSupported(String adPlaceholder, int adType) {
        boolean result = false;
        if (1 == adType) {
            result = false;
        } else if (2 == adType) {
            if ("1".equalsIgnoreCase(adPlaceholder) || "5".equalsIgnoreCase(adPlaceholder) || "3".equalsIgnoreCase(adPlaceholder) || "2".equalsIgnoreCase(adPlaceholder) || "13".equalsIgnoreCase(adPlaceholder)) {
                result = true;
            }
        } else if (3 == adType) {
            if ("20".equalsIgnoreCase(adPlaceholder) || "4".equalsIgnoreCase(adPlaceholder) || "18".equalsIgnoreCase(adPlaceholder) || "19".equalsIgnoreCase(adPlaceholder)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Does nothing unless the model's loader is a TorrobexAdapter. The listener is stored before
     * show() so that events raised during display reach it. new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one.
     */
    public static void showInterstitial(AdModel adModel, final long timeout, final InterstitialListener listener) {

        if(adModel==null || !(adModel.getLoader() instanceof TorrobexAdapter))
            return;

        LogFactory.createLog().d("showInterstitial()");
        final TorrobexAdapter adapter = (TorrobexAdapter)adModel.getLoader();
        adapter.interstitialListener = listener;
        if(adapter.interstitialAd != null) {
            adapter.interstitialAd.show();
        }

        // With timeout 5000 and no click, onDismissed is called 5 seconds later even if the SDK
        // has already reported dismissal, so the listener can hear it twice.
        if(timeout <= 0)
            return;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(!adapter.clicked && adapter.interstitialListener!=null)
                    adapter.interstitialListener.onDismissed();
            }
        }, timeout);
    }

    /**
     * Ignores models from other loaders and does nothing if the interstitial was never loaded or
     * has already been destroyed.
     */
    public static void closeInterstitial(AdModel adModel) {
        if(adModel==null || !(adModel.getLoader() instanceof TorrobexAdapter))
            return;

        LogFactory.createLog().d("closeInterstitial()");
        TorrobexAdapter adapter = (TorrobexAdapter)adModel.getLoader();
        if(adapter.interstitialAd != null) {
            adapter.interstitialAd.close();
        }
    }

    /**
     * The play, stop and mute controls act only on a banner ad; for native or interstitial
     * adapters they do nothing.
     */
    public void playVideo() {
        if (bannerAd != null) {
            bannerAd.play();
        }
    }

    public void stopVideo() {
        if (bannerAd != null) {
            bannerAd.stop();
        }
    }

    public void muteVideo() {
        if (bannerAd != null) {
            bannerAd.mute();
        }
    }

    /**
     * Static and separate from any adapter instance; the unit id and count are passed unchanged to
     * the SDK preload.
     */
    public static void preloadAd(Context context, String adUnitId, int adCount) {
        LogFactory.createLog().d("preloadAd()- adUnitId="+adUnitId+", adCount="+adCount);
        I2WAPI.preload(context, adUnitId, adCount);
    }

    /**
     * Copies the SDK text fields, plus the ad id as a string, which the native load then uses to
     * pick the position.
     */
    private void fillNativeFields(AdModel info, NativeAd ad) {
        if (info != null) {
            info.title = ad.getAdTitle();
            info.body = ad.getAdBody();
            info.callToAction = ad.getAdCallToAction();
            info.adId = "" + ad.getAdId();
        }
    }

    /**
     * Runs in the constructor, so createTime marks when the adapter was built, not when the ad
     * loaded.
     */
    private void fillModelInfo(AdModel info) {
        if (info != null) {
            info.slotId = slotId;
            info.adUnitId = placementId;
            info.providerName = "Torrobex";
            // At this point info is adModel itself, so sourceName copies the "Torrobex" set just
            // above; these two lines must keep their order.
            info.sourceName = adModel.providerName;
            info.createTime = System.currentTimeMillis();
            info.requestId = requestId;
        }
    }

    /**
     * Adds click notice to DismissListener; the dismissal may come from the SDK, the
     * video-progress check or the showInterstitial timeout.
     */
    public interface InterstitialListener extends DismissListener {

        void onClick();
    }

    /**
     * Lets each load method supply its own success step to the shared listener built by
     * createAdListener.
     */
    private interface AdLoadedCallback {

        void onAdLoaded(Ad ad);
    }

}
