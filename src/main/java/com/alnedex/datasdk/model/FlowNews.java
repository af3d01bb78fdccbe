/*
 * Holds one page of a news feed: parse turns a server JSON response into a list of valid items, a
 * reset flag and a collect id. The Parcelable methods carry the same three fields between Android
 * components in a fixed order.
 */
package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowNews implements Parcelable, Serializable {
    public static final long serialVersionUID = -3398600581972195612L;
    // 存放从返回的新闻数据的列表
    public ArrayList<FlowNewsinfo> newsList;
    public boolean reset;
    public String lastCollectId = "";

    /**
     * Starts with an empty list so that parse returns a usable object even when the response has
     * no data array.
     */
    private FlowNews() {
        newsList = new ArrayList<FlowNewsinfo>();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads the parcel.
     */
    public FlowNews(Parcel parcel) {

        newsList = parcel.readArrayList(FlowNewsinfo.class.getClassLoader());
        reset = parcel.readInt() != 0;
        lastCollectId = parcel.readString();
    }

    public static FlowNews parse(JSONObject json, String scenario) {
        FlowNews flowNews = new FlowNews();

        long serverTime = json.optLong("server_time");
        // Only the string "1" sets reset; a missing key gives "" from optString and leaves it
        // false. A missing server_time gives 0, and items that are null or fail checkValid(true)
        // are dropped.
        flowNews.reset = "1".equals(json.optString("reset"));
        flowNews.lastCollectId = json.optString("last_collect_id");
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            flowNews.newsList = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                FlowNewsinfo item = FlowNewsinfo.FlowNewsinfoJsonParser.parse(jsonArray.optJSONObject(i));
                if (item != null && item.checkValid(true)) {
                    item.serverTime = serverTime;
                    item.scenario = scenario;
                    flowNews.newsList.add(item);
                }
            }
        }

        return flowNews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeList(newsList);
        parcel.writeInt(reset ? 1 : 0);
        parcel.writeString(lastCollectId);
    }

    public static final Creator<FlowNews> CREATOR = new Creator<FlowNews>() {
        @Override
        public FlowNews createFromParcel(Parcel parcel) {
            return new FlowNews(parcel);
        }

        @Override
        public FlowNews[] newArray(int size) {
            return new FlowNews[size];
        }
    };
}
