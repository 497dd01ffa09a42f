/*
 * Immutable width-by-height pair that can travel in a Parcel and be ordered by pixel area.
 * Equality and hashing use both dimensions, while ordering compares only their product, so the two
 * disagree: 2x8 and 4x4 compare as 0 but are not equal.
 */
package com.evernote.android.bitmap;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;

public final class BitmapSize implements Comparable<BitmapSize>, Parcelable {

    public static final Creator<BitmapSize> CREATOR = new Creator<BitmapSize>() {
        @Override
        public BitmapSize createFromParcel(Parcel in) {
            // Reads width and then height, the same order in which writeToParcel writes them.
            return new BitmapSize(in.readInt(), in.readInt());
        }

        @Override
        public BitmapSize[] newArray(int size) {
            return new BitmapSize[size];
        }
    };

    public static final Comparator<BitmapSize> SIZE_COMPARATOR = new Comparator<BitmapSize>() {
        @Override
        public int compare(BitmapSize lhs, BitmapSize rhs) {
            // Areas are computed as long so large sizes cannot overflow int: 50000x50000 is
            // 2,500,000,000, which is past Integer.MAX_VALUE. signum then folds the difference to
            // -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    };

    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BitmapSize fromBitmap(Bitmap bitmap) {
        return new BitmapSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public int compareTo(@NonNull BitmapSize other) {
        return SIZE_COMPARATOR.compare(this, other);
    }

    public int getHeight() {
        return height;
    }

    public int getMinDimension() {
        return Math.min(width, height);
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (o instanceof BitmapSize) {
            BitmapSize that = (BitmapSize) o;
            return width == that.width && height == that.height;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the two 16-bit halves of width before the XOR with height, so transposed sizes
        // differ: 1x2 gives 65536^2 = 65538, while 2x1 gives 131072^1 = 131073.
        return height ^ (width << 16 | width >>> 16);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
