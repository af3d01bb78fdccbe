/*
 * Keeps ad models that have been loaded, grouped by placeholder, and starts new loads from the
 * configured providers when the cache runs low. Models live in adModels under their adKey.
 * unreadIds holds an ordered queue of keys for each placeholder; getAd, takeAd and fetchAdInto
 * read from it, and placeholders listed in isSupportedPlaceholder try the "21" queue first.
 * loadAdInternal posts work to a Handler, counts cached plus in-flight loaders against the
 * configured buffer, and starts a FallbackAdLoader that reports back through this class's
 * AdLoadListener methods. loadAdFromProvider instead tries providers one position at a time,
 * moving on after each failure. Interstitial pacing is kept in SPUtils as a per-placeholder count
 * for the current day.
 */
package com.misadex.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.AdViewFactory;
import com.misadex.loader.facebook.FacebookAdLoader;
import com.misadex.google.GoogleAdLoader;
import com.misadex.torrobex.TorrobexAdapter;
import com.misadex.adapter.malacca.MalaccaAdAdapter;
import com.misadex.adapter.mopub.MopubNativeAdapter;
import com.misadex.malacca.Ad.AdParams;
import com.misadex.setting.AdConfig;
import com.misadex.setting.AdProvider;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements AdLoadListener so loadAdInternal can pass itself as the listener when the caller
 * gives no callback.
 */
public class AdManager implements AdLoadListener {

    /**
     * Created lazily by getInstance; holds the one AdManager for the process.
     */
    private static AdManager instance = null;

    private CommonLog log = LogFactory.createLog();
    /**
     * Per-placeholder queue of adKeys not yet handed out, oldest first: cacheAds and cacheAd
     * append, and pollUnreadAd removes from index 0. A key may outlive its model in adModels;
     * readers skip such keys.
     */
    private HashMap<String, List<String>> unreadIds= new HashMap<String, List<String>>();
    /**
     * Every cached model by adKey, shared by all placeholders. pollUnreadAd and removeAd drop only
     * the key from the queue, so a model can stay here after it has been handed out and still be
     * found by getCachedAd.
     */
    private HashMap<String, AdModel> adModels = new HashMap<String, AdModel>();
    /**
     * In-flight FallbackAdLoaders per placeholder, counted toward allSize in loadAdInternal. Lists
     * are created lazily inside the posted runnable, and nothing in this class removes a loader;
     * the count falls only through LoaderList.removeLoader.
     */
    public HashMap<String, LoaderList> loaderLists = new HashMap<String, LoaderList>();

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that first calls
     * getInstance, so that thread needs a Looper. Every posted loadAdInternal step runs there.
     */
    private Handler handler = new Handler();

    /**
     * One listener per placeholder, stored by getAdWithCallback on a miss. A later miss on the
     * same placeholder replaces the earlier listener, and entries stay until removeCallback.
     */
    private HashMap<String, AdLoadListener> callbacks = new HashMap<>();


