/*
 * Adds weather fields to the FlowNewsinfo feed item type. The nested parser reads the first entry
 * of a "weather" array into a new instance. The Parcelable methods append these fields after the
 * parent's own parcel data, so the object can be passed between Android components.
 */
package com.alnedex.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.FlowNewsinfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherInfo extends FlowNewsinfo {

	public String link2;
	public String city;
	public String temp;
	public String code;
	public String icon;
	public String iconWhite;
	public String text;
	public String high;
	public String low;
	public String date;
	public int offset;
	public String poweredBy;
	public String description;

	public WeatherInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields are written first, and the Parcel constructor reads them back first
		// through super(in). After that, the field order must stay identical in both methods.
		super.writeToParcel(dest, flags);
		dest.writeString(this.link2);
		dest.writeString(this.city);
		dest.writeString(this.temp);
		dest.writeString(this.code);
		dest.writeString(this.icon);
		dest.writeString(this.iconWhite);
		dest.writeString(this.text);
		dest.writeString(this.high);
		dest.writeString(this.low);
		dest.writeString(this.date);
		// offset is the only int among these fields; moving it relative to the strings in just one
		// of the two methods would misread every field after it.
		dest.writeInt(this.offset);
		dest.writeString(this.poweredBy);
		dest.writeString(this.description);
	}

	protected WeatherInfo(Parcel in) {
		super(in);
		this.link2 = in.readString();
		this.city = in.readString();
		this.temp = in.readString();
		this.code = in.readString();
		this.icon = in.readString();
		this.iconWhite = in.readString();
		this.text = in.readString();
		this.high = in.readString();
		this.low = in.readString();
		this.date = in.readString();
		this.offset = in.readInt();
		this.poweredBy = in.readString();
		this.description = in.readString();
	}

	public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
		@Override
		public WeatherInfo createFromParcel(Parcel source) {
			return new WeatherInfo(source);
		}

		@Override
		public WeatherInfo[] newArray(int size) {
			return new WeatherInfo[size];
		}
	};

	/**
	 * Returns null when the input is null, when "weather" is missing or empty, or when parsing
	 * throws before an instance is created. Only index 0 is used, and any further array entries
	 * are ignored.
	 */
	public static final class WeatherInfoParser {
		/**
		 * parser json
		 */
		public static WeatherInfo fromJson(JSONObject jsonObject) {

			WeatherInfo weather = null; 
			if (jsonObject != null) {
				try {

					JSONArray jsonArray = jsonObject.optJSONArray("weather");
					if (jsonArray != null && jsonArray.length()>0) {

						JSONObject object = jsonArray.getJSONObject(0);
						if (object != null) {
							weather = new WeatherInfo();
							// Missing keys become empty strings through the explicit "" default.
							// The JSON key "link" fills field link2, and "poweredby" fills
							// poweredBy.
							weather.link2 = object.optString("link", "");
							weather.city = object.optString("city", "");
							weather.temp = object.optString("temp", "");
							weather.code = object.optString("code", "");
							weather.icon = object.optString("icon", "");
							weather.iconWhite = object.optString("iconWhite", "");
							weather.text = object.optString("text", "");
							weather.high = object.optString("high", "");
							weather.low = object.optString("low", "");
							weather.date = object.optString("date", "");
							// A missing or non-numeric offset becomes 0.
							weather.offset = object.optInt("offset");
							weather.poweredBy = object.optString("poweredby", "");
							weather.description = object.optString("description", "");
						}
					}

				} catch (Exception e) {
				  // The exception is printed and swallowed, and the method returns whatever
				  // weather holds at that point.
				  e.printStackTrace();
				}
			}
			return weather;
		}
	}

}
