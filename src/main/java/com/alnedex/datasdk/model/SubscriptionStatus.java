/*
 * Describes a publisher's subscription state. parse creates it from JSON only when subscribing is
 * allowed, and the Parcel constructor rebuilds it in the order writeToParcel writes it. The
 * constructor is private, so parsing and unparcelling are the only ways shown to create one.
 */
package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订阅状态对象
 */
public class SubscriptionStatus implements Parcelable, Serializable {

	/**
	 * 是否允许订阅
	 */
	private boolean canBeSubscribed;

	/**
	 * 是否已订阅
	 */
	private boolean subscribed;

	/**
	 * 对应logo地址
	 */
	private String logoUrl;

	/**
	 * 描述文字
	 */
	private String description;

	/**
	 * 粉丝数量
	 */
	private int followerCount;

	/**
	 * Private, so outside code obtains instances only from parse or CREATOR.
	 */
	private SubscriptionStatus() {
		super();
	}

	public boolean getCanBeSubscribed() {
		return canBeSubscribed;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int count) {
		this.followerCount = count;
	}

	/**
	 * Returns null for null or empty JSON, and when can_be_subscribed is missing or not 1, so
	 * every parsed instance has canBeSubscribed true. A missing is_subscribed defaults to -1 and
	 * reads as not subscribed. Missing logo_url or description become "", and a missing
	 * follower_count becomes 0.
	 */
	public static SubscriptionStatus parse(JSONObject json) {
		SubscriptionStatus target = null;
		if (json == null || json.length() == 0) {
			return target;
		}

		int canBeSubscribed = json.optInt("can_be_subscribed", -1);
		if (canBeSubscribed == 1) {
			target = new SubscriptionStatus();
			target.canBeSubscribed = canBeSubscribed == 1;
			target.subscribed =  json.optInt("is_subscribed", -1) == 1;
			target.logoUrl = json.optString("logo_url");
			target.description = json.optString("description");
			target.followerCount = json.optInt("follower_count");
		}

		return target;
	}

	/**
	 * 是否是有效的订阅信息
	 */
	public boolean isValidSubscription() {
		// A parsed object with can_be_subscribed 1, a logo_url and no follower_count passes,
		// because the count defaults to 0. A negative count from the server or setFollowerCount
		// fails.
		return this.canBeSubscribed
				&& !TextUtils.isEmpty(this.logoUrl)
				&& this.followerCount >= 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as one byte each, and the order must match the Parcel constructor.
		dest.writeByte(this.canBeSubscribed ? (byte) 1 : (byte) 0);
		dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
		dest.writeString(this.logoUrl);
		dest.writeString(this.description);
		dest.writeInt(this.followerCount);
	}

	protected SubscriptionStatus(Parcel in) {
		this.canBeSubscribed = in.readByte() != 0;
		this.subscribed = in.readByte() != 0;
		this.logoUrl = in.readString();
		this.description = in.readString();
		this.followerCount = in.readInt();
	}

	public static final Parcelable.Creator<SubscriptionStatus> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return arrayOf(size);
		}

		public SubscriptionStatus fromParcel(Parcel source) {
			return new SubscriptionStatus(source);
		}

		public SubscriptionStatus[] arrayOf(int size) {
			return new SubscriptionStatus[size];
		}
	};

	@Override
	public String toString() {
		return "SubscriptionStatus{" +
				"canBeSubscribed=" + canBeSubscribed +
				", isSubscribed=" + subscribed +
				", logoUrl='" + logoUrl + '\'' +
				", description='" + description + '\'' +
				", followerCount=" + followerCount +
				'}';
	}
}
