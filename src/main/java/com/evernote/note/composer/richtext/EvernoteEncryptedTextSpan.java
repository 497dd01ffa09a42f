/*
 * Stands in for an encrypted block of text in the editor: as a ReplacementSpan it hides the
 * covered characters and draws a fixed-width bitmap in their place, while keeping the payload, key
 * id, IV and salt strings. getSize reports the width and draw scales the bitmap into that same
 * width, so both depend on iconWidth. Parcels carry only the four strings, each behind a presence
 * byte, in the same layout as the decrypted-text span.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;
import com.evernote.R;

public class EvernoteEncryptedTextSpan extends ReplacementSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteEncryptedTextSpan> CREATOR = new Parcelable.Creator<EvernoteEncryptedTextSpan>() {

        @Override
        public EvernoteEncryptedTextSpan createFromParcel(Parcel source) {
            return new EvernoteEncryptedTextSpan(source);
        }

        @Override
        public EvernoteEncryptedTextSpan[] newArray(int size) {
            return new EvernoteEncryptedTextSpan[size];
        }
    };

    /**
     * Read from a dimension resource when the class loads, so the app context has to exist before
     * the class is first used; every span of this type shares this width.
     */
    public static final int iconWidth = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.card_four);

    public String payload;

    public String keyId;

    public String ivValue;

    public String saltValue;

    public boolean flag;

    /**
     * Decoded lazily in draw and cached per span; it is not parceled, so a span rebuilt from a
     * Parcel decodes it again on its first draw.
     */
    private Bitmap lockBitmap;

    public EvernoteEncryptedTextSpan(String payload, String keyId, String ivValue, String saltValue) {
        this.payload = payload;
        this.keyId = keyId;
        this.ivValue = ivValue;
        this.saltValue = saltValue;
    }

    @Override
    public int getSpanType() {
        return SPAN_ENCRYPTED_TEXT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (lockBitmap == null) {
            // Decoding waits for the first draw, which also covers spans created from a Parcel,
            // since their constructor leaves lockBitmap null.
            lockBitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.notes_list_item_highlights_empty);
        }
        // The source rectangle is the whole bitmap and the destination is iconWidth wide with 3 px
        // trimmed from the top and bottom, so the image is scaled to fit the line; a line from top
        // 0 to bottom 40 draws it 34 px tall.
        final Rect left = new Rect(0, 0, lockBitmap.getWidth(), lockBitmap.getHeight());
        final RectF right = new RectF(x, top + 3, x + iconWidth, bottom - 3);

        canvas.drawBitmap(lockBitmap, left, right, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Ignores the text range and leaves fm untouched, so the span is iconWidth wide however
        // many characters it covers.
        return iconWidth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Same field order and presence bytes that the Parcel constructor reads back.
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

    public EvernoteEncryptedTextSpan(Parcel in) {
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
