package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

public class ItalicSpanHandler implements SpanStyler {

  @Override
  public Object findSpan(Spannable spannable, int start, int end) {
    StyleSpan[] spans = RichTextUtils.getItalicSpans(spannable, start, end);
    // Returns the first italic span only when isSpanned accepts the range, otherwise null.
    return RichTextUtils.isSpanned(spannable, start, end, spans, false) ? spans[0] : null;
  }

  @Override
  public Object applySpan(Spannable spannable, int start, int end, int flags) {
    // A new span object on every call, returned so the caller holds that exact instance.
    StyleSpan span = new StyleSpan(Typeface.ITALIC);
    RichTextUtils.setSpanSafely(spannable, span, start, end, flags);
    return span;
  }
}
