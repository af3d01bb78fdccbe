package com.alnedex.model.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 升级信息，由 VersionDataCodec 与 JSON 互转
 */
public class VersionData implements Parcelable {
    /**
     * updateChannel：0 下载 APK 升级，1 跳转 Google Play（thru_store）
     */
    public static final int CHANNEL_APK = 0;
    public static final int CHANNEL_GP = 1;
    /**
     * updateType：1 强制，2 提示，3 应用市场，4 标签提示
     */
    public static final int TYPE_MARKET = 3;

    public String targetVersion;
    public String desc;
    public int updateType;
    public String md5;
    public String size;
    public String url;
    public int versionCode;
    public int updateChannel;
    public String title;

    public VersionData() {
    }

    protected VersionData(Parcel in) {
        targetVersion = in.readString();
        desc = in.readString();
        updateType = in.readInt();
        md5 = in.readString();
        size = in.readString();
        url = in.readString();
        versionCode = in.readInt();
        updateChannel = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 Parcel 构造函数一致
        dest.writeString(targetVersion);
        dest.writeString(desc);
        dest.writeInt(updateType);
        dest.writeString(md5);
        dest.writeString(size);
        dest.writeString(url);
        dest.writeInt(versionCode);
        dest.writeInt(updateChannel);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersionData> CREATOR = new Creator<VersionData>() {
        @Override
        public VersionData createFromParcel(Parcel in) {
            return new VersionData(in);
        }

        @Override
        public VersionData[] newArray(int size) {
            return new VersionData[size];
        }
    };
}
