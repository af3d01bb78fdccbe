/*
 * Holds one pushed update announcement: a target version, a promotion channel, a title and
 * description, a package name or link, push and offline times, and a notification style. parse
 * turns a JSON string into an instance through fromJson, isValid decides whether the announcement
 * applies to the running app, and the Parcelable methods let it travel in Intents and Bundles. The
 * Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.alnedex.xiaozhi.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.AppUtils;
import com.alnedex.model.notification.NotificationStyle;
import com.alnedex.xiaozhi.application.XZAplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUpdateData implements Parcelable {

    public String targetVersionName;// 目标版本名称
    public int targetVersionCode;   // 目标版本code
    public String targetPromotion;      // 推广渠道

    public String title; //标题
    public String desc; //简介

    public String packageName;
    public String url;


    /**
     * Both times are copied from JSON as raw longs; nothing in this class compares them with the
     * clock.
     */
    public long pushTime;
    public long offlineTime;

    public NotificationStyle notificationStyle;


    /**
     * Private, so instances come only from fromJson or from the Parcel constructor.
     */
    private PushUpdateData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later field is read from the wrong bytes.
     */
    protected PushUpdateData(Parcel in) {
        targetVersionName = in.readString();
        targetVersionCode = in.readInt();
        targetPromotion = in.readString();

        title = in.readString();
        desc = in.readString();
        packageName = in.readString();
        url = in.readString();

        pushTime = in.readLong();
        offlineTime = in.readLong();
        notificationStyle = in.readParcelable(NotificationStyle.class.getClassLoader());
    }

    public static final Creator<PushUpdateData> CREATOR = new Creator<PushUpdateData>() {
        @Override
        public PushUpdateData createFromParcel(Parcel in) {
            return new PushUpdateData(in);
        }

        @Override
        public PushUpdateData[] newArray(int size) {
            return new PushUpdateData[size];
        }
    };

    /**
     * Returns null for a null or empty string and for text that is not a JSON object; the parse
     * error is printed, not thrown.
     */
    public static PushUpdateData parse(String jsonStr) {
        PushUpdateData data = null;

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                data = fromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Missing keys fall back to the optX defaults: empty strings, and 0 for the version code and
     * both times. So a sparse payload still yields an instance, and isValid is what rejects it.
     */
    public static PushUpdateData fromJson(JSONObject json) {
        if (json == null)
            return null;

        PushUpdateData data = new PushUpdateData();
        data.targetVersionName = json.optString("target_version");
        data.targetVersionCode = json.optInt("target_vercode");
        data.targetPromotion = json.optString("target_promotion");
        data.title = json.optString("title");
        data.desc = json.optString("desc");
        data.packageName = json.optString("package_name");
        data.url = json.optString("url");
        data.pushTime = json.optLong("push_time");
        data.offlineTime = json.optLong("offline_time");
        data.notificationStyle = NotificationStyle.fromJson(json.optJSONObject("notification_style"));

        return data;
    }

    /**
     * Requires non-empty version name, promotion, title and description, at least one of package
     * name or url, a positive version code and a valid style. Only then is the target compared
     * with the installed code of the running package: a target of 730 against an installed 726
     * gives true, and 726 against 726 gives false.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(targetVersionName)
                || targetVersionCode <= 0 || TextUtils.isEmpty(targetPromotion)
                || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)
                || (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(url))
                || notificationStyle == null || !notificationStyle.isValid())
            return false;


        return targetVersionCode > AppUtils.getVersionCode(XZAplication.getInstance(), XZAplication.getInstance().getPackageName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetVersionName);
        dest.writeInt(targetVersionCode);
        dest.writeString(targetPromotion);

        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(packageName);
        dest.writeString(url);

        dest.writeLong(pushTime);
        dest.writeLong(offlineTime);

        // The flags are passed through so the nested style is written under the same conditions as
        // this object.
        dest.writeParcelable(notificationStyle, flags);
    }

    @Override
    public String toString() {
        return "PushUpdateData{" +
                "targetVersionName='" + targetVersionName + '\'' +
                ", targetVersionCode=" + targetVersionCode +
                ", targetPromotion='" + targetPromotion + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", pushTime=" + pushTime +
                ", offlineTime=" + offlineTime +
                ", notificationStyle=" + notificationStyle +
                '}';
    }
}
