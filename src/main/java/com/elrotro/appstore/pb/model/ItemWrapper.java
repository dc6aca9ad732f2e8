/*
 * Adds an AdInfo payload to the BaseResponse fields and parcels both, parent part first.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemWrapper extends BaseResponse {
    private AdInfo info;

    public AdInfo getInfo() {
        return info;
    }

    public void setInfo(AdInfo info) {
        this.info = info;
    }

    /**
     * super.writeToParcel must run before info is written, because the constructor calls super(in)
     * before reading info. Swapping the order on either side misaligns the stream.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public ItemWrapper() {
    }

    protected ItemWrapper(Parcel in) {
        super(in);
        // AdInfo's class loader lets the Parcel locate AdInfo.CREATOR. A null info written by
        // writeParcelable reads back as null.
        this.info = in.readParcelable(AdInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ItemWrapper> CREATOR = new Parcelable.Creator<ItemWrapper>() {
        @Override
        public ItemWrapper createFromParcel(Parcel source) {
            return new ItemWrapper(source);
        }

        @Override
        public ItemWrapper[] newArray(int size) {
            return new ItemWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
