/*
 * Holds one comic chapter: its name, title, selection flag and ordered image URLs. The nested
 * parser builds it from JSON, and it is passed between components as a Parcelable. Parcel writing
 * and the Parcel constructor must keep the same field order, after the base class data.
 */
package com.alnedex.xiaozhi.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.BaseDetail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicsChapterModel extends BaseDetail implements Parcelable , Serializable , Cloneable {

    public String chapterName = "";
    public String title = "";
    public boolean selected = false;
    public ArrayList<String> imageUrls = new ArrayList<>();

    public ComicsChapterModel() {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {


        return copy();

    }

    public ComicsChapterModel copy() {

        // Delegates to the superclass clone; if that throws, the exception is swallowed and null
        // is returned. When Object.clone does the work the copy is shallow, so imageUrls is shared
        // with the copy.
        ComicsChapterModel mt = null;
        try {
            mt = (ComicsChapterModel) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return mt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor exactly: chapterName, title, selected as one
        // byte, imageUrls, then itemType.
        dest.writeString(this.chapterName);
        dest.writeString(this.title);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.imageUrls);
        dest.writeInt(this.itemType);
    }

    protected ComicsChapterModel(Parcel in) {
        super(in);
        this.chapterName = in.readString();
        this.title = in.readString();
        this.selected = in.readByte() != 0;
        this.imageUrls = in.createStringArrayList();
        this.itemType = in.readInt();
    }

    public static final Creator<ComicsChapterModel> CREATOR = new Creator<ComicsChapterModel>() {
        @Override
        public ComicsChapterModel createFromParcel(Parcel source) {
            return new ComicsChapterModel(source);
        }

        @Override
        public ComicsChapterModel[] newArray(int size) {
            return new ComicsChapterModel[size];
        }
    };

    public final static class ComicsChapterParser {

        public static ComicsChapterModel parse(JSONObject json) {
            ComicsChapterModel model = new ComicsChapterModel();
            try {
                model.title = json.optString("title", "");
                model.chapterName = json.optString("chapter", "");

                // A missing "imgs" array makes length() throw; the catch then returns the model
                // with title and chapter set and no images.
                JSONArray imageArray = json.optJSONArray("imgs");
                int count = imageArray.length();
                for (int i = 0; i < count; i++) {
                    // Non-string entries are stored in their text form.
                    String imageUrl = imageArray.optString(i);
                    model.imageUrls.add(imageUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
