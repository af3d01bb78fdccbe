/*
 * Adapts ads served by the MalaccaAdManager base class to the AdLoader contract. loadAd installs a
 * listener and calls requestAds; each non-null Ads returned is turned into an AdModel, bound back
 * to this adapter and its raw ad, and the list goes to the AdLoadCallback. Shows go through
 * reportAdShown, which stores the scenario and passes the ad to scheduleShow, and onUnshown undoes
 * this with cancelShow. Clicks arrive through the installed listener, which reports a list click
 * once per raw ad and then calls any ClickListener. create builds an adapter whose listener
 * handles only shows and clicks, and buildAdModel and buildOfflineAdModel turn a single Ads into
 * an AdModel, picking displayType from the placeholder and image.
 */
package com.misadex.adapter.malacca;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdOnceLoader;
import com.misadex.loader.AdReportUtil;
import com.misadex.malacca.Ad.AdListener2;
import com.misadex.malacca.Ad.AdParams;
import com.misadex.malacca.Ad.MalaccaAdManager;
import com.misadex.malacca.Ad.model.AdImage;
import com.misadex.malacca.Ad.model.Ads;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.UidManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MalaccaAdAdapter extends MalaccaAdManager implements AdLoader{

    /**
     * Holds the last scenario, taken from onAdShown or a non-empty reportAdShown argument; it
     * starts empty and is copied into built models and click reports.
     */
    private String scenario = "";
    private String adUnitId;
    private String adPlaceholder;
    private Context appContext;
    private AdParams adParams;
    private AdLoadCallback adListener;
    private AdLoader.ClickListener clickListener;
    /**
     * Each onAdsLoaded replaces this with the models just built, and it becomes an empty list when
     * nothing usable arrived.
     */
    private ArrayList<AdModel> loadedAds = new ArrayList<AdModel>();

    /**
     * adParams must be non-null because its adId is read right away; appContext keeps the
     * application context, which is used for network type and uid lookups.
     */
    public MalaccaAdAdapter(Context context, AdParams adParams, String adPlaceholder){
        super(context, adParams);
        this.adParams = adParams;
        appContext = context.getApplicationContext();
        adUnitId = adParams.adId;
        this.adPlaceholder = adPlaceholder;
        LogFactory.createLog().i("adParm adspace_id : " + adParams.adId);
    }

    @Override
    public void loadAd(Context context, int type, final AdLoadCallback adLoadCallback) {
        this.adListener = adLoadCallback;
        AdListener2 adListener2 = new AdListener2() {

            @Override
            public void onAdShown(String scenario, String serverTime, String mAdId) {
                MalaccaAdAdapter.this.scenario = scenario;
                LogFactory.createLog().i("MalaccaAdNative loadAd onShowed() scenario " + MalaccaAdAdapter.this.scenario + " mAdId " + mAdId + " server_time " + serverTime);
            }

            @Override
            public void onAdsLoaded(List<Ads> adsList) {
                LogFactory.createLog("@@").i("MalaccaAdNative loadAd onAdLoaded()");

                ArrayList<AdModel> list = new ArrayList<>();
                // A null list counts as empty and null entries are skipped; for example, three
                // entries with one null give two models.
                int len = adsList == null ? 0 : adsList.size();
                for(int i = 0; i < len; i++){
                    Ads ad = adsList.get(i);
                    if(ad != null){

                        // createAdModel already sets the source fields; here they are set again
                        // with format 1 and the unit id, and only then does bindAd link the model
                        // to this adapter and its raw ad.
                        AdModel adModel = createAdModel(ad);
                        adModel.adFormat = 1;
                        adModel.adUnitId = adUnitId;
                        adModel.adSource = getAdSourceName();
                        adModel.reportSource = adModel.adSource;
                        adModel.bindAd(MalaccaAdAdapter.this, ad);
                        list.add(adModel);

                    }
                }

                loadedAds = list;

                if (adListener != null) {
                    // An empty or all-null result goes to the callback as a failure, not as an
                    // empty success.
                    if(list.size() > 0){
                        adListener.onAdLoaded(list, adPlaceholder);
                    }else {
                        adListener.onAdFailed("Malacca ads is null", adPlaceholder);
                    }
                } else {
                    LogFactory.createLog().i("mAlnedexAdCallback" + "is null, can't callback");
                }
            }

            @Override
            public void onAdFailed(String error) {
                // Prefixes the network type so that failure messages show which connection the
                // request ran on.
                error = "NetType: " + NetWorkUtil.getNetworkType(appContext) + ", " + error;
                LogFactory.createLog("@@").i("MalaccaAdNative loadAd onError() " + error);

                if (adListener != null) {
                    adListener.onAdFailed(error, adPlaceholder);
                } else {
                    LogFactory.createLog().i("mAlnedexAdCallback" + "is null, can't callback");
                }
            }

            @Override
            public void onAdClicked(Ads ad) {
                LogFactory.createLog().i("MalaccaAdNative loadAd onAdClicked() scenario " + MalaccaAdAdapter.this.scenario
                        + " adPlaceHolder " + adPlaceholder
                        + " mAdUnitid " + adUnitId);

                // Extra fields for the click report: both ad space ids, the title and description,
                // an MD5 of description followed by title, the first image url (or empty), and the
                // logo url.
                Map<String, String> extra = new HashMap<>();
                extra.put("adspace_id", adPlaceholder);
                extra.put("t_adspace_id", adUnitId);
                extra.put("ad_title", ad.title);
                String adMd5 = MD5Util.getMD5(ad.desc + ad.title);
                extra.put("ad_md5", adMd5);
                extra.put("ad_desc", ad.desc);
                String ad_img_url = (ad.images != null && ad.images.size() > 0) ? ad.images.get(0).url : "";
                extra.put("ad_img_url", ad_img_url);
                extra.put("ad_icon_url", ad.logo);

                LogFactory.createLog().i("NewsAdView click adTitle : " + ad.title);
                LogFactory.createLog().i("NewsAdView click AD_MD5 : " + MD5Util.getMD5(ad.desc + ad.title));

                // The raw ad's clicked flag limits reporting to once per ad, while later clicks
                // still reach clickListener. Link type "0x00000002" reports flag "2" and
                // "0x00000004" reports "3"; any other link type marks the ad clicked without
                // reporting.
                if(ad != null && !ad.clicked){
                    ad.clicked = true;
                    if("0x00000002".equals(ad.linkType)){
                        DataReporter.reportListClickWithFlag(MalaccaAdAdapter.this.scenario, ad.adId,
                                AdReportUtil.buildReportPayload(getAdSourceName()), "2",null,null,extra, false);
                    }else if("0x00000004".equals(ad.linkType)){
                        DataReporter.reportListClickWithFlag(MalaccaAdAdapter.this.scenario, ad.adId,
                                AdReportUtil.buildReportPayload(getAdSourceName()), "3",null,null,extra, false);
                    }
                }

                if(clickListener != null){
                    clickListener.onClick();
                }

            }
        };
        // Replaces any earlier listener, including the one from setInternalListener when the
        // adapter came from create.
        setAdListener(adListener2);
        if (adListener != null) {
            adListener.onLoaderAttached(this);
        }

        super.requestAds();
    }

    @Override
    public void registerView(AdModel adModel, String scenario, String timestamp, String extra, View view) {
        if (view == null) {
            LogFactory.createLog().i("MalaccaAdNative register view fail: View is null!");
            return;
        }
        if (adModel == null || !isMalaccaAd(adModel)) {
            LogFactory.createLog().i("MalaccaAdNative regiser failure");
            return;
        }
        registerView(view, (Ads) adModel.getRawAd(), scenario, timestamp);
        LogFactory.createLog().i("MalaccaAdNative regiser success");
    }

    @Override
    public void registerViewWithList(AdModel adModel, String scenario, String timestamp, String extra, View view, List<View> list) {
        this.registerView(adModel, scenario, timestamp, extra, view);
    }

    @Override
    public void reportAdShown(AdModel adModel, String scenario, String timestamp, String extra) {
        LogFactory.createLog().i("onShow mScenario : " + scenario);
        if (adModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(scenario)) {
            this.scenario = scenario;
        }
        adModel.scenario = this.scenario;
        Ads ads = null;
        if (adModel.getRawAd() instanceof Ads) {
            ads = (Ads) adModel.getRawAd();
        }

        if (ads != null && !ads.shown){
            this.scheduleShow(adListener,adModel,ads);
            LogFactory.createLog().i("onShow");
        }else {
            LogFactory.createLog().i("onShow ads is null");
        }

    }

    @Override
    public void onUnshown() {
        this.cancelShow();
        LogFactory.createLog().i("onUnShow");
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setClickListener(ClickListener showListener) {
        this.clickListener = showListener;
    }

    /**
     * Only adType 1 gives true; 2, 3 and every other value give false, and the placeholder is
     * never read.
     */
    public static boolean isAdTypeSupported(String adPlaceholder, int adType) {
        return (1 == adType) ? true :
                (
                (2 == adType) ? false :
                (
                (3 == adType) ? false : false));
    }

    /**
     * Delegates to buildAdModel and then replaces its fixed "Malacca" source with getAdSourceName,
     * so lock-screen params give "MalaccaOffline".
     */
    private AdModel createAdModel(Ads ads) {
        AdModel adModel = MalaccaAdAdapter.buildAdModel(ads, scenario, adPlaceholder);
        if (adModel != null) {
            adModel.adSource = this.getAdSourceName();
            adModel.reportSource = adModel.adSource;
        }

        return adModel;
    }

    /**
     * Otherwise the parsed adCount is returned as is, so "3" gives 3, and "0" or a negative number
     * also passes through unchanged.
     */
    public int getDisplayType(){
        // Returns 1 when there are no params or the ad count is not a number.
        int type = 1;
        if(adParams != null) {
            try {
                type = Integer.parseInt(adParams.adCount);
            } catch (NumberFormatException e) {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Copies text, ids, logo, link url and style from the raw ad, and its TTL goes to the AdModel
     * constructor. Only the first image is used, and its size is read only when both width and
     * height are non-null. If parsing fails partway, the first value stays: width "320" with
     * height "abc" leaves imageWidth 320 and logs the exception.
     */
    public static AdModel buildAdModel(Ads ads, String scenario, String adPlaceholder) {
        if (ads == null) {
            LogFactory.createLog().e("mAds is null, can't create AdModel !!!");
            return null;
        }

        AdModel adModel = new AdModel(ads.ttlMillis);
        adModel.title = ads.title;
        adModel.description = ads.desc;
        adModel.callToAction = ads.cta;
        adModel.adId = ads.adId;
        adModel.iconUrl = ads.logo;
        adModel.adSource = "Malacca";
        adModel.reportSource = adModel.adSource;
        adModel.linkUrl = ads.linkObj == null ? null : ads.linkObj.url;
        adModel.scenario = scenario;
        adModel.style = ads.sizeType;

        if (ads.images != null && ads.images.size() > 0) {
            AdImage img = ads.images.get(0);
            adModel.imageUrl = img.url;
            if (img.width != null && img.height != null) {
                try {
                    adModel.imageWidth = Integer.parseInt(img.width);
                    adModel.imageHeight = Integer.parseInt(img.height);
                } catch (Exception e) {
                    LogFactory.createLog().i(e);
                }
            }
        }

        // displayType is chosen in order: placeholder "15" gives 27; otherwise no image url gives
        // 15 and an image url gives 17; then placeholders "6" and "7" override with 29. For
        // example, placeholder "3" with an image gives 17, and placeholder "7" without one gives
        // 29.
        if("15".equals(adPlaceholder)){
            adModel.displayType = 27;
        }else {
            if (TextUtils.isEmpty(adModel.imageUrl)) {
                adModel.displayType = 15;
            } else {
                adModel.displayType = 17;
            }
        }

        if("7".equals(adPlaceholder) ||
                "6".equals(adPlaceholder)){
            adModel.displayType = 29;
        }
        adModel.adType = 23;
        adModel.placeholder = adPlaceholder;
        adModel.loadTime = System.currentTimeMillis();

        return adModel;
    }

    /**
     * Always uses the "MalaccaOffline" source, whatever adParams.clicked says. For placeholders
     * "6" and "7", style "2" keeps 29 and any other style gives 31.
     */
    public AdModel buildOfflineAdModel(Ads ads, String scenario, String adPlaceholder) {
        // Unlike createAdModel, this binds the model to this adapter itself, so the result is
        // usable without passing through onAdsLoaded. A null ads gives null, and nothing is bound.
        AdModel adModel = MalaccaAdAdapter.buildAdModel(ads, scenario, adPlaceholder);
        if(adModel != null) {
            adModel.adFormat = 1;
            adModel.adUnitId = adUnitId;
            adModel.adSource = "MalaccaOffline";
            adModel.reportSource = adModel.adSource;

            if ("7".equals(adPlaceholder) ||
                    "6".equals(adPlaceholder)) {
                adModel.displayType = "2".equalsIgnoreCase(adModel.style) ? 29 :
                        31;
            }

            adModel.bindAd(this, ads);
        }


        return adModel;
    }

    /**
     * The name chosen here feeds createAdModel and the payload of each click report.
     */
    public String getAdSourceName() {
        // adParams cannot be null here, because the constructor already dereferenced adParams.
        return adParams.fromLockScreen ? "MalaccaOffline" : "Malacca";
    }

    /**
     * registerView relies on this check before it casts the raw ad to Ads.
     */
    public static boolean isMalaccaAd(AdModel adModel) {
        return adModel != null && (adModel.getRawAd() instanceof Ads);
    }

    /**
     * The internal listener is installed before the callback is stored, and a later loadAd
     * replaces both. Until then, the callback is used only by reportAdShown, which passes it to
     * scheduleShow.
     */
    public static MalaccaAdAdapter create(Context context, AdParams adParams, String adPlaceholder, AdLoadCallback adLoadCallback) {
        MalaccaAdAdapter adapter = new MalaccaAdAdapter(context, adParams, adPlaceholder);
        adapter.setInternalListener();
        adapter.adListener = adLoadCallback;
        return adapter;
    }

    /**
     * Load results are ignored by this listener; only shows and clicks are handled. A later
     * loadAd call replaces it.
     */
    private void setInternalListener() {
        AdListener2 internalListener = new AdListener2() {
            @Override
            public void onAdShown(String scenario, String serverTime, String adId) {
                MalaccaAdAdapter.this.scenario = scenario;
                LogFactory.createLog().i("MalaccaAdNative loadAd onShowed() scenario " + MalaccaAdAdapter.this.scenario + " mAdId " + adId + " server_time " + serverTime);
            }

            @Override
            public void onAdsLoaded(List<Ads> adsList) {

            }

            @Override
            public void onAdFailed(String error) {

            }

            @Override
            public void onAdClicked(Ads ads) {
                // A null ad is ignored entirely, and the ClickListener is not called either.
                if (ads != null) {
                    LogFactory.createLog().i("MalaccaAdNative loadAd onAdClicked() scenario " + MalaccaAdAdapter.this.scenario + " mAdId " + ads.adId
                            + " adPlaceHolder " + adPlaceholder
                            + " mAdUnitid " + adUnitId);
                    Map<String, String> extra = new HashMap<>();
                    extra.put("adspace_id", adPlaceholder);
                    extra.put("t_adspace_id", adUnitId);
                    extra.put("ad_title", ads.title);
                    String adMd5 = MD5Util.getMD5(ads.desc + ads.title);
                    extra.put("ad_md5", adMd5);
                    extra.put("ad_desc", ads.desc);
                    String ad_img_url = (ads.images != null && ads.images.size() > 0) ? ads.images.get(0).url : "";
                    extra.put("ad_img_url", ad_img_url);
                    extra.put("ad_icon_url", ads.logo);

                    LogFactory.createLog().i("NewsAdView click adTitle : " + ads.title);
                    LogFactory.createLog().i("NewsAdView click AD_MD5 : " + MD5Util.getMD5(ads.desc + ads.title));

                    // As in loadAd, the clicked flag limits the report to once per ad, and
                    // unmatched link types report nothing.
                    if(!ads.clicked){
                        ads.clicked = true;
                        if ("0x00000002".equals(ads.linkType)) {
                            // Unlike the loadAd path, the reported id goes through
                            // ensureRequestId together with the device uid.
                            String adIdInfo = AdReportUtil.ensureRequestId(ads.adId, UidManager.getInstance(appContext).getUid());
                            DataReporter.reportListClickWithFlag(MalaccaAdAdapter.this.scenario,adIdInfo,
                                    AdReportUtil.buildReportPayload(getAdSourceName()),
                                    "2",null,null,extra, false);
                        } else if ("0x00000004".equals(ads.linkType)) {
                            String adIdInfo = AdReportUtil.ensureRequestId(ads.adId, UidManager.getInstance(appContext).getUid());
                            DataReporter.reportListClickWithFlag(MalaccaAdAdapter.this.scenario,adIdInfo,
                                    AdReportUtil.buildReportPayload(getAdSourceName()),
                                    "3",null,null,extra, false);
                        }
                    }

                    if(clickListener != null){
                        clickListener.onClick();
                    }
                }
            }
        };

        setAdListener(internalListener);
    }
}
