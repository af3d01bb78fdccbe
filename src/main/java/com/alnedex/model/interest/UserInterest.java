package com.alnedex.model.interest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个频道（兴趣）标签，JSON 键见 InterestChannelManager：id、name、scenario、seq、flag、sicon、unsicon、adUnitId
 */
public class UserInterest implements Parcelable {
    public int id;
    public String name;
    public String scenario;
    public int seq;
    /**
     * 红点状态，0 为无
     */
    public int flag;
    public String selectedIcon;
    public String unselectedIcon;
    public String adUnitId;
    /**
     * 视频频道，由 VideoFragment 设置
     */
    public boolean isVideo;

    public UserInterest() {
    }

    public UserInterest(int id, String name, String scenario, int flag) {
        this.id = id;
        this.name = name;
        this.scenario = scenario;
        this.flag = flag;
    }

    protected UserInterest(Parcel in) {
        id = in.readInt();
        name = in.readString();
        scenario = in.readString();
        seq = in.readInt();
        flag = in.readInt();
        selectedIcon = in.readString();
        unselectedIcon = in.readString();
        adUnitId = in.readString();
        isVideo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 Parcel 构造函数一致
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(scenario);
        dest.writeInt(seq);
        dest.writeInt(flag);
        dest.writeString(selectedIcon);
        dest.writeString(unselectedIcon);
        dest.writeString(adUnitId);
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInterest> CREATOR = new Creator<UserInterest>() {
        @Override
        public UserInterest createFromParcel(Parcel in) {
            return new UserInterest(in);
        }

        @Override
        public UserInterest[] newArray(int size) {
            return new UserInterest[size];
        }
    };
}
