/*
 * Wraps one FlowNewsinfo news item with an optional source card and an int type tag, so it can be
 * passed in a Parcel, serialized or shallow-copied. writeToParcel writes flowNewsInfo, then
 * sourceCard, then dataType. CREATOR rebuilds the object through the protected Parcel constructor,
 * which reads the fields back in that same order.
 */
package com.alnedex.xiaozhi.lock.biz;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.model.config.ConfigLockScreenSourceCard;

import java.io.Serializable;

public class LockFlowNewsInfo implements Parcelable, Serializable,Cloneable {

    private static final long serialVersionUID = 2759578515702348873L;
    public static final Parcelable.Creator<LockFlowNewsInfo> CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return new LockFlowNewsInfo[size];
        }

        @Override
        public LockFlowNewsInfo createFromParcel(Parcel source) {
            return new LockFlowNewsInfo(source);
        }

    };
    public FlowNewsinfo flowNewsInfo;
    public ConfigLockScreenSourceCard.SourceCard sourceCard;
    public int dataType;
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so it returns null and does not throw when cloning fails.
        return copy();
    }


    /**
     * sourceCard stays null and dataType 0 until set directly.
     */
    public LockFlowNewsInfo(FlowNewsinfo flowNewsInfo){
        this.flowNewsInfo = flowNewsInfo;
    }



    public LockFlowNewsInfo(FlowNewsinfo flowNewsInfo,int dataType){
        this.flowNewsInfo = flowNewsInfo;
        this.dataType = dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor, or the values land
        // in the wrong fields.
        dest.writeParcelable(this.flowNewsInfo,flags);
        dest.writeParcelable(this.sourceCard,flags);
        dest.writeInt(this.dataType);
    }

    protected LockFlowNewsInfo(Parcel dest) {
        this.flowNewsInfo = dest.readParcelable(FlowNewsinfo.class.getClassLoader());
        this.sourceCard = dest.readParcelable(ConfigLockScreenSourceCard.SourceCard.class.getClassLoader());
        this.dataType = dest.readInt();
    }


    /**
     * Object.clone makes a shallow copy, so the copy shares the same flowNewsInfo and sourceCard
     * objects with the original.
     */
    public LockFlowNewsInfo copy() {
        LockFlowNewsInfo o = null;
        try {
            o = (LockFlowNewsInfo)super.clone();

        } catch(CloneNotSupportedException e) {
            LogFactory.createLog().e("CloneNotSupportedException e: "+e.toString());
        }

        return o;
    }


    @Override
    public String toString() {
        return "LockFlowNewsInfo{" +
                "flowNewsinfo=" + flowNewsInfo +
                ", sourceCard=" + sourceCard +
                ", dataType=" + dataType +
                '}';
    }
}
