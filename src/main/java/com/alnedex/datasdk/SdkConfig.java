package com.alnedex.datasdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.TelephonyManagerUtils;
import com.alnedex.datasdk.location.LocationBiz;
import com.misadex.malacca.AdCommonParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * SDK 配置及每个请求都带的公共参数。设备信息在 init 时读取一次，网络类型、uid 等在取参数时读取。
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    private Context context;
    private String productId;   //产品id
    private String promotion;   //分发渠道id
    private String sdkVer;
    private String apiVer = "1.0.0"; //请求接口版本
    private String appVer;      //app的version名字
    private String region;      //推送区域的upack
    private String uid;         //设备唯一标识
    private String fuid;        //uid 更换前的旧 uid
    private String appLan;      //应用语言，由 DataSdk.setAppLanguage 设置
    private String ltk;         //登录用户的 ltk，由 DataSdk.setLtk 设置
    private String upack;       //服务器下发的 upack，由 DataSdk.setUpack 设置
    private String tag;
    private String latitude;    //纬度，由 DataSdk.setLocation 设置
    private String longitude;   //经度
    private int mode = 1;       //2 = wifi 或批量下载，1 = 其他
    private String aid;
    private String osv;
    private String brand;
    private String model;
    private String platform = "android";
    private String language;    //系统语言 如zh_CN
    private String mcc, mnc, nmcc, nmnc;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    void init(Context context, String productId, String channelId, String sdkVersion, String region) {
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.promotion = channelId;
        this.sdkVer = sdkVersion;
        this.region = region;
        try {
            appVer = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVer = "";
        }
        aid = TelephonyManagerUtils.getAndroidId(this.context);
        osv = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        model = Build.MODEL;
        language = Locale.getDefault().toString();
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String sim = tm.getSimOperator();
            if (sim != null && sim.length() > 3) {
                mcc = sim.substring(0, 3);
                mnc = sim.substring(3);
            }
            String net = tm.getNetworkOperator();
            if (net != null && net.length() > 3) {
                nmcc = net.substring(0, 3);
                nmnc = net.substring(3);
            }
        }
        latitude = LocationBiz.getInstance().getLatitude(this.context);
        longitude = LocationBiz.getInstance().getLongitude(this.context);
        // 会话 id 与序号，场景过期判断依赖它
        SessionManager.getInstance().load(this.context);
    }

    /**
     * 添加普通参数
     *
     * @param needNull true表示参数是为必须字段，为空时，需要上传“”
     */
    public static void putParam(Map<String, Object> map, String key, String value, boolean needNull) {
        AdCommonParams.putParam(map, key, value, needNull);
    }

    public Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<>();
        addCommonParams(map);
        return map;
    }

    public void addCommonParams(Map<String, Object> map) {
        putParam(map, "product_id", productId, true);
        putParam(map, "promotion", promotion, true);
        putParam(map, "uid", uid, true);
        putParam(map, "fuid", fuid, false);
        putParam(map, "app_ver", appVer, true);
        putParam(map, "sdk_ver", sdkVer, true);
        putParam(map, "api_ver", apiVer, true);
        putParam(map, "network", getNetwork(), true);
        putParam(map, "imei", getImei(), true);
        putParam(map, "aid", aid, true);
        putParam(map, "brand", brand, true);
        putParam(map, "model", model, true);
        putParam(map, "osv", osv, true);
        putParam(map, "platform", platform, true);
        putParam(map, "language", language, true);
        putParam(map, "app_lan", appLan, true);
        putParam(map, "mcc", mcc, false);
        putParam(map, "mnc", mnc, false);
        putParam(map, "nmcc", nmcc, false);
        putParam(map, "nmnc", nmnc, false);
        putParam(map, "latitude", latitude, false);
        putParam(map, "longitude", longitude, false);
        putParam(map, "upack", upack, false);
        putParam(map, "region", region, false);
        putParam(map, "tag", tag, false);
        putParam(map, "ltk", ltk, false);
    }

    /**
     * 资讯流请求；content_type、display、link_type 以 8 位十六进制上传
     */
    public Map<String, Object> buildFlowParams(String scenario, int count, int contentType, int display, int linkType, int operation) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "scenario", scenario, true);
        putParam(map, "count", String.valueOf(count), true);
        putTypes(map, contentType, display, linkType);
        putParam(map, "operation", String.valueOf(operation), true);
        putParam(map, "mode", String.valueOf(mode), true);
        return map;
    }

    public Map<String, Object> buildNewsDetailParams(String scenario, String contentId) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "scenario", scenario, true);
        putParam(map, "content_id", contentId, true);
        return map;
    }

    /**
     * 相关资讯请求
     */
    public Map<String, Object> buildChannelFlowParams(String scenario, String contentId, int contentType, int linkType, int display) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "scenario", scenario, true);
        putParam(map, "content_id", contentId, true);
        putTypes(map, contentType, display, linkType);
        putParam(map, "mode", String.valueOf(mode), true);
        return map;
    }

    public Map<String, Object> buildUpdateChannelParams(String channels) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "channels", channels, true);
        return map;
    }

    /**
     * 升级检查，versionCode 为当前版本号
     */
    public Map<String, Object> buildUpgradeParams(int versionCode) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "vercode", String.valueOf(versionCode), true);
        return map;
    }

    /**
     * 点赞：op 1 = 赞，2 = 取消
     */
    public Map<String, Object> buildThumbParams(String contentId, int op) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "contentId", contentId, true);
        putParam(map, "op", String.valueOf(op), true);
        return map;
    }

    public Map<String, Object> buildCommentPageParams(String commId, int currPage, int sizePerPage) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "commId", commId, true);
        putParam(map, "currPage", String.valueOf(currPage), true);
        putParam(map, "sizePerPage", String.valueOf(sizePerPage), true);
        return map;
    }

    public Map<String, Object> buildColumnFeedParams(String contentId, String scenario) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "contentId", contentId, true);
        putParam(map, "scenario", scenario, true);
        return map;
    }

    public Map<String, Object> buildGetContentsParams(String ver) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "ver", ver, true);
        return map;
    }

    public Map<String, Object> buildBatchCardParams(JSONArray interests) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "interests", interests.toString(), true);
        return map;
    }

    /**
     * 漫画章节列表：pivot 为已取到的章节页数
     */
    public Map<String, Object> buildHomeFeedParams(String contentId, Boolean forward, Integer pivot, Boolean loadAll) {
        Map<String, Object> map = getCommonParams();
        putParam(map, "contentId", contentId, true);
        putParam(map, "forward", Boolean.TRUE.equals(forward) ? "1" : "0", true);
        putParam(map, "pivot", String.valueOf(pivot == null ? 0 : pivot), true);
        putParam(map, "loadAll", Boolean.TRUE.equals(loadAll) ? "1" : "0", true);
        return map;
    }

    private static void putTypes(Map<String, Object> map, int contentType, int display, int linkType) {
        putParam(map, "content_type", StringUtils.intToHexString(contentType, 8), true);
        putParam(map, "display", StringUtils.intToHexString(display, 8), true);
        putParam(map, "link_type", StringUtils.intToHexString(linkType, 8), true);
    }

    /**
     * LanguageManager 传入的应用语言
     */
    public void setAppLan(String appLan) {
        this.appLan = appLan;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLtk(String ltk) {
        this.ltk = ltk;
    }

    /**
     * LocationBiz 通过 DataSdk.setLocation 传入纬度、经度
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAppVersion(String appVersion) {
        this.appVer = appVersion;
    }

    public void setUpack(String upack) {
        this.upack = upack;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUid(String uid) {
        if (!TextUtils.isEmpty(this.uid) && !this.uid.equals(uid)) {
            fuid = this.uid;
        }
        this.uid = uid;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public String getProductId() { return productId; }

    public String getPromotion() { return promotion; }

    public String getUid() { return uid; }

    public String getFuid() { return fuid; }

    public String getAppVer() { return appVer; }

    public String getSdkVer() { return sdkVer; }

    public String getApiVer() { return apiVer; }

    public String getLtk() { return ltk; }

    public String getImei() { return DeviceConfig.deviceId; }

    public String getAid() { return aid; }

    public String getBrand() { return brand; }

    public String getModel() { return model; }

    public String getOsv() { return osv; }

    public String getPlatform() { return platform; }

    public String getLanguage() { return language; }

    public String getAppLan() { return appLan; }

    public String getMcc() { return mcc; }

    public String getMnc() { return mnc; }

    public String getNmcc() { return nmcc; }

    public String getNmnc() { return nmnc; }

    String getUpack() { return upack; }

    public String getLongitude() { return longitude; }

    public String getLatitude() { return latitude; }

    public String getAppName() { return productId; }

    public String getFlavor() { return productId; }

    String getNetwork() {
        return context == null ? "" : String.valueOf(NetWorkUtil.getNetworkType(context));
    }

    public String getLac() {
        GsmCellLocation cell = getCellLocation();
        return cell == null ? "" : String.valueOf(cell.getLac());
    }

    public String getCellId() {
        GsmCellLocation cell = getCellLocation();
        return cell == null ? "" : String.valueOf(cell.getCid());
    }

    private GsmCellLocation getCellLocation() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Object location = tm.getCellLocation();
            return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        } catch (Exception e) {
            // 没有定位权限
            return null;
        }
    }

    public String getMac() {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 安装后首次调用时生成并保存，之后不变
     */
    public synchronized String getUuid() {
        String uuid = SharedPreferenceHelp.getStringFromSharedPreference(context, "data_sdk", "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "data_sdk", "uuid", uuid);
        }
        return uuid;
    }
}
