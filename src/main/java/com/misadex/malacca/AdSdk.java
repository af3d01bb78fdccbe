/*
 * Fills the shared AdCommonParams once per process from the caller's app details and device facts,
 * so later ad requests carry them. The static initialized flag makes every call after the first do
 * nothing. Required fields, including a uid and a bid hashed from uid, package name and time, are
 * set right away. The advertising id comes from shared preferences or, when none is cached, from a
 * background thread that fills it in and caches it later.
 */
package com.misadex.malacca;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.datasdk.ApiUrls;
import com.alnedex.datasdk.UidManager;
import com.alnedex.datasdk.location.LocationBiz;

import java.util.Locale;
import java.util.TimeZone;

public class AdSdk {
    /**
     * Holds the context exactly as the first init call received it.
     */
    public static Context appContext;
    private static boolean initialized;


    public static void init(@NonNull final Context context,
                            @NonNull String productId,//productId
                            @NonNull String promotion,//Promotion
                            @NonNull String appVer,   //versionName
                            @NonNull String appVerCode,//versionCode
                            @NonNull String appLan,//语言简写如：zh-CN
                            @NonNull String longitude,//未使用，经纬度由LocationBiz获取
                            @NonNull String latitude//未使用，经纬度由LocationBiz获取


    ) {
        if (!initialized) {
            initialized = true;
            appContext = context;

            AdCommonParams adCommonParams = AdCommonParams.getInstance();

            /******************************必须参数的传值********************************/
            adCommonParams.setApiVer("1.0.0");//接口版本
            UidManager uidManager = UidManager.getInstance(context);
            adCommonParams.setUid(uidManager.getUid());

            // Because the time is part of the hash, the same uid yields a different bid on each
            // launch.
            adCommonParams.setBid(MD5Util.getMD5(uidManager.getUid()+appContext.getPackageName() + System.currentTimeMillis()));

            LogFactory.createLog().i("uid : "+uidManager.getUid());
            LogFactory.createLog().i("packagename : "+appContext.getPackageName());

            adCommonParams.setProductId(productId);//产品id

            adCommonParams.setPromotion(promotion);//分发渠道id

            adCommonParams.setAppVer(appVer);  //app的version名字

            adCommonParams.setAppVerCode(appVerCode); //app的verCode版本
            adCommonParams.setImei(DeviceConfig.deviceId);//IMEI
            // ANDROID_ID from the secure settings is sent as aid.
            adCommonParams.setAid(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)); //AID
            adCommonParams.setAppLan(appLan);//appLan
            adCommonParams.setOsv(Build.VERSION.RELEASE);//osv
            adCommonParams.setBrand(Build.BRAND);//brand
            adCommonParams.setModel(Build.MODEL);//model

            adCommonParams.setLatitude(LocationBiz.getInstance().getLatitude(appContext));//纬度
            adCommonParams.setLongitude(LocationBiz.getInstance().getLongitude(appContext));//经度


            /******************************可选参数的传值********************************/
            adCommonParams.setLanguage(appLan);//languageCode
            adCommonParams.setCountry(Locale.getDefault().getCountry());

            // Short standard-time name of the default zone, such as an abbreviation or GMT offset,
            // not the zone id.
            adCommonParams.setTz(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));//时区

            try {
                // getNetworkOperator returns the MCC+MNC digits of the current network; any
                // exception only leaves carrier unset.
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(appContext.TELEPHONY_SERVICE);
                adCommonParams.setCarrier(telephonyManager.getNetworkOperator());
            } catch (Exception e) {
                LogFactory.createLog().e(e.toString());
            }

            // A cached gaid is reused, so the Google lookup only runs while none has been stored.
            String gaid = SharedPreferenceHelp.getStringFromSharedPreference(context, "alnedex_ads", "ads_gaid");
            if(!TextUtils.isEmpty(gaid)){
                AdCommonParams.getInstance().setGaid(gaid);
            }else {
                // AdvertisingIdClient must not be called on the main thread, so the lookup runs on
                // its own thread; until it finishes, requests go out without gaid.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String googleId = "";
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            // A null Info leaves gaid unset and nothing cached, so the next launch
                            // tries again.
                            if (adInfo == null) {
                                LogFactory.createLog().d("获取gaid失败，可能没有Google服务框架");
                            } else {
                                googleId = adInfo.getId();
                                AdCommonParams.getInstance().setGaid(googleId);
                                SharedPreferenceHelp.saveStringToSharedPreference(context, "alnedex_ads", "ads_gaid",googleId);
                            }

                        } catch (Exception e) {
                            LogFactory.createLog().d("获取gaid失败 " + e);
                        }

                    }
                }).start();
            }

            ApiUrls.getInstance();
            LogFactory.createLog().i("Ad CommonParams2 : "+ AdCommonParams.getInstance().toString());

        }
    }
}
