/*
 * Holds one paragraph of a news detail, which can carry text, an image, a video and a position,
 * and moves between components as a Parcelable. The Parcel constructor reads fields in the same
 * order writeToParcel writes them.
 */
package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 新闻详情段落
 */
public class NewsDetailParagraph implements Parcelable, Serializable{

	private static final long serialVersionUID = 4688028412014473766L;
	public String text;
	public Imgs imgs;
	public VideoInfo video;
	/**
	 * Starts at -1 until a position is assigned.
	 */
	public int position = -1;
	
	public static final Parcelable.Creator<NewsDetailParagraph> CREATOR = new Creator() {
        @Override
		public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return arrayOf(size);
        }

        public NewsDetailParagraph fromParcel(Parcel source) {
            return new NewsDetailParagraph(source);
        }

        public NewsDetailParagraph[] arrayOf(int size) {
            return new NewsDetailParagraph[size];
        }
    };
	        
	protected NewsDetailParagraph(Parcel source) {
		this.text = source.readString();
		// Null imgs or video round-trip as null through writeParcelable and readParcelable.
		this.imgs = source.readParcelable(Imgs.class.getClassLoader());
		this.video = source.readParcelable(VideoInfo.class.getClassLoader());
		this.position = source.readInt();
	}
	
	public NewsDetailParagraph() {
	}

	@Override
	public int describeContents() {
		 return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeParcelable(imgs, flags);
		dest.writeParcelable(video, flags);
		dest.writeInt(position);
	}
}
