package com.misadex.malacca.Ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One tracker of an ad: type "1" is an impression, "2" a click; paramFlag "1" asks for scenario and event
 * time to be appended to url.
 */
public class EventTrack implements Parcelable, Serializable {
    private static final long serialVersionUID = 3254310837613394285L;
    public String type;
    public String url;
    public String paramFlag;

    /**
     * Returns null, not an empty list, for a null or empty array, like AdImage.parseImages.
     */
    public static List<EventTrack> parseEventTracks(JSONArray array) {
        List<EventTrack> tracks = null;
        if (array != null && array.length() > 0) {
            tracks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                EventTrack track = new EventTrack();
                try {
                    track.type = array.getJSONObject(i).optString("type");
                    track.url = array.getJSONObject(i).optString("url");
                    track.paramFlag = array.getJSONObject(i).optString("param_flag");
                } catch (JSONException e) {
                    LogFactory.createLog().e(e.toString());
                }
                tracks.add(track);
            }
        }
        return tracks;
    }

    public EventTrack() {
    }

    protected EventTrack(Parcel in) {
        type = in.readString();
        url = in.readString();
        paramFlag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(paramFlag);
    }

    public static final Creator<EventTrack> CREATOR = new Creator<EventTrack>() {
        @Override
        public EventTrack createFromParcel(Parcel in) {
            return new EventTrack(in);
        }

        @Override
        public EventTrack[] newArray(int size) {
            return new EventTrack[size];
        }
    };
}
