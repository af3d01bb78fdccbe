/*
 * Parcelable record of a reading-history entry holding a read flag, the FlowNewsinfo, a timestamp
 * and a key. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * the flag as a byte, then the news info, the timestamp and the key. This matters because a Parcel
 * is read back positionally. CREATOR passes parcels to that constructor and builds typed arrays.
 */
package com.alnedex.xiaozhi.user.biz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.FlowNewsinfo;

public class HistoryNews  implements Parcelable {
    public boolean read = false;
    public FlowNewsinfo newsInfo;
    public long timestamp;
    public String key;

    public static final Parcelable.Creator<HistoryNews> CREATOR = new Creator(){
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public HistoryNews parseParcel(Parcel source) {
            return new HistoryNews(source);
        }

        public HistoryNews[] newArrayOf(int size) {
            return new HistoryNews[size];
        }
    };

    protected HistoryNews(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        this.read = in.readByte() != 0;
        // The FlowNewsinfo class loader is passed to rebuild the nested parcelable.
        this.newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
        this.timestamp = in.readLong();
        this.key = in.readString();
    }

    public HistoryNews() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.newsInfo, flags);
        dest.writeLong(this.timestamp);
        dest.writeString(this.key);
    }

}
