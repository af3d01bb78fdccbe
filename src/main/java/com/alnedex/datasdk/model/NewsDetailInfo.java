package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯详情，由 NewsDetailParser 从详情接口（或资讯流条目）解析
 */
public class NewsDetailInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	public String serverTime;
	public String upack;
	public String cpack;
	public String publishTime;
	public String shareUrl;
	public String url;
	public String headImage;
	public String title;
	public String source;
	public String tSource;
	public String sourceType;
	public String logoUrl;
	public String htmlParagraphs;
	public String commentCount;//评论数
	public int isCollected;//是否已收藏
	public int allowComment;//是否允许评论
	public int isDisplayAd = 1;//是否显示广告
	public ArrayList<NewsDetailParagraph> paragraphs;
	public SubscriptionStatus subscriptionStatus;
	/**
	 * 1 表示详情页直接使用此对象（收藏列表打开），不序列化
	 */
	public transient int detailMode;

	public NewsDetailInfo() {
	}

	protected NewsDetailInfo(Parcel in) {
		// 顺序须与 writeToParcel 一致
		serverTime = in.readString();
		upack = in.readString();
		cpack = in.readString();
		publishTime = in.readString();
		shareUrl = in.readString();
		url = in.readString();
		headImage = in.readString();
		title = in.readString();
		source = in.readString();
		tSource = in.readString();
		sourceType = in.readString();
		logoUrl = in.readString();
		htmlParagraphs = in.readString();
		commentCount = in.readString();
		isCollected = in.readInt();
		allowComment = in.readInt();
		isDisplayAd = in.readInt();
		paragraphs = in.createTypedArrayList(NewsDetailParagraph.CREATOR);
		subscriptionStatus = in.readParcelable(SubscriptionStatus.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverTime);
		dest.writeString(upack);
		dest.writeString(cpack);
		dest.writeString(publishTime);
		dest.writeString(shareUrl);
		dest.writeString(url);
		dest.writeString(headImage);
		dest.writeString(title);
		dest.writeString(source);
		dest.writeString(tSource);
		dest.writeString(sourceType);
		dest.writeString(logoUrl);
		dest.writeString(htmlParagraphs);
		dest.writeString(commentCount);
		dest.writeInt(isCollected);
		dest.writeInt(allowComment);
		dest.writeInt(isDisplayAd);
		dest.writeTypedList(paragraphs);
		dest.writeParcelable(subscriptionStatus, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NewsDetailInfo> CREATOR = new Creator<NewsDetailInfo>() {
		@Override
		public NewsDetailInfo createFromParcel(Parcel in) {
			return new NewsDetailInfo(in);
		}

		@Override
		public NewsDetailInfo[] newArray(int size) {
			return new NewsDetailInfo[size];
		}
	};
}
