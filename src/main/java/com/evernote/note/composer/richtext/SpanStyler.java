package com.evernote.note.composer.richtext;

import android.text.Spannable;

/**
 * Finds and applies one kind of formatting span (bold, highlight ...) on a range of text.
 */
public interface SpanStyler {

    /**
     * @return the span of this kind that covers the range, or null
     */
    Object findSpan(Spannable spannable, int start, int end);

    /**
     * Puts a new span of this kind on the range with the given span flags and returns it.
     */
    Object applySpan(Spannable spannable, int start, int end, int flags);
}
