/*
 * Extends AppCompatEditText with input filters that turn a typed newline and one kind of empty
 * edit into key-listener calls and guard read-only spans, a password show/hide icon, clipboard
 * hooks, and tap handling for clickable spans. init reads layout attributes, sets up the toggle
 * icon watcher and reapplies the text and hint; the filters take effect only after initFilters is
 * called. The filters and the touch, key and context-menu overrides read the listener fields that
 * the setters fill. textWatchers mirrors the watchers added through the public add and remove
 * methods, so setTextWithoutTriggeringTextChangedListeners can detach them around a setText. The
 * side the toggle icon goes on follows isRtl, which stays true unless the layout direction is
 * right-to-left.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.autofill.AutofillValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evernote.android.font.AppFont;
import com.evernote.android.font.FontStyleSpan;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.RichTextEscaper;
import com.evernote.note.composer.richtext.SpanRangeSet;
import com.evernote.util.SystemUtils;
import com.obnevio.scannable.R;

import app.notes.ClipboardHelper;
import app.notes.NoteLinkUtils;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText with Evernote input filters, an optional password show/hide toggle icon
 * and clipboard hooks.
 */
public class EvernoteEditText extends AppCompatEditText {

  /**
   * Shared logger for the filters, clipboard and state-saving error paths; it is protected so
   * subclasses can use it.
   */
  protected static final TagLogger logger = TagLogger.forTag(EvernoteEditText.class.getSimpleName());

  /**
   * Zero-length filter array passed to setFilters when initFilters ends up with nothing to
   * install.
   */
  public static final InputFilter[] EMPTY_FILTERS  = new InputFilter[0];

  /**
   * Receives cut, copy and paste. onTextContextMenuItem only routes to it when it is non-null, and
   * the paste watcher's calls to handlePaste go through it as well.
   */
  private ClipboardListener clipboardListener;

  private SelectionChangedListener selectionListener;

  private BackPressListener backListener;

  /**
   * Drawable on the toggle side, kept by the setCompoundDrawables override; onTouchEvent reads its
   * width to size the toggle hit area.
   */
  private Drawable clearDrawable;

  /**
   * Mirrors the listener given to setOnKeyListener so the filters can send it synthetic Enter and
   * Delete key events.
   */
  protected View.OnKeyListener keyListener;

  /**
   * Text size in pixels, taken in init and refreshed by setTextSize.
   */
  protected float baseTextSize;

  @DrawableRes
  private int showIconRes;

  @DrawableRes
  private int hideIconRes;

  /**
   * Watchers added through the public addTextChangedListener, kept so they can be detached around
   * a setText. The toggle watcher added in init goes through super, so it is never in this list.
   */
  private List<TextWatcher> textWatchers;

  /**
   * Bound to the looper of the thread that constructs the view; the filters post key callbacks
   * through it when they run on another thread.
   */
  protected Handler mainHandler = new Handler();

  /**
   * Set by the paste watcher after it reports a paste, so the next text change is ignored once and
   * then cleared.
   */
  protected boolean skipNextPaste;

  /**
   * True while onTextContextMenuItem runs, so the paste watcher leaves changes made by a menu cut
   * or paste alone.
   */
  protected boolean inContextMenu;

  @Nullable
  protected AutofillHost autofillListener = null;

