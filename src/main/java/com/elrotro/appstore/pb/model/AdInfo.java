/*
 * Popup ad data passed between Android components as a Parcelable: image URL, openMode, target
 * url, and image width and height.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The popup ad. imgW and imgH are filled on the client from the loaded image.
 */
public class AdInfo implements Parcelable {
    private String imgUrl;
    /**
     * openMode has no setter; only deserialization or the Parcel constructor sets it.
     */
    private int openMode;
    private String url;
    private int imgW;
    private int imgH;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getOpenMode() {
        return openMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getImgW() {
        return imgW;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public int getImgH() {
        return imgH;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    public AdInfo() {
    }

    /**
     * Parcel stores values without names, so this write order must match the read order in
     * AdInfo(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeInt(this.openMode);
        dest.writeString(this.url);
        dest.writeInt(this.imgW);
        dest.writeInt(this.imgH);
    }

    protected AdInfo(Parcel in) {
        this.imgUrl = in.readString();
        this.openMode = in.readInt();
        this.url = in.readString();
        this.imgW = in.readInt();
        this.imgH = in.readInt();
    }

    /**
     * Android finds this creator by the field name CREATOR when unparceling, so it must stay
     * public static with that name.
     */
    public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            return new AdInfo(source);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
