package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.BackgroundColorSpan;

/**
 * Highlighted text: a background colour span that the note's HTML writes as a highlight.
 */
public class EvernoteHighlightSpan extends BackgroundColorSpan {

    public EvernoteHighlightSpan(int color) {
        super(color);
    }

    public EvernoteHighlightSpan(Parcel source) {
        super(source);
    }
}
