/*
 * Parcelable holder for an alignment value kept as a string and tagged with SPAN_ALIGNMENT. Only
 * alignment goes into the parcel, as a presence byte followed by the string when it is non-null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAlignmentSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteAlignmentSpan> CREATOR = new Parcelable.Creator<EvernoteAlignmentSpan>() {

        @Override
        public EvernoteAlignmentSpan createFromParcel(Parcel source) {
            return new EvernoteAlignmentSpan(source);
        }

        @Override
        public EvernoteAlignmentSpan[] newArray(int size) {
            return new EvernoteAlignmentSpan[size];
        }
    };

    public boolean flag;
    public String alignment;

    public EvernoteAlignmentSpan(String alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getSpanType() {
        return SPAN_ALIGNMENT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (alignment == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(alignment);
        }
    }

    public EvernoteAlignmentSpan(Parcel in) {
        // Byte 1 means writeToParcel wrote a string next; any other byte leaves alignment null,
        // matching a null written on the other side.
        if (in.readByte() == 1) {
            alignment = in.readString();
        }
    }
}
