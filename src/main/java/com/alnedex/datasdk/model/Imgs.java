/*
 * Describes one image: the JSON parser reads its size, format and URLs, takes an id from the id=
 * query value of img_url, then fills null strings with "". Instances cross Android components
 * through writeToParcel and the Parcel constructor in one fixed field order, and copy makes a
 * field-by-field clone.
 */
package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class Imgs implements Parcelable, Serializable,Cloneable{
	private static final long serialVersionUID = 1L;
	public String imgId; //图片id
	public String format; //格式
	public int width; //宽
	public int height; //高
	public String imgUrl;//图片链接
	public String surl;
	public String extraUrl;
	public boolean flag;

	public Imgs() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor; flag goes as one byte.
		dest.writeString(imgId);
		dest.writeString(format);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(imgUrl);
		dest.writeString(surl);
		dest.writeString(extraUrl);
		dest.writeByte((byte) (flag ? 1 : 0));
	}

	public static final Creator<Imgs> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return arrayOf(size);
		}

		public Imgs fromParcel(Parcel source) {
			return new Imgs(source);
		}

		public Imgs[] arrayOf(int size) {
			return new Imgs[size];
		}
	};

	protected Imgs(Parcel in) {
		this.imgId = in.readString();
		this.format = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.imgUrl = in.readString();
		this.surl = in.readString();
		this.extraUrl = in.readString();
		this.flag = in.readByte() != 0;
	}

	/**
	 * Implementing Cloneable lets Object.clone succeed; if it still threw, null is returned.
	 */
	public Imgs copy() {
		Imgs obj = null;
		try {
			obj =  (Imgs) super.clone();
		}
		catch(CloneNotSupportedException e) {
		}
			
		return obj;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {		
		return copy();
	}
	
	public static final class ImgsJsonParser {
		
		public static Imgs parse(JSONObject json) {
			if(json == null) {
				return null;
			}		
			Imgs item = new Imgs();
			try {
				// extraUrl and flag are not read from JSON, so they keep their defaults ("" after
				// fillDefaults, and false).
				item.format = json.optString("format", "");
				item.imgUrl = json.optString("img_url", "");
				item.width = json.optInt("width");
				item.height = json.optInt("height");
				item.surl = json.optString("surl", "");
				
				// 从图片链接的 id= 参数中截取图片id
				int indexOfId = item.imgUrl.indexOf("id=");
				int indexOfAnd = item.imgUrl.indexOf("&", indexOfId);
				if (indexOfAnd < 0) {
					indexOfAnd = item.imgUrl.length();
				}
				if (indexOfId > 0 && indexOfAnd > indexOfId ) {
					item.imgId = item.imgUrl.substring(indexOfId + "id=".length(), indexOfAnd);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			fillDefaults(item);
			return item;
		}
		
		public static void fillDefaults(Imgs imgs) {
			if(imgs != null) {
				if(imgs.imgId == null) {
					imgs.imgId = "";
				}
				
				if(imgs.format == null) {
					imgs.format = "";
				}
				
				if(imgs.imgUrl == null) {
					imgs.imgUrl = "";
				}
				
				if(imgs.surl == null) {
					imgs.surl = "";
				}
				
				if(imgs.extraUrl == null) {
					imgs.extraUrl = "";
				}
			}
		}
	}
}
