/*
 * Parcelable holder for a block-quote value kept as a string and tagged with SPAN_BLOCKQUOTE. It
 * only stores and parcels that string, as a presence byte followed by the string when it is
 * non-null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteBlockQuoteSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteBlockQuoteSpan> CREATOR = new Parcelable.Creator<EvernoteBlockQuoteSpan>() {

        @Override
        public EvernoteBlockQuoteSpan createFromParcel(Parcel source) {
            return new EvernoteBlockQuoteSpan(source);
        }

        @Override
        public EvernoteBlockQuoteSpan[] newArray(int size) {
            return new EvernoteBlockQuoteSpan[size];
        }
    };

    public String quote;

    public EvernoteBlockQuoteSpan(String quote) {
        this.quote = quote;
    }

    @Override
    public int getSpanType() {
        return SPAN_BLOCKQUOTE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The 0/1 byte must come before the string, because the Parcel constructor reads the byte
        // first to decide whether a string follows.
        if (quote == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(quote);
        }
    }

    public EvernoteBlockQuoteSpan(Parcel in) {
        if (in.readByte() == 1) {
            quote = in.readString();
        }
    }
}
