/*
 * Holds an ad's link URL and media name, read from the "link_type_obj" JSON object and carried
 * inside Ads when that is parcelled or serialized. parseJson returns null when the object is
 * absent, and the ad manager checks for that before opening a link.
 */
package com.misadex.malacca.Ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class LinkTypeObj implements Parcelable, Serializable {
    private static final long serialVersionUID = 9064739731038635446L;

    public String url;
    public String mediaName;

    public static LinkTypeObj parseJson(JSONObject json) {
        LinkTypeObj linkTypeObj = null;
        if (json != null) {
            linkTypeObj = new LinkTypeObj();
            linkTypeObj.url = json.optString("url");
            linkTypeObj.mediaName = json.optString("mediaName");
        }
        return linkTypeObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes url then mediaName. The Parcel constructor reads them back in that order, so the two
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mediaName);
    }

    public LinkTypeObj() {
    }

    protected LinkTypeObj(Parcel in) {
        url = in.readString();
        mediaName = in.readString();
    }

    public static final Creator<LinkTypeObj> CREATOR = new Creator<LinkTypeObj>() {
        @Override
        public LinkTypeObj createFromParcel(Parcel in) {
            return new LinkTypeObj(in);
        }

        @Override
        public LinkTypeObj[] newArray(int size) {
            return new LinkTypeObj[size];
        }
    };
}
