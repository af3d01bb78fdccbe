/*
 * Holds one heartbeat report setting, aliveTime, which the parser reads from the switchData object
 * and which is passed around as a Parcelable.
 */
package com.alnedex.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 心跳上报配置
 */
public class ConfigReportAlive implements Parcelable {

    /**
     * Read from the lower-case key alivetime; it is 0 when switchData or the key is missing.
     */
    public long aliveTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this one field is parcelled, so the Parcel constructor reads exactly one long.
        dest.writeLong(this.aliveTime);
    }

    public ConfigReportAlive() {
    }

    protected ConfigReportAlive(Parcel in) {
        this.aliveTime = in.readLong();
    }

    public static final Creator<ConfigReportAlive> CREATOR = new Creator<ConfigReportAlive>() {
        @Override
        public ConfigReportAlive createFromParcel(Parcel source) {
            return new ConfigReportAlive(source);
        }

        @Override
        public ConfigReportAlive[] newArray(int size) {
            return new ConfigReportAlive[size];
        }
    };

    public static final class Parser {
        /**
         * 解析 心跳上报配置
         */
        public static ConfigReportAlive parse(JSONObject data) {
            if (data == null) return null;
            ConfigReportAlive cfg = new ConfigReportAlive();
            try {
                JSONObject switchData = data.optJSONObject("switchData");
                if (switchData != null) {
                    cfg.aliveTime = switchData.optLong("alivetime");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
