/*
 * Adds a PopupAd payload to the BaseResponse fields and parcels it after them.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupAdWrapper extends BaseResponse {

    private PopupAd info;

    public PopupAd getInfo() {
        return info;
    }

    public void setInfo(PopupAd info) {
        this.info = info;
    }

    /**
     * The parent's fields go first and the PopupAd second. The Parcel constructor reads in the
     * same order, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public PopupAdWrapper() {
    }

    protected PopupAdWrapper(Parcel in) {
        super(in);
        // PopupAd's class loader lets the Parcel resolve PopupAd.CREATOR from the class name that
        // writeParcelable stored. A null info reads back as null.
        this.info = in.readParcelable(PopupAd.class.getClassLoader());
    }

    public static final Parcelable.Creator<PopupAdWrapper> CREATOR = new Parcelable.Creator<PopupAdWrapper>() {
        @Override
        public PopupAdWrapper createFromParcel(Parcel source) {
            return new PopupAdWrapper(source);
        }

        @Override
        public PopupAdWrapper[] newArray(int size) {
            return new PopupAdWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
