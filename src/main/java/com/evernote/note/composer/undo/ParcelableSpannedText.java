/*
 * Carries a CharSequence through a Parcel, keeping both the spans TextUtils can parcel and the
 * app's custom spans. Writing puts a presence int (1 or 0), then the text through TextUtils, then
 * a count and, for each custom span, its type id, start, end and its own parcel payload. The
 * Parcel constructor reads the same fields in the same order and re-attaches each span to the
 * rebuilt Spannable. Reader and writer must stay in step, so any change to the layout or to a type
 * id on one side must be made on the other.
 */
package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;

import logging2.TagLogger;

public class ParcelableSpannedText implements Parcelable
{

    /**
     * Null is written as presence flag 0 and read back as null, with no text or span data
     * following.
     */
    public CharSequence text = null;

    /**
     * Parcel uses this creator to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ParcelableSpannedText> CREATOR = new Parcelable.Creator<ParcelableSpannedText>()
    {
        public ParcelableSpannedText createFromParcel(Parcel in)
        {
            return new ParcelableSpannedText(in);
        }

        public ParcelableSpannedText[] newArray(int size)
        {
            return new ParcelableSpannedText[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public ParcelableSpannedText(CharSequence text)
    {
        this.text = text;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        if (text != null)
        {
            // Presence marker that the Parcel constructor checks before reading any text.
            dest.writeInt(1);
            // TextUtils writes the characters plus the spans it knows how to parcel; the custom
            // spans follow in a section of their own.
            TextUtils.writeToParcel(text, dest, flags);

            //write custom span objects
            writeCustomSpanObjects(dest, flags);

        }
        else
        {
            dest.writeInt(0);
        }
    }

    // extract the custom span objects and write them to the parcel
    private void writeCustomSpanObjects(Parcel dest, int flags)
    {
        // Plain text still writes a count of 0, so the reader always finds a count after the text.
        if (!(text instanceof Spanned))
        {
            dest.writeInt(0);
            return;
        }

        Spanned spanned = (Spanned) text;

        // Queries the whole text, from 0 to length, so every custom span is included wherever it
        // sits.
        EvernoteCustomSpan[] customSpans = spanned.getSpans(0, spanned.length(), EvernoteCustomSpan.class);
        if (customSpans == null || customSpans.length == 0)
        {
            dest.writeInt(0);
            return;
        }

        //write [spanType, spanStart, spanEnd, object] in this order
        dest.writeInt(customSpans.length);

        for (EvernoteCustomSpan span : customSpans)
        {
            // The type id picks the constructor on the reading side, and the start and end let the
            // reader attach the span to the same range.
            dest.writeInt(span.getSpanType());
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            dest.writeInt(start);
            dest.writeInt(end);
            span.writeToParcel(dest, flags);
        }
    }

    protected ParcelableSpannedText(Parcel in)
    {
        // Any value other than 1 leaves text null and reads nothing more.
        int isTextSet = in.readInt();
        if (isTextSet == 1)
        {
            // CHAR_SEQUENCE_CREATOR is the reading counterpart of TextUtils.writeToParcel used in
            // writeToParcel.
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

            //read out the custom span objects
            readCustomSpanObjects(in);
        }
    }

    //read the span objects from parcels, and set them to newly created Spanned
    private void readCustomSpanObjects(Parcel in)
    {
        // A count of 0 is what the writer puts for plain text or text without custom spans.
        int objNum = in.readInt();
        if (objNum == 0)
        {
            return;
        }

        // Spans can only be attached to a Spannable, so any other rebuilt text keeps only the
        // spans TextUtils restored.
        if (!(text instanceof Spannable))
        {
            return;
        }

        Spannable spannable = (Spannable) text;

        for (int i = 0; i < objNum; i++)
        {
            int spanType = in.readInt();
            int spanStart = in.readInt();
            int spanEnd = in.readInt();
            Object span = null;

            // Each id maps to the class whose Parcel constructor reads that span's payload, and it
            // must match the type the writer got from getSpanType.
            switch (spanType)
            {
                case 1000:
                    span = new EvernoteEncryptedTextSpan(in);
                    break;
                case 1001:
                    span = new EvernoteDecryptedTextSpan(in);
                    break;
                case 1002:
                    span = new EvernoteReadOnlySpan(in);
                    break;
                case 1003:
                    span = new EvernoteImageSpan(in);
                    break;
                case 1004:
                    span = new EvernoteRelativeSizeSpan(in);
                    break;
                case 1005:
                    span = new HtmlToSpannedConverter.UnsupportedSpan(in);
                    break;
                case 1006:
                    span = new EvernoteBlockQuoteSpan(in);
                    break;
                case 1007:
                    span = new EvernoteAbsoluteSizeSpan(in);
                    break;
                case 1008:
                    span = new EvernoteAlignmentSpan(in);
                    break;
            }

            // An id with no case here is logged and its span skipped.
            if (span == null)
            {
                TagLogger.verbose("invalid custom span id:" + spanType);
                continue;
            }

            // For a span restored at 5..10 with scale 1.5, a RelativeSizeSpan(1.5) is also set on
            // 5..10 when that range holds no size span. The check runs before the custom span
            // itself is set, so it never counts that span.
            if (spanType == 1004)
            {
                //only add a plain RelativeSizeSpan when the range has no size span yet
                RelativeSizeSpan[] relativeSizeSpans = spannable.getSpans(spanStart, spanEnd, RelativeSizeSpan.class);
                if (relativeSizeSpans == null || relativeSizeSpans.length == 0)
                {
                    AbsoluteSizeSpan[] absoluteSizeSpans = spannable.getSpans(spanStart, spanEnd, AbsoluteSizeSpan.class);
                    if (absoluteSizeSpans == null || absoluteSizeSpans.length == 0)
                    {
                        EvernoteRelativeSizeSpan sizeSpan = (EvernoteRelativeSizeSpan) span;
                        float scale = sizeSpan.scale;
                        RelativeSizeSpan spanToSet = new RelativeSizeSpan(scale);

                        spannable.setSpan(spanToSet, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Every restored span gets SPAN_EXCLUSIVE_EXCLUSIVE, because the writer stores no span
            // flags.
            spannable.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

}
