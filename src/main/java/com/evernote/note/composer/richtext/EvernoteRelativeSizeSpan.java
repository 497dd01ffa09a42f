/*
 * Parcelable holder for a scale factor plus a key and parallel keys/values string arrays, tagged
 * with SPAN_RELATIVE_SIZE. The constructor rejects arrays of different lengths. The parcel writes
 * scale and flag first, then the key and the key/value pairs only when key is non-null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteRelativeSizeSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteRelativeSizeSpan> CREATOR = new Parcelable.Creator<EvernoteRelativeSizeSpan>() {

        @Override
        public EvernoteRelativeSizeSpan createFromParcel(Parcel source) {
            return new EvernoteRelativeSizeSpan(source);
        }

        @Override
        public EvernoteRelativeSizeSpan[] newArray(int size) {
            return new EvernoteRelativeSizeSpan[size];
        }
    };

    public float scale;

    public String key;

    public String[] keys;

    public String[] values;

    public boolean flag;

    public boolean flagOne, flagTwo;

    public EvernoteRelativeSizeSpan(float scale, String key, String[] keys, String[] values) {
        this.scale = scale;
        this.key = key;
        this.keys = keys;
        this.values = values;

        // Only checked when both arrays are non-null: keys {a, b} with values {x} throws, while a
        // null array on either side is accepted.
        if (keys != null && values != null && keys.length != values.length) {
            throw new IllegalArgumentException("invalid param");
        }
    }

    @Override
    public int getSpanType() {
        return SPAN_RELATIVE_SIZE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.scale);
        // Stored as an int 0/1; the reader treats only 1 as true.
        dest.writeInt(this.flag ? 1 : 0);

        if (this.key != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.key);

            // When either array is null a count of 0 is written, and the reader then leaves both
            // arrays null. Pairs are written interleaved, each key followed by its value.
            if (keys != null && values != null) {
                int keySize = keys.length;
                dest.writeInt(keySize);
                for (int i = 0; i < keySize; i++) {
                    dest.writeString(keys[i]);
                    dest.writeString(values[i]);
                }
            } else {
                dest.writeInt(0);
            }
        } else {
            // With no key, neither the count nor the pairs are written, and the reader skips them
            // after reading this same byte.
            dest.writeByte((byte) 0);
        }
    }

    public EvernoteRelativeSizeSpan(Parcel in) {
        this.scale = in.readFloat();
        this.flag = in.readInt() == 1;

        if (in.readByte() == 1) {
            this.key = in.readString();

            int count = in.readInt();
            // A count of 0 leaves keys and values null, not empty arrays.
            if (count > 0) {
                this.keys = new String[count];
                this.values = new String[count];
                for (int i = 0; i < count; i++) {
                    keys[i] = in.readString();
                    values[i] = in.readString();
                }
            }
        }
    }
}
