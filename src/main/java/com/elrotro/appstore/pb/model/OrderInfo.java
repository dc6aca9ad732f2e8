/*
 * Carries a created order's payment payload as one opaque string that can be passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor write and read only that
 * string, and CREATOR rebuilds the object on the other side.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment payload of a created order: an Alipay order string or a JSON object string.
 */
public class OrderInfo implements Parcelable {
    /**
     * Kept as raw text. Deciding which of the two forms it is, and parsing it, is left to the
     * caller.
     */
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderInfo);
    }

    protected OrderInfo(Parcel in) {
        // Reads the single string written by writeToParcel; a null payload comes back as null.
        this.orderInfo = in.readString();
    }

    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
