/*
 * Common contract for the composer's custom spans: each one is Parcelable and reports one of the
 * numeric type constants below through getSpanType, so a span's kind can be read as an int.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcelable;

public interface EvernoteCustomSpan extends Parcelable {

    /**
     * Returns the constant for the implementing class, as listed next to each value.
     */
    int getSpanType();

    /* Span Type's */
    int SPAN_ENCRYPTED_TEXT = 1000; //EvernoteEncryptedTextSpan

    int SPAN_DECRYPTED_TEXT = 1001; //EvernoteDecryptedTextSpan

    int SPAN_READ_ONLY_TEXT = 1002; //EvernoteReadOnlySpan

    int SPAN_IMAGE = 1003; //EvernoteImageSpan

    int SPAN_RELATIVE_SIZE = 1004; //EvernoteRelativeSizeSpan

    int SPAN_BLOCKQUOTE = 1006; //EvernoteBlockQuoteSpan

    int SPAN_ABSOLUTE_SIZE = 1007; //EvernoteAbsoluteSizeSpan

    int SPAN_ALIGNMENT = 1008; //EvernoteAlignmentSpan
}
