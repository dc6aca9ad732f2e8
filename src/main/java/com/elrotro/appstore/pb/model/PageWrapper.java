/*
 * Wraps a PageResult in a BaseResponse and parcels the parent's fields before the page.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PageWrapper extends BaseResponse {


    /**
     * Package-private, unlike the info fields of the other wrappers, so code in the same package
     * can reach it without the accessors.
     */
    PageResult info;

    public PageResult getInfo() {
        return info;
    }

    public void setInfo(PageResult info) {
        this.info = info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    public PageWrapper() {
    }

    /**
     * super(in) consumes the BaseResponse fields first, matching writeToParcel. Then PageResult's
     * class loader lets the Parcel find PageResult.CREATOR.
     */
    protected PageWrapper(Parcel in) {
        super(in);
        this.info = in.readParcelable(PageResult.class.getClassLoader());
    }

    public static final Parcelable.Creator<PageWrapper> CREATOR = new Parcelable.Creator<PageWrapper>() {
        @Override
        public PageWrapper createFromParcel(Parcel source) {
            return new PageWrapper(source);
        }

        @Override
        public PageWrapper[] newArray(int size) {
            return new PageWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
