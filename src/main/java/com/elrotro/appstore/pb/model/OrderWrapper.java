/*
 * Adds an OrderInfo payload to the BaseResponse fields, parcels it after the parent's fields, and
 * exposes the payload's order string directly.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderWrapper extends BaseResponse {
    private OrderInfo info;

    public OrderInfo getInfo() {
        return info;
    }

    public void setInfo(OrderInfo info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public OrderWrapper() {
    }

    /**
     * Reads in the order writeToParcel wrote: first the BaseResponse fields through super(in),
     * then the nested OrderInfo.
     */
    protected OrderWrapper(Parcel in) {
        super(in);
        this.info = in.readParcelable(OrderInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrderWrapper> CREATOR = new Parcelable.Creator<OrderWrapper>() {
        @Override
        public OrderWrapper createFromParcel(Parcel source) {
            return new OrderWrapper(source);
        }

        @Override
        public OrderWrapper[] newArray(int size) {
            return new OrderWrapper[size];
        }
    };

    /**
     * Delegates to info, so info must be set first. Called with info null, it throws a
     * NullPointerException.
     */
    public String getOrderInfo() {
        return info.getOrderInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