  /**
   * Treats an insertion that is exactly one newline as an Enter key press and sends it to
   * keyListener instead of inserting it.
   */
  private InputFilter enterKeyFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
      try {
        if (source != null && source.length() == 1 && source.charAt(0) == '\n') {
          if (keyListener != null) {
            final KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            // Filters can run off the main thread; in that case the key callback is posted to
            // mainHandler rather than called directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_ENTER, keyEvent);
                }
              });
            } else {
              keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_ENTER, keyEvent);
            }
          }
          // The empty replacement drops the newline even when no key listener is set.
          return "";
        }
      } catch (Exception e) {
        try {
          SystemUtils.reportException(e);
        } catch (Exception ignored) {
        }
      }
      // Returning null keeps the source unchanged. Any other input, or a failure reported above,
      // ends here.
      return null;
    }
  };

  /**
   * Matches only an empty replacement of the empty range at offset 0 of both source and
   * destination, and turns it into a Delete key event for keyListener.
   */
  private InputFilter deleteKeyFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

      try {
        if (source != null && source.length() == 0 && start == 0 && end == 0 && dstart == 0 && dend == 0) {

          if (keyListener != null) {
            final KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            if (Looper.myLooper() != Looper.getMainLooper()) {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_DEL, keyEvent);
                }
              });
            } else {
              keyListener.onKey(EvernoteEditText.this, KeyEvent.KEYCODE_DEL, keyEvent);
            }
          }
          // The empty edit is swallowed once the Delete event has been sent.
          return "";
        }
      } catch (Exception e) {
        try {
          SystemUtils.reportException(e);
        } catch (Exception ignored) {
        }
      }
      return null;
    }
  };

  /**
   * Blocks edits that touch read-only spans. A replacement or deletion over one gets the original
   * characters back, and an insertion is dropped unless it sits on the boundary of the only
   * matching span.
   */
  private InputFilter readOnlyFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      try {
        EvernoteReadOnlySpan[] spans = dest.getSpans(dstart, dend, EvernoteReadOnlySpan.class);
        // No read-only span overlaps the edited range, so the edit goes through unchanged.
        if (spans == null || spans.length <= 0) {
          return null;
        }

        int readOnlySpans = 0;
        if (dstart != dend) {
          // A non-empty destination range means existing characters would be replaced or deleted.
          SpanRangeSet spansInChangedRange = new SpanRangeSet();
          int rangeStart, rangeEnd;

          // create range for each read only span that intersects with the changed range
          for (EvernoteReadOnlySpan readOnlySpan : spans) {
            rangeStart = dest.getSpanStart(readOnlySpan);
            rangeEnd = dest.getSpanEnd(readOnlySpan);
            spansInChangedRange.starts.add(rangeStart);
            spansInChangedRange.ends.add(rangeEnd);
            spansInChangedRange.spans.add(readOnlySpan);

            // handle link, image, and encryption spans
            Object[] subSpans = dest.getSpans(rangeStart, rangeEnd, Object.class);
            if (subSpans != null && subSpans.length > 0) {

              for (Object span : subSpans) {
                // Image, encrypted, decrypted, clickable and background-color spans inside a
                // read-only span's range are recorded with it, so the whole group's ranges travel
                // with the result.
                if (span instanceof EvernoteImageSpan
                    || span instanceof EvernoteEncryptedTextSpan
                    || span instanceof EvernoteDecryptedTextSpan
                    || span instanceof android.text.style.ClickableSpan
                    || span instanceof BackgroundColorSpan) {

                  rangeStart = dest.getSpanStart(span);
                  rangeEnd = dest.getSpanEnd(span);
                  spansInChangedRange.starts.add(rangeStart);
                  spansInChangedRange.ends.add(rangeEnd);
                  spansInChangedRange.spans.add(span);
                }
              }
            }
          }

          // Copies the characters that were about to be replaced. Returning them as the
          // replacement leaves the text as it was, and the SpanRangeSet attached across them
          // records the read-only and nested span ranges.
          char[] temp = new char[dend - dstart];
          TextUtils.getChars(dest, dstart, dend, temp, 0);
          String spannedText = new String(temp);
          SpannableStringBuilder spannedSourceBuilder = new SpannableStringBuilder(spannedText);
          spannedSourceBuilder.setSpan(spansInChangedRange, 0, spannedSourceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          return spannedSourceBuilder;
        } else {
          // Insertion case, where dstart equals dend. The counter tracks how many spans before the
          // last one start or end exactly at the insertion point.
          for (int i = 0; i < spans.length; i++) {
            int spanStart = dest.getSpanStart(spans[i]);
            int spanEnd = dest.getSpanEnd(spans[i]);

            // Example: one read-only span over 5..10. Inserting at 5 matches its start, it is the
            // last span and the counter is 0, so null lets the text in. Inserting at 7 matches no
            // boundary, so the loop falls through and the insertion is dropped.
            if (spanStart == dstart || spanEnd == dend) {
              if (i == spans.length - 1) {
                if (readOnlySpans == 0) {
                  return null;
                }

                // When the last span touches the point but an earlier one did too, the empty
                // subsequence drops the insertion.
                return dest.subSequence(dstart, dend);
              }

              readOnlySpans++;
            }
          }

          // Returns the empty range dstart..dend, so the inserted text is discarded.
          return dest.subSequence(dstart, dend);
        }
      }
      catch (Throwable t) {
        logger.error("read only filter exception", t);
        SystemUtils.reportException(t);
      }

      // Reached after a logged and reported failure; the edit is let through.
      return null;
    }
  };

  /**
   * Cap on the measured width in pixels from the maxWidth attribute; -1 or any value of 0 or less
   * means no cap.
   */
  private int maxWidth = -1;
  /**
   * Character range of the hint styled by setPuckHint; both ends must be set, and -1 means unset.
   */
  private int puckStart = -1;
  private int puckEnd = -1;
  /**
   * Turns on the password show/hide icon. It is set from the toggleEnabled attribute and turned
   * off if setting up the icon throws.
   */
  protected boolean toggleEnabled = false;
  /**
   * Stays false while the password transformation is applied and is flipped by each
   * togglePasswordMask call; it picks the hide or show icon.
   */
  private boolean masked = false;
  /**
   * Tint for the toggle icon; 0 means the icon is drawn untinted.
   */
  private @ColorInt int tintColor = 0;

  private boolean isRtl = true;

  public EvernoteEditText(Context context) {
    super(context);
    init(context, null);
  }

  public EvernoteEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public EvernoteEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Resets the flag fields on decrypted, encrypted, alignment and relative-size spans across the
   * whole text. When it is called from toPlainText, the copy still holds the same span objects as
   * the editor text, so the live spans are reset too.
   */
  private void clearSpanFlags(Spannable editable) {
    EvernoteDecryptedTextSpan[] encryptedSpans = editable.getSpans(0, editable.length(),
        EvernoteDecryptedTextSpan.class);
    if (encryptedSpans != null) {
      for (EvernoteDecryptedTextSpan decryptedSpan : encryptedSpans) {
        decryptedSpan.flag = false;
      }
    }

    EvernoteEncryptedTextSpan[] decryptedSpans = editable.getSpans(0, editable.length(),
        EvernoteEncryptedTextSpan.class);
    if (decryptedSpans != null) {
      for (EvernoteEncryptedTextSpan encryptedSpan : decryptedSpans) {
        encryptedSpan.flag = false;
      }
    }

    EvernoteAlignmentSpan[] alignmentSpans = editable.getSpans(0, editable.length(), EvernoteAlignmentSpan.class);
    if (alignmentSpans != null) {
      for (EvernoteAlignmentSpan alignmentSpan: alignmentSpans) {
        alignmentSpan.flag = false;
      }
    }

    EvernoteRelativeSizeSpan[] relativeSizeSpans = editable.getSpans(0, editable.length(), EvernoteRelativeSizeSpan.class);
    if (relativeSizeSpans != null) {
      for (EvernoteRelativeSizeSpan relativeSizeSpan : relativeSizeSpans) {
        relativeSizeSpan.flagOne = false;
        relativeSizeSpan.flagTwo = false;
      }
    }
  }

  /**
   * Shared by all three constructors. In the layout editor it returns at once, leaving attributes,
   * the toggle watcher and the hint styling unset.
   */
  private void init(Context context, AttributeSet attrs) {

    if (isInEditMode()) {
      return;
    }

    baseTextSize = getTextSize();

    // Determine if text is LTR or RTL based on locale.
    isRtl = true;
    // isRtl becomes false only under a right-to-left layout direction. In that case plain or
    // text-class password fields are also forced to right-to-left text direction and right
    // gravity.
    if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      isRtl = false;

      // password fields get right-to-left direction and right gravity
      if (getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
          getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
        setTextDirection(TEXT_DIRECTION_RTL);
        setGravity(Gravity.RIGHT);
      }

    }

    if (attrs != null) {

      // StretchView supplies the width cap and the hint's styled range; all three fall back to -1
      // when absent.
      TypedArray a1 = context.obtainStyledAttributes(attrs, R.styleable.StretchView);
      maxWidth = (int) a1.getDimension(R.styleable.StretchView_maxWidth, -1);
      puckStart = a1.getInt(R.styleable.StretchView_puckStart, -1);
      puckEnd = a1.getInt(R.styleable.StretchView_puckEnd, -1);
      a1.recycle();

      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EvernoteEditText);
      toggleEnabled = a.getBoolean(R.styleable.EvernoteEditText_toggleEnabled, false);
      tintColor = a.getInt(R.styleable.EvernoteEditText_iconTint, 0);
      a.recycle();
    }

    try {
      // masked is cleared here while the mask is applied, and the icon is shown only if the field
      // starts with text.
      if (toggleEnabled) {
        showIconRes = R.drawable.ic_show;
        hideIconRes = R.drawable.ic_hide;
        masked = false;
        applyPasswordMask();
        if (!TextUtils.isEmpty(getText())) {
          updateToggleIcon(false);
        }
      }
    } catch (Exception e) {
      toggleEnabled = false;
    }
    // Added through super so it stays out of textWatchers; the icon is shown when there is text
    // and hidden when the field is empty.
    super.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (toggleEnabled) {
          if (s.length() > 0) {
            updateToggleIcon(true);
          } else {
            updateToggleIcon(false);
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Do nothing.
      }
    });
    // re-apply the current text
    setText(getText());
    final CharSequence hint = super.getHint();
    if (!TextUtils.isEmpty(hint)) {
      // Restyles a hint set from XML so the puck range gets its font and size.
      setPuckHint(hint);
    }
  }

  private void applyPasswordMask() {
    setTransformationMethod(PasswordTransformationMethod.getInstance());
  }

  /**
   * Sends the selected text to clipboardListener as a SpannableStringBuilder, which a subSequence
   * of the editor text normally is. A false result, including any other type or an exception, lets
   * the caller fall back to the default cut or copy.
   */
  private boolean handleCutCopy(int id) {
    try {
      int startIndex = getSelectionStart();
      int endIndex = getSelectionEnd();
      CharSequence selection = getText().subSequence(startIndex, endIndex);
      if (!(selection instanceof SpannableStringBuilder)) {
        return false;
      }
      if (id == android.R.id.copy) {
        return clipboardListener.onCopy((SpannableStringBuilder) selection, this);
      } else {
        return clipboardListener.onCut((SpannableStringBuilder) selection, this);
      }
    } catch (Exception e) {
      logger.error("onTextCutCopy", e);
    }
    return false;
  }

  /**
   * Removes composing spans from the text.
   */
  private static void removeTransientSpans(Spannable spannable) {
    spannable.removeSpan(Integer.valueOf(256));
    // Walks the spans from last to first and removes each one marked SPAN_COMPOSING, which clears
    // leftover input-method composition from the copy.
    Object[] allSpans = spannable.getSpans(0, spannable.length(), Object.class);
    if (allSpans != null) {
      for (int i = allSpans.length - 1; i >= 0; i--) {
        Object span = allSpans[i];
        if ((spannable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
          spannable.removeSpan(span);
        }
      }
    }
  }

  /**
   * Switching the transformation method can move the cursor, so the selection is read first and
   * set again afterwards. The icon is redrawn to match the new masked value.
   */
  private void togglePasswordMask() {
    int end = getSelectionStart();
    int start = getSelectionEnd();
    if (masked) {
      applyPasswordMask();
    } else {
      removePasswordMask();
    }
    setSelection(end, start);
    masked = !masked;
    updateToggleIcon(true);
  }

  private void removePasswordMask() {
    setTransformationMethod(null);
  }

  /**
   * Registers with the view and also records the watcher for
   * setTextWithoutTriggeringTextChangedListeners.
   */
  @Override
  public void addTextChangedListener(TextWatcher watcher) {
    super.addTextChangedListener(watcher);
    synchronized (this) {
      // Only the lazy creation of the list is synchronized; the add below runs outside the lock.
      if (textWatchers == null) {
        textWatchers = new ArrayList<>();
      }
    }
    textWatchers.add(watcher);
  }

  @Override
  public void autofill(@NonNull SparseArray<AutofillValue> values) {
    super.autofill(values);
    // Lets a host observe values after the framework has applied them.
    if (autofillListener != null) {
      autofillListener.onAutofill(values);
    }
  }

  public void appendSpaceAtEnd() {
    appendSpaceAt(getText().length());
  }

  @Override
  public void beginBatchEdit() {
    // Exceptions from the framework batch-edit call are ignored.
    try {
      super.beginBatchEdit();
    } catch (Exception ignored) {
    }
  }

  public void appendSpaceAt(int pos) {
    Spannable editor = getText();
    int len = editor.length();
    // Appends a space unless the text already ends in one and pos is not at its end; the cursor
    // then goes to pos. Example: "ab " with pos 1 appends nothing, while "ab" with pos 1 appends a
    // space and sets the cursor to 1.
    if (len == 0 || pos == len || editor.charAt(len - 1) != ' ') {
      append(" ");
      setSelection(pos);
    }
  }

  /**
   * Works on a copy so the editor text is left as it is. Span flags and composing spans are
   * cleared before RichTextEscaper writes the escaped form into plainText; empty text appends
   * nothing.
   */
  public void toPlainText(StringBuilder plainText) {
    Spannable formattedText = new SpannableStringBuilder(getText());
    if (formattedText.length() > 0) {
      clearSpanFlags(formattedText);
      removeTransientSpans(formattedText);
      RichTextEscaper.escape(formattedText, plainText);
    }
  }

  @Override
  public void endBatchEdit() {
    try {
      super.endBatchEdit();
    } catch (Exception ignored) {
    }
  }

  /**
   * Sets the filter chain in a fixed order: Enter (only when enterKeyOnly), Delete, the existing
   * filters except any LengthFilter, then the read-only filter last so it sees every edit the
   * others let through.
   */
  public void initFilters(boolean enterKeyOnly) {
    try {
      ArrayList<InputFilter> inputfilters = new ArrayList<InputFilter>();

      if (enterKeyOnly) {
        inputfilters.add(enterKeyFilter);
      }

      // always filter delete key
      inputfilters.add(deleteKeyFilter);

      InputFilter[] currentInputFilters = getFilters();
      if (currentInputFilters != null && currentInputFilters.length > 0) {
        for (InputFilter filter : currentInputFilters) {
          if (filter instanceof InputFilter.LengthFilter) {
            logger.debug("initEvernoteEditTextFilters()::skipping max length filter");
            continue;
          }
          inputfilters.add(filter);
        }
      }

      inputfilters.add(readOnlyFilter);

      if (inputfilters.size() > 0) {
        InputFilter[] tmp = new InputFilter[inputfilters.size()];
        inputfilters.toArray(tmp);
        setFilters(tmp);
      } else {
        setFilters(EMPTY_FILTERS);
      }
    } catch (Exception e) {
      logger.warn("initEvernoteEditTextFilters()", e);
    }
  }

  @Override
  public CharSequence getHint() {
    // Never returns null; a missing hint comes back as an empty string.
    CharSequence hint = super.getHint();
    return hint == null ? "" : hint;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // The back listener is told on key-up of Back before the input method handles the event; it
    // does not stop the event from going on.
    if (event.getAction() == KeyEvent.ACTION_UP
        && keyCode == KeyEvent.KEYCODE_BACK) {
      if (backListener != null) {
        backListener.onBackPressed();
      }
    }
    try {
      return super.onKeyPreIme(keyCode, event);
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Hands non-empty paste text to clipboardListener, which must be set. Empty text or an exception
   * returns false so the caller can use the default paste.
   */
  protected boolean handlePaste(CharSequence paste, int start, int end) {
    try {
      if (!TextUtils.isEmpty(paste)) {
        return clipboardListener.onPaste(paste, this, start, end);
      }
    } catch (Exception e) {
      logger.error("onTextPaste", e);
    }
    return false;
  }

  /**
   * Puts the show or hide icon, chosen by masked, on the right when isRtl is true and on the left
   * otherwise, keeping the other three slots. The icon is mutated before tinting so the tint stays
   * on this copy; passing visible false clears only that slot.
   */
  protected void updateToggleIcon(boolean visible) {
    Drawable[] cdrawables = getCompoundDrawables();
    Drawable drawableStart = cdrawables[0];
    Drawable drawableTop = cdrawables[1];
    Drawable drawableEnd = cdrawables[2];
    Drawable drawableBottom = cdrawables[3];

    if (visible) {
      // draw show/hide icon
      Drawable customDrawable = ContextCompat.getDrawable(getContext(), masked ? hideIconRes : showIconRes);
      customDrawable.mutate();
      if (tintColor == 0) {
        setCompoundDrawablesWithIntrinsicBounds(!isRtl ? customDrawable : drawableStart, drawableTop,
                                    isRtl ? customDrawable : drawableEnd,
            drawableBottom);
      } else {
        Drawable wrappedDrawable = DrawableCompat.wrap(customDrawable);
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        setCompoundDrawablesWithIntrinsicBounds(!isRtl ? wrappedDrawable : drawableStart, drawableTop,
                                    isRtl ? wrappedDrawable: drawableEnd,
            drawableBottom);
      }
    } else {
      // remove customDrawable from drawable list
      setCompoundDrawablesWithIntrinsicBounds(!isRtl ? null : drawableStart, drawableTop,
                                    isRtl? null: drawableEnd,
          drawableBottom);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    setCursorVisible(true);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    setCursorVisible(false);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } catch (IndexOutOfBoundsException e) {
      SystemUtils.reportException(e);
    }
    int widthSize = getMeasuredWidth();
    int heightSize = getMeasuredHeight();
    // Example: maxWidth 300 and a measured width of 480 gives 300; with maxWidth -1 the measured
    // width is kept.
    int newWidth = maxWidth > 0 && widthSize > maxWidth ? maxWidth : widthSize;
    if (newWidth != widthSize) {
      setMeasuredDimension(newWidth, heightSize);
    }
  }

  /**
   * Passing null to super means no saved cursor position, selection or focus comes back after
   * recreation.
   */
  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // don't allow android to restore cursor position, selection, focus, etc.
    super.onRestoreInstanceState(null);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // If saving fails, null is returned and nothing is saved.
    Parcelable state = null;
    try {
      state = super.onSaveInstanceState();
    } catch (Exception e) {
      logger.error("onSaveInstanceState()::", e);
    }
    return state;
  }

  @Override
  protected void onSelectionChanged(int start, int end) {
    // The external listener is told before the framework handles the change.
    if (selectionListener != null) {
      selectionListener.onSelectionMoved(this, start, end);
    }
    super.onSelectionChanged(start, end);
  }


  @Override
  public boolean onTextContextMenuItem(int id) {
    if (clipboardListener == null) {
      return super.onTextContextMenuItem(id);
    }
    // Keeps the paste watcher from treating edits made by the menu actions as a second paste. The
    // finally block always clears it, even when an action throws.
    inContextMenu = true;
    boolean handled = false;
    try {
      switch (id) {
        case android.R.id.cut:
          handled = handleCutCopy(id);
          if (!handled) {
            handled = super.onTextContextMenuItem(id);
          }
          break;
        case android.R.id.copy:
          handled = handleCutCopy(id);
          if (!handled) {
            handled = super.onTextContextMenuItem(id);
          }
          break;
        case android.R.id.paste:
          // Reads the clipboard text directly and offers it with the current selection as the
          // replaced range.
          handled = handlePaste(ClipboardHelper.getClipboardText(), getSelectionStart(), getSelectionEnd());
          if (!handled) {
            handled = super.onTextContextMenuItem(id);
          }
          break;
        default:
          handled = super.onTextContextMenuItem(id);
      }
    } catch (Throwable t) {
      logger.error("onTextContextMenuItem", t);
    } finally {
      inContextMenu = false;
    }
    return handled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      final int action = event.getAction();

      // Toggle hit test on finger-up. The hit area is the start or end padding plus 40 pixels plus
      // the icon width, measured in screen coordinates from that edge of the view.
      if (toggleEnabled && event.getAction() == MotionEvent.ACTION_UP) {
        if (clearDrawable != null) {
          Rect clearBounds = clearDrawable.getBounds();

          int eventX;

          eventX = (int) event.getRawX();

          int[] loc = new int[2];
          this.getLocationOnScreen(loc);
          int clearBoundsWidth = clearBounds.width();

          //onTouch event doesn't account for padding so we need to check for that if exists
          int dp40 = 40;
          // Example: padding 16 and an icon 24 wide give 80. For a view at screen x 100 that is
          // 500 wide with isRtl true, raw x of 520 or more toggles.
          int xReq = (int) ((isRtl ? getPaddingRight() : getPaddingLeft()) +  dp40 + clearBoundsWidth);
          if ((isRtl && eventX >= (loc[0] + this.getWidth() - xReq)) ||
              (!isRtl && eventX <= loc[0] + xReq)) {
            togglePasswordMask();
            //reset event so subclasses understand the action was up and stop working.
            event.setAction(MotionEvent.ACTION_CANCEL);
            return super.onTouchEvent(event);
          }
        }
      }

      // Maps the touch to a text offset by removing total padding and adding scroll, then checks
      // for a clickable span there within the line's drawn width.
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        Editable buffer = getEditableText();

        // Only the first clickable span at the offset is used. Up runs its onClick and consumes
        // the event; down selects the span's text.
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        if (link != null && link.length > 0 && x >= 0.0f && x <= layout.getLineWidth(line)){
          if (action == MotionEvent.ACTION_UP) {
            link[0].onClick(this);
          } else if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(buffer,
                buffer.getSpanStart(link[0]),
                buffer.getSpanEnd(link[0]));
            //return super.onTouchEvent here so we have selection  (highlighting) shown
            return super.onTouchEvent(event);
          }
          return true;
        }
      }

      return super.onTouchEvent(event);
    } catch (Throwable t) {
      // Any failure in touch handling reports the event as not handled.
      return false;
    }
  }

  @Override
  public void removeTextChangedListener(TextWatcher watcher) {
    // Keeps textWatchers in step with the view's own watcher list.
    super.removeTextChangedListener(watcher);
    synchronized (this) {
      if (textWatchers == null) {
        textWatchers = new ArrayList<>();
      }
    }
    textWatchers.remove(watcher);
  }

  public void setBackListeningInterface(BackPressListener bpl) {
    backListener = bpl;
  }

  /**
   * Each call that happens outside a context-menu action adds another paste-detecting watcher
   * through the public method, so it is also detached by
   * setTextWithoutTriggeringTextChangedListeners.
   */
  public void setClipboardListener(ClipboardListener l) {
    this.clipboardListener = l;
    if (inContextMenu) {
      return;
    }

    // Treat a large insertion that contains a public note link as a paste.
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (inContextMenu) {
          return;
        }
        if (skipNextPaste) {
          skipNextPaste = false;
          return;
        }
        // A single change of more than 20 characters containing a public note link is treated as a
        // paste. Example: a 45-character insertion at 10 passes s[10..55) to handlePaste.
        if (count > 20) {
          final CharSequence delta = s.subSequence(start, start + count);
          if (NoteLinkUtils.containsPublicNoteLink(delta)) {
            //This looks like a paste event, so don't handle the paste for the next change event.
            skipNextPaste = true;
            handlePaste(delta, start, start + count);
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  @Override
  public void setCompoundDrawables(Drawable left, Drawable top,
                                   Drawable right, Drawable bottom) {
    // Keeps the right drawable when isRtl is true and the left one otherwise. A null on that side
    // leaves the last kept drawable in place.
    if (isRtl && right != null) {
      clearDrawable = right;
    } else if (!isRtl && left != null) {
      clearDrawable = left;
    }

    super.setCompoundDrawables(left, top, right, bottom);
  }

  public void setOnAutofillListener(AutofillHost callback) {
    autofillListener = callback;
  }

  @Override
  public void setOnKeyListener(OnKeyListener l) {
    // Kept locally so the input filters can call the listener.
    keyListener = l;
    super.setOnKeyListener(l);
  }

  public void setOnSelectionChangedListner(SelectionChangedListener l) {
    selectionListener = l;
  }

  public void setPuckHint(CharSequence fullText) {
    try {
      // The puck range gets the PUCK typeface and the current text size in pixels. An out-of-range
      // puck index makes setSpan throw, and then the error is tracked and no hint is set.
      final SpannableStringBuilder span = new SpannableStringBuilder(fullText);
      if (puckStart != -1 && puckEnd != -1) {
        span.setSpan(new FontStyleSpan(AppFont.PUCK.getTypeface(getContext())), puckStart, puckEnd, 0);
        span.setSpan(new AbsoluteSizeSpan((int) getTextSize(), false), puckStart, puckEnd, 0);
      }
      super.setHint(span);
    } catch (Exception e) {
      Tracker.trackError("internal_android_exception", "EvernoteEditText", "evernote_puck_font_err", 0L);
    }
  }

  /**
   * Sets the cursor to the position specified - but not out of bounds.
   */
  @Override
  public void setSelection(final int index) {
    // An exception from an out-of-range index is logged and the selection is left unchanged.
    try {
      super.setSelection(index);
    } catch (Exception e) {
      logger.warn("setSelection::error" + e.toString(), e);
    }
  }

  /**
   * Sets the cursor to the specified region from start to stop - but not out of bounds.
   */
  @Override
  public void setSelection(final int start, final int stop) {
    // Same handling as the single-index form; a failing range leaves the selection as it was.
    try {
      super.setSelection(start, stop);
    } catch (Exception e) {
      logger.warn("setSelection::error" + e.toString(), e);
    }
  }

  public interface BackPressListener {
    void onBackPressed();
  }

  public interface ClipboardListener {
    boolean onPaste(CharSequence paste, EvernoteEditText editText, int start, int end);

    boolean onCut(SpannableStringBuilder cut, EvernoteEditText editText);

    boolean onCopy(SpannableStringBuilder copy, EvernoteEditText editText);
  }

  public interface SelectionChangedListener {
    void onSelectionMoved(View v, int selStart, int selEnd);
  }

  @Override
  public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);
    // Stores the resulting size in pixels whatever unit was passed in.
    baseTextSize = getTextSize();
  }

  public void setTextWithoutTriggeringTextChangedListeners(String text) {
    if (textWatchers == null) {
      setText(text);
      return;
    }
    // Watchers are removed through super so textWatchers keeps its entries for re-adding. The
    // toggle watcher from init is not in the list and still sees this setText.
    for(TextWatcher textWatcher : textWatchers) {
      super.removeTextChangedListener(textWatcher);
    }
    setText(text);
    for(TextWatcher textWatcher : textWatchers) {
      super.addTextChangedListener(textWatcher);
    }
  }

  public void setTintColor(@ColorInt int color) {
    tintColor = color;
  }

  @Override
  public void autofill(AutofillValue value) {
    super.autofill(value);
    if (autofillListener != null) {
      // Wraps the single value under key 0 so the host gets the same SparseArray shape as in the
      // multi-value autofill.
      SparseArray<AutofillValue> sparseArray = new SparseArray<>(1);
      sparseArray.append(0, value);
      autofillListener.onAutofill(sparseArray);
    }
  }
}
