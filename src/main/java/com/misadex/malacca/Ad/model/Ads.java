/*
 * Represents one ad parsed from the server's JSON, with its images, trackers and link, and can
 * travel between components as a Parcelable or Serializable. parseAdList turns the response's ads
 * string into a list by calling parseAd on each object. parseAd also derives the hex display flags
 * and the lifetime in milliseconds. isExpired compares that lifetime with the age measured from
 * serverTime.
 */
package com.misadex.malacca.Ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads implements Parcelable, Serializable {
    private static final long serialVersionUID = -5928884796883068194L;
    public String adId;
    public String adSource;
    public String desc;
    public String title;
    public String logo;
    public String cta;
    /**
     * Lifetime in ms. It comes from "ttl" in seconds, or parseAd derives it when that is missing
     * or not positive.
     */
    public long ttlMillis;
    public String platformIcon;
    public String flag;
    public String adspaceType;
    /**
     * Delay in ms from "edmms" that scheduleShow waits before reporting a show.
     */
    public int showDelay;
    public int displayTime;
    public int displayFlags;
    public int slotId;
    public String linkType;
    public LinkTypeObj linkObj;
    public List<AdImage> images;
    public List<EventTrack> eventTracks;
    /**
     * Set true by the manager's reportShow; parseAd leaves it false.
     */
    public boolean shown = false;
    public boolean clicked = false;
    /**
     * Milliseconds, compared directly with the device clock. It defaults to the device time at
     * parse when "server_time" is absent.
     */
    public long serverTime;
    public long beginTime;
    /**
     * Treated as seconds: parseAd multiplies it by 1000 before comparing it with the clock in ms.
     */
    public long endTime;

    public String sizeType;
    public String offlineAdTypes;
    public String adrMs;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both, or every later field is read from the wrong position.
     */
    protected Ads(Parcel in) {
        adId = in.readString();
        adSource = in.readString();
        images = new ArrayList<>();
        in.readList(images, AdImage.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
        logo = in.readString();
        cta = in.readString();
        ttlMillis = in.readLong();
        platformIcon = in.readString();
        showDelay = in.readInt();
        linkObj = in.readParcelable(LinkTypeObj.class.getClassLoader());
        linkType = in.readString();
        adspaceType = in.readString();
        displayFlags = in.readInt();
        eventTracks = in.createTypedArrayList(EventTrack.CREATOR);
        flag = in.readString();
        adrMs = in.readString();
        offlineAdTypes = in.readString();
        sizeType = in.readString();
        shown = in.readByte() != 0;
        clicked = in.readByte() != 0;
        serverTime = in.readLong();
        beginTime = in.readLong();
        endTime = in.readLong();
        displayTime = in.readInt();
        slotId = in.readInt();
    }

    public Ads() {
    }

    /**
     * Accepts hex with or without a 0x or 0X prefix, e.g. "0x1F" gives 31. Empty, null or
     * unparseable input returns 0, as does a value above Integer.MAX_VALUE such as "0x80000000".
     */
    public static int parseHexInt(String str) {
        int value = 0;
        try {
            if (!TextUtils.isEmpty(str)) {
                value = Integer.valueOf(str.replace("0x", "").replace("0X", ""), 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Never returns null. Malformed JSON gives an empty list, and elements that are not objects
     * are skipped, so the list can be shorter than the array.
     */
    public static List<Ads> parseAdList(String adStr) {
        List<Ads> adsList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(adStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Ads ads = parseAd(object);
                adsList.add(ads);
            }
        } catch (JSONException e) {
            LogFactory.createLog().e(e.toString());
        }
        return adsList;
    }

    /**
     * The opt getters turn missing strings into empty strings and missing numbers into 0. images
     * comes back null for a missing or empty "imgs", and linkObj is null without "link_type_obj".
     */
    public static Ads parseAd(JSONObject object) {
        Ads ads = new Ads();
        ads.adId = object.optString("ad_id");
        ads.adSource = object.optString("ad_src");
        ads.title = object.optString("title");
        ads.desc = object.optString("desc");
        ads.logo = object.optString("logo");
        ads.cta = object.optString("cta");
        // ttl arrives in seconds, e.g. 30 becomes 30000 ms.
        ads.ttlMillis = object.optLong("ttl") * 1000;
        ads.platformIcon = object.optString("platform_icon");
        ads.showDelay = object.optInt("edmms");
        ads.linkType = object.optString("link_type");
        ads.adspaceType = object.optString("adspace_type");
        ads.displayFlags =parseHexInt(object.optString("display"));
        ads.slotId = object.optInt("slot_id");
        ads.flag = object.optString("flag");
        ads.adrMs = object.optString("adr_ms");
        ads.offlineAdTypes = object.optString("offline_ad_types");
        ads.sizeType = object.optString("size_type");

        ads.images = AdImage.parseImages(object.optJSONArray("imgs"));
        ads.eventTracks = EventTrack.parseEventTracks(object.optJSONArray("event_track"));
        ads.linkObj = LinkTypeObj.parseJson(object.optJSONObject("link_type_obj"));

        ads.serverTime = object.optLong("server_time", System.currentTimeMillis());
        ads.beginTime = object.optLong("begin_time");
        ads.endTime = object.optLong("end_time");
        ads.displayTime = object.optInt("display_time");

        // Without a ttl, the ad lives until its end time, or one hour if that has passed
        if (ads.ttlMillis <= 0) {
            // An end_time 100 s after now gives about 100000 ms. An end_time of 0, or one already
            // past, gives a value of 0 or less and so the one-hour default.
            long ttl = ads.endTime * 1000 - System.currentTimeMillis();
            if (ttl > 0) {
                ads.ttlMillis = ttl;
            } else {
                ads.ttlMillis = 3600000;
            }
        }

        return ads;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(adSource);
        dest.writeList(images);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(logo);
        dest.writeString(cta);
        dest.writeLong(ttlMillis);
        dest.writeString(platformIcon);
        dest.writeInt(showDelay);
        dest.writeParcelable(linkObj, flags);
        dest.writeString(linkType);
        dest.writeString(adspaceType);
        dest.writeInt(displayFlags);
        dest.writeTypedList(eventTracks);
        dest.writeString(flag);
        dest.writeString(adrMs);
        dest.writeString(offlineAdTypes);
        dest.writeString(sizeType);
        dest.writeByte((byte) (shown ? 1 : 0));
        dest.writeByte((byte) (clicked ? 1 : 0));
        dest.writeLong(serverTime);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(displayTime);
        dest.writeInt(slotId);
    }

    public static final Creator<Ads> CREATOR = new Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel in) {
            return new Ads(in);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };

    /**
     * Splits offlineAdTypes on commas and matches by substring, so type "ab" matches an entry
     * "abc". A null or empty type, or null offlineAdTypes, gives false.
     */
    public boolean supportsOfflineType(String type) {
        boolean supports = false;
        if (offlineAdTypes != null && type != null && !type.equalsIgnoreCase("")){
            String[] types = offlineAdTypes.split(",");
            for (String adType : types) {
                if (adType.contains(type)) {
                    supports = true;
                    break;
                }
            }
        }
        return supports;
    }

    /**
     * Uses the absolute difference, so a serverTime ahead of the device clock by more than
     * ttlMillis also counts as expired.
     */
    public boolean isExpired() {
        return Math.abs(System.currentTimeMillis() - serverTime) > ttlMillis;
    }

}
