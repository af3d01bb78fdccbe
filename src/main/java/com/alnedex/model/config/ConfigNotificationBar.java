/*
 * Holds the notification bar settings, an interval and an info count, which the parser reads from
 * a switchData object and which are passed around as a Parcelable.
 */
package com.alnedex.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 通知栏配置
 */
public class ConfigNotificationBar implements Parcelable {


    public long           intervalTime;
    public int            infoCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long is written before the int, and the Parcel constructor must read them in that
        // same order.
        dest.writeLong(this.intervalTime);
        dest.writeInt(this.infoCount);
    }

    public ConfigNotificationBar() {
    }

    protected ConfigNotificationBar(Parcel in) {
        this.intervalTime = in.readLong();
        this.infoCount = in.readInt();
    }

    public static final Creator<ConfigNotificationBar> CREATOR = new Creator<ConfigNotificationBar>() {
        @Override
        public ConfigNotificationBar createFromParcel(Parcel source) {
            return new ConfigNotificationBar(source);
        }

        @Override
        public ConfigNotificationBar[] newArray(int size) {
            return new ConfigNotificationBar[size];
        }
    };

    public static final class Parser {
        /**
         * 解析 通知栏配置
         */
        public static ConfigNotificationBar parse(JSONObject data) {
            if (data == null) return null;
            ConfigNotificationBar cfg = new ConfigNotificationBar();
            try {
                // Here switchData is a single object, not an array as in the list configs.
                JSONObject switchData = data.optJSONObject("switchData");
                if (switchData != null) {
                    // Both fields stay 0 when switchData is missing or is not an object, or when a
                    // key is absent.
                    cfg.intervalTime = switchData.optLong("intervalTime");
                    cfg.infoCount = switchData.optInt("infoCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
