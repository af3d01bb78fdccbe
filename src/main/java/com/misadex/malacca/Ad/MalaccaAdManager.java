/*
 * Requests ads for one AdParams and reports the results to an AdListener2, then handles clicks and
 * delayed show reporting for single ads. requestAds parses the response's ads array and calls
 * onAdsLoaded or onAdFailed. registerView attaches a click handler that opens the ad's link and
 * fires click trackers. scheduleShow posts reportShow on a Handler after the ad's delay, and
 * cancelShow clears it. Tracking entries of type "1" fire on show and type "2" on click, each
 * optionally extended with scenario and event time.
 */
package com.misadex.malacca.Ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadCallback;
import com.misadex.malacca.AdRequester;
import com.misadex.malacca.AdSdk;
import com.misadex.malacca.Ad.model.Ads;
import com.misadex.malacca.Ad.model.EventTrack;
import com.alnedex.core.log.LogFactory;

import java.util.List;

import org.json.JSONObject;

public class MalaccaAdManager {

    private AdListener2 listener;
    private AdParams adParams;
    private Context context;
    private boolean shown = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so that
     * thread needs a Looper, and delayed shows run on it.
     */
    private Handler handler = new Handler();
    /**
     * Overwritten by each scheduleShow call and read by reportShow when the show finally runs.
     */
    private AdLoadCallback showListener;
    private String scenario;

    public MalaccaAdManager(Context context, AdParams params) {
        this.adParams = params;
        this.context = context;
    }

    public void setAdListener(AdListener2 adLis) {
        this.listener = adLis;
    }

