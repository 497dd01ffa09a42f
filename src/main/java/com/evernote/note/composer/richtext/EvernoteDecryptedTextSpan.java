/*
 * Marks decrypted text in the editor and keeps the payload, key id, IV and salt strings with it.
 * It is a CharacterStyle whose updateDrawState does nothing, so the text's look is unchanged, and
 * the image span reuses its background color constant. Parcels carry the four strings in a fixed
 * order, each preceded by a presence byte.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteDecryptedTextSpan extends CharacterStyle implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteDecryptedTextSpan> CREATOR = new Parcelable.Creator<EvernoteDecryptedTextSpan>() {

        @Override
        public EvernoteDecryptedTextSpan createFromParcel(Parcel source) {
            return new EvernoteDecryptedTextSpan(source);
        }

        @Override
        public EvernoteDecryptedTextSpan[] newArray(int size) {
            return new EvernoteDecryptedTextSpan[size];
        }
    };
    /**
     * Parsed once when the class loads and read by the image span when it fills its background.
     */
    public static final int backgroundColor = Color.parseColor("#dfdfdf");

    public String payload;

    public String keyId;

    public String ivValue;

    public String saltValue;

    public boolean flag;

    public EvernoteDecryptedTextSpan(String payload, String keyId, String ivValue, String saltValue) {
        this.payload = payload;
        this.keyId = keyId;
        this.ivValue = ivValue;
        this.saltValue = saltValue;
    }

    @Override
    public int getSpanType() {
        return SPAN_DECRYPTED_TEXT;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is payload, keyId, ivValue, saltValue; the Parcel constructor reads in the
        // same order, so adding or reordering a field needs both sides changed. A null field
        // writes only a 0 byte.
        if (payload != null) {
            dest.writeByte((byte) 1);
            dest.writeString(payload);
        } else {
            dest.writeByte((byte) 0);
        }

        if (keyId != null) {
            dest.writeByte((byte) 1);
            dest.writeString(keyId);
        } else {
            dest.writeByte((byte) 0);
        }

        if (ivValue != null) {
            dest.writeByte((byte) 1);
            dest.writeString(ivValue);
        } else {
            dest.writeByte((byte) 0);
        }

        if (saltValue != null) {
            dest.writeByte((byte) 1);
            dest.writeString(saltValue);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public EvernoteDecryptedTextSpan(Parcel in) {
        // Each field stays null unless its presence byte is 1, which brings back the nulls written
        // by writeToParcel.
        if (in.readByte() == 1) {
            payload = in.readString();
        }

        if (in.readByte() == 1) {
            keyId = in.readString();
        }

        if (in.readByte() == 1) {
            ivValue = in.readString();
        }

        if (in.readByte() == 1) {
            saltValue = in.readString();
        }
    }
}
