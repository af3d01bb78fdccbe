/*
 * Holds one list-time report setting, refreshTime, which the parser reads from the switchData
 * object and which is passed around as a Parcelable.
 */
package com.alnedex.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 列表时间上报配置
 */
public class ConfigReportListTime implements Parcelable {

    /**
     * Read from the lower-case key refreshtime; it is 0 when switchData or the key is missing.
     */
    public int refreshTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this one int is parcelled, so the Parcel constructor reads exactly one int.
        dest.writeInt(this.refreshTime);
    }

    public ConfigReportListTime() {
    }

    protected ConfigReportListTime(Parcel in) {
        this.refreshTime = in.readInt();
    }

    public static final Creator<ConfigReportListTime> CREATOR = new Creator<ConfigReportListTime>() {
        @Override
        public ConfigReportListTime createFromParcel(Parcel source) {
            return new ConfigReportListTime(source);
        }

        @Override
        public ConfigReportListTime[] newArray(int size) {
            return new ConfigReportListTime[size];
        }
    };

    public static final class Parser {
        /**
         * 解析 列表时间上报配置
         */
        public static ConfigReportListTime parse(JSONObject data) {
            if (data == null) return null;
            ConfigReportListTime cfg = new ConfigReportListTime();
            try {
                JSONObject switchData = data.optJSONObject("switchData");
                if (switchData != null) {
                    cfg.refreshTime = switchData.optInt("refreshtime");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
