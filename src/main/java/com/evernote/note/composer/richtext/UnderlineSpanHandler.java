package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class UnderlineSpanHandler implements SpanStyler {

  @Override
  public Object findSpan(Spannable spannable, int start, int end) {
    UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
    // Returns the first underline span only when isSpanned accepts the range, otherwise null.
    return RichTextUtils.isSpanned(spannable, start, end, spans, false) ? spans[0] : null;
  }

  @Override
  public Object applySpan(Spannable spannable, int start, int end, int flags) {
    UnderlineSpan span = new UnderlineSpan();
    RichTextUtils.setSpanSafely(spannable, span, start, end, flags);
    return span;
  }
}
