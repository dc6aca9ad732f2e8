/*
 * Parcelable data holder for one category: sortNo, title, description, image URL, bannerType and
 * categoryType, with a Parcel round trip that keeps the field order.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category (sortNo 1..9; below 7 picture books, 7 and up audio). Travels in intents.
 */
public class Category implements Parcelable {
    /**
     * sortNo has no setter, so only reflection during parsing or the Parcel constructor sets it;
     * otherwise it stays 0.
     */
    private int sortNo;
    private String title;
    private String description;
    private String imgUrl;
    private int bannerType;
    private int categoryType;

    public int getSortNo() {
        return sortNo;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public Category() {
    }

    /**
     * Writes sortNo, three strings, then bannerType and categoryType. Category(Parcel) reads the
     * same sequence, and changing only one side shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sortNo);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.categoryType);
    }

    protected Category(Parcel in) {
        this.sortNo = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.bannerType = in.readInt();
        this.categoryType = in.readInt();
    }

    /**
     * Must remain public static and named CREATOR for Android to rebuild a Category from an intent
     * extra.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }
}