    /**
     * Double-checked creation; the first call also creates the Handler, on the calling thread.
     */
    public static AdManager getInstance() {
        if (null == instance) {
            synchronized (AdManager.class) {
                if (null == instance) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
    }

    /**
     * Forwards only when the placeholder is "7" and a callback is registered for it; every other
     * case only logs. Nothing here puts the delivered ads into the cache, and the callback stays
     * registered after use.
     */
    @Override
    public void onAdLoaded(ArrayList<AdModel> adModels, String adPlaceHolder) {
        AdLoadListener callback = callbacks.get(adPlaceHolder);
        if (null != callback && "7".equals(adPlaceHolder)) {
            callback.onAdLoaded(adModels, adPlaceHolder);
        } else {
            log.i("callback is null !!!");
        }
    }

    /**
     * Same rule as onAdLoaded: only a registered "7" callback receives the failure.
     */
    @Override
    public void onAdFailed(String msg, String adPlaceHolder) {
        AdLoadListener callback = callbacks.get(adPlaceHolder);
        if (null != callback && "7".equals(adPlaceHolder)) {
            callback.onAdFailed(msg, adPlaceHolder);
        } else {
            log.i("callback is null !!!");
        }
    }

    /**
     * Clicks are forwarded under the same "7"-only rule.
     */
    @Override
    public void onAdClicked(AdModel adModel, String adPlaceHolder) {
        AdLoadListener callback = callbacks.get(adPlaceHolder);
        if (null != callback && "7".equals(adPlaceHolder)) {
            callback.onAdClicked(adModel, adPlaceHolder);
        } else {
            log.i("callback is null !!!");
        }
    }

    /**
     * Shown events are forwarded under the same "7"-only rule.
     */
    @Override
    public void onAdShown(AdModel adModel, String adPlaceHolder) {
        AdLoadListener callback = callbacks.get(adPlaceHolder);
        if (null != callback && "7".equals(adPlaceHolder)) {
            callback.onAdShown(adModel, adPlaceHolder);
        } else {
            log.i("callback is null !!!");
        }
    }

    /**
     * Attach notifications are ignored here; the request timing is handled by the anonymous
     * callbacks in loadAdFromProvider.
     */
    @Override
    public void onLoaderAttached(AdLoader adLoader) {

    }

    /**
     * An empty placeholder, or one with no registered callback, only logs.
     */
    public void removeCallback(String adPlaceHolder) {
        if (!TextUtils.isEmpty(adPlaceHolder) && callbacks.containsKey(adPlaceHolder)) {
            callbacks.remove(adPlaceHolder);
        } else {
            log.i("callback is null !!!");
        }
    }

    /**
     * 获取广告
     *
     * @param adKey adKey
     * @return AdModel
     */
    public AdModel getAd(String adKey, String adPlaceHolder, String scenario, boolean reportable, boolean isDetail) {
        // Because the callback is null, a miss here never registers a listener.
        return getAdWithCallback(adKey, adPlaceHolder, scenario, reportable, isDetail, null);
    }

    /**
     * Order of lookup: the "21" redirect for supported placeholders, then the model by key, then
     * the oldest unread ad for the placeholder. Demand and fill statistics depend on which path
     * served the ad and on the isDetail flag.
     */
    public AdModel getAdWithCallback(String adKey, String adPlaceHolder, String scenario, boolean reportable, boolean isDetail, AdLoadListener callback) {
        log.i("get Ad ...");

        AdModel ret = null;
        // For example, placeholder "3" first asks the "21" queue with reportable false. A hit
        // returns at once, so nothing is reported for "3". Passing "21" skips this branch, which
        // keeps the recursion one level deep.
        if (isSupportedPlaceholder(adPlaceHolder) && !"21".equalsIgnoreCase(adPlaceHolder)) {
            ret = getAdWithCallback(adKey, "21", scenario, false, isDetail, callback);
            if (null != ret) {
                return ret;
            }
        }

        // Start of the fill-latency figure passed to reportFillSuccess.
        long start = System.currentTimeMillis();

        // With no key, the oldest live ad in the placeholder's queue is served; it leaves the
        // queue but stays in adModels.
        if (TextUtils.isEmpty(adKey)) {
            log.i("adKey is null !!!");
            ret = pollUnreadAd(adPlaceHolder);

            if (reportable) {
                log.i("isReport: " + reportable + ", report original_ad_demand");

                AdStatistics.reportOriginalDemand(adPlaceHolder, scenario);
                if (ret != null) {
                    log.i("ret is not null, report ad_demand_fill_success");

                    AdStatistics.reportFillSuccess(ret, adPlaceHolder, scenario, System.currentTimeMillis() - start);
                }
            }

        } else {
            // A key hit returns the model even if its key has already left the queue; only an
            // expired model is refused.
            ret = getCachedAd(adKey);
            if (ret == null) {
                log.i("get Ad from AdModelCache is null, get Ad from UnreadCache !!!");

                ret = pollUnreadAd(adPlaceHolder);

                // For non-detail requests, demand is reported only on the fallback path, so a
                // direct key hit produces no statistics.
                if (!isDetail && reportable) {
                    log.i("isReport: " + reportable + ", report original_ad_demand");

                    AdStatistics.reportOriginalDemand(adPlaceHolder, scenario);
                    if (ret != null) {
                        log.i("ret is not null, report ad_demand_fill_successs");

                        AdStatistics.reportFillSuccess(ret, adPlaceHolder, scenario, System.currentTimeMillis() - start);
                    }
                }
            }

            // Detail requests report on both paths. A detail miss reports here only once, because
            // the block above excludes isDetail.
            if (isDetail && reportable) {
                AdStatistics.reportOriginalDemand(adPlaceHolder, scenario);
                if (ret != null) {
                    AdStatistics.reportFillSuccess(ret, adPlaceHolder, scenario, System.currentTimeMillis() - start);
                }
            }

        }

        // The listener is stored only on a miss and keyed by placeholder. It can later receive
        // events only through the "7" rule in the listener methods.
        if (null == ret && null != callback) {
            callbacks.put(adPlaceHolder, callback);
        }

        LogFactory.createLog().i("getAd ret is null ? " + (ret == null));

        return ret;
    }

    /**
     * 获取并移除广告
     *
     * @param adKey adKey
     * @return AdModel
     */
    public AdModel takeAd(String adKey, String adPlaceHolder, String scenario, boolean reportable, boolean isDetail) {
        // Removes the key from the queue of the model's own adPlaceHolder. For an ad served
        // through the "21" redirect that is the "21" queue. The model itself stays in adModels.
        AdModel ret = getAd(adKey, adPlaceHolder, scenario, reportable, isDetail);
        if (null != ret) {
            removeAd(ret);
        }
        return ret;
    }

    /**
     * Writes the result into adModels[0] and returns how it was found: 0 means the key was given
     * and found, 1 means the key missed and the queue was used, 2 means there was no key and the
     * queue was used, 3 means the "21" redirect served it. Codes 1 and 2 are returned even when
     * the slot ends up null. The array needs at least one slot, because slot 0 is always written.
     * This parameter hides the adModels field.
     */
    public int fetchAdInto(String adKey, String adPlaceHolder, AdModel[] adModels) {
        int code = 0;
        if (isSupportedPlaceholder(adPlaceHolder) && !"21".equalsIgnoreCase(adPlaceHolder)) {
            fetchAdInto(adKey, "21", adModels);
            // Only a non-null first slot counts as a redirect success. Otherwise the slot written
            // by the recursive call is overwritten below.
            if (adModels.length > 0 && null != adModels[0]) {
                code = 3;
                return code;
            }
        }

        AdModel ret = null;
        if (!TextUtils.isEmpty(adKey)) {
            ret = getCachedAd(adKey);
            if (null == ret) {
                ret = pollUnreadAd(adPlaceHolder);
                code = 1;
            }
        } else {
            ret = pollUnreadAd(adPlaceHolder);
            code = 2;
        }
        adModels[0] = ret;

        return code;
    }

    public void preLoadAfterGetAd(Context context, String requestSource, String adPlaceHolder, String scenario, AdModel ad, String requestId) {
        boolean shouldLoad = false;
        // With no buffer configured, a load happens only when the caller got no ad. Otherwise it
        // also happens after a successful get, but only for preloadable placeholders. requestId is sent
        // only when no ad was returned.
        if (hasNoBuffer(context, adPlaceHolder))
            shouldLoad = ad == null;
        else
            shouldLoad = isPreloadable(adPlaceHolder) || ad == null;

        // Position 0 and startTime -1 make loadAdInternal stamp the current time and report a new
        // request.
        if (shouldLoad) {
            log.i("pre load after get ad !!!");
            loadAdInternal(context, requestSource, adPlaceHolder, 0, -1, null == ad ? requestId : "", scenario, null);
        }
    }

    /**
     * Loads only when shouldPreLoad sees providers and a cache below its target, and sends an
     * empty request id.
     */
    public void preLoadAd(Context context, String requestSource, String adPlaceHolder, String scenario) {
        LogFactory.createLog().i("preLoadAd adPlaceHolder: " + adPlaceHolder);
        if (shouldPreLoad(context, adPlaceHolder)) {
            log.i("pre load ad !!!");
            loadAdAtPosition(context, requestSource, adPlaceHolder, 0, -1, "", scenario);
        }
    }

    /**
     * Acts on the first provider whose name matches case-insensitively. It asks TorrobexAdapter to
     * preload count ads for that unit with the application context and returns true. It returns
     * false when there are no providers or none match.
     */
    public boolean preloadTorrobexAd(Context context, String adPlaceHolder, int count) {
        LogFactory.createLog().i("preloadTorrobexAd adPlaceHolder: " + adPlaceHolder);
        ArrayList<AdProvider> adProviders = AdConfig.getInstance(context).getProviders(adPlaceHolder);
        if (null != adProviders) {
            for (AdProvider provider : adProviders) {
                if ("Torrobex".equalsIgnoreCase(provider.adProviderName)) {
                    TorrobexAdapter.preloadAd(context.getApplicationContext(), provider.adUnitId, count);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One ad each for placeholders "13", "3" and "2"; the boolean results are ignored.
     */
    public void preLoadAll(Context context) {
        preloadTorrobexAd(context, "13", 1);
        preloadTorrobexAd(context, "3", 1);
        preloadTorrobexAd(context, "2", 1);
    }

    /**
     * 加载广告
     *
     * @param context
     * @param adPlaceHolder
     * @param adLoadCallback
     */
    public void loadAd(final Context context, final String requestSource, final String adPlaceHolder, final AdLoadCallback adLoadCallback){
        // A null provider list makes each step ask AdConfig for the provider at that position.
        // startTime 0 makes the first attach stamp the time and report the request.
        loadAdFromProvider(context, requestSource, 0, adPlaceHolder, null, 0, adLoadCallback);
    }

    /**
     * Tries one provider per call and moves on until one fills or none are left. With providers A
     * and B, if A fails the call is repeated at position 1; if B also fails, position 2 finds no
     * provider and adLoadCallback gets a single onAdFailed. Earlier failures reach only this
     * class's listener.
     */
    public void loadAdFromProvider(final Context context, final String requestSource, final int pos, final String adPlaceHolder,
                                      ArrayList<AdProvider> adProviders, long startTime, final AdLoadCallback adLoadCallback){
        AdProvider adProvider = null;
        // An empty list is treated like no list, so positions are looked up in AdConfig.
        if (null != adProviders && adProviders.size() > 0) {
            if (adProviders.size() > pos &&  pos >= 0) {
                adProvider = adProviders.get(pos);
            }
        } else {
            adProvider = AdConfig.getInstance(context).getProvider(adPlaceHolder, pos);
        }
        if (null == adProvider) {
            if (null != adLoadCallback) {
                adLoadCallback.onAdFailed("AdProvider is null, end request. curAdProviderPosition: " + pos + ", adPlaceholder: " + adPlaceHolder, adPlaceHolder);
            }
        } else {
            LogFactory.createLog("PUSH_AD_PRELOAD").i("广告商：" + adProvider.adProviderName + " " + adProvider.adUnitId);

            final AdOnceLoader loader = createOnceLoader(context, requestSource, adPlaceHolder, adProvider);
            if (null == loader) {
                // If no adapter could be built for this provider, the next position is tried at
                // once, on the same thread.
                loadAdFromProvider(context, requestSource, pos + 1, adPlaceHolder, adProviders, startTime, adLoadCallback);
            } else {
                // The view type is computed once and reused by both the success and the failure
                // reports.
                final int adViewType = AdOnceLoader.getAdType(loader.delegate);
                final AdProvider curAdProvider = adProvider;
                loader.loadAd(context, -1, new AdLoadCallback() {
                    // Latency figures subtract this value, so they rely on onLoaderAttached having
                    // run before the result arrives.
                    private long requestTime = 0;
                    @Override
                    public void onAdLoaded(ArrayList<AdModel> ads, String adPlaceHolder) {
                        // A null or empty list is routed to onAdFailed, which also moves on to the
                        // next provider.
                        if (null != ads && ads.size() > 0) {
                            LogFactory.createLog().d("load()-onSuccess()");

                            AdStatistics.reportRequestResponse(adPlaceHolder, adViewType, ads.size(), curAdProvider.adProviderName,
                                    curAdProvider.adUnitId, System.currentTimeMillis() - requestTime);

                            AdStatistics.reportRequestFill(adPlaceHolder, System.currentTimeMillis() - requestTime);


                            // This class's listener is told first, under its "7"-only rule, and
                            // the caller's callback after it.
                            AdManager.this.onAdLoaded(ads, adPlaceHolder);
                            if (null != adLoadCallback) {
                                adLoadCallback.onAdLoaded(ads, adPlaceHolder);
                            }
                        } else {
                            onAdFailed("no ad", adPlaceHolder);
                        }
                    }

                    @Override
                    public void onAdFailed(String msg, String placeHolder) {
                        LogFactory.createLog().d("load()-onFailure() - errMsg:" +  msg);

                        AdStatistics.reportRequestResponseError(placeHolder, adViewType, 0, curAdProvider.adProviderName,
                                curAdProvider.adUnitId, msg, System.currentTimeMillis() - requestTime);

                        AdManager.this.onAdFailed(msg, placeHolder);
                        // Passing requestTime as startTime lets the next provider's
                        // onLoaderAttached reuse it. Latency then spans the whole chain, and only
                        // the first provider reports reportAdRequest.
                        loadAdFromProvider(context, requestSource, pos + 1, adPlaceHolder, adProviders, requestTime, adLoadCallback);
                    }

                    @Override
                    public void onAdClicked(AdModel adModel, String adPlaceHolder) {
                        AdManager.this.onAdClicked(adModel, adPlaceHolder);
                    }

                    @Override
                    public void onAdShown(AdModel adModel, String adPlaceHolder) {
                        AdManager.this.onAdShown(adModel, adPlaceHolder);
                    }

                    @Override
                    public void onLoaderAttached(AdLoader adLoader) {
                        // A value of 0 or less marks the start of a chain: stamp the time now and
                        // count one request.
                        if (startTime <= 0) {
                            requestTime = System.currentTimeMillis();
                            AdStatistics.reportAdRequest(adPlaceHolder);
                        } else {
                            requestTime = startTime;
                        }
                    }
                });
            }
        }
    }

    public void preLoadInterstitialAd(Context context, String requestSource, String adPlaceHolder, String scenario) {
        LogFactory.createLog().i("preLoadInterstitialAd ");
        // Both the daily interstitial pacing and the buffer check must pass before a load starts.
        if (isInterstitialDue(context, adPlaceHolder)) {
            if ( shouldPreLoad(context, adPlaceHolder) ) {
                log.i("pre load interstitial ad !!!");
                loadAdAtPosition(context, requestSource, adPlaceHolder, 0, -1, "", scenario);
            }
        }
    }

    public void loadAdIfEmpty(Context context, String requestSource, String adPlaceHolder, String scenario, String requestId) {
        // getCacheSize first drops expired ads at the head of the queue, so a queue holding only
        // expired ads counts as empty.
        if ( getCacheSize(adPlaceHolder) <= 0 ) {
            log.i("load ad not fill cache !!!");
            loadAdAtPosition(context, requestSource, adPlaceHolder, 0, -1, requestId, scenario);
        }
    }

    public void loadAdAtPosition(final Context context, final String requestSource, final String adPlaceHolder, final int adProviderPos,
                                  final long startTime, String requestId, final String scenario) {
        // No callback is passed, so results go to this class's listener methods.
        loadAdInternal(context, requestSource, adPlaceHolder, adProviderPos, startTime, requestId, scenario, null);
    }

    /**
     * 根据类型、位置（包含相同类型数组内的）来选择广告商
     * @param context
     * @param adPlaceHolder
     * @param adProviderPos
     * @param startTime
     * @param requestId
     * @param adLoadCallback
     */
    public void loadAdInternal(final Context context, final String requestSource, final String adPlaceHolder, final int adProviderPos,
                                  final long startTime, String requestId, final String scenario, final AdLoadCallback adLoadCallback) {
        /**帖子流广告不足，补充广告*/
        if (isSupportedPlaceholder(adPlaceHolder) && AdConfig.getInstance(context).getProviderCount("21") > 0
                && !"21".equalsIgnoreCase(adPlaceHolder) && adProviderPos == 0) {
            // Topping up "21": for a supported placeholder at position 0, when "21" has providers
            // but no loader in flight, a "21" load is started first. Its runnable is posted before
            // this one, so it runs first.
            LoaderList loaderList = loaderLists.get("21");
            if (null == loaderList || loaderList.getLoaderCount() == 0) {
                loadAdAtPosition(context, requestSource, "21", 0, startTime, null, scenario);
            }
        }

        // The bookkeeping and the loader start run later on the Handler's thread, not in the
        // caller's stack.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoaderList loaderList = loaderLists.get(adPlaceHolder);
                if (null == loaderList) {
                    loaderList = new LoaderList();
                    loaderLists.put(adPlaceHolder, loaderList);
                }

                int buffer = AdConfig.getInstance(context).getBufferSize(adPlaceHolder);
                int cacheSize = getCacheSize(adPlaceHolder);
                // allSize counts ads already cached plus loaders still in flight, so repeated
                // calls do not start more loads than the buffer allows.
                int allSize = cacheSize + loaderList.getLoaderCount();
                log.i("bufferSize: " + buffer + ", cacheSize: " + cacheSize + ", allSize: " + allSize);

                FallbackAdLoader loader = null;

                // Example: buffer 3, one cached ad and one loader give allSize 2, which is below
                // 3, so a loader is created. With buffer 0 and one cached ad, only
                // AdConfig.shouldPreload can allow a load.
                if ((buffer == 0 && allSize == 0) || (allSize < buffer) || AdConfig.getInstance(context).shouldPreload(allSize, buffer, adPlaceHolder)) {
                    log.i("bufferSize and allSize equal 0 or allSize < bufferSize, create loader !!!");
                    // createAdLoader may step past positions that have no usable adapter. A
                    // startTime of -1 is replaced by the current time.
                    loader = createAdLoader(context, requestSource, adPlaceHolder, adProviderPos, (startTime == -1L) ? System.currentTimeMillis() : startTime, requestId, scenario);
                }

                if (null != loader) {
                    // Only fresh requests (startTime -1) are counted. Calls that switch provider
                    // pass the original time and are not counted again.
                    if (startTime == -1L) {
                        AdStatistics.reportAdRequest(adPlaceHolder);
                    }
                    // Added before loadAd starts so the loader counts toward allSize on later
                    // runs.
                    loaderList.addLoader(loader);
                    log.i("Begin to load AD !!!");
                    // Without a caller callback, this manager receives the loader's events.
                    loader.loadAd(context, -1, adLoadCallback == null ? AdManager.this : adLoadCallback);
                } else {
                    // The caller hears about the failure only when it passed a callback; otherwise
                    // the failure is just logged.
                    if (null != adLoadCallback) {
                        adLoadCallback.onAdFailed("No avlible adLoader", adPlaceHolder);
                    }
                    log.i("ad loader create fail !!!");
                }
                log.i("loadAd adPlaceHolder：" + adPlaceHolder + ", bufferSize: " + buffer + ", cacheSize: " + cacheSize
                         + ", getRequestCount: " + loaderList.getLoaderCount() + ", allSize: " + allSize + ", mAdLoader: " + loader);
            }
        });
    }

    public void loadAdView(final String requestSource, final Context context, final String scenario, final String adPlaceHolder, final int position,
                               final String requestId, final AdLoadCallback callback) {
        LogFactory.createLog().d("loadAdView() - adPlaceholder：" + adPlaceHolder + ", scenario：" + scenario);
        // Takes the oldest live "21" ad first. When callback is null, that ad still leaves the
        // queue and nothing else happens.
        final AdModel ad = pollUnreadAd("21");
        if (null != ad) {
            if (null != callback) {
                // A cached ad is attached, bound and delivered at once, on the calling thread.
                callback.onLoaderAttached(ad.getAdLoader());
                bindAdView(context, ad, adPlaceHolder, scenario);

                ArrayList<AdModel> ads = new ArrayList<AdModel>(1);
                ads.add(ad);
                callback.onAdLoaded(ads, adPlaceHolder);
            }
        } else {
            // On a cache miss, providers are tried one by one through loadAd, and the caller's
            // callback receives the events.
            loadAd(context, requestSource, adPlaceHolder, new AdLoadCallback() {
                @Override
                public void onLoaderAttached(AdLoader adLoader) {
                    if (null != callback) {
                        callback.onLoaderAttached(adLoader);
                    }
                }

                @Override
                public void onAdLoaded(ArrayList<AdModel> ads, String placeHolder) {
                    for (AdModel adModel : ads) {
                        // isMinAdTimeGap false removes each delivered model from adModels and its
                        // key from this placeholder's queue whether or not it was shown, so getAd
                        // will not serve it again.
                        AdManager.getInstance().removeAdIfMatch(adPlaceHolder, adModel.adKey, false);
                        bindAdView(context, adModel, adPlaceHolder, scenario);
                    }
                    if (null != callback) {
                        callback.onAdLoaded(ads, adPlaceHolder);
                    }
                }

                @Override
                public void onAdFailed(String msg, String adPlaceHolder) {
                    if (null != callback) {
                        callback.onAdFailed(msg, adPlaceHolder);
                    }
                }

                @Override
                public void onAdClicked(AdModel adModel, String adPlaceHolder) {
                    if (null != callback) {
                        callback.onAdClicked(adModel, adPlaceHolder);
                    }
                }

                @Override
                public void onAdShown(AdModel adModel, String adPlaceHolder) {
                    if (null != callback) {
                        callback.onAdShown(adModel, adPlaceHolder);
                    }
                }
            });

            // Queues a refill of the "21" cache right after the load starts, with request source
            // "DETAIL".
            preLoadAd(context, "DETAIL", "21", scenario);
        }
    }

    /**
     * Sets the scenario and, only when the model has no view yet, supplies one. A model that
     * already has a view gets nothing but the new scenario.
     */
    private void bindAdView(final Context context, AdModel ad, final String adPlaceHolder, final String scenario) {
        ad.scenario = scenario;

        View adView = ad.getAdView();
        LogFactory.createLog().d("loadAdView() - scenario：" + scenario + "，styleType=" + ad.styleType + ", adView is null=" + (adView == null));
        if (null == adView) {
            View viewForCreate = null;
            // A response object that is already a View is used as is, so createAdView is not
            // called for it.
            if (ad.getAdResponse() instanceof View) {
                viewForCreate = (View) ad.getAdResponse();
                LogFactory.createLog().d("loadAdView() - View: AdResponse");
            } else {
                viewForCreate = createAdView(context, ad, adPlaceHolder);
                LogFactory.createLog().d("loadAdView() - View: Create " + viewForCreate);
            }
            if (null != viewForCreate) {
                LogFactory.createLog().d("loadAdView() - reset adView");
                // The view is registered with the loader before bindAd attaches it, with the
                // current time in milliseconds passed as a string. A null view skips both calls.
                ad.getAdLoader().registerView(ad, scenario, "" + System.currentTimeMillis(), null, viewForCreate);
                ad.bindAd(ad.getAdLoader(), ad.getAdResponse(), viewForCreate);
            }
        }
    }

    /**
     * Builds a view from styleType, except that a TorrobexAdapter model with an Activity context
     * gets its banner view. For models handled by GoogleAdLoader, a built view is then wrapped as
     * an app-install or content view.
     */
    private View createAdView(final Context context, AdModel adModel, String adPlaceHolder) {
        View ret = null;
        LogFactory.createLog().i("admodel styleType : " + adModel.styleType);

        // Torrobex banners need an Activity context. With any other context, an Torrobex model falls
        // through to the style switch.
        if ("Torrobex".equalsIgnoreCase(adModel.providerName) && context instanceof Activity) {
            ret = TorrobexAdapter.getBannerView((Activity) context, adModel);
        } else {
            switch (adModel.styleType) {
                // Style types 15 and 27 share the big-image layout.
                case 15:
                case 27:
                    ret = AdViewFactory.createBigImageView(context, adModel);
                    break;

                case 17:
                    ret = AdViewFactory.createSmallImageView(context, adModel);
                    break;

                case 21:
                    ret = AdViewFactory.createVideoView(context, adModel);
                    break;

                // Style 23 picks the layout from subStyleType: 15 gives a big image and 17 a small
                // one. Any other subtype leaves ret null, so bindAdView registers nothing.
                case 23:
                    if (15 == adModel.subStyleType) {
                        ret = AdViewFactory.createBigImageView(context, adModel);
                    } else if (17 == adModel.subStyleType) {
                        ret = AdViewFactory.createSmallImageView(context, adModel);
                    }
                    break;
                // Unlisted style types fall back to the small-image layout.
                default:
                    ret = AdViewFactory.createSmallImageView(context, adModel);
                    break;
            }

            // Wraps only a non-null view. The app-install check comes before the content check,
            // and a model matching neither keeps the plain view.
            if (null != ret && "Google".equalsIgnoreCase(adModel.providerName)) {
                if (GoogleAdLoader.isAppInstallAd(adModel)) {
                    ret = GoogleAdLoader.createAppInstallAdView(context, ret);
                } else if (GoogleAdLoader.isContentAd(adModel)) {
                    ret = GoogleAdLoader.createContentAdView(context, ret);
                }
            } else {
                LogFactory.createLog().i("adView is null or is not a google ad");
            }
        }
        return ret;
    }

    public void loadAdSwitchProvider(final Context context, final String requestSource, final String adPlaceHolder, final int curAdProviderPosition, final long requestTime, final String requestId, String scenario) {
        log.i("loadAdSwitchProvider requestFrom: " + requestSource + ", adPlaceHolder: " + adPlaceHolder + ", curAdSetPosition: " + curAdProviderPosition);
        // The caller passes the next position and the original request time. Because that time is
        // not -1, loadAdInternal does not count a second request.
        loadAdAtPosition(context, requestSource, adPlaceHolder, curAdProviderPosition, requestTime, requestId, scenario);
    }

    /**
     * 是否可预加载
     */
    private boolean isPreloadable(String adPlaceHolder) {
        // Placeholders listed here are not preloaded after a successful get; preLoadAfterGetAd
        // still loads for them when no ad was returned.
        return !"5".equals(adPlaceHolder) && !"8".equals(adPlaceHolder)
                && !"9".equals(adPlaceHolder) && !"10".equals(adPlaceHolder)
                && !"11".equals(adPlaceHolder) && !"12".equals(adPlaceHolder)
                && !"17".equals(adPlaceHolder);
    }

    /**
     * 无预存
     */
    private boolean hasNoBuffer(Context context, String adPlaceHolder) {
        // A buffer size of 0 from AdConfig means nothing is kept ready in advance for this
        // placeholder.
        return 0 == AdConfig.getInstance(context).getBufferSize(adPlaceHolder);
    }

    /**
     * Counts queued keys after cleanExpired has run. That cleanup stops at the first live ad, so
     * expired entries further down still count: a queue of expired, live, expired returns 2.
     */
    public int getCacheSize(String adPlaceHolder) {
        cleanExpired(adPlaceHolder);
        List<String> ids = unreadIds.get(adPlaceHolder);
        return null != ids ? ids.size() : 0;
    }

    /**
     * An empty placeholder or a missing queue gives a new empty list. Otherwise each key in queue
     * order is resolved through getCachedAd, and only non-null models are kept.
     */
    public List<AdModel> getAdModels(String adPlaceHolder) {
        List<AdModel> datas = null;
        if (TextUtils.isEmpty(adPlaceHolder)) {
            datas = new ArrayList<AdModel>();
            return datas;
        }
        cleanExpired(adPlaceHolder);

        List<String> ids = unreadIds.get(adPlaceHolder);
        if (null == ids) {
            datas = new ArrayList<AdModel>();
        } else {
            datas = new ArrayList<AdModel>();
            for (String key : ids) {
                AdModel model = getCachedAd(key);
                if (null != model) {
                    datas.add(model);
                }
            }
        }
        return datas;
    }

    /**
     * Looks up by key only. An expired model is dropped from adModels, and its key from the queue
     * of its own adPlaceHolder, and null is returned. A live model is returned and stays cached.
     */
    private AdModel getCachedAd(String adKey) {
        log.i("get ad from AdModelCache...");
        AdModel ret = adModels.get(adKey);
        if (ret == null) {
            log.i("adModel is null");
        } else if (ret.isExpired()){
            adModels.remove(adKey);
            List<String> ids = unreadIds.get(ret.adPlaceHolder);
            int cacheSize = (null != ids) ? ids.size() : 0;
            if (cacheSize > 0) {
                ids.remove(ret.adKey);
            }
            ret = null;
        } else {
            log.i("adModel is not timeout, invalid !!!");
        }

        return ret;
    }

    /**
     * Removes keys from the front until one maps to a live model. Skipped keys, whether missing or
     * expired, leave the queue, but expired models stay in adModels. The returned model also stays
     * in adModels.
     */
    private AdModel pollUnreadAd(String adPlaceHolder) {
        AdModel ret = null;
        List<String> ids = unreadIds.get(adPlaceHolder);
        while (null != ids && ids.size() > 0) {
            String id = ids.remove(0);
            ret = adModels.get(id);
            if (null != ret && !ret.isExpired()) {
                log.i("get Ad from UnreadCache, and the ad is valid !!! mAdModel.toString(): " + ret.toString());
                return ret;
            }
            ret = null;
        }

        return ret;
    }

    /**
     * Appends every key in order, with no duplicate check, and overwrites any model already stored
     * under the same key. If a key is cached twice, it appears twice in the queue. A null or empty
     * list, or an empty placeholder, is ignored.
     */
    public void cacheAds(String adPlaceHolder, ArrayList<AdModel> ads) {
        int cnt = ads != null ? ads.size() : 0;
        if (TextUtils.isEmpty(adPlaceHolder) || cnt<= 0) {
            log.i("adPlaceHolder is null or adSize = " + cnt);
            return;
        }

        List<String> ids = unreadIds.get(adPlaceHolder);
        if (null == ids) {
            ids = new ArrayList<String>();
            unreadIds.put(adPlaceHolder, ids);
        }
        log.i("put Ad To UnreadCache, adSize: " + cnt);
        for (int i = 0; i < cnt; ++i) {
            ids.add(ads.get(i).adKey);
            adModels.put(ads.get(i).adKey, ads.get(i));
        }
    }

    /**
     * Skips the ad when its key is already in this placeholder's queue; the stored model is then
     * not replaced. The same key can still be queued under another placeholder.
     */
    public void cacheAd(String adPlaceHolder, AdModel ad) {
        if (TextUtils.isEmpty(adPlaceHolder) || null == ad) {
            return;
        }

        List<String> ids = unreadIds.get(adPlaceHolder);
        if (null == ids) {
            ids = new ArrayList<String>();
            unreadIds.put(adPlaceHolder, ids);
        }

        if (!ids.contains(ad.adKey)) {
            ids.add(ad.adKey);
            adModels.put(ad.adKey, ad);
        }

    }

    /**
     * Removes one occurrence of the key from the queue of the model's own adPlaceHolder and leaves
     * the model in adModels.
     */
    public void removeAd(AdModel adModel) {
        if (null != adModel) {
            List<String> ids = unreadIds.get(adModel.adPlaceHolder);
            int cacheSize = (null != ids) ? ids.size() : 0;
            if (cacheSize > 0) {
                ids.remove(adModel.adKey);
            }
        }
    }

    /**
     * Trims only the head of the queue: the scan stops at the first live model. For keys a
     * (expired), b (missing), c (live) and d (expired), a and b are dropped and d stays. Slots are
     * first set to null so indices stay stable during the scan, then the nulls are removed in one
     * pass.
     */
    private void cleanExpired(String adPlaceHolder) {
        List<String> ids = unreadIds.get(adPlaceHolder);
        int cacheSize = (null != ids) ? ids.size() : 0;
        if (cacheSize <= 0) {
            return;
        }
        List<String> expiredKeys = new ArrayList<String>();
        for (int i = 0; i < cacheSize; ++i) {
            String key = ids.get(i);
            AdModel model = adModels.get(key);
            if (null == model) {
                ids.set(i, null);
                expiredKeys.add(key);
            } else if (model.isExpired()) {
                ids.set(i, null);
                expiredKeys.add(key);
            } else {
                break;
            }
        }

        if (expiredKeys.size() > 0) {
            for (String key : expiredKeys) {
                adModels.remove(key);
            }
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                if (null == key) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 创建广告获取类
     */
    private FallbackAdLoader createAdLoader(Context context, String requestSource, String adPlaceHolder, int pos, long requestTime, String requestId, String scenario) {
        if (!TextUtils.isEmpty(adPlaceHolder)) {
            while (true) {
                AdProvider adProvider = AdConfig.getInstance(context).getProvider(adPlaceHolder, pos);
                if (null == adProvider) {
                    log.i("mAdProvider is null !!!");
                    return null;
                } else {
                    log.i("createAdLoader ad adPlaceholder: " + adPlaceHolder + ", adProvider: " + adProvider);
                }

                AdLoader adLoader = createRealLoader(context, adPlaceHolder, adProvider);
                if (null != adLoader) {
                    return new FallbackAdLoader(requestSource, adPlaceHolder, adProvider, pos, adLoader, requestTime, requestId, scenario);
                }
                pos += 1;
            }
        } else {
            log.i("adPlaceHolder is null !!!");
            return null;
        }
    }

    private AdOnceLoader createOnceLoader(Context context, String requestSource, String adPlaceHolder, AdProvider adProvider) {
        if (TextUtils.isEmpty(adPlaceHolder) && null == adProvider) {
            log.i("adPlaceHolder or adProvider is null !!!");
            return null;
        } else {
            log.i("createAdLoader ad adPlaceholder: " + adPlaceHolder + ", adProvider: " + adProvider);
        }

        AdLoader adLoader = createRealLoader(context, adPlaceHolder, adProvider);

        // Returns null when no adapter could be built; loadAdFromProvider then tries the next
        // position.
        return null != adLoader ? new AdOnceLoader(requestSource, adPlaceHolder, adProvider, adLoader) : null;
    }

    /**
     * Picks an adapter by provider name, each gated by that adapter's isAdTypeSupported. Names are
     * compared case-insensitively except "Malacca", which must match exactly. An unknown name
     * returns null, so the callers move to the next provider.
     */
    private AdLoader createRealLoader(Context context, String adPlaceHolder, AdProvider adProvider) {
        AdLoader adLoader = null;
        if ("Google".equalsIgnoreCase(adProvider.adProviderName)) {
            if (GoogleAdLoader.isAdTypeSupported(adPlaceHolder, adProvider.adType)) {
                switch (adPlaceHolder) {
                    case "20":
                    case "4":
                    case "18":
                    case "19":
                    case "8":
                    case "9":
                    case "10":
                    case "11":
                    case "12":
                    case "17":
                        // For the placeholders listed above, adType 2 needs a second value from
                        // parseWidthRatio between 166 and 480 inclusive; 500, for example, gives
                        // no loader. Other ad types are built without this check.
                        if (2 == adProvider.adType) {
                            int[] wd = AdConfig.getInstance(context).parseWidthRatio(adProvider);
                            if (wd != null && wd.length >= 2) {
                                int height = wd[1];
                                if (height >= 166 && height <= 480) {
                                    adLoader = new GoogleAdLoader(context, adProvider, adPlaceHolder);
                                }
                            }
                        } else {
                            adLoader = new GoogleAdLoader(context, adProvider, adPlaceHolder);
                        }
                        break;
                    default:
                        adLoader = new GoogleAdLoader(context, adProvider, adPlaceHolder);
                        break;
                }
            }
        } else if ("Facebook".equalsIgnoreCase(adProvider.adProviderName)) {
            if (FacebookAdLoader.isAdTypeSupported(adPlaceHolder, adProvider.adType)) {
                adLoader = new FacebookAdLoader(context, adProvider, adPlaceHolder);
            }
        } else if ("Malacca".equals(adProvider.adProviderName)) {
            if (MalaccaAdAdapter.isAdTypeSupported(adPlaceHolder, adProvider.adType)) {
                // This adapter is built from AdParams made of the unit id, the literal 1 and the
                // placeholder, not from the AdProvider object.
                adLoader = new MalaccaAdAdapter(context, new AdParams(context, adProvider.adUnitId, 1, adPlaceHolder), adPlaceHolder);
            }
        } else if ("Twitter".equalsIgnoreCase(adProvider.adProviderName)) {
            if (MopubNativeAdapter.isAdTypeSupported(adPlaceHolder, adProvider.adType)) {
                adLoader = new MopubNativeAdapter(context, adProvider, adPlaceHolder);
            }
        } else if ("Torrobex".equalsIgnoreCase(adProvider.adProviderName)) {
            if (TorrobexAdapter.isAdTypeSupported(adPlaceHolder, adProvider.adType)) {
                adLoader = new TorrobexAdapter(context, adProvider, adPlaceHolder);
            }
        }

        log.d("createRealAdNative " + (adLoader == null ? "failed" : "success") + "! adPlaceHolder: " + adPlaceHolder + ", adProvider: " + adProvider);

        return adLoader;
    }

    /**
     * True only when providers exist and the cache is below its target. Placeholder "15" compares
     * against calcPreloadCount; all others compare against the buffer size. For example, buffer 2
     * with 2 cached ads gives false.
     */
    private boolean shouldPreLoad(Context context, String adPlaceHolder) {
        boolean ret = AdConfig.getInstance(context).hasAdProviders(adPlaceHolder);
        if (ret) {
            int bufferSize =  AdConfig.getInstance(context).getBufferSize(adPlaceHolder);
            int cacheSize = getCacheSize(adPlaceHolder);

            if ("15".equals(adPlaceHolder)) {
                int count = AdConfig.getInstance(context).calcPreloadCount(adPlaceHolder);
                ret = cacheSize < count;
            } else {
                ret = cacheSize < bufferSize;
            }
            LogFactory.createLog().i("isShouldPreLoadAd adPlaceHoler " + adPlaceHolder + " isEnable true bufferSize " + bufferSize +
                    " cacheSize " + cacheSize + " ret " + ret);
        } else {
            LogFactory.createLog().i("isShouldPreLoadAd adPlaceHoler " + adPlaceHolder + " isEnable false");
        }
        return ret;
    }

    /**
     * Removes only models already shown; unknown or unshown keys are left alone. The model leaves
     * adModels even when the placeholder is empty, and the queue is touched only when a
     * placeholder is given.
     */
    public void removeCachedAd(String adPlaceHolder, String adKey) {
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        AdModel adModel = adModels.get(adKey);
        if (null == adModel) {
            return;
        }
        if (!adModel.shown) {
            return;
        }

        adModels.remove(adKey);

        if (TextUtils.isEmpty(adPlaceHolder)) {
            return;
        }
        List<String> ids = unreadIds.get(adPlaceHolder);
        int cacheSize = (null != ids) ? ids.size() : 0;
        if (cacheSize > 0) {
            ids.remove(adKey);
        }
    }

    /**
     * With isMinAdTimeGap true, unshown models are kept, as in removeCachedAd; with false, the
     * model is removed whatever its state. Returns true when a model was removed from adModels.
     * Queue removal uses the given placeholder, which may differ from the model's own.
     */
    public boolean removeAdIfMatch(String adPlaceHolder, String adKey, boolean isMinAdTimeGap) {
        boolean ret = false;

        if (TextUtils.isEmpty(adKey)) {
            return ret;
        }
        AdModel adModel = adModels.get(adKey);
        if (null == adModel) {
            return ret;
        }
        if (isMinAdTimeGap && !adModel.shown) {
            return ret;
        }

        adModel = adModels.remove(adKey);
        if (null != adModel) {
            ret = true;
        }

        if (TextUtils.isEmpty(adPlaceHolder)) {
            return ret;
        }
        List<String> ids = unreadIds.get(adPlaceHolder);
        int cacheSize = (null != ids) ? ids.size() : 0;
        if (cacheSize > 0) {
            ids.remove(adKey);
        }
        return ret;
    }

    /**
     * Drops models that are null or already shown, and any model whose key is in no queue, for
     * example ones handed out by pollUnreadAd or takeAd. Queues are not touched.
     * AdStatistics.clearPending runs afterwards.
     */
    public void clearInvalid() {
        Iterator<Map.Entry<String, AdModel>> iterator = adModels.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AdModel> next = iterator.next();
            AdModel adModel = next.getValue();
            if (null == adModel || adModel.shown) {
                iterator.remove();
                continue;
            }

            boolean find = false;
            Iterator<Map.Entry<String, List<String>>> objectIterator = unreadIds.entrySet().iterator();
            while (objectIterator.hasNext()) {
                Map.Entry<String, List<String>> ids = objectIterator.next();
                List<String> values = ids.getValue();
                if (null == values || !values.contains(adModel.adKey)) {
                    continue;
                }
                find = true;
                break;
            }

            if (!find) {
                iterator.remove();
            }
        }
        AdStatistics.clearPending();
    }

    /**
     * Placeholders in this list are redirected to the "21" cache by the get, fetch and load paths.
     * "21" itself is not listed, so it is never redirected.
     */
    private static boolean isSupportedPlaceholder(String adPlaceHolder) {
        return "1".equalsIgnoreCase(adPlaceHolder)
                || "5".equalsIgnoreCase(adPlaceHolder)
                || "7".equalsIgnoreCase(adPlaceHolder)
                || "6".equalsIgnoreCase(adPlaceHolder)
                || "8".equalsIgnoreCase(adPlaceHolder)
                || "9".equalsIgnoreCase(adPlaceHolder)
                || "10".equalsIgnoreCase(adPlaceHolder)
                || "11".equalsIgnoreCase(adPlaceHolder)
                || "12".equalsIgnoreCase(adPlaceHolder)
                || "17".equalsIgnoreCase(adPlaceHolder)
                || "3".equalsIgnoreCase(adPlaceHolder)
                || "2".equalsIgnoreCase(adPlaceHolder)
                || "13".equalsIgnoreCase(adPlaceHolder)
                || "14".equalsIgnoreCase(adPlaceHolder)
                || "15".equalsIgnoreCase(adPlaceHolder)
                ;
    }

    /*插屏广告间隔，插屏第一次展现时机为阅读帖子数量达到 offset 时，之后的展现在之前的基础上间隔 frequency 个帖子后可以展现一次*/
    public boolean isInterstitialDue(Context context, String adPlaceHolder) {
        // Keys are built per placeholder, such as "interstitial_time_7" and
        // "interstitial_count_7"; recordInterstitial must use the same names.
        return isInterstitialAllowed(context, adPlaceHolder, String.format("interstitial_time_%s", adPlaceHolder), String.format("interstitial_count_%s", adPlaceHolder));
    }

    public void recordInterstitial(Context context, String adPlaceHolder) {
        // Should run after each interstitial is shown so the count checked by isInterstitialDue
        // moves forward.
        recordInterstitialShow(context, String.format("interstitial_time_%s", adPlaceHolder), String.format("interstitial_count_%s", adPlaceHolder));
    }

    /**
     * Returns false when there is no provider at position 0 or the frequency is negative, and true
     * when the frequency is 0. Otherwise it compares today's shown count with offset and
     * frequency.
     */
    private boolean isInterstitialAllowed(Context context, String adPlaceHolder, String keyForTime, String keyForCount) {
        boolean ret = false;

        AdProvider adProvider = AdConfig.getInstance(context).getProvider(adPlaceHolder, 0);
        if (null == adProvider) {
            return ret;
        }
        int frequency = AdConfig.getInstance(context).getFrequency(adPlaceHolder);
        int offset = AdConfig.getInstance(context).getOffset(adPlaceHolder);
        if (frequency < 0) {
            return ret;
        } else if (frequency == 0) {
            return true;
        }

        int shownCount = 0;
        // The stored count is used only when the last recorded show was on the current day;
        // otherwise counting starts again from 0.
        boolean isToday = DatesUtils.areSameDayMill(System.currentTimeMillis(), SPUtils.getLong(context, keyForTime));
        if (isToday) {
            shownCount = SPUtils.getInt(context, keyForCount);
        }

        if (shownCount < offset) {
            return false;
        } else if (shownCount == offset) {
            return true;
        }

        // Example: offset 2 and frequency 3 allow counts 2, 6 and 10 (6 % 4 = 2 = 2 % 4), while
        // count 3 gives 3, which does not match.
        int comp = shownCount % (frequency+1);
        ret = comp == (offset % (frequency+1));

        return ret;
    }

    /**
     * Resets to 0 when the stored time is from another day, then adds one. The first show of a day
     * stores 1, together with the current time.
     */
    private void recordInterstitialShow(Context context, String keyForTime, String keyForCount) {
        int shownCount = 0;
        boolean isToday = DatesUtils.areSameDayMill(System.currentTimeMillis(), SPUtils.getLong(context, keyForTime));
        if (isToday) {
            shownCount = SPUtils.getInt(context, keyForCount);
        }

        shownCount++;
        SPUtils.putInt(context, keyForCount, shownCount);

        SPUtils.putLong(context, keyForTime, System.currentTimeMillis());
    }

    /**
     * Scans all cached models for unshown ones whose providerName equals the checked string
     * exactly and whose adUnitId contains the literal shown. Models with priority 1 come first,
     * followed by the rest; within each group the order is HashMap iteration order.
     */
    public List<AdModel> getPriorityAds() {
        List<AdModel> priorities = new ArrayList<AdModel>();
        List<AdModel> unfilleds = new ArrayList<AdModel>();

        Iterator<Map.Entry<String, AdModel>> iterator = adModels.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AdModel> next = iterator.next();
            AdModel adModel = next.getValue();

            if (null != adModel && !adModel.shown && "Google".equals(adModel.providerName) && !TextUtils.isEmpty(adModel.adUnitId) && adModel.adUnitId.contains("YOUR_ADMOB_PUBLISHER_ID")) {
                // This rewrites the model's own adPlaceHolder. Later removeAd and expiry cleanup
                // in getCachedAd will then look in the "8" queue.
                adModel.adPlaceHolder = "8";
                if (adModel.priority == 1) {
                    priorities.add(adModel);
                } else {
                    unfilleds.add(adModel);
                }
            }
        }

        if (unfilleds.size() > 0) {
            priorities.addAll(unfilleds);
        }

        return priorities;
    }

    /**
     * The in-flight loaders of one placeholder. The constructor is private, so only AdManager
     * creates instances, lazily, in loadAdInternal.
     */
    public class LoaderList {
        private ArrayList<FallbackAdLoader> loaders = new ArrayList<FallbackAdLoader>();

        private LoaderList() {
        }

        /**
         * Private, but the enclosing AdManager reads it to compute allSize and to decide on the
         * "21" top-up.
         */
        private int getLoaderCount() {
            return loaders.size();
        }

        public void addLoader(FallbackAdLoader loader) {
            // A null loader is ignored; the same loader can be added twice and would then count
            // twice.
            if (null != loader) {
                loaders.add(loader);
            }
        }

        public void removeLoader(FallbackAdLoader loader) {
            // Removes one occurrence, matched with equals.
            if (null != loader) {
                loaders.remove(loader);
            }
        }
    }
}
