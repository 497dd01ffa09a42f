/*
 * A bulleted line in the rich-text editor, built from an inflated layout that holds a bullet
 * TextView and the EditText. indentLevel and the bullet's left margin move together in steps of
 * 70, through increaseIndent, decreaseIndent and setIndentLevel. tryAttach, insertBefore and
 * insertAfter either outdent or indent this bullet, or create or split off a sibling group in
 * parentGroup. setText keeps only the text before the first newline and hands the rest to a new
 * group created by splitFactory. saveInstance stores the indent in a Parcelable subclass, so the
 * level can be restored with the text.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;

import app.undo.UndoManager;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SystemServices;
import logging2.TagLogger;

public class BulletViewGroup extends BaseRichTextViewGroup
{
  /**
   * Used by the click handler on encrypted text spans to log failures.
   */
  protected static final TagLogger LOG5 = TagLogger.forTag(BulletViewGroup.class.getSimpleName());

  /**
   * 0 is the outermost level; each level adds 70 to the bullet view's left margin.
   */
  protected int indentLevel = 0;
  protected TextView bulletView;
  protected RelativeLayout rootLayout;

  /**
   * Saved state of a bullet: the text state of EditTextRVGSavedInstance plus the indent level.
   */
  public static class BulletRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance
  {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
      @Override
      public BulletRVGSavedInstance createFromParcel(Parcel source)
      {
        return new BulletRVGSavedInstance(source);
      }

      @Override
      public BulletRVGSavedInstance[] newArray(int size)
      {
        return new BulletRVGSavedInstance[size];
      }
    };

    public int indentLevel;

    public BulletRVGSavedInstance(final long id, final boolean hasFocus, final CharSequence text, final int selectionEnd, final int indentLevel)
    {
      super(id, hasFocus, text, selectionEnd);
      // The same name that getContentText returns for this class.
      this.viewType = "BulletViewGroup";
      this.indentLevel = indentLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      // The indent is written after the parent's fields, and the Parcel constructor reads it back
      // in the same order, so the two must change together.
      super.writeToParcel(dest, flags);
      dest.writeInt(this.indentLevel);
    }

    protected BulletRVGSavedInstance(final Parcel source)
    {
      super(source);
      this.indentLevel = source.readInt();
    }

  }


  public BulletViewGroup(final Context value, final ViewGroup container)
  {
    super(value, container);
    final  LayoutInflater inflater = SystemServices.getLayoutInflater(value);
    // Inflated without attaching to the container; rootLayout is what getRootView hands to
    // parentGroup.
    rootLayout = (RelativeLayout) inflater.inflate(R.layout.bullet_richtext_view, container, false);
    bulletView = (TextView) rootLayout.findViewById(com.evernote.R.id.bullet);
    bulletView.setText(Html.fromHtml("&bull"));
    // get the reference to the EditText
    this.editText = (EvernoteEditText) rootLayout.findViewById(R.id.text);
    setupClipboard(true);
  }

  private boolean isBulletGroup(final RichViewGroup target)
  {
    // A group counts as a bullet when its getContentText is one of these two names.
    final String type = target.getContentText();
    return "NumBulletViewGroup".equals(type) || "BulletViewGroup".equals(type);
  }

  /**
   * Walks parentGroup's children backward from startLocation, inclusive, skipping null children.
   * It returns null at the first non-bullet group, or the first bullet whose indent is at most
   * indent. For indents [0, 1, 2], starting at index 2 with indent 1, index 2 is passed over and
   * the bullet at index 1 is returned.
   */
  private RichViewGroup findPreviousBullet(int startLocation, final int indent)
  {
    RichViewGroup target;
    int i = startLocation;
    while (i >= 0)
    {
      View view = parentGroup.getChildAt(i);
      if (view != null)
      {
        target = (RichViewGroup) view.getTag();
        if(!isBulletGroup(target))
        {
          return null;
        }
        if(((BulletViewGroup)target).getIndentLevel() <= indent)
        {
          return target;
        }
      }
      --i;
    }

    return null;
  }

  @Override
  public SplitResult tryAttach(final ViewFactory factory)
  {
    // trim makes text that is only whitespace count as empty.
    final String trimmed = getEditText().getText().toString().trim();
    if(!TextUtils.isEmpty(trimmed))
    {
      // A bullet with text is split at the cursor, as in splitAtSelection.
      final RichViewGroup newGroup = splitAtSelection(this.context, this.parentGroup);
      return new SplitResult(true, newGroup);
    }
    
    final int currentIndent = getIndentLevel();
    RichViewGroup newGroup;
    // An empty indented bullet produces a new group one level further out instead of a split.
    if (currentIndent > 0)
    {
      final int newIndent = currentIndent - 1;
      // The search starts at this bullet's own index. Its indent is larger than newIndent, so it
      // is passed over.
      final int myIndex = this.parentGroup.indexOfChild(getRootView());
      final BulletViewGroup previous = (BulletViewGroup) findPreviousBullet(myIndex, newIndent);
      if(previous != null)
      {
        // When an earlier bullet exists at that level or further out, its getParent() goes to
        // createChildAt; otherwise this bullet's own getParent() is used.
        newGroup = createChildAt(this.context, this.parentGroup, previous.getParent());
        ((BulletViewGroup)newGroup).setIndentLevel(newIndent);
      }
      else
      {
        newGroup = createChildAt(this.context, this.parentGroup, getParent());
        ((BulletViewGroup)newGroup).setIndentLevel(newIndent);
      }
    }
    else
    {
      // An empty bullet at level 0 gets a new group from the caller's factory.
      newGroup = createChildAt(this.context, this.parentGroup, factory);
    }
    return new SplitResult(true, newGroup);
  }

  @Override
  public RichViewGroup splitAtSelection(final Context context, final ViewGroup container)
  {
    // The split and the indent copy are grouped into one undo step; with no editor they happen
    // without grouping.
    UndoManager undoManager = stateProvider.getEditor();
    if(undoManager != null)
    {
      undoManager.beginGroup("BulletView_split");
    }
    final BulletViewGroup newBullet = (BulletViewGroup) super.splitAtSelection(context, container);
    newBullet.setIndentLevel(this.indentLevel);
    if(undoManager != null)
    {
      undoManager.endGroup("BulletView_split");
    }
    return newBullet;
  }

  /**
   * There is no lower bound here; insertBefore checks for a level above 0 before calling it.
   */
  public void decreaseIndent()
  {
    final ViewGroup.MarginLayoutParams bulletParams = (ViewGroup.MarginLayoutParams)bulletView.getLayoutParams();
    bulletParams.leftMargin -= 70;
    bulletView.setLayoutParams(bulletParams);
    --this.indentLevel;
  }

  @Override
  public void appendText(boolean asHtml, StringBuilder str)
  {
    // asHtml is ignored: a bullet always appends its plain text without markup.
    editText.toPlainText(str);
  }

  public int getIndentLevel()
  {
    return this.indentLevel;
  }

  public void increaseIndent()
  {
    final ViewGroup.MarginLayoutParams bulletParams = (ViewGroup.MarginLayoutParams)bulletView.getLayoutParams();
    bulletParams.leftMargin += 70;
    bulletView.setLayoutParams(bulletParams);
    ++this.indentLevel;
  }

  @Override
  public RVGSavedInstance saveInstance()
  {
    Spannable data = this.editText.getText();
    return new BulletRVGSavedInstance(
        this.creationTime,
        this.getRootView().hasFocus(),
        data.subSequence(0, data.length()),
        this.editText.getSelectionEnd(),
        this.indentLevel);
  }

  @Override
  public void setSpanListener(final FormattingToolbarManager spanListener)
  {
    super.setSpanListener(spanListener);
    // After the base setup, the toolbar is told that a bullet list is active.
    spanListener.activateBulletList();
  }

  public void setIndentLevel(int level)
  {
    final ViewGroup.MarginLayoutParams bulletParams = (ViewGroup.MarginLayoutParams)bulletView.getLayoutParams();
    // The margin is added to the current one, e.g. level 2 adds 140. It matches the level only on
    // a bullet whose margin is still the layout's own, so a second call adds again.
    bulletParams.leftMargin += level * 70;
    bulletView.setLayoutParams(bulletParams);
    this.indentLevel = level;
  }

  @Override
  public View getRootView()
  {
    return rootLayout;
  }

  @Override
  public void setText(CharSequence data)
  {
    // Null or empty text leaves the EditText unchanged.
    if(TextUtils.isEmpty(data))
    {
      return;
    }

    // Each encrypted text span gets a ClickableSpan over the same range, set on the passed-in
    // Spannable, so taps on it reach actionListener.
    if(Spannable.class.isInstance(data))
    {
        spansProcessed = true;
        Spannable string = (Spannable)data;
        EvernoteEncryptedTextSpan [] all = string.getSpans(0, data.length(), EvernoteEncryptedTextSpan.class);
        if(all != null && all.length > 0)
        {
          for(final EvernoteEncryptedTextSpan span: all)
          {
            final int start = string.getSpanStart(span);
            final int end = string.getSpanEnd(span);
            string.setSpan(new ClickableSpan()
            {
              @Override
              public void onClick(View view)
              {
                try
                {
                  if (actionListener != null)
                  {
                    Editable editable = getEditText().getText();
                    // Positions are read again from the live text at click time, because edits
                    // made after setText may have moved the span.
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);
                    actionListener.onEncryptedTextClicked(BulletViewGroup.this, span, start, end);
                  }
                }
                catch (Throwable t)
                {
                  BulletViewGroup.LOG5.error("onClick", t);
                }
              }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }

        }
    }

    // The scan stops at the first newline. That newline itself clears blank, so blank stays true
    // only when the text holds nothing but spaces and no newline.
    boolean blank = true;
    final int size = data.length();
    int newLoc = -1;
    int newLineIndex = -1;
    for (int i = 0; i < size; ++i)
    {
      Character c = data.charAt(i);
      if(c != ' ')
      {
        blank = false;
      }
      if(c == '\n')
      {
        newLoc = i+1;
        newLineIndex = i;
        break;
      }
    }
    CharSequence firstPart = data;
    CharSequence lastPart = null;
    // For "ab\ncd": newLineIndex 2, newLoc 3, firstPart "ab", lastPart "cd". For "ab\n" there is
    // no lastPart, because the newline is the last character.
    if(newLoc > 0)
    {
      firstPart = data.subSequence(0, newLineIndex);
      if(newLineIndex < size - 1)
      {
        lastPart = data.subSequence(newLoc, size);
      }
    }
    // Text made only of spaces is dropped without touching the EditText.
    if(blank)
    {
      return;
    }
    // A newline at index 0 gives an empty firstPart, so the EditText keeps its text and only the
    // remainder moves on.
    if(firstPart != null && firstPart.length() > 0)
    {
      getEditText().setText(firstPart);
    }
    if(lastPart != null)
    {
      // The remainder becomes a new group placed right after this view, and that group's setText
      // processes it.
      final RichViewGroup newGroup = splitFactory.createView(this.context);
      int parentIndex = this.parentGroup.indexOfChild(getRootView());
      this.parentGroup.addView(newGroup.getRootView(), parentIndex + 1);
      newGroup.setText(lastPart);
    }

  }

  @Override
  public SplitResult insertAfter(final ViewFactory factory)
  {
    // No new group is created: this bullet is indented one level and returned.
    increaseIndent();
    return new SplitResult(true, this);
  }

  @Override
  public SplitResult insertBefore(final ViewFactory factory)
  {
    RichViewGroup newGroup;
    // shrink the bullets indent
    if(getIndentLevel() > 0)
    {
      decreaseIndent();
      newGroup = this;
    }
    else
    {
      // At level 0 nothing can be outdented, so a new group is made from the caller's factory.
      newGroup = createChildAt(this.context, this.parentGroup, factory);
    }
    return new SplitResult(true, newGroup);
  }

  @Override
  public String getContentText()
  {
    // isBulletGroup and the saved state's viewType both use this name.
    return "BulletViewGroup";
  }
}
