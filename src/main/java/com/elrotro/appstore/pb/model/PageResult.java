/*
 * Carries one page of ListItem entries plus a flag telling whether this page is the last, and
 * parcels both.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PageResult implements Parcelable {


    private List<ListItem> list;
    private boolean isLastPage;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<ListItem> getList() {
        return list;
    }

    public void setList(List<ListItem> list) {
        this.list = list;
    }

    public PageResult() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the item count followed by each item's own fields, with no class
        // names, so the reader must know the element type up front.
        dest.writeTypedList(this.list);
        dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
    }

    protected PageResult(Parcel in) {
        // createTypedArrayList rebuilds the list with ListItem.CREATOR and returns an ArrayList
        // whatever List type was written. A null list comes back null.
        this.list = in.createTypedArrayList(ListItem.CREATOR);
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.isLastPage = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PageResult> CREATOR = new Parcelable.Creator<PageResult>() {
        @Override
        public PageResult createFromParcel(Parcel source) {
            return new PageResult(source);
        }

        @Override
        public PageResult[] newArray(int size) {
            return new PageResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
