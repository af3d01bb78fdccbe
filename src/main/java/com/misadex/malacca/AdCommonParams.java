/*
 * Holds the device, app and install parameters shared by every ad request in one process-wide
 * instance. AdSdk.init fills it through the setters, and AdRequester calls buildRequestParams to
 * get a fresh map for each request before adding per-request fields. putParam decides per key
 * whether an empty value is sent as an empty string or left out, so required keys are always
 * present in the map.
 */
package com.misadex.malacca;

import android.text.TextUtils;

import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.UidManager;
import com.alnedex.core.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

public class AdCommonParams {
    private static AdCommonParams instance;

    private String bid; //前端上报实验参数信息
    private String apiVer; //请求接口版本
    private String uid; //设备唯一标识
    private String productId; //产品id（存在一个应用对应多个产品的情况）
    private String promotion; //分发渠道id（某一渠道对应一个id）
    private String appVer;  //app的version名字
    private String appVerCode; //app的version数值
    private String imei;
    private String aid;
    /**
     * Fixed value sent as "os"; no setter changes it, so the key is always present.
     */
    private String os = "2";
    private String osv; //"4.4"/g
    private String brand; //设备品牌	"Xiaomi"
    private String model; //设备型号	"Mi 4LTE"
    private String longitude;//经度信息
    private String latitude; //纬度信息
    private String isDebug; //是否调试模式
    private String appLan; //应用语言	"zh_CN"/g
    private String carrier; //运营商信息
    private String language; //系统语言 如zh_CN
    private String country;//设备国家	如CN
    private String gaid;//GAID
    private String tz;//时区	如 "Asia/Shanghai"

    private AdCommonParams() {
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setApiVer(String apiVer) {
        this.apiVer = apiVer;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setAppVerCode(String appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAppLan(String appLan) {
        this.appLan = appLan;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized AdCommonParams getInstance() {
        if (instance == null) {
            instance = new AdCommonParams();
        }
        return instance;
    }

    /**
     * 获取UID，为空时通过UidManager获取一次
     */
    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            //如果uid为空，获取一次，正常情况下不会重新获取
            UidManager.getInstance(DataSdk.appContext).getUid();
        }
        return uid;
    }

    /**
     * Builds a new map on each call, so callers may add or overwrite keys without changing this
     * object. Required keys (needNull true) such as imei or latitude appear as "" when unset;
     * optional ones such as osv, country, carrier, language and tz are left out when empty.
     */
    Map<String, Object> buildRequestParams() {
        Map<String, Object> map = new HashMap<>();
        putParam(map, "bid", bid, true);
        putParam(map, "app_id", productId, true);
        putParam(map, "promotion", promotion, true);
        putParam(map, "uid", uid, true);
        putParam(map, "app_ver", appVer, true);
        putParam(map, "app_ver_code", appVerCode, true);
        putParam(map, "api_ver", apiVer, true);
        // The network type is looked up while the map is built, not stored, so it reflects the
        // connection at request time.
        putParam(map, "network", String.valueOf(NetWorkUtil.getNetworkType(DataSdk.appContext)), true);
        putParam(map, "imei", imei, true);
        putParam(map, "aid", aid, true);
        putParam(map, "brand", brand, true);
        putParam(map, "model", model, true);
        putParam(map, "osv", osv, false);
        putParam(map, "latitude", latitude, true);
        putParam(map, "longitude", longitude, true);
        putParam(map, "country", country, false);
        putParam(map, "carrier", carrier, false);
        putParam(map, "language", language, false);
        putParam(map, "os", os, false);
        putParam(map, "tz", tz, false);

        return map;
    }

    /**
     * 添加普通参数
     *
     * @param needNull true表示参数是为必须字段，为空时，需要上传“”
     */
    public static void putParam(Map<String, Object> map, String key, String value, boolean needNull) {
        // A null map or an empty key is ignored silently.
        if (map == null || TextUtils.isEmpty(key)) {
            return;
        }

        // TextUtils.isEmpty treats null and "" alike. Example: key "imei" with null and needNull
        // true stores ""; key "tz" with null and needNull false adds nothing.
        if (TextUtils.isEmpty(value)) {
            if (needNull) {
                value = "";
            } else {
                return;
            }
        }

        // An existing entry under the same key is replaced.
        map.put(key, value);
    }

    @Override
    public String toString() {
        // Lists all fields, identifiers included, and is logged once init finishes.
        return "AdCommonParams{" +
                "bid='" + bid + '\'' +
                ", apiVer='" + apiVer + '\'' +
                ", uid='" + uid + '\'' +
                ", productId='" + productId + '\'' +
                ", promotion='" + promotion + '\'' +
                ", appVer='" + appVer + '\'' +
                ", appVerCode='" + appVerCode + '\'' +
                ", imei='" + imei + '\'' +
                ", aid='" + aid + '\'' +
                ", os='" + os + '\'' +
                ", osv='" + osv + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", isDebug='" + isDebug + '\'' +
                ", appLan='" + appLan + '\'' +
                ", carrier='" + carrier + '\'' +
                ", language='" + language + '\'' +
                ", country='" + country + '\'' +
                ", gaid='" + gaid + '\'' +
                ", tz='" + tz + '\'' +
                '}';
    }
}
