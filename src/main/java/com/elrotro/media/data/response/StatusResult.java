/*
 * Parcelable response base holding a result code, a description and a system time, with getters
 * and setters for each. writeToParcel and the Parcel constructor move the three fields in the same
 * fixed order, and subclasses such as PagedResult call super first and then append their own
 * fields. Any change to this order therefore shifts what every subclass reads.
 */
package com.elrotro.media.data.response;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusResult implements Parcelable {

    private int result;
    private String description;
    private long systemTime;

    public StatusResult() {
    }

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

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(description);
        dest.writeLong(systemTime);
    }

    public static final Creator<StatusResult> CREATOR = new Creator<StatusResult>() {
        @Override
        public StatusResult createFromParcel(Parcel source) {
            return new StatusResult(source);
        }

        @Override
        public StatusResult[] newArray(int size) {
            return new StatusResult[size];
        }
    };

    /**
     * Protected so subclasses can read these fields first and then read their own from where this
     * leaves the parcel.
     */
    protected StatusResult(Parcel source) {
        result = source.readInt();
        description = source.readString();
        systemTime = source.readLong();
    }
}
