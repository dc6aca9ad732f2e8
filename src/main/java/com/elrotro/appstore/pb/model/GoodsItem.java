/*
 * Holds eleven fields (strings, int amounts and ids, and a string-to-string map) and copies them
 * through an Android Parcel. writeToParcel and the Parcel constructor walk the fields in one fixed
 * order. CREATOR is what the framework calls to rebuild an item from that stream.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class GoodsItem implements Parcelable {
    private String content;
    private String title;
    private int kernel_num;
    private int price;
    private String kernel_id;
    /**
     * getParams and setParams hand over this same map instance. It is parcelled as one
     * Java-serialized value, not entry by entry.
     */
    private HashMap<String, String> params;
    private int id;
    private String couponId;
    private int original_price;
    private String discount;
    private String good_img;

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getGood_img() {
        return good_img;
    }

    public void setGood_img(String good_img) {
        this.good_img = good_img;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int getKernel_num() {
        return kernel_num;
    }

    public void setKernel_num(int kernel_num) {
        this.kernel_num = kernel_num;
    }

    public String getKernel_id() {
        return kernel_id;
    }

    public void setKernel_id(String kernel_id) {
        this.kernel_id = kernel_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * Used when filling an item through the setters; strings and the map start null and ints start
     * at zero.
     */
    public GoodsItem() {
    }

    /**
     * The field order here is the wire format. The Parcel constructor must read the same types in
     * the same order, so a field that is added, removed or moved needs the same change in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.title);
        dest.writeInt(this.kernel_num);
        dest.writeInt(this.price);
        dest.writeString(this.kernel_id);
        dest.writeSerializable(this.params);
        dest.writeInt(this.id);
        dest.writeString(this.couponId);
        dest.writeInt(this.original_price);
        dest.writeString(this.discount);
        dest.writeString(this.good_img);
    }

    @SuppressWarnings("unchecked")
    protected GoodsItem(Parcel in) {
        this.content = in.readString();
        this.title = in.readString();
        this.kernel_num = in.readInt();
        this.price = in.readInt();
        this.kernel_id = in.readString();
        // The cast is unchecked because readSerializable returns a plain Serializable. It holds
        // because writeToParcel stored the HashMap field at this position.
        this.params = (HashMap<String, String>) in.readSerializable();
        this.id = in.readInt();
        this.couponId = in.readString();
        this.original_price = in.readInt();
        this.discount = in.readString();
        this.good_img = in.readString();
    }

    /**
     * Android looks this field up by its exact name when unmarshalling, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Parcelable.Creator<GoodsItem> CREATOR = new Parcelable.Creator<GoodsItem>() {
        @Override
        public GoodsItem createFromParcel(Parcel source) {
            return new GoodsItem(source);
        }

        @Override
        public GoodsItem[] newArray(int size) {
            return new GoodsItem[size];
        }
    };

    /**
     * Zero because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
