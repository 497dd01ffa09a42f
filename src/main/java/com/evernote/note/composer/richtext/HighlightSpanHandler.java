/*
 * Implements SpanStyler for highlighting, using EvernoteHighlightSpan objects in place of style
 * spans.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.text.Spannable;

public class HighlightSpanHandler implements SpanStyler {

  public final static int highlightColor = Color.parseColor("#fffaa5");

  @Override
  public Object findSpan(Spannable spannable, int start, int end) {
    // The spans are gathered straight from the Spannable by class, and the first is returned only
    // when RichTextUtils.isSpanned accepts the range.
    EvernoteHighlightSpan[] spans = spannable.getSpans(start, end, EvernoteHighlightSpan.class);
    return RichTextUtils.isSpanned(spannable, start, end, spans, false) ? spans[0] : null;
  }

  @Override
  public Object applySpan(Spannable spannable, int start, int end, int flags) {
    // The highlight span comes from RichTextUtils, so its look is set there and not in this class.
    EvernoteHighlightSpan span = RichTextUtils.createDefaultHighlightSpan();
    RichTextUtils.setSpanSafely(spannable, span, start, end, flags);
    return span;
  }
}
