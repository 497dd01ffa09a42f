/*
 * An immutable width-height pair that can be parsed from text, ordered by area and sent through a
 * Parcel. Equality and hashing use both dimensions. Ordering uses only the area, so different
 * shapes with equal area compare as 0. Aspect ratios are orientation-independent, and
 * TargetRatioComparator ranks sizes by how far their ratio lies from a target.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;

/**
 * Width and height pair with logic similar to {@link android.util.Size}.
 */
public final class SizeSupport implements Comparable<SizeSupport>, Parcelable {
    private final int width;
    private final int height;

    /**
     * Orders sizes by area. The products are computed in long, and Long.signum turns the
     * difference into -1, 0 or 1. For example, 640x480 (307200) against 320x240 (76800) gives 1.
     */
    public static final Comparator<SizeSupport> AREA_COMPARATOR = new Comparator<SizeSupport>() {
        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            // Cast to prevent overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    };

    /**
     * Ranks sizes by the absolute distance between their aspect ratio and the target; a smaller
     * distance sorts first.
     */
    public static class TargetRatioComparator implements Comparator<SizeSupport> {
        private final double targetRatio;

        public TargetRatioComparator(double targetRatio) {
            this.targetRatio = targetRatio;
        }

        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            return Double.compare(Math.abs(targetRatio - lhs.getAspectRatio()),
                    Math.abs(targetRatio - rhs.getAspectRatio()));
        }
    }

    public SizeSupport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private static NumberFormatException createInvalidSizeException(String string) {
        throw new NumberFormatException("Invalid Size: \"" + string + "\"");
    }

    /**
     * '*' is looked for first, then 'x'. For "3x4" the separator sits at index 1, so "3" and "4"
     * are parsed. A missing separator or a non-numeric part raises NumberFormatException quoting
     * the whole input.
     */
    public static SizeSupport parseSize(String string) throws NumberFormatException {

        Preconditions.checkNotNullWithMessage(string, "string must not be null");

        int sizeIdx = string.indexOf('*');
        if (sizeIdx < 0) {
            sizeIdx = string.indexOf('x');
        }
        if (sizeIdx < 0) {
            throw createInvalidSizeException(string);
        }
        try {
            return new SizeSupport(Integer.parseInt(string.substring(0, sizeIdx)), Integer.parseInt(string.substring(sizeIdx + 1)));
        } catch (NumberFormatException e) {
            throw createInvalidSizeException(string);
        }
    }

    @Override
    public int compareTo(@NonNull SizeSupport another) {
        // Area-only ordering means 4x6 and 6x4 compare as 0 even though equals is false for them.
        return AREA_COMPARATOR.compare(this, another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getArea() {
        return width * height;
    }

    public double getAspectRatio() {
        // always >= 1
        return ((double) Math.max(width, height)) / Math.min(width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (other instanceof SizeSupport) {
            SizeSupport rhs = (SizeSupport)other;
            return width == rhs.width && height == rhs.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of width before XOR with height. For example, width 1 and height
        // 2 give 0x10000 ^ 2 = 0x10002.
        return height ^ ((width >>> 16) | (width << 16));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<SizeSupport> CREATOR = new Creator<SizeSupport>() {
        @Override
        public SizeSupport createFromParcel(Parcel in) {
            // Reads width then height, in the order writeToParcel wrote them.
            return new SizeSupport(in.readInt(), in.readInt());
        }

        @Override
        public SizeSupport[] newArray(int size) {
            return new SizeSupport[size];
        }
    };
}
