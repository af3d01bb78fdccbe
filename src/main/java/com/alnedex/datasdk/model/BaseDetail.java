package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 详情页列表中一行的基类，viewType / itemType 为行的类型
 */
public class BaseDetail implements Parcelable, Cloneable {
	public int viewType;
	public int itemType;

	public BaseDetail() {
	}

	protected BaseDetail(Parcel in) {
		viewType = in.readInt();
		itemType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序须与 Parcel 构造函数一致
		dest.writeInt(viewType);
		dest.writeInt(itemType);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
