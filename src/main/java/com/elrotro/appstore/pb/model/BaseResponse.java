/*
 * Fields every server answer shares: result code, description, server systemTime and url. They are
 * parceled so an answer can pass between Android components, while the throwable stays local.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Envelope of every server answer: result 1 is success, -1 an invalid token (the client logs
 * out), -200 a failure on the client side. The file upload answer also carries url.
 */
public class BaseResponse implements Parcelable {
    /**
     * Primitive fields default to 0 when the JSON lacks them, so a missing result reads the same
     * as result 0.
     */
    private int result;
    private String description;
    private long systemTime;
    private String url;
    // Neither parceled nor cached, and Gson skips it.
    private transient Throwable throwable;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public BaseResponse() {
    }

    /**
     * Writes the four fields in the order the Parcel constructor reads them; changing one side
     * alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.description);
        dest.writeLong(this.systemTime);
        dest.writeString(this.url);
    }

    /**
     * Protected so a subclass's Parcel constructor can call it first and then read its own fields
     * after these four.
     */
    protected BaseResponse(Parcel in) {
        this.result = in.readInt();
        this.description = in.readString();
        this.systemTime = in.readLong();
        this.url = in.readString();
    }

    /**
     * Must stay public static and named CREATOR for Android to find it when unparceling.
     */
    public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
