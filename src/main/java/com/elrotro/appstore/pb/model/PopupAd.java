/*
 * Holds fourteen fields (four long time values, six ints for ids, status and timing settings, a
 * skip flag and three strings) and copies them through a Parcel. writeToParcel and the Parcel
 * constructor must agree on the order and type of every field. The getters and setters are plain
 * reads and writes with no validation.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupAd implements Parcelable {
    /**
     * The four long fields (createTime, endTime, startTime, updateTime) are stored as given; no
     * unit or range is checked anywhere in this class.
     */
    private long createTime;
    private long endTime;
    private int id;
    private String imgUrl;
    private boolean isSkip;
    private int openModel;
    private int popId;
    private int residenceTime;
    private int skipTime;
    private long startTime;
    private int status;
    private long updateTime;
    private String url;
    private String userId;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    public int getOpenModel() {
        return openModel;
    }

    public void setOpenModel(int openModel) {
        this.openModel = openModel;
    }

    public int getPopId() {
        return popId;
    }

    public void setPopId(int popId) {
        this.popId = popId;
    }

    public int getResidenceTime() {
        return residenceTime;
    }

    public void setResidenceTime(int residenceTime) {
        this.residenceTime = residenceTime;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Writes longs, ints, a byte and strings in declaration order, and the constructor below reads
     * them with matching calls. A writeInt paired with a readLong, or a skipped field, would shift
     * every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.id);
        dest.writeString(this.imgUrl);
        // The flag is written as byte 1 for true or 0 for false.
        dest.writeByte(this.isSkip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.openModel);
        dest.writeInt(this.popId);
        dest.writeInt(this.residenceTime);
        dest.writeInt(this.skipTime);
        dest.writeLong(this.startTime);
        dest.writeInt(this.status);
        dest.writeLong(this.updateTime);
        dest.writeString(this.url);
        dest.writeString(this.userId);
    }

    /**
     * Used for filling fields through the setters; numbers start at zero, strings at null and the
     * flag at false.
     */
    public PopupAd() {
    }

    protected PopupAd(Parcel in) {
        this.createTime = in.readLong();
        this.endTime = in.readLong();
        this.id = in.readInt();
        this.imgUrl = in.readString();
        // Any nonzero byte reads as true, so the 1 written above round-trips to true and the 0 to
        // false.
        this.isSkip = in.readByte() != 0;
        this.openModel = in.readInt();
        this.popId = in.readInt();
        this.residenceTime = in.readInt();
        this.skipTime = in.readInt();
        this.startTime = in.readLong();
        this.status = in.readInt();
        this.updateTime = in.readLong();
        this.url = in.readString();
        this.userId = in.readString();
    }

    /**
     * Looked up by name when a PopupAd is unmarshalled, for example by readParcelable in a
     * wrapper. newArray just allocates a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<PopupAd> CREATOR = new Parcelable.Creator<PopupAd>() {
        @Override
        public PopupAd createFromParcel(Parcel source) {
            return new PopupAd(source);
        }

        @Override
        public PopupAd[] newArray(int size) {
            return new PopupAd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
