/*
 * A topic entry that can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the six fields in one fixed order: three strings, two ints, then
 * one string. CREATOR rebuilds items on the receiving side through that constructor.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic of the topic list; categoryType is the category's sortNo.
 */
public class ListItem implements Parcelable {
    private String imgUrl;
    private String title;
    private String description;
    private int categoryType;
    private int openModel;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getOpenModel() {
        return openModel;
    }

    public void setOpenModel(int openModel) {
        this.openModel = openModel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ListItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ListItem(Parcel) exactly. A field
        // added or moved on one side only shifts every later value, so a string would be read
        // where an int was written.
        dest.writeString(this.imgUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.categoryType);
        dest.writeInt(this.openModel);
        dest.writeString(this.url);
    }

    /**
     * Protected, so other code rebuilds items through CREATOR. A null written by writeString reads
     * back as null, so null fields survive the round trip.
     */
    protected ListItem(Parcel in) {
        this.imgUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.categoryType = in.readInt();
        this.openModel = in.readInt();
        this.url = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android finds this static field by name to unparcel
     * ListItem objects and arrays.
     */
    public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel source) {
            return new ListItem(source);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
