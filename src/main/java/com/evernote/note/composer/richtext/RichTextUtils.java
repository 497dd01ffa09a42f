/*
 * Static helpers for styled text in the editor. isSpanned decides whether a set of spans covers a
 * cursor position or a selection. The clear...InRange methods remove a style span that overlaps a
 * range and re-add the pieces that lie outside it. The remaining methods filter StyleSpans by
 * exact style, test text, and cut or trim text. Every span that is rebuilt goes through
 * setSpanSafely, which drops inverted ranges instead of passing them to setSpan.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

public class RichTextUtils
{
  /**
   * Shared logger; in this class it only records the exception caught by deleteTextFromSpan2.
   */
  protected static final TagLogger LOG = TagLogger.forTag(RichTextUtils.class.getSimpleName());

  /**
   * Only static members are used, so the constructor is private and no instances are made.
   */
  private RichTextUtils()
  {
  }

  /**
   * Returns whether the spans in search cover the range between start and end.
   *
   * If start equals end (no selection), an SPAN_EXCLUSIVE_EXCLUSIVE or SPAN_INCLUSIVE_EXCLUSIVE span ending at the cursor
   * and an SPAN_EXCLUSIVE_EXCLUSIVE or SPAN_EXCLUSIVE_INCLUSIVE span starting at the cursor are not counted.
   * Otherwise every character of the range has to be covered by at least one span.
   *
   * @param spanned The Spanned object to process.
   * @param start start index (inclusive, 0 based)
   * @param end end index (exclusive, 0 based)
   * @param search the spans to check
   * @param skipComposingSpans whether spans flagged as composing are ignored
   * @param <T> the type of span to search for
   * @return whether or not the range is spanned
   */
  public static <T> boolean isSpanned(Spannable spanned, final int start, final int end, final T[] search, final boolean skipComposingSpans)
  {
    // With no spans to check, nothing can cover the range, so even a cursor position gives false.
    if (search.length == 0) {
      return false;
    }

    int spanStart, spanEnd, iStart, iEnd;
    int iterEnd, iterStart;
    // Reversed arguments are accepted: after this swap iStart is always the smaller index and iEnd
    // the larger.
    if (start > end) {
      iStart = end;
      iEnd = start;
    }
    else {
      iStart = start;
      iEnd = end;
    }

    // start == end (there is no selection) is handled as a special case
    if (iStart == iEnd) {
      // The first span that qualifies returns true; each span is tested against the cursor
      // position iEnd, which equals iStart here.
      for (T span : search) {
        int spanFlags = spanned.getSpanFlags(span);
        if (skipComposingSpans && ((spanFlags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)) {
          // ignore composing spans when requested
          continue;
        }
        spanStart = spanned.getSpanStart(span);
        spanEnd = spanned.getSpanEnd(span);

        // a span ending at the cursor counts unless it is EXCLUSIVE_EXCLUSIVE or INCLUSIVE_EXCLUSIVE,
        // a span starting at the cursor counts unless it is EXCLUSIVE_EXCLUSIVE or EXCLUSIVE_INCLUSIVE
        if (spanEnd == iEnd) {
          if (((spanFlags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) && ((spanFlags & Spanned.SPAN_INCLUSIVE_EXCLUSIVE) != Spanned.SPAN_INCLUSIVE_EXCLUSIVE)) {
            return true;
          }
        }
        else if (spanStart == iEnd) {
          if (((spanFlags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) && ((spanFlags & Spanned.SPAN_EXCLUSIVE_INCLUSIVE) != Spanned.SPAN_EXCLUSIVE_INCLUSIVE)) {
            return true;
          }
        }
        else {
          // Here the span neither starts nor ends at the cursor, so this test passes only when the
          // cursor lies strictly inside it, e.g. span 2..8 with cursor 5.
          if ((spanEnd >= iStart) && (spanStart <= iEnd))
            return true;
        }
      }

    }
    else { // mark every covered character; the range is spanned once all of them are covered

      // One flag per character of the range, indexed from iStart. count holds how many flags are
      // set, so the loop can stop as soon as every character is covered.
      boolean[] characters = new boolean[iEnd-iStart];
      int count = 0;

      for (T span : search) {
        if (skipComposingSpans && ((spanned.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING)) {
          // ignore composing spans when requested
          continue;
        }
        spanStart = spanned.getSpanStart(span);
        spanEnd = spanned.getSpanEnd(span);

        // A span that only touches an edge of the range passes this test, but it yields an empty
        // loop below and marks nothing.
        if ((spanEnd >= iStart) && (spanStart <= iEnd)) {
          // Clamps the span to the range and converts it to array offsets. For range 2..6, span
          // 0..4 gives offsets 0..2 (characters 2 and 3). Span 3..10 then gives 1..4, adds
          // characters 4 and 5, and count reaches 4, so the method returns true.
          iterStart = Math.max(iStart, spanStart) - iStart;
          iterEnd = Math.min(iEnd, spanEnd) - iStart;
          for (int i = iterStart; i < iterEnd; i++) {
            if (!characters[i]) {
              // The count is checked before the flag is stored, because the method returns at once
              // when the last uncovered character is found.
              if (++count == characters.length) {
                return true;
              }
              characters[i] = true;
            }
          }
        }
      }
    }

    // Reached when no span qualified for the cursor, or when at least one character of the
    // selection stayed uncovered.
    return false;
  }

  // create default highlight span
  public static EvernoteHighlightSpan createDefaultHighlightSpan()
  {
    // HighlightSpanHandler.highlightColor is read on each call, so a later change to it affects
    // only spans created afterwards.
    return new EvernoteHighlightSpan(HighlightSpanHandler.highlightColor);
  }

  public static EvernoteHighlightSpan createHighlightSpanWithColor(int color)
  {
    return new EvernoteHighlightSpan(color);
  }

  /**
   * Removes the bold/italic StyleSpans and UnderlineSpans that begin at or after start, then
   * deletes everything from start to the end. Any exception is logged and the note is returned as
   * it is at that point.
   */
  public static Spannable deleteTextFromSpan2(Spannable note, int start)
  {
    try {
      final int length = note.length();
      StyleSpan spans[] = note.getSpans(start, length, StyleSpan.class);
      if (spans != null && spans.length > 0) {
        for (StyleSpan span : spans) {
          // Spans that begin before start also cover kept text, so they stay and only lose their
          // deleted tail.
          if (note.getSpanStart(span) >= start) {
            note.removeSpan(span);
          }
        }
      }
      
      UnderlineSpan spans2[] = note.getSpans(start, length, UnderlineSpan.class);
      if (spans2 != null && spans2.length > 0) {
        for (UnderlineSpan span : spans2) {
          if (note.getSpanStart(span) >= start) {
            note.removeSpan(span);
          }
        }
      }
      // The delete needs an Editable. Any other Spannable throws here, the catch logs it, and the
      // spans removed above remain removed.
      note = ((Editable) note).delete(start, note.length());
    } catch (Exception e) {
      LOG.debug("deleteTextFromSpan()" + e.toString(), e);
    }
    return note;
  }

  /**
   * Keeps the input order. The style must equal BOLD exactly, so a BOLD_ITALIC span is not
   * returned.
   */
  public static StyleSpan[] filterBoldSpans(StyleSpan spans[])
  {
    List<StyleSpan> list = new ArrayList<StyleSpan>();
    for (StyleSpan span : spans)
    {
      if (isBoldSpan(span))
        list.add(span);
    }
    return list.toArray(new StyleSpan[list.size()]);
  }

  public static StyleSpan[] filterItalicSpans(StyleSpan spans[])
  {
    // A null array gives an empty result instead of an exception.
    List<StyleSpan> list = new ArrayList<StyleSpan>();
    if(spans != null)
    {
      for (StyleSpan span : spans)
      {
        if (isItalicSpan(span))
          list.add(span);
      }
    }
    return list.toArray(new StyleSpan[list.size()]);
  }

  public static int lastNewlineIndex(final Spannable string, final int index)
  {
    // Searches backward from index, inclusive, and returns -1 when there is no newline. For
    // "ab\ncd" and index 4 the result is 2.
    return string.toString().lastIndexOf('\n', index);
  }

  public static StyleSpan[] getBoldSpans(final Spannable string, final int start, final int end)
  {
    // getSpans returns every StyleSpan that overlaps the range, including spans that extend past
    // either end, before the bold filter is applied.
    return filterBoldSpans(string.getSpans(start, end, StyleSpan.class));
  }

  public static StyleSpan[] getItalicSpans(final Spannable string, final int start, final int end)
  {
    return filterItalicSpans(string.getSpans(start, end, StyleSpan.class));
  }

  public static boolean isBoldSpan(StyleSpan span)
  {
    return  span.getStyle() == android.graphics.Typeface.BOLD;
  }
  public static boolean isBlank(final CharSequence string)
  {
    // Only the space character counts as blank: an empty sequence gives true, and a tab or newline
    // gives false.
    boolean success = true;
    final int size = string.length();
    for (int i = 0; i < size; ++i)
    {
      if(string.charAt(i) != ' ')
      {
        success = false;
        break;
      }
    }
    return success;
  }

  public static boolean hasReadOnlySpan(final Spannable string, final int start, final int end)
  {
    boolean success = false;

    // Any read-only span that overlaps the range, even partly, makes this true.
    EvernoteReadOnlySpan [] all = string.getSpans(start, end, EvernoteReadOnlySpan.class);
    if(all != null && all.length > 0)
    {
      success = true;
    }
    return success;
  }

  public static boolean isItalicSpan(StyleSpan span)
  {
    return  span.getStyle() == Typeface.ITALIC;
  }

  public static void clearBoldInRange(Spannable string, final int start, final int end)
  {
    // getSpans returns a snapshot, so the spans re-added inside the loop are not visited again.
    // For bold over 0..10 and range 4..6, the span is removed and a new bold span covers 0..4.
    StyleSpan [] styleSpans = string.getSpans(start, end, StyleSpan.class);
    if(styleSpans != null && styleSpans.length > 0)
    {
      for (StyleSpan span : styleSpans)
      {
        if(span.getStyle() == Typeface.BOLD)
        {
          final int spanEnd = string.getSpanEnd(span);
          final int spanStart = string.getSpanStart(span);
          string.removeSpan(span);
          if (spanStart < start)
          {
            // INCLUSIVE_EXCLUSIVE means text typed at the cleared boundary (start) does not pick
            // up the bold again.
            setSpanSafely(string, new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          }
          if (spanEnd > end)
          {
            setSpanSafely(string, new StyleSpan(Typeface.BOLD), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          }
        }
      }
    }
  }

  public static void clearBackgroundColorInRange(Spannable string, final int start, final int end)
  {
    // Every overlapping BackgroundColorSpan is removed. The pieces outside the range are rebuilt
    // with createDefaultHighlightSpan, so they carry HighlightSpanHandler.highlightColor whatever
    // color the removed span had.
    BackgroundColorSpan[] spans = string.getSpans(start, end, BackgroundColorSpan.class);
    if(spans != null && spans.length > 0)
    {
      for (BackgroundColorSpan span: spans)
      {
        final int spanEnd = string.getSpanEnd(span);
        final int spanStart = string.getSpanStart(span);
        string.removeSpan(span);
        if (spanStart < start)
        {
          setSpanSafely(string, createDefaultHighlightSpan(), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end)
        {
          setSpanSafely(string, createDefaultHighlightSpan(), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  public static void clearItalicInRange(Spannable string, final int start, final int end)
  {
    // Same steps as clearBoldInRange, but for spans whose style equals ITALIC exactly.
    StyleSpan [] styleSpans = string.getSpans(start, end, StyleSpan.class);
    if(styleSpans != null && styleSpans.length > 0)
    {
      for (StyleSpan span : styleSpans)
      {
        if(span.getStyle() == Typeface.ITALIC)
        {
          final int spanEnd = string.getSpanEnd(span);
          final int spanStart = string.getSpanStart(span);
          string.removeSpan(span);
          if (spanStart < start)
          {
            setSpanSafely(string, new StyleSpan(Typeface.ITALIC), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          }
          if (spanEnd > end)
          {
            setSpanSafely(string, new StyleSpan(Typeface.ITALIC), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          }
        }
      }
    }
  }
  public static void clearAllStylesInRange(Spannable string, final int start, final int end)
  {
    // Runs the four single-style passes over the same range; each one touches only its own span
    // type.
    clearItalicInRange(string, start, end);
    clearBoldInRange(string, start, end);
    clearUnderlineInRange(string, start, end);
    clearBackgroundColorInRange(string, start, end);
  }
  public static void clearUnderlineInRange(Spannable string, final int start, final int end)
  {
    // Unlike the StyleSpan passes there is no style check: every overlapping UnderlineSpan is
    // removed.
    UnderlineSpan[] spans = string.getSpans(start, end, UnderlineSpan.class );
    if(spans != null && spans.length > 0)
    {
      for (UnderlineSpan span : spans)
      {
        final int spanEnd = string.getSpanEnd(span);
        final int spanStart = string.getSpanStart(span);
        string.removeSpan(span);
        if (spanStart < start)
        {
          setSpanSafely(string, new UnderlineSpan(), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end)
        {
          setSpanSafely(string, new UnderlineSpan(), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  public static CharSequence stripTrailingNewline(CharSequence data)
  {
    if(TextUtils.isEmpty(data))
    {
      return data;
    }

    // Only one newline is removed, so "a\n\n" becomes "a\n"; null or empty input is returned as
    // is.
    int lastCharIndex = data.length() - 1;
    Character lastChar = data.charAt(lastCharIndex);
    if (lastChar == '\n')
    {
      data = data.subSequence(0, lastCharIndex);
    }
    return data;
  }

  protected static void setSpanSafely(Spannable string, Object what, final int start, final int end, final int flags)
  {
    // An inverted range is skipped silently. A range where start equals end is still set, as an
    // empty span.
    if (start > end)
    {
      return;
    }
    string.setSpan(what, start, end, flags);
  }
}
