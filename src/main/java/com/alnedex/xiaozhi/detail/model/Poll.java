/*
 * Wraps a list of poll options on top of the base detail data, and parcels the base fields first,
 * then the options as a typed list.
 */
package com.alnedex.xiaozhi.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.BaseDetail;

import java.util.ArrayList;

public class Poll extends BaseDetail
{
    public ArrayList<NewsDetailPollModel> items;

    public Poll()
    {

    }

    protected Poll(Parcel in)
    {
        super(in);
        this.items = in.createTypedArrayList(NewsDetailPollModel.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // A null items list is written as a null marker and read back as null by
        // createTypedArrayList.
        dest.writeTypedList(this.items);
    }

    public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>()
    {
        @Override
        public Poll createFromParcel(Parcel source)
        {
            return new Poll(source);
        }

        @Override
        public Poll[] newArray(int size)
        {
            return new Poll[size];
        }
    };
}
