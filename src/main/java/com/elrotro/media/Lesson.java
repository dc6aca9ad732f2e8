/*
 * Describes one track: its server fields, download state and vote flags. id and class_id are
 * stored apart and merged only in the getters, and name falls back to class_name, so objects
 * filled from different sources still read alike. writeToParcel and the Parcel constructor move
 * every raw field in one fixed order. equals and hashCode rest on the merged key, which lets
 * copies be matched in lists and used as map keys.
 */
package com.elrotro.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A track (lesson) shared by the app screens, the playback service and the download code. It
 * crosses the binder as a Parcelable, so two copies are equal when their class_id is equal.
 * id and class_id name the same key: each getter falls back to the other.
 */
public class Lesson implements Parcelable {
    /**
     * Either id or class_id may be the only one set. The fields keep exactly what was given, and
     * only getId and getClass_id merge them.
     */
    private String id;
    private String class_id;
    private String class_name;
    private String name;
    private String class_cover;
    private String imgUrl;
    private String url;
    private String downloadSavePath;
    private String description;
    private String screen;
    private String title;
    private String userId;
    private String historyId;
    private String pkg_name;
    private String update_time;
    private int is_pay;
    /**
     * lessions and version are ints here, but the track table declares them TEXT. SQLite stores
     * such values as text there, and Cursor.getInt converts them back.
     */
    private int lessions;
    private int update;
    private int play_type;
    private int version;
    private int bannerType;
    private int count;
    private int lengthTime;
    private int numJoin;
    private int number;
    private int pointPraise;
    private int size;
    private int star;
    private int status;
    private int isDownload;
    private long createTime;
    /**
     * voted and free are booleans, so the parcel carries them as one byte each.
     */
    private boolean voted;
    private boolean free;

    public String getId() {
        // Falls back to class_id when id is null, so a lesson built with only class_id still has
        // an id. The result is null only when both fields are null.
        return id != null ? id : class_id;
    }

    public void setId(String id) {
        // Sets only the raw field, so getClass_id still prefers class_id whenever class_id is set.
        this.id = id;
    }

    public String getClass_id() {
        // Mirrors getId. When both fields are set and differ, getId returns id and this returns
        // class_id. equals uses this getter, so class_id wins for identity.
        return class_id != null ? class_id : id;
    }

    public void setClass_id(String class_id) {
        // Changing class_id on a lesson already in a HashSet or map key changes its hash, so the
        // lesson can no longer be found there.
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getName() {
        // name wins over class_name; setting name back to null restores the class_name fallback.
        return name != null ? name : class_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClass_cover() {
        return class_cover;
    }

    public void setClass_cover(String class_cover) {
        this.class_cover = class_cover;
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

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public int getLessions() {
        return lessions;
    }

    public void setLessions(int lessions) {
        this.lessions = lessions;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLengthTime() {
        return lengthTime;
    }

    public void setLengthTime(int lengthTime) {
        this.lengthTime = lengthTime;
    }

    public int getNumJoin() {
        return numJoin;
    }

    public void setNumJoin(int numJoin) {
        this.numJoin = numJoin;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPointPraise() {
        return pointPraise;
    }

    public void setPointPraise(int pointPraise) {
        this.pointPraise = pointPraise;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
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

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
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

    public Lesson() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw fields are written, not the merged getter values, so a null id stays null and
        // the fallback behaves the same after unparceling.
        dest.writeString(this.id);
        dest.writeString(this.class_id);
        dest.writeString(this.class_name);
        dest.writeString(this.name);
        dest.writeString(this.class_cover);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeString(this.downloadSavePath);
        dest.writeString(this.description);
        dest.writeString(this.screen);
        dest.writeString(this.title);
        dest.writeString(this.userId);
        dest.writeString(this.historyId);
        dest.writeString(this.pkg_name);
        dest.writeString(this.update_time);
        // The ints follow the fifteen strings. Parcel stores no field names, so this order must
        // match the constructor's reads line for line.
        dest.writeInt(this.is_pay);
        dest.writeInt(this.lessions);
        dest.writeInt(this.update);
        dest.writeInt(this.play_type);
        dest.writeInt(this.version);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.count);
        dest.writeInt(this.lengthTime);
        dest.writeInt(this.numJoin);
        dest.writeInt(this.number);
        dest.writeInt(this.pointPraise);
        dest.writeInt(this.size);
        dest.writeInt(this.star);
        dest.writeInt(this.status);
        dest.writeInt(this.isDownload);
        // createTime is a long and takes the width of two ints. Reading it with readInt would
        // shift every field after it.
        dest.writeLong(this.createTime);
        // Each boolean is written as one byte: 1 for true, 0 for false.
        dest.writeByte(this.voted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: 15 strings, 15 ints, one long, then two
     * bytes.
     */
    protected Lesson(Parcel in) {
        this.id = in.readString();
        this.class_id = in.readString();
        this.class_name = in.readString();
        this.name = in.readString();
        this.class_cover = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.downloadSavePath = in.readString();
        this.description = in.readString();
        this.screen = in.readString();
        this.title = in.readString();
        this.userId = in.readString();
        this.historyId = in.readString();
        this.pkg_name = in.readString();
        this.update_time = in.readString();
        this.is_pay = in.readInt();
        this.lessions = in.readInt();
        this.update = in.readInt();
        this.play_type = in.readInt();
        this.version = in.readInt();
        this.bannerType = in.readInt();
        this.count = in.readInt();
        this.lengthTime = in.readInt();
        this.numJoin = in.readInt();
        this.number = in.readInt();
        this.pointPraise = in.readInt();
        this.size = in.readInt();
        this.star = in.readInt();
        this.status = in.readInt();
        this.isDownload = in.readInt();
        this.createTime = in.readLong();
        // Any nonzero byte reads as true, which matches the 1 or 0 that is written.
        this.voted = in.readByte() != 0;
        this.free = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild lessons sent through a Parcel or Bundle.
     */
    public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel source) {
            return new Lesson(source);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without any key being compared.
        if (this == o) return true;
        // instanceof rejects null and also accepts subclasses of Lesson.
        if (!(o instanceof Lesson)) return false;
        // TextUtils.equals treats two nulls as equal, so two lessons with neither id nor class_id
        // compare equal. A lesson with only id "7" equals one with only class_id "7", because
        // getClass_id falls back to id.
        return TextUtils.equals(getClass_id(), ((Lesson) o).getClass_id());
    }

    @Override
    public int hashCode() {
        // Uses the same getter as equals, so equal lessons always share a hash. Fields other than
        // the key, such as url or voted, can change without moving a lesson within a HashSet.
        String key = getClass_id();
        // 0 for a lesson with no key, which is consistent with equals treating all keyless lessons
        // as equal.
        return key == null ? 0 : key.hashCode();
    }
}
