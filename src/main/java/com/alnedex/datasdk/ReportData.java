package com.alnedex.datasdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次上报的数据（表 report_data 的一行）。id 为 0 表示尚未存入数据库。
 */
class ReportData {
    int id;
    /**
     * 触发上报的原因，见 EventTracker.track，不存库
     */
    int reason;
    String productId, promotion, fuid, uid, appVer, sdkVer, apiVer, tk, reportTime, network;
    int sid, seq;
    String imei, aid, brand, model, osv, platform, language, appLan, mcc, mnc, nmcc, nmnc, upack, referrer, data;

    /**
     * 上报请求参数，键名与 report_data 的列名一致
     */
    Map<String, Object> toParams() {
        Map<String, Object> map = new HashMap<>();
        SdkConfig.putParam(map, "product_id", productId, true);
        SdkConfig.putParam(map, "promotion", promotion, true);
        SdkConfig.putParam(map, "fuid", fuid, true);
        SdkConfig.putParam(map, "uid", uid, true);
        SdkConfig.putParam(map, "app_ver", appVer, true);
        SdkConfig.putParam(map, "sdk_ver", sdkVer, true);
        SdkConfig.putParam(map, "api_ver", apiVer, true);
        SdkConfig.putParam(map, "tk", tk, true);
        SdkConfig.putParam(map, "report_time", reportTime, true);
        SdkConfig.putParam(map, "network", network, true);
        SdkConfig.putParam(map, "reason", String.valueOf(reason), true);
        SdkConfig.putParam(map, "sid", String.valueOf(sid), true);
        SdkConfig.putParam(map, "seq", String.valueOf(seq), true);
        SdkConfig.putParam(map, "imei", imei, true);
        SdkConfig.putParam(map, "aid", aid, true);
        SdkConfig.putParam(map, "brand", brand, true);
        SdkConfig.putParam(map, "model", model, true);
        SdkConfig.putParam(map, "osv", osv, true);
        SdkConfig.putParam(map, "platform", platform, true);
        SdkConfig.putParam(map, "language", language, true);
        SdkConfig.putParam(map, "app_lan", appLan, true);
        SdkConfig.putParam(map, "mcc", mcc, false);
        SdkConfig.putParam(map, "mnc", mnc, false);
        SdkConfig.putParam(map, "nmcc", nmcc, false);
        SdkConfig.putParam(map, "nmnc", nmnc, false);
        SdkConfig.putParam(map, "upack", upack, false);
        SdkConfig.putParam(map, "referrer", referrer, false);
        SdkConfig.putParam(map, "data", data, true);
        return map;
    }

    @Override
    public String toString() {
        return "ReportData{id=" + id + ", reason=" + reason + ", sid=" + sid + ", seq=" + seq + ", data=" + data + '}';
    }

    /**
     * build 时 tk、上报时间、网络类型按当前状态取值；从数据库读回的上报再换回保存的值
     */
    static class ReportDataBuilder {
        private final ReportData d = new ReportData();

        ReportDataBuilder(int id, int reason, String productId, String promotion, String uid, String appVer, String apiVer,
                          int sid, int seq, String imei, String aid, String brand, String model, String platform,
                          String appLan, String upack, String data) {
            d.id = id;
            d.reason = reason;
            d.productId = productId;
            d.promotion = promotion;
            d.uid = uid;
            d.appVer = appVer;
            d.apiVer = apiVer;
            d.sid = sid;
            d.seq = seq;
            d.imei = imei;
            d.aid = aid;
            d.brand = brand;
            d.model = model;
            d.platform = platform;
            d.appLan = appLan;
            d.upack = upack;
            d.data = data;
        }

        void setFuid(String fuid) { d.fuid = fuid; }

        void setSdkVer(String sdkVer) { d.sdkVer = sdkVer; }

        void setOsv(String osv) { d.osv = osv; }

        void setLanguage(String language) { d.language = language; }

        void setMcc(String mcc) { d.mcc = mcc; }

        void setMnc(String mnc) { d.mnc = mnc; }

        void setNmcc(String nmcc) { d.nmcc = nmcc; }

        void setNmnc(String nmnc) { d.nmnc = nmnc; }

        void setReferrer(String referrer) { d.referrer = referrer; }

        ReportData build() {
            SdkConfig config = SdkConfig.getInstance();
            d.tk = config.getLtk();
            d.network = config.getNetwork();
            d.reportTime = String.valueOf(System.currentTimeMillis());
            return d;
        }
    }
}
