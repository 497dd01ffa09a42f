/*
 * An Integer range built on Range2 that sorts by lower bound and then by upper bound. It travels
 * through a Parcel as two ints, lower first.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Integer Range class that implements {@link Comparable} and {@link Parcelable}
 * @see Range2
 */
public class RangeSupportInteger extends Range2<Integer> implements Parcelable, Comparable<RangeSupportInteger> {

    public RangeSupportInteger(@NonNull Integer lower, @NonNull Integer upper) {
        super(lower, upper);
    }

    /**
     * Orders by lower first, then by upper.
     */
    @Override
    public int compareTo(@NonNull RangeSupportInteger another) {
        final int i = lower.compareTo(another.lower);
        // Example: comparing [1,5] with [1,3] finds equal lowers, so the uppers decide and the
        // result is positive.
        return i != 0 ? i : upper.compareTo(another.upper);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Integer bounds are unboxed here; the read side must consume them in this same order.
        dest.writeInt(lower);
        dest.writeInt(upper);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RangeSupportInteger createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt becomes lower, matching
            // writeToParcel.
            return new RangeSupportInteger(source.readInt(), source.readInt());
        }

        @Override
        public RangeSupportInteger[] newArray(int size) {
            return new RangeSupportInteger[size];
        }
    };
}
