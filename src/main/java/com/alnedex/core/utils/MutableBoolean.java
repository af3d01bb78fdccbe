package com.alnedex.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可共享、可修改的 boolean
 */
public class MutableBoolean implements Parcelable {

    public boolean value;

    public MutableBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static final Creator<MutableBoolean> CREATOR = new Creator<MutableBoolean>() {
        @Override
        public MutableBoolean createFromParcel(Parcel in) {
            return new MutableBoolean(in.readByte() != 0);
        }

        @Override
        public MutableBoolean[] newArray(int size) {
            return new MutableBoolean[size];
        }
    };
}
