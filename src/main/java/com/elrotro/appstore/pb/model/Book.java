/*
 * Parcelable data holder for one recommended book: a numeric id, texts, image and target URLs,
 * counters, createTime, and voted and free flags. The getters and setters hold no logic. The only
 * behavior is writing all nineteen fields to a Parcel and reading them back in the same order.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended picture book on the home page. Travels in broadcasts.
 */
public class Book implements Parcelable {
    /**
     * The id is an int here, while ContentItem keeps its id as a String, so the two types cannot
     * share ids without conversion.
     */
    private int id;
    /**
     * String fields may be null; Parcel writes null strings and reads them back as null, so no
     * check is needed before parceling.
     */
    private String title;
    private String description;
    private String imgUrl;
    private String url;
    private String screen;
    private String userId;
    /**
     * The int counters default to 0 when the JSON omits them, so 0 and a missing value cannot be
     * told apart.
     */
    private int bannerType;
    private int number;
    private int count;
    private int numJoin;
    private int pointPraise;
    private int star;
    private int status;
    private int lengthTime;
    private int size;
    /**
     * createTime is a long and goes through writeLong and readLong, so it keeps its full range.
     */
    private long createTime;
    private boolean voted;
    private boolean free;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNumJoin() {
        return numJoin;
    }

    public void setNumJoin(int numJoin) {
        this.numJoin = numJoin;
    }

    public int getPointPraise() {
        return pointPraise;
    }

    public void setPointPraise(int pointPraise) {
        this.pointPraise = pointPraise;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLengthTime() {
        return lengthTime;
    }

    public void setLengthTime(int lengthTime) {
        this.lengthTime = lengthTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public Book() {
    }

    /**
     * The write order is id, the six strings, the nine ints, createTime, then voted and free.
     * Book(Parcel) must read exactly this sequence, because Parcel keeps no field names and one
     * slip shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeString(this.screen);
        dest.writeString(this.userId);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.number);
        dest.writeInt(this.count);
        dest.writeInt(this.numJoin);
        dest.writeInt(this.pointPraise);
        dest.writeInt(this.star);
        dest.writeInt(this.status);
        dest.writeInt(this.lengthTime);
        dest.writeInt(this.size);
        dest.writeLong(this.createTime);
        // Booleans are written as a byte, 1 for true and 0 for false, since Parcel.writeBoolean
        // exists only from API level 29.
        dest.writeByte(this.voted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. The byte check maps 1 to true
     * and 0 to false, and would map any other nonzero byte to true as well.
     */
    protected Book(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.screen = in.readString();
        this.userId = in.readString();
        this.bannerType = in.readInt();
        this.number = in.readInt();
        this.count = in.readInt();
        this.numJoin = in.readInt();
        this.pointPraise = in.readInt();
        this.star = in.readInt();
        this.status = in.readInt();
        this.lengthTime = in.readInt();
        this.size = in.readInt();
        this.createTime = in.readLong();
        this.voted = in.readByte() != 0;
        this.free = in.readByte() != 0;
    }

    /**
     * Android looks this creator up by the name CREATOR when a Book is unparceled, as from extras;
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