    /**
     * Replaces any click listener already on view. On a click nothing but a log happens unless
     * both a listener and ads are present. In that case the listener hears first, then the link
     * opens, then the click trackers fire.
     */
    public void registerView(View view, final Ads ads, final String scenario, final String ts) {
        if (view == null) {
            LogFactory.createLog().e("registerView view is null");
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MalaccaAdManager.this.listener!=null && ads!= null) {
                    MalaccaAdManager.this.listener.onAdClicked(ads);
                    // Link type "0x00000002" opens the web activity with the view's context, and
                    // "0x00000004" hands the URL to any app through ACTION_VIEW. Other link types
                    // open nothing but still fire trackers.
                    if (ads.linkObj != null) {
                        if ("0x00000002".equals(ads.linkType)) {
                            openWebPage(v.getContext(), ads.linkObj.url);
                        }else if("0x00000004".equals(ads.linkType)){
                            openUri(ads.linkObj.url);
                        }
                    }
                    List<EventTrack> eventTracks = ads.eventTracks;
                    if (eventTracks != null && eventTracks.size() > 0) {
                        for (int i = 0; i < eventTracks.size(); i++) {
                            EventTrack et = eventTracks.get(i);
                            // Only type "2" entries are click trackers and the rest are logged and
                            // skipped. Sending also needs AdSdk.appContext set, though the request
                            // itself uses this manager's context.
                            if ("2".equals(et.type)) {
                                if (AdSdk.appContext != null) {
                                    LogFactory.createLog().i("click type : 2");
                                    StringBuilder strUrl = new StringBuilder(et.url);
                                    String time = "";
                                    // Drops the last three characters of ts, e.g. "123456" becomes
                                    // "123". An empty ts or one of three characters or fewer
                                    // leaves event_time empty instead of failing in substring.
                                    if (!TextUtils.isEmpty(ts) && ts.length() > 3) {
                                        time = ts.substring(0, ts.length() - 3);
                                    }
                                    // Only when paramFlag is "1" are scenario and event_time
                                    // appended with "&". Otherwise the tracker URL is sent
                                    // unchanged.
                                    if ("1".equals(et.paramFlag)) {
                                        strUrl.append("&").append("scenario").append("=").append(scenario);
                                        strUrl.append("&").append("event_time").append("=").append(time);
                                    }
                                    AdRequester.getInstance(context).trackUrl(strUrl.toString());
                                } else {
                                    LogFactory.createLog().i("click type context is null ");
                                }
                            } else {
                                LogFactory.createLog().i("click type error");
                            }
                        }
                    }


                    LogFactory.createLog().i("Malacca click");
                } else {
                    LogFactory.createLog().i("Malacca click is error");
                }
            }
        });
    }

    /**
     * Uses the manager's context. NEW_TASK lets a non-activity context start the intent, and a
     * missing handler app is logged, not thrown.
     */
    public void openUri(String url) {
        if (TextUtils.isEmpty(url)) {
            LogFactory.createLog().i("uri is null");
        } else {
            try {
                Intent goIt = new Intent();
                goIt.setAction(Intent.ACTION_VIEW);
                goIt.setData(Uri.parse(url));
                goIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goIt);
            } catch (ActivityNotFoundException e) {
                LogFactory.createLog().e(e.toString());
            }
        }
    }

    /**
     * Passes the URL and an isFromLock extra of true to a web activity that is looked up by class
     * name at run time. A failed lookup is logged and caught.
     */
    public void openWebPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            LogFactory.createLog().i("uri is null");
            return;
        }
        try {
            Intent goIt = new Intent();
            goIt.putExtra("url", url);
            goIt.putExtra("isFromLock", true);
            try {
                Class<?> classobj = Class.forName("com.alnedex.xiaozhi.setting.CommonWebActivity");
                goIt.setClass(context, classobj);
            } catch (Exception e) {
                e.printStackTrace();
                LogFactory.createLog().e("start com.alnedex.xiaozhi.setting.CommonWebActivity exception");
            }

            context.startActivity(goIt);
        } catch (ActivityNotFoundException e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * m must not be null, since its scenario is read before the ads check. With an ads, reportShow
     * runs after ads.showDelay ms. Two calls queue two reports, and both use the later call's
     * adListener.
     */
    public void scheduleShow(AdLoadCallback adListener, final AdModel m, final Ads ads) {
        scenario = m.scenario;
        if (ads != null) {
            showListener = adListener;
            LogFactory.createLog().i("onMalaccaIsShow ： edmms : " + ads.showDelay);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportShow(ads,m);
                }
            }, ads.showDelay);
        } else {
            LogFactory.createLog().i("onMalaccaIsShow but ads is null");
        }
    }

    /**
     * Clears every pending callback on this handler, so all scheduled shows from this manager are
     * dropped, not only the latest.
     */
    public void cancelShow() {
        handler.removeCallbacksAndMessages(null);
        LogFactory.createLog().i("unMalaccaShow");
    }

    /**
     * Fires each type "1" tracker, then notifies listener and showListener, then sets ads.shown.
     * It does not check ads.shown first, so a second call repeats the tracking and callbacks.
     */
    public void reportShow(Ads ads,AdModel m) {
        LogFactory.createLog().i("onMalaccaShow");
        scenario = m.scenario;
        if (ads != null) {
            List<EventTrack> eventTracks = ads.eventTracks;
            if (eventTracks != null && eventTracks.size() > 0) {
                for (int i = 0; i < eventTracks.size(); i++) {
                    EventTrack et = eventTracks.get(i);
                    if ("1".equals(et.type)) {
                        if (AdSdk.appContext != null) {
                            StringBuilder strUrl = new StringBuilder(et.url);

                            String time = "";
                            // The numeric timestamp loses its last three digits, e.g. 987654
                            // becomes "987". A value of three digits or fewer leaves event_time
                            // empty.
                            String timestampStr = m.timestamp + "";
                            if (!TextUtils.isEmpty(timestampStr) && timestampStr.length() > 3) {
                                time = timestampStr.substring(0, timestampStr.length() - 3);
                            }
                            if ("1".equals(et.paramFlag)) {
                                strUrl.append("&").append("scenario").append("=").append(m.scenario);
                                strUrl.append("&").append("event_time").append("=").append(time);
                            }
                            AdRequester.getInstance(context).trackUrl(strUrl.toString());
                            LogFactory.createLog().i("show type : 1");
                            LogFactory.createLog().i("show url : " + strUrl.toString());
                        } else {
                            LogFactory.createLog().i("show type context is null ");
                        }
                    } else if (!"8".equals(et.type)) {
                        LogFactory.createLog().i("show type error");
                    }
                }
            }

            LogFactory.createLog().i("Malacca show");
            if (listener != null) {
                listener.onAdShown(m.scenario, m.timestamp + "", ads.adId);
            }
            if (showListener != null) {
                // The SDK callback gets the model and a null second argument.
                showListener.onAdShown(m, null);
                LogFactory.createLog().i("handler onMalaccaShow SDK");
            }
            ads.shown = true;
        } else {
            LogFactory.createLog().i("Malacca show is error");
        }
    }

    /**
     * Sends a request only when adParams is present and isValid passes. Results arrive through the
     * anonymous callback.
     */
    public void requestAds() {
        if (adParams != null && adParams.isValid()) {
            AdRequester.getInstance(context).requestAd(context, adParams, new com.misadex.malacca.AdLoadCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogFactory.createLog().i("response success : " + jsonObject.toString());
                    // A missing "ads" key gives an empty string. parseAdList turns that, or any
                    // malformed array, into an empty list, which is reported as "no fill" and not
                    // as an error.
                    String adStr = jsonObject.optString("ads");
                    List<Ads> adsList = Ads.parseAdList(adStr);
                    if (listener != null) {
                        if (adsList.size() > 0) {
                            listener.onAdsLoaded(adsList);
                        } else {
                            listener.onAdFailed("no fill");
                        }
                    }
                }

                @Override
                public void onError(String s) {
                    LogFactory.createLog().i("response onFail : " + s);
                    if (listener != null) {
                        listener.onAdFailed(s);
                    }

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            listener.onAdFailed("AdParm is Empty");
            LogFactory.createLog().i("AdNative AdParm is null or this param is null");
        }
    }

    public void destroy() {
    }
}
