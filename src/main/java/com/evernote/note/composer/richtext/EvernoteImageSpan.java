/*
 * Shows a drawable resource inline in text as a ReplacementSpan, over a filled background. getSize
 * decodes the bitmap from resourceId when needed and stores its width plus 6 px of padding in
 * spanWidth, and draw relies on that stored width, so the layout's getSize call has to come before
 * draw. Only resourceId is parceled, and the bitmap is decoded again after unparceling.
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

public class EvernoteImageSpan extends ReplacementSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteImageSpan> CREATOR = new Parcelable.Creator<EvernoteImageSpan>() {

        @Override
        public EvernoteImageSpan createFromParcel(Parcel source) {
            return new EvernoteImageSpan(source);
        }

        @Override
        public EvernoteImageSpan[] newArray(int size) {
            return new EvernoteImageSpan[size];
        }
    };

    Bitmap bitmap;

    /**
     * Drawable resource id decoded in getSize; the only value written to a Parcel.
     */
    int resourceId;

    /**
     * Set by getSize; it stays 0 before that call and also when decoding fails.
     */
    private int spanWidth;

    public EvernoteImageSpan(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public int getSpanType() {
        return SPAN_IMAGE;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        // Changes the color and style of the passed paint, then fills the whole span box, so the
        // background shows even when no bitmap is available.
        paint.setColor(EvernoteDecryptedTextSpan.backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, top, x + spanWidth, bottom, paint);
        if (bitmap == null) {
            return;
        }

        final Rect left = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Uses the bitmap and spanWidth set in getSize. A 40 px bitmap gives spanWidth 46 and is
        // drawn from x+3 to x+43, so 40 px wide.
        final RectF right = new RectF(x + 3, top, x + spanWidth - 3, bottom);
        canvas.drawBitmap(bitmap, left, right, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Decoded once and kept; a failed decode leaves bitmap null and is tried again on the next
        // getSize.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), resourceId);
        }

        spanWidth = 0;

        if (bitmap != null) {
            // 3 px of padding on each side, matching the insets used in draw.
            spanWidth = bitmap.getWidth() + 6;
        }

        return spanWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
    }

    public EvernoteImageSpan(Parcel in) {
        resourceId = in.readInt();
    }
}
