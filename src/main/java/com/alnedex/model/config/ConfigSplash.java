/*
 * Holds splash images, each with effective and invalid times and a picture URL, parsed from a
 * switchData array and passed between Android components through Parcel. The outer list and each
 * ConfigImageInfo write and read their fields in the same order, and getCachePath gives the local
 * file path a picture URL maps to.
 */
package com.alnedex.model.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigSplash implements Parcelable {

    public ArrayList<ConfigImageInfo> images;

    public ConfigSplash() {
    }

    /**
     * Names the cached file by the MD5 of url under files/config, so each URL maps to one fixed
     * path whatever characters it contains.
     */
    public static String getCachePath(Context ctx, String url) {
        return ctx.getFilesDir().getPath() + "/config/" + MD5Util.getMD5(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with createTypedArrayList in the Parcel constructor; a null images list
        // is read back as null.
        dest.writeTypedList(this.images);
    }

    protected ConfigSplash(Parcel in) {
        this.images = in.createTypedArrayList(ConfigImageInfo.CREATOR);
    }

    public static final Creator<ConfigSplash> CREATOR = new Creator<ConfigSplash>() {
        @Override
        public ConfigSplash createFromParcel(Parcel source) {
            return new ConfigSplash(source);
        }

        @Override
        public ConfigSplash[] newArray(int size) {
            return new ConfigSplash[size];
        }
    };

    public final static class SplashParser {

        /**
         * Returns null only for null json; otherwise an object whose images stay null when
         * switchData is missing or empty. A non-object element throws inside the loop, and the
         * catch returns the images added before it.
         */
        public static ConfigSplash parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            ConfigSplash retValue = new ConfigSplash();
            try {
                JSONArray arr = json.optJSONArray("switchData");
                if (arr != null) {
                    int count = arr.length();
                    if (count > 0) {
                        retValue.images = new ArrayList<ConfigImageInfo>(count);
                        for (int i = 0; i < count; i++) {
                            JSONObject data = arr.getJSONObject(i);
                            ConfigImageInfo img = new ConfigImageInfo();
                            // Missing times read as 0 and a missing picurl as an empty string.
                            img.effectiveTime = data.optLong("effectiveTime");
                            img.invalidTime = data.optLong("invalidTime");
                            img.picUrl = data.optString("picurl", "");
                            retValue.images.add(img);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retValue;
        }
    }

    public static class ConfigImageInfo implements Parcelable {
        public long effectiveTime;
        public long invalidTime;
        public String picUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor: effectiveTime, invalidTime, then
            // picUrl.
            dest.writeLong(this.effectiveTime);
            dest.writeLong(this.invalidTime);
            dest.writeString(this.picUrl);
        }

        public ConfigImageInfo() {
        }

        protected ConfigImageInfo(Parcel in) {
            this.effectiveTime = in.readLong();
            this.invalidTime = in.readLong();
            this.picUrl = in.readString();
        }

        public static final Creator<ConfigImageInfo> CREATOR = new Creator<ConfigImageInfo>() {
            @Override
            public ConfigImageInfo createFromParcel(Parcel source) {
                return new ConfigImageInfo(source);
            }

            @Override
            public ConfigImageInfo[] newArray(int size) {
                return new ConfigImageInfo[size];
            }
        };
    }

}
