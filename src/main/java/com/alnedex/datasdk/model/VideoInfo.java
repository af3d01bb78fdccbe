/*
 * Holds one video's metadata and lets it travel through a Parcel, Java serialization or clone.
 * VideoInfoParser.fromJson builds an instance from a JSON object, defaulting player_type to 1,
 * turning a seconds count into an mm:ss string and parsing the nested thumbnail with
 * Imgs.ImgsJsonParser, then fillDefaults swaps any null string for an empty one. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.alnedex.datasdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频信息
 */
public class VideoInfo implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public int playerType;          // 播放器类型，默认为1
    public String videoId;
    public String title;
    public String url;
    public String duration;         // 视频时长, 如"02:30"
    public String description;      // 视频描述
    public Imgs thumbnail;       // 视频缩略图

    public VideoInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them; adding or
        // moving a field needs the same change in both places.
        dest.writeInt(playerType);
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(description);
        dest.writeParcelable(thumbnail, flags);
    }

    protected VideoInfo(Parcel in) {
        playerType = in.readInt();
        videoId = in.readString();
        title = in.readString();
        url = in.readString();
        duration = in.readString();
        description = in.readString();
        // The Imgs class loader is passed so the nested Parcelable class can be found when
        // reading.
        thumbnail = in.readParcelable(Imgs.class.getClassLoader());
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public static final class VideoInfoParser {
        public static VideoInfo fromJson(final JSONObject jsonObject) {
            // A null object is logged and yields null instead of an instance with defaults.
            if (jsonObject == null) {
                LogFactory.createLog().i("jsonObject is null !!!");

                return null;
            }

            VideoInfo ret = new VideoInfo();
            try {
                ret.playerType = jsonObject.optInt("player_type", 1);
                ret.videoId = jsonObject.optString("video_id", "");
                ret.title = jsonObject.optString("title", "");
                ret.url = jsonObject.optString("url", "");
                int durationInt = jsonObject.optInt("duration", 0);
                // Seconds to mm:ss: 150 gives "02:30", 3725 gives "62:05" since minutes are not
                // wrapped into hours; zero, negative or missing gives an empty string.
                ret.duration = durationInt > 0 ? String.format("%02d:%02d", durationInt / 60, durationInt % 60) : "";
                ret.description = jsonObject.optString("description");
                ret.thumbnail = Imgs.ImgsJsonParser.parse(jsonObject.optJSONObject("thumbnail"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fillDefaults(ret);

            LogFactory.createLog().i("ret.toString(): " + ret.toString());

            return ret;
        }

        /**
         * Replaces null in each of the five string fields with an empty string; playerType and
         * thumbnail are left as they are, and a null info is ignored.
         */
        public static void fillDefaults(VideoInfo info) {
            if (info == null) {
                return;
            }
            if (info.videoId == null) {
                info.videoId = "";
            }
            if (info.title == null) {
                info.title = "";
            }
            if (info.url == null) {
                info.url = "";
            }
            if (info.duration == null) {
                info.duration = "";
            }
            if (info.description == null) {
                info.description = "";
            }
        }
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "player_type=" + playerType +
                ", video_id='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", duration='" + duration + '\'' +
                ", description='" + description + '\'' +
                ", thumbnail=" + thumbnail +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields one by one, so the copy shares the same thumbnail object with
        // the original.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }
}
