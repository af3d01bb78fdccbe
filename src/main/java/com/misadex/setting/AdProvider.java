/*
 * Holds one ad network entry within a placement, parsed from JSON and passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel serialize all six fields,
 * and Android rebuilds instances through CREATOR. AdProviderParser reads adTtl as seconds and
 * stores ttl in milliseconds. It defaults the width-to-height ratio to "320:50", which
 * AdConfig.parseWidthRatio splits into {320, 50}.
 */
package com.misadex.setting;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdProvider implements Parcelable{
    public String adProviderName;
    public String adUnitId;
    public int adType;
    public int display;
    public long ttl;
    public String adWidthRatioHeight;

    /**
     * Used by the JSON parser; every field starts as null or 0 until the parser sets it.
     */
    public AdProvider() {}

    /**
     * Reads the six fields in the exact order writeToParcel writes them, so both methods must
     * change together.
     */
    protected AdProvider(Parcel in) {
        adProviderName = in.readString();
        adUnitId = in.readString();
        adType = in.readInt();
        display = in.readInt();
        ttl = in.readLong();
        adWidthRatioHeight = in.readString();
    }

    @Override
    public String toString() {
        // adWidthRatioHeight is not included in this text.
        return "AdProvider{" +
                "adProviderName='" + adProviderName + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", adType=" + adType +
                ", display=" + display +
                ", ttl=" + ttl +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adProviderName);
        dest.writeString(adUnitId);
        dest.writeInt(adType);
        dest.writeInt(display);
        dest.writeLong(ttl);
        dest.writeString(adWidthRatioHeight);
    }

    public static final Creator<AdProvider> CREATOR = new Creator<AdProvider>() {
        @Override
        public AdProvider createFromParcel(Parcel in) {
            return new AdProvider(in);
        }

        @Override
        public AdProvider[] newArray(int size) {
            return new AdProvider[size];
        }
    };

    public static final class AdProviderParser {
        public static AdProvider parse(JSONObject json) {
            if(json != null) {
                try {
                    AdProvider ad = new AdProvider();
                    ad.adProviderName = json.optString("adProviderName", "");
                    ad.adUnitId = json.optString("adUnitId", "");
                    ad.adType = json.optInt("adType");
                    ad.display = json.optInt("display");
                    // adTtl 30 becomes 30000. A missing adTtl gives 0 and "-1" gives -1000, and
                    // AdConfig.getProviderTtl replaces both with one hour.
                    ad.ttl = json.optLong("adTtl") * 1000; // 毫秒
                    // Only the key "adWidthRatioHeigh" is read; when it is absent the value is
                    // "320:50".
                    ad.adWidthRatioHeight = json.optString("adWidthRatioHeigh", "320:50");
                    return ad;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
