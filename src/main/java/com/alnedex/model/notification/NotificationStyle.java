/*
 * Holds a notification's display settings (priority, layout and background color) as an immutable
 * value. It can be built from JSON, checked with isValid, and passed between Android components as
 * a Parcelable. fromJson does not fail on missing keys: it fills them with optInt's 0 and
 * optString's empty string. Callers should therefore run isValid before using the result.
 */
package com.alnedex.model.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class NotificationStyle implements Parcelable {

    /**
     * Only these layout values pass isValid, so a JSON object without "layout" yields 0 and is
     * rejected.
     */
    private static final int[] VALID_LAYOUTS = {1, 2, 3, 4};

    private final int priority;

    private final int layout;

    private final String bgColor;

    public NotificationStyle(int priority, int layout, String color) {
        this.priority = priority;
        this.layout = layout;
        this.bgColor = color;
    }

    public int getPriority() {
        return priority;
    }

    public int getLayout() {
        return layout;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isValid() {
        // Example: priority 3 fails the -2..2 range check, while priority 0, layout 2 and color
        // "#FFF" passes. A null or empty color fails through TextUtils.isEmpty.
        return priority >= -2 && priority <= 2 && contains(VALID_LAYOUTS, layout) && !TextUtils.isEmpty(bgColor);
    }

    /**
     * Linear scan of the array; a null or empty array matches no key and returns false.
     */
    private static boolean contains(int[] a, int key) {
        if (a == null || a.length == 0) {
            return false;
        }
        for (int i = 0, size = a.length; i < size; i++) {
            if (key == a[i]) {
                return true;
            }
        }
        return false;
    }

    public static NotificationStyle fromJson(JSONObject json) {
        // A null input yields null rather than an object, so callers must check for null before
        // calling isValid.
        if (json == null) {
            return null;
        }
        return new NotificationStyle(
                json.optInt("priority"),
                json.optInt("layout"),
                json.optString("bg_color"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor (int, int, string), or
        // every later field is misread.
        dest.writeInt(this.priority);
        dest.writeInt(this.layout);
        dest.writeString(this.bgColor);
    }

    protected NotificationStyle(Parcel in) {
        this.priority = in.readInt();
        this.layout = in.readInt();
        this.bgColor = in.readString();
    }

    public static final Creator<NotificationStyle> CREATOR = new Creator<NotificationStyle>() {
        @Override
        public NotificationStyle createFromParcel(Parcel source) {
            return new NotificationStyle(source);
        }

        @Override
        public NotificationStyle[] newArray(int size) {
            return new NotificationStyle[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationStyle{" +
                "priority=" + priority +
                ", layout=" + layout +
                ", color='" + bgColor + '\'' +
                '}';
    }
}
