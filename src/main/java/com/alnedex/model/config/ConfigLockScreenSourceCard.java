/*
 * Parses the lock screen's list of source cards from configData.sourceList into SourceCard
 * objects. Each card carries a source name, a card style and four image URLs. The outer class only
 * holds the list; SourceCard itself can be parcelled, serialised and cloned, and writeToParcel and
 * the Parcel constructor move its six strings in one fixed order.
 */
package com.alnedex.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lock screen source card config
 */
public class ConfigLockScreenSourceCard {
    /**
     * Null when configData or sourceList is missing, or when parsing failed before the list was
     * created. It is empty when sourceList is an empty array.
     */
    public ArrayList<SourceCard> sourceCards;

    public static final class SourceCard implements Parcelable, Serializable, Cloneable {
        /**
         * Java serialisation reads a stored card back only into a class with this same value.
         */
        private static final long serialVersionUID = 128863941801981111L;
        /**
         * 来源
         */
        public String sourceName;
        /**
         * 卡片样式
         */
        public String cardStyle;
        /**
         * 背景大图 URL
         */
        public String backgroundUrl;
        /**
         * 斜线小图 URL
         */
        public String slashPicUrl;
        /**
         * 资讯源 logo URL
         */
        public String mediaLogoUrl;
        /**
         * 资讯源名称图片 URL
         */
        public String sourceNamePicUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of these six writes must match the reads in SourceCard(Parcel).
            dest.writeString(this.sourceName);
            dest.writeString(this.cardStyle);
            dest.writeString(this.backgroundUrl);
            dest.writeString(this.slashPicUrl);
            dest.writeString(this.mediaLogoUrl);
            dest.writeString(this.sourceNamePicUrl);
        }

        public SourceCard() {
        }

        protected SourceCard(Parcel in) {
            this.sourceName = in.readString();
            this.cardStyle = in.readString();
            this.backgroundUrl = in.readString();
            this.slashPicUrl = in.readString();
            this.mediaLogoUrl = in.readString();
            this.sourceNamePicUrl = in.readString();
        }

        public static final Creator<SourceCard> CREATOR = new Creator<SourceCard>() {
            @Override
            public SourceCard createFromParcel(Parcel source) {
                return new SourceCard(source);
            }

            @Override
            public SourceCard[] newArray(int size) {
                return new SourceCard[size];
            }
        };

        @Override
        public Object clone() {
            SourceCard sourceCard = null;
            try {
                // Object.clone copies the six field references. Strings are immutable, so the copy
                // can be changed field by field without affecting the original.
                sourceCard = (SourceCard) super.clone();
            } catch (CloneNotSupportedException e) {
                LogFactory.createLog().e("CloneNotSupportedException e: " + e.toString());
            }
            return sourceCard;
        }

        @Override
        public String toString() {
            return "SourceCard{" +
                    "sourceName='" + sourceName + '\'' +
                    ", cardStyle='" + cardStyle + '\'' +
                    ", backgroundUrl='" + backgroundUrl + '\'' +
                    ", slashPicUrl='" + slashPicUrl + '\'' +
                    ", mediaLogoUrl='" + mediaLogoUrl + '\'' +
                    ", sourceNamePicUrl='" + sourceNamePicUrl + '\'' +
                    '}';
        }
    }

    public static final class Parser {
        /**
         * 解析锁屏来源卡片配置
         */
        public static ConfigLockScreenSourceCard parse(JSONObject data) {
            if (data == null) return null;
            ConfigLockScreenSourceCard cfg = new ConfigLockScreenSourceCard();
            try {
                // If configData is missing, optJSONObject gives null and the chained call throws
                // NullPointerException. The catch below absorbs it and sourceCards stays null.
                JSONArray array = data.optJSONObject("configData")
                        .optJSONArray("sourceList");
                if (array != null) {
                    cfg.sourceCards = new ArrayList<SourceCard>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject sourceList = array.getJSONObject(i);
                        SourceCard sourceCard = new SourceCard();
                        // getString throws when any of the six keys is missing, so one incomplete
                        // card ends parsing, and the list keeps only the cards before it.
                        sourceCard.sourceName = sourceList.getString("sourceName");
                        sourceCard.cardStyle = sourceList.getString("cardStyle");
                        sourceCard.backgroundUrl = sourceList.getString("backgroundUrl");
                        sourceCard.slashPicUrl = sourceList.getString("slashPicUrl");
                        sourceCard.mediaLogoUrl = sourceList.getString("mediaLogoUrl");
                        sourceCard.sourceNamePicUrl = sourceList.getString("sourceNamePicUrl");
                        cfg.sourceCards.add(sourceCard);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
