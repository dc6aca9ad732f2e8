/*
 * Pairs an integer id with a purchased flag and copies both through a Parcel, the int first and
 * then the flag as one byte.
 */
package com.elrotro.appstore.pb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseConfig implements Parcelable {

    private int confId;
    private boolean isPurchased;

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.confId);
        // True becomes byte 1 and false becomes byte 0; the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.isPurchased ? (byte) 1 : (byte) 0);
    }

    public PurchaseConfig() {
    }

    /**
     * Must read the int before the byte, the same order writeToParcel wrote them, or both values
     * come out wrong.
     */
    protected PurchaseConfig(Parcel in) {
        this.confId = in.readInt();
        this.isPurchased = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PurchaseConfig> CREATOR = new Parcelable.Creator<PurchaseConfig>() {
        @Override
        public PurchaseConfig createFromParcel(Parcel source) {
            return new PurchaseConfig(source);
        }

        @Override
        public PurchaseConfig[] newArray(int size) {
            return new PurchaseConfig[size];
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
