/*
 * Parcelable holder with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a parcel round trip through CREATOR always yields a fresh empty PageInfo, and the
 * parcel position is left unchanged.
 */
package com.elrotro.media.data.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging part of a PagedResult. It is only carried along, so none of its fields are kept.
 */
public class PageInfo implements Parcelable {

    public PageInfo() {
    }

    protected PageInfo(Parcel source) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };
}
