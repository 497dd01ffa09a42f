/*
 * Maps int keys to long values using two parallel arrays. Their first size slots hold the entries
 * sorted by ascending key. binarySearch finds a key's index, or returns the complement of its
 * insertion point. put uses that point to shift later entries right, growing both arrays when they
 * are full. removeAt shifts entries left. Index-based accessors see entries in key order.
 * Parceling writes both whole arrays plus size, so the live count survives the trip.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Maps int keys to long values, kept sorted by key, similar to {@link android.util.LongSparseArray}.
 */
public class SparseLongArraySupport implements Cloneable, Parcelable {
    private int[] keys;
    private long[] values;
    /**
     * Number of live entries; slots at or beyond this index are unused capacity and may hold
     * leftover data.
     */
    private int size;

    public SparseLongArraySupport() {
        this(10);
    }

    public SparseLongArraySupport(int initialCapacity) {
        // Both arrays get the same capacity; a capacity of 0 is allowed because insertion grows it
        // to 8.
        keys = new int[(values = new long[initialCapacity]).length];
        size = 0;
    }

    /**
     * Reads fields in the order writeToParcel writes them: keys, values, size.
     */
    protected SparseLongArraySupport(Parcel in) {
        keys = in.createIntArray();
        values = in.createLongArray();
        size = in.readInt();
    }

    /**
     * The arrays are cloned so that in-place inserts and removals on the copy cannot alter this
     * instance.
     */
    @Override
    public SparseLongArraySupport clone() {
        SparseLongArraySupport clone = null;
        try {
            clone = (SparseLongArraySupport)super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
    /* ignore */
        }
        return clone;
    }

    /**
     * Deleting an absent key does nothing.
     */
    public void delete(int key) {
        int i = binarySearch(keys, size, key);
        if (i >= 0) {
            removeAt(i);
        }
    }

    public long get(int key, long valueIfKeyNotFound) {
        int i = binarySearch(keys, size, key);
        if (i < 0) {
            return valueIfKeyNotFound;
        } else {
            return values[i];
        }
    }

    /**
     * index must lie in 0..size()-1; larger indexes below capacity return leftover slots.
     */
    public int keyAt(int index) {
        return keys[index];
    }

    public void put(int key, long value) {
        int i = binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = value;
        } else {
            // The complement recovers the insertion point. Example: with keys {2,5}, putting 4
            // gets -2 back, ~(-2) is 1, and the keys become {2,4,5}.
            i = ~i;
            keys = insertKey(keys, size, i, key);
            values = insertValue(values, size, i, value);
            size++;
        }
    }

    public void removeAt(int index) {
        // Moves the size-index-1 later entries down by one; the old last slot keeps a stale copy
        // beyond size.
        System.arraycopy(keys, index + 1, keys, index, size - (index + 1));
        System.arraycopy(values, index + 1, values, index, size - (index + 1));
        size--;
    }

    public int size() {
        return size;
    }

    public long valueAt(int index) {
        return values[index];
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        // The capacity is only an estimate of about 28 characters per entry; StringBuilder grows
        // if needed.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            long value = valueAt(i);
            buffer.append(value);
        }
        buffer.append('}');
        return buffer.toString();
    }

    private static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even if lo + hi exceeds
            // Integer.MAX_VALUE.
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // The complement is always negative, even for lo = 0 (~0 is -1), so callers tell found
        // from absent by sign alone.
        return ~lo;
    }

    private static int[] insertKey(int[] array, int currentSize, int index, int element) {
        // When a free slot remains, the tail is shifted right in place and the same array is
        // returned.
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            return array;
        }
        // The growth path runs only when the array is full, so array.length equals currentSize.
        // The copy after the new element therefore moves exactly the remaining entries.
        int[] newArray = new int[growSize(currentSize)];
        System.arraycopy(array, 0, newArray, 0, index);
        newArray[index] = element;
        System.arraycopy(array, index, newArray, index + 1, array.length - index);
        return newArray;
    }

    private static long[] insertValue(long[] array, int currentSize, int index, long element) {
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            return array;
        }
        // Same growth rule as insertKey; both arrays receive the same currentSize, so they grow to
        // equal lengths.
        long[] newArray = new long[growSize(currentSize)];
        System.arraycopy(array, 0, newArray, 0, index);
        newArray[index] = element;
        System.arraycopy(array, index, newArray, index + 1, array.length - index);
        return newArray;
    }

    private static int growSize(int currentSize) {
        // Sizes up to 4 grow to 8, and larger sizes double; for example, a full array of 10
        // becomes 20.
        return currentSize <= 4 ? 8 : currentSize * 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole arrays, including unused capacity, are written; size marks how many entries
        // are live.
        dest.writeIntArray(keys);
        dest.writeLongArray(values);
        dest.writeInt(size);
    }

    public static final Creator<SparseLongArraySupport> CREATOR = new Creator<SparseLongArraySupport>() {
        @Override
        public SparseLongArraySupport createFromParcel(Parcel in) {
            return new SparseLongArraySupport(in);
        }

        @Override
        public SparseLongArraySupport[] newArray(int size) {
            return new SparseLongArraySupport[size];
        }
    };
}
