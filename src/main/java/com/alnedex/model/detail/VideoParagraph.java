/*
 * Holds one paragraph of a video detail: its text with optional images and video info. It can
 * travel in a Parcel or through Java serialization, and writeToParcel and the Parcel constructor
 * handle text, imgs and videoInfo in the same order.
 */
package com.alnedex.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.VideoInfo;

import java.io.Serializable;

public class VideoParagraph implements Parcelable, Serializable {

    public static final Creator<VideoParagraph> CREATOR = new Creator<VideoParagraph>() {
        @Override
        public VideoParagraph createFromParcel(Parcel parcel) {
            return new VideoParagraph(parcel);
        }

        @Override
        public VideoParagraph[] newArray(int i) {
            return new VideoParagraph[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // writeParcelable records each value's class name, so the constructor must read with class
        // loaders that can load Imgs and VideoInfo; a null value is written and read back as null.
        dest.writeParcelable(imgs, flags);
        dest.writeParcelable(videoInfo, flags);
    }

    /**
     * 段落文字
     */
    public String text;

    public Imgs imgs;
    public VideoInfo videoInfo;

    public VideoParagraph() {
    }

    /**
     * Reads text, imgs and videoInfo in the order writeToParcel wrote them; changing one side
     * alone breaks every later read.
     */
    protected VideoParagraph(Parcel in) {
        this.text = in.readString();

        this.imgs = in.readParcelable(Imgs.class.getClassLoader());
        this.videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    }
}
