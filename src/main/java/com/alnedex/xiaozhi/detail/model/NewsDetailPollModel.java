/*
 * Models one poll option read from JSON with ab-prefixed keys, parcelled field by field in a fixed
 * order. parse requires every key and returns null when any is missing or mistyped. parseList
 * applies parse to each array element, so the resulting list can contain nulls.
 */
package com.alnedex.xiaozhi.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 新闻详情问卷调查实体
 */
public class NewsDetailPollModel implements Parcelable
{
    public int id;
    public int code;
    public String name;
    public String description;
    public String language;
    public String productId;
    public int count;
    public String icon;

    public NewsDetailPollModel()
    {
    }

    protected NewsDetailPollModel(Parcel in)
    {
        id = in.readInt();
        code = in.readInt();
        name = in.readString();
        description = in.readString();
        language = in.readString();
        productId = in.readString();
        count = in.readInt();
        icon = in.readString();
    }

    public static final Creator<NewsDetailPollModel> CREATOR = new Creator<NewsDetailPollModel>()
    {
        @Override
        public NewsDetailPollModel createFromParcel(Parcel in)
        {
            return new NewsDetailPollModel(in);
        }

        @Override
        public NewsDetailPollModel[] newArray(int size)
        {
            return new NewsDetailPollModel[size];
        }
    };

    public static NewsDetailPollModel parse(JSONObject json)
    {
        NewsDetailPollModel model = new NewsDetailPollModel();
        try {
            // getInt and getString throw on a missing key or on a value that cannot be converted,
            // so one absent field makes the whole item null.
            model.id = json.getInt("abId");
            model.code = json.getInt("abCode");
            model.name = json.getString("abName");
            model.description = json.getString("abDescription");
            model.language = json.getString("abLanguage");
            model.productId = json.getString("abProductId");
            model.count = json.getInt("absCount");
            model.icon = json.getString("abIcon");
        } catch (Exception e) {
            LogFactory.createLog().e(e);
            model = null;
        }
        return model;
    }

    public static ArrayList<NewsDetailPollModel> parseList(JSONArray array)
    {
        int len = array.length();
        // An empty array yields null rather than an empty list, so callers must handle both.
        if (len == 0) {
            return null;
        }

        ArrayList<NewsDetailPollModel> result = new ArrayList<>(len);

        try {
            for (int i = 0; i < len; i++) {
                // An element that is not an object stops the loop at getJSONObject; the items
                // parsed so far are still returned.
                result.add(parse(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }

        return result;
    }

    @Override
    public String toString()
    {
        // Labels use the JSON key names, not the field names.
        StringBuilder builder = new StringBuilder("\nNewsDetailPollModel = {");
        builder.append("\n  abId = ").append(id)
                .append("\n  abCode = ").append(code)
                .append("\n  abName = ").append(name)
                .append("\n  abDescription = ").append(description)
                .append("\n  abLanguage = ").append(language)
                .append("\n  abProductId = ").append(productId)
                .append("\n  absCount = ").append(count)
                .append("\n  abIcon = ").append(icon)
                .append("\n}");

        return builder.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order id, code, name, description, language, productId, count, icon must match
        // the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(language);
        dest.writeString(productId);
        dest.writeInt(count);
        dest.writeString(icon);
    }


}
