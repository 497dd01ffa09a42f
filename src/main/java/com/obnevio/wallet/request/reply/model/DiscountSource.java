/*
 * Discount origin that writes its number to a Parcel and reads it back as an index into values();
 * this round-trips only because each number equals the constant's ordinal, NONE 0 and INCENTIVE 1.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum DiscountSource implements Parcelable {
    NONE(0),
    INCENTIVE(1);

    private final int source;

    DiscountSource(int source) {
        this.source = source;
    }

    public int source() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscountSource> CREATOR = new Creator<DiscountSource>() {
        @Override
        public DiscountSource createFromParcel(Parcel in) {
            // An int outside 0 to 1 makes the values() indexing throw
            // ArrayIndexOutOfBoundsException.
            return DiscountSource.values()[in.readInt()];
        }

        @Override
        public DiscountSource[] newArray(int size) {
            return new DiscountSource[size];
        }
    };
}
