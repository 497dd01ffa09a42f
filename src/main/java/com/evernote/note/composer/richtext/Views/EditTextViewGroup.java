/*
 * A plain text block whose inflated EditText is itself the root view. appendText emits its text,
 * wrapped in a div when HTML is requested. saveInstance captures the creation time, focus, text
 * and cursor in EditTextRVGSavedInstance. That class parcels the text and then a list of custom
 * spans, each tagged with a numeric type and its range, and its Parcel constructor rebuilds them
 * in the same order. tryAttach and splitAtSelection both return null here.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.evernote.R;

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
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemServices;
import logging2.TagLogger;

public class EditTextViewGroup extends BaseRichTextViewGroup
{
  protected static final TagLogger LOG6 = TagLogger.forTag(EditTextViewGroup.class.getSimpleName());

  public EditTextViewGroup(final Context value, final ViewGroup container)
  {
    super(value, container);
    final  LayoutInflater inflater = SystemServices.getLayoutInflater(value);
    // Unlike the bullet layout there is no wrapper view; getRootView returns this EditText.
    this.editText = (EvernoteEditText) inflater.inflate(R.layout.text_richtext_view, container, false);
    setupClipboardDefault();
  }

  @Override
  public SplitResult tryAttach(final ViewFactory factory)
  {
    // A plain text block has no attach result here and returns null.
    return null;
  }

  @Override
  public RichViewGroup splitAtSelection(final Context context, final ViewGroup container)
  {
    return null;
  }

  /**
   * Parcel layout: the parent's fields, cursor position, a 1/0 flag for text, then the text and
   * the custom-span list only when the flag is 1. The Parcel constructor reads these in exactly
   * that order.
   */
  public static class EditTextRVGSavedInstance extends RVGSavedInstance
  {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
      @Override
      public EditTextRVGSavedInstance createFromParcel(Parcel source)
      {
        return new EditTextRVGSavedInstance(source);
      }

      @Override
      public EditTextRVGSavedInstance[] newArray(int size)
      {
        return new EditTextRVGSavedInstance[size];
      }
    };

    public int cursorPosition;
    public CharSequence text = null;

    private void readSpans(Parcel source)
    {
      // Each record is a type id, start, end and the span's own payload, mirroring writeSpans.
      int spanCount = source.readInt();
      if(spanCount == 0 || !Spannable.class.isInstance(text))
      {
        return;
      }

      Spannable spannable = (Spannable) this.text;
      for (int i = 0; i < spanCount; ++i)
      {
        int spanType = source.readInt();
        int start = source.readInt();
        int end = source.readInt();
        Object newItem = null;
        // The case ids must match the getSpanType values that writeSpans writes; an id with no
        // case is logged and no span is set for it.
        switch(spanType)
        {
          case 1000:
            newItem = new EvernoteEncryptedTextSpan(source);
            break;
          case 1001:
            newItem = new EvernoteDecryptedTextSpan(source);
            break;
          case 1005:
            newItem = new HtmlToSpannedConverter.UnsupportedSpan(source);
            break;
          case 1002:
            newItem = new EvernoteReadOnlySpan(source);
            break;
          case 1003:
            newItem = new EvernoteImageSpan(source);
            break;
          case 1007:
            newItem = new EvernoteAbsoluteSizeSpan(source);
            break;
          case 1008:
              newItem = new EvernoteAlignmentSpan(source);
              break;
          case 1004:
            newItem = new EvernoteRelativeSizeSpan(source);
            break;
          case 1006:
            newItem = new EvernoteBlockQuoteSpan(source);
        }
        if(newItem == null)
        {
          LOG6.warn("invalid custom span id:"+spanType);
        } else {
          // A restored relative-size span also gets a framework RelativeSizeSpan with the same
          // scale, unless a RelativeSizeSpan or AbsoluteSizeSpan already overlaps the range. For
          // scale 1.5 over 0..10 with no size spans, both spans are added.
          if(spanType == 1004) {
            RelativeSizeSpan[] spans = spannable.getSpans(start, end, RelativeSizeSpan.class);
            if(spans == null || spans.length == 0) {
              AbsoluteSizeSpan[] absSpans = spannable.getSpans(start, end, AbsoluteSizeSpan.class);
              if(absSpans == null || absSpans.length == 0) {
                float scale = ((EvernoteRelativeSizeSpan)newItem).scale;
                spannable.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
            }
          }
          // Original flags are not stored in the parcel, so every restored span uses
          // SPAN_EXCLUSIVE_EXCLUSIVE.
          spannable.setSpan(newItem, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }

    private void writeSpans(Parcel dest, int flags)
    {
      // A count of 0 stands for null or unstyled text and for text without custom spans.
      if(text == null || !Spanned.class.isInstance(text))
      {
        dest.writeInt(0);
        return;
      }

      Spanned newText = (Spanned)text;
      EvernoteCustomSpan [] all = newText.getSpans(0, newText.length(), EvernoteCustomSpan.class);
      if(all == null || all.length == 0)
      {
        dest.writeInt(0);
        return;
      }

      // The count goes first so readSpans knows how many records follow.
      dest.writeInt(all.length);
      for (EvernoteCustomSpan item : all)
      {
        dest.writeInt(item.getSpanType());
        int start = newText.getSpanStart(item);
        int end = newText.getSpanEnd(item);
        dest.writeInt(start);
        dest.writeInt(end);
        item.writeToParcel(dest, flags);
      }
    }

    public EditTextRVGSavedInstance(final long id, final boolean hasFocus, final CharSequence text, final int selectionEnd)
    {
      super(id, hasFocus);
      this.viewType = "EditTextViewGroup";
      this.text = text;
      this.cursorPosition = selectionEnd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      // The parent's fields come first, matching the super(source) call in the Parcel constructor.
      super.writeToParcel(dest, flags);
      dest.writeInt(this.cursorPosition);
      if(this.text != null) {
        dest.writeInt(1);
        TextUtils.writeToParcel(this.text, dest, flags);
        writeSpans(dest, flags);
      }
      else {
        dest.writeInt(0);
      }
    }

    protected EditTextRVGSavedInstance(final Parcel source)
    {
      super(source);
      this.cursorPosition = source.readInt();
      int textFlag = source.readInt();
      // Only a flag of 1 is followed by text and spans; otherwise text stays null.
      if (textFlag == 1) {
        this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        readSpans(source);
      }
    }

  }

  @Override
  public void appendText(boolean asHtml, StringBuilder str)
  {
    // Only the HTML form adds a div around the text; plain output is the text alone.
    if(asHtml)
      str.append("<").append("div").append(">");
    editText.toPlainText(str);
    if(asHtml)
      str.append("</").append("div").append(">");
  }

  @Override
  public RVGSavedInstance saveInstance()
  {
    Spannable data = this.editText.getText();
    return new EditTextRVGSavedInstance(
        this.creationTime,
        this.getRootView().hasFocus(),
          data.subSequence(0, data.length()),
        this.editText.getSelectionEnd());
  }

  @Override
  public View getRootView()
  {
    return this.editText;
  }

  @Override
  public String getContentText()
  {
    return "EditTextViewGroup";
  }
}
