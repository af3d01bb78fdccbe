/*
 * Holds one subscribable source, built from JSON by parse and passed between components as a
 * Parcelable or Serializable. parse reads every field with opt getters, so missing keys become
 * empty strings, zero or false instead of throwing, and parseList drops entries that fail isValid.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.alnedex.xiaozhi.subscription.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subscription implements Parcelable, Serializable {

    private String source;
    private List<String> sourceTypes;
    /**
     * status is only parsed and carried through parcels; no getter reads it.
     */
    private int status;
    private boolean subscribed;
    private String logoUrl;
    private String description;
    private String backgroundImageUrl;
    private int followersCount;

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    /**
     * Instances come only from parse and the parcel constructor.
     */
    private Subscription() {
    }

    /**
     * Reads in the same order and types as writeToParcel; reordering either side shifts every
     * later field.
     */
    protected Subscription(Parcel in) {
        source = in.readString();
        sourceTypes = in.createStringArrayList();
        status = in.readInt();
        subscribed = in.readByte() != 0;
        logoUrl = in.readString();
        description = in.readString();
        backgroundImageUrl = in.readString();
        followersCount = in.readInt();
    }

    public static Subscription parse(JSONObject jo) {
        // null or {} gives null, which parseList skips.
        if (jo == null || jo.length() == 0) {
            return null;
        }

        Subscription subscription = new Subscription();
        subscription.source = jo.optString("source");

        JSONArray sourceTypeArray = jo.optJSONArray("sourceTypes");
        // Without a sourceTypes array the field stays null; Parcel writes a null list as -1 and
        // createStringArrayList turns that back into null, so the null survives a round trip.
        if (sourceTypeArray != null) {
            int length = sourceTypeArray.length();
            subscription.sourceTypes = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                subscription.sourceTypes.add(sourceTypeArray.optString(i));
            }
        }

        subscription.status = jo.optInt("status");
        subscription.subscribed = jo.optBoolean("isSubscribed");
        subscription.logoUrl = jo.optString("logoUrl");
        subscription.description = jo.optString("description");
        subscription.backgroundImageUrl = jo.optString("backgroundImageUrl");
        subscription.followersCount = jo.optInt("followersCount");
        return subscription;
    }

    public static List<Subscription> parseList(JSONArray ja) {
        List<Subscription> subscriptions;
        // Never returns null: a missing or empty array gives an empty list.
        if (ja == null || ja.length() == 0) {
            subscriptions = new ArrayList<>();
        } else {
            int length = ja.length();
            subscriptions = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                Subscription subscription = parse(ja.optJSONObject(i));
                // E.g. [{}, {"source":"a","logoUrl":"u"}] keeps one item: {} parses to null, while
                // the second passes isValid with followersCount defaulting to 0.
                if (subscription != null && subscription.isValid()) {
                    subscriptions.add(subscription);
                }
            }
        }

        return subscriptions;
    }

    public String getSource() {
        return source;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public boolean isValid() {
        // Missing source or logoUrl read as empty strings and fail here, as does a negative count
        // such as -1.
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(logoUrl) && followersCount >= 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeStringList(sourceTypes);
        dest.writeInt(status);
        // The boolean travels as byte 1 or 0; the parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeString(logoUrl);
        dest.writeString(description);
        dest.writeString(backgroundImageUrl);
        dest.writeInt(followersCount);
    }
}
