/*
 * Parcelable holder for an absolute text size kept as a string and tagged with SPAN_ABSOLUTE_SIZE.
 * It draws nothing itself, and its parcel form is a presence byte followed by the string only when
 * the size is non-null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAbsoluteSizeSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteAbsoluteSizeSpan> CREATOR = new Parcelable.Creator<EvernoteAbsoluteSizeSpan>() {

        @Override
        public EvernoteAbsoluteSizeSpan createFromParcel(Parcel source) {
            return new EvernoteAbsoluteSizeSpan(source);
        }

        @Override
        public EvernoteAbsoluteSizeSpan[] newArray(int size) {
            return new EvernoteAbsoluteSizeSpan[size];
        }
    };

    public String size;

    public EvernoteAbsoluteSizeSpan(String size) {
        this.size = size;
    }

    @Override
    public int getSpanType() {
        return SPAN_ABSOLUTE_SIZE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 byte stands for null, so the reading constructor knows no string follows; a null
        // size comes back as null.
        if (size == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(size);
        }
    }

    public EvernoteAbsoluteSizeSpan(Parcel in) {
        if (in.readByte() == 1) {
            size = in.readString();
        }
    }
}
