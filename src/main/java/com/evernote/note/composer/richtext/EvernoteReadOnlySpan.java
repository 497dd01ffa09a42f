/*
 * Stateless marker span tagged with SPAN_READ_ONLY_TEXT. As a CharacterStyle with an empty
 * updateDrawState it leaves drawing unchanged, and its parcel form is empty, so writing and
 * reading add no bytes.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteReadOnlySpan extends CharacterStyle implements EvernoteCustomSpan {


    public static final Parcelable.Creator<EvernoteReadOnlySpan> CREATOR = new Parcelable.Creator<EvernoteReadOnlySpan>() {

        @Override
        public EvernoteReadOnlySpan createFromParcel(Parcel source) {
            return new EvernoteReadOnlySpan(source);
        }

        @Override
        public EvernoteReadOnlySpan[] newArray(int size) {
            return new EvernoteReadOnlySpan[size];
        }
    };

    public EvernoteReadOnlySpan() {
    }

    @Override
    public int getSpanType() {
        return SPAN_READ_ONLY_TEXT;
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

    }

    public EvernoteReadOnlySpan(Parcel in) {
    }
}
