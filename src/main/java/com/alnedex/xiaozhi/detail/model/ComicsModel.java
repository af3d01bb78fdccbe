/*
 * Describes one comic work: its metadata, link type, pack strings, chapters and reading position.
 * The nested parser fills the metadata fields from a JSON item. Chapters, tag, finished, extra,
 * lastReadIndex and chapterCount keep their defaults there; they are set by other code or carried
 * through a Parcel. The model is also Serializable, which is how ComicsStorage keeps read records
 * on disk.
 */
package com.alnedex.xiaozhi.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.BaseDetail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ComicsModel extends BaseDetail implements Parcelable , Serializable , Cloneable {
    public String id = "";
    public String name = "";// 漫画名字
    public String author = "";// 作者
    public String type = "";// 漫画类型
    public String tag = "";// 标签
    public String coverUrl = "";// 漫画封面图地址
    public String description = "";// 漫画描述
    public String upack = "";
    public String cpack = "";
    public int linkType = 0;
    /**
     * Boxed so it can be null; it is parcelled with writeValue and readValue, which carry a null
     * through.
     */
    public Boolean finished = false;
    //章节
    public ArrayList<ComicsChapterModel> chapters = new ArrayList<>();
    public String extra = "";

    public int lastReadIndex = 0;
    public int chapterCount = 0;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();

    }

    public ComicsModel copy() {


        // Same clone-or-null pattern as the chapter model; when Object.clone does the work, the
        // chapters list is shared with the copy.
        ComicsModel mt = null;
        try {
            mt = (ComicsModel) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return mt;
    }

    public ComicsModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.type);
        dest.writeString(this.tag);
        dest.writeString(this.coverUrl);
        dest.writeString(this.description);
        // Chapters are written in the chapter CREATOR's format. cpack precedes upack here and in
        // the constructor, and the two orders must stay identical.
        dest.writeTypedList(this.chapters);
        dest.writeString(this.cpack);
        dest.writeString(this.upack);
        dest.writeInt(this.linkType);
        dest.writeValue(this.finished);
        dest.writeString(this.extra);
        dest.writeInt(this.chapterCount);
        dest.writeInt(this.lastReadIndex);
        dest.writeInt(this.itemType);
    }



    protected ComicsModel(Parcel in) {
        super(in);
        this.id = in.readString();
        this.name = in.readString();
        this.author = in.readString();
        this.type = in.readString();
        this.tag = in.readString();
        this.coverUrl = in.readString();
        this.description = in.readString();
        this.chapters = in.createTypedArrayList(ComicsChapterModel.CREATOR);
        this.cpack = in.readString();
        this.upack = in.readString();
        this.linkType = in.readInt();
        this.finished = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.extra = in.readString();
        this.chapterCount = in.readInt();
        this.lastReadIndex = in.readInt();
        this.itemType = in.readInt();
    }

    public static final Creator<ComicsModel> CREATOR = new Creator<ComicsModel>() {
        @Override
        public ComicsModel createFromParcel(Parcel source) {
            return new ComicsModel(source);
        }

        @Override
        public ComicsModel[] newArray(int size) {
            return new ComicsModel[size];
        }
    };

    public final static class ComicsParser {

        public static ComicsModel parse(JSONObject json) {
            ComicsModel model = new ComicsModel();
            try {
                model.author = json.optString("author","");
                // An empty or missing string id falls back to optLong, so a missing key yields
                // "0".
                model.id = json.optString("content_id","");
                if (StringUtils.isEmpty(model.id))
                {
                    model.id = "" + json.optLong("content_id");
                }
                model.cpack = json.optString("cpack","");
                model.description = json.optString("description","");
                // Missing keys leave these fields as empty strings.
                model.coverUrl = "" + json.optString("img");
                model.linkType = parseLinkType(json.optString("link_type",""));
                model.type = "" + json.optString("type");
                model.name = "" + json.optString("worksName");
                model.upack = "" + json.optString("upack");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        public static int parseLinkType(String hexLinkType)
        {
            // Strips an 0x or 0X prefix and reads the rest as base 16, so "0x1A" gives 26. Empty
            // input, bad digits, or a value above 0x7FFFFFFF such as "0x80000000" give 0.
            if(!TextUtils.isEmpty(hexLinkType))
                try{
                    return Integer.valueOf(hexLinkType.replace("0x", "").replace("0X", ""), 16);
                }catch(Exception e)
            {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
