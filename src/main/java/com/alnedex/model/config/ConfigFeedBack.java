/*
 * Holds the feedback configuration as a list of items, built from a JSON object by the nested
 * parser and passed between Android components as a Parcelable. Parser.parse reads the switchData
 * array into FeedBackCfgItem objects. writeToParcel and the Parcel constructors then move the same
 * list, with each item writing and reading its four fields in one fixed order.
 */
package com.alnedex.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *         反馈配置
 */
public class ConfigFeedBack implements Parcelable {

    /**
     * Null when parse found no switchData array or found an empty one; otherwise it has one item
     * per array element, in array order.
     */
    public ArrayList<FeedBackCfgItem> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList also accepts a null list, and createTypedArrayList in the Parcel
        // constructor then returns null, so a config with no items keeps a null list after the
        // round trip.
        dest.writeTypedList(items);
    }

    public static class FeedBackCfgItem implements Parcelable {
        public int          id;
        public String       name;
        public int          req;
        public String       remark;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order id, name, req, remark must match the reads in the Parcel constructor;
            // changing one side alone shifts every later field.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.req);
            dest.writeString(this.remark);
        }

        public FeedBackCfgItem() {
        }

        protected FeedBackCfgItem(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.req = in.readInt();
            this.remark = in.readString();
        }

        public static final Creator<FeedBackCfgItem> CREATOR = new Creator<FeedBackCfgItem>() {
            @Override
            public FeedBackCfgItem createFromParcel(Parcel source) {
                return new FeedBackCfgItem(source);
            }

            @Override
            public FeedBackCfgItem[] newArray(int size) {
                return new FeedBackCfgItem[size];
            }
        };
    }

    public ConfigFeedBack() {
    }

    protected ConfigFeedBack(Parcel in) {
        this.items = in.createTypedArrayList(FeedBackCfgItem.CREATOR);
    }

    public static final Creator<ConfigFeedBack> CREATOR = new Creator<ConfigFeedBack>() {
        @Override
        public ConfigFeedBack createFromParcel(Parcel source) {
            return new ConfigFeedBack(source);
        }

        @Override
        public ConfigFeedBack[] newArray(int size) {
            return new ConfigFeedBack[size];
        }
    };

    public static final class Parser{
        /**
         *  解析反馈配置
         */
        public static ConfigFeedBack parse(JSONObject data) {
            if (data == null) return null;
            ConfigFeedBack cfg = new ConfigFeedBack();
            try {
                // optJSONArray gives null when the key is missing or is not an array, and items
                // then stays null.
                JSONArray items = data.optJSONArray("switchData");
                if (items != null) {
                    int count = items.length();
                    if (count > 0) {
                        cfg.items = new ArrayList<FeedBackCfgItem>(count);
                        for (int i = 0; i < count; i++) {
                            // getJSONObject throws if an element is not an object; the catch below
                            // then ends the loop, and the config keeps only the items added before
                            // it.
                            JSONObject item = items.getJSONObject(i);
                            FeedBackCfgItem cfgItem = new FeedBackCfgItem();

                            // A missing id or req becomes 0 and a missing name becomes ""; remark
                            // is never read from the JSON and is always set to "".
                            cfgItem.id = item.optInt("id");
                            cfgItem.name = item.optString("name", "");
                            cfgItem.req = item.optInt("req");
                            cfgItem.remark = "";

                            cfg.items.add(cfgItem);
                        }
                    }
                }
            } catch (Exception e)  {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
