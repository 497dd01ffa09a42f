/*
 * Owns one transparent edit box inside a FrameLayout and passes its text to a TextChangeListener.
 * createEditBox adds the box, places it at the stored viewX/viewY, attaches this class as text
 * watcher and editor-action listener, applies the length filter, shows the keyboard and schedules
 * ensureNonEmptyText. Each text change and editor action sends the whole current text to the
 * listener. Position is kept in fields even with no box, so it is applied when a box is created.
 * Posted Runnables check editBox again because removeEditBox may run before they do.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroTextStyle;

import logging2.TagLogger;
import daltetro.transform.FitMatrix;

public class EditTextController implements TextWatcher, TextView.OnEditorActionListener
{

  private FrameLayout container;

  private TransparentEditText editBox;

  private TextChangeListener listener;

  /**
   * Top-left of the box in container coordinates; also used by getBounds for hit tests.
   */
  private float viewX;

  private float viewY;

  /**
   * Single-slot filter array; setMaxLength replaces the slot, and attachListeners hands the array
   * to each new box.
   */
  private InputFilter[] inputFilters;

  public EditTextController(FrameLayout view)
  {
    container = view;
    inputFilters = new InputFilter[1];
    initFilters();
  }

  private void attachListeners()
  {
    editBox.addTextChangedListener(this);
    editBox.setOnEditorActionListener(this);
    editBox.setFilters(inputFilters);
  }

  private void addEditBox()
  {
    editBox = new TransparentEditText(container.getContext());
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    editBox.setLayoutParams(layoutParams);

    container.addView(editBox);
  }

  /**
   * Uses the stored position plus the box's laid-out size, so the bounds have zero width and
   * height before layout.
   */
  private RectF getBounds()
  {
    return new RectF(viewX, viewY, viewX + editBox.getWidth(), viewY + editBox.getHeight());
  }

  private void initFilters()
  {
    // A length limit of Integer.MAX_VALUE, which in practice sets no limit.
    inputFilters[0] = new InputFilter.LengthFilter(Integer.MAX_VALUE);
  }

  private void notifyTextChange()
  {
    if (listener != null && editBox != null && editBox.getText() != null)
    {
      listener.onTextChange(editBox.getText()
          .toString());
    }
  }

  /**
   * After 1000 ms, sets a single space if the box is empty, otherwise sets the same text again;
   * setText fires onTextChanged, so the listener receives that text. Needs an existing box.
   */
  public void ensureNonEmptyText()
  {
    // Re-applies the text (a space if empty) after a delay, then moves the cursor to the end.
    editBox.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        if (editBox != null)
        {
          if (TextUtils.isEmpty(editBox.getText()))
          {
            editBox.setText(" ");
          }
          else
          {
            editBox.setText(editBox.getText());
          }
          moveCursorToEnd();
        }
      }
    }, 1000);
  }

  /**
   * Does nothing if a box already exists; the position is applied before the listeners are
   * attached.
   */
  public void createEditBox()
  {
    if (editBox == null)
    {
      addEditBox();
      setPosition(viewX, viewY);
      attachListeners();
      editBox.showKeyboard();
      ensureNonEmptyText();
    }
  }

  public void removeEditBox()
  {
    if (editBox != null)
    {
      container.removeView(editBox);
      editBox = null;
    }
  }

  public TransparentEditText getEditBox()
  {
    return editBox;
  }

  public float getEditWidth()
  {
    if (editBox != null)
    {
      return editBox.getWidth();
    }
    return 0;
  }

  /**
   * Tests a 1x1 rectangle at the touch point against the box bounds; needs an existing box.
   */
  public boolean isTouchInside(MotionEvent event)
  {
    return RectF.intersects(getBounds(), new RectF(
        event.getX(),
        event.getY(),
        event.getX() + 1,
        event.getY() + 1
    ));
  }

  public boolean hasEditBox()
  {
    return editBox != null;
  }

  /**
   * Posted so it runs after any text set earlier through post; needs an existing box at call time.
   */
  public void moveCursorToEnd()
  {
    editBox.post(
        new Runnable()
        {
          @Override
          public void run()
          {
            if (editBox != null)
            {
              editBox
                  .setSelection(editBox
                                    .getText()
                                    .length());
            }
            else
            {
              TagLogger.verbose("moveTextCursorToBack in EditTextController failed because mTextBox in EditTextController was null. This happens if the EditTextController was destroyed before the post was run.");
            }

          }
        }
    );

  }

  /**
   * Trims the text, e.g. "  hi " becomes "hi", and notifies the listener, then hides the keyboard
   * and removes the box. With no box, only the no-op removal runs.
   */
  public void finishEditing()
  {
    if (editBox != null)
    {
      String normalText = editBox.getText()
          .toString();
      if (normalText != null)
      {
        editBox.setText(normalText.trim());
      }

      notifyTextChange();
      editBox.hideKeyboard();
    }
    removeEditBox();
  }

  public void postToEditBox(Runnable action)
  {
    if (editBox != null)
    {
      editBox.post(action);
    }
  }

  public void invalidateEditBox()
  {
    editBox.postInvalidate();
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
  {
    // Returning false leaves the editor action to the default handling.
    notifyTextChange();
    return false;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    notifyTextChange();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {

  }

  @Override
  public void afterTextChanged(Editable s)
  {

  }


  public void setTextSize(float size)
  {
    if (editBox != null)
    {
      editBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
  }

  public void setMaxLength(int length)
  {
    // Replaces the filter in the shared slot; a box created after this call receives the new
    // limit.
    inputFilters[0] = new InputFilter.LengthFilter(length);
  }

  public void setChangeListener(TextChangeListener changeListener)
  {
    listener = changeListener;
  }

  public void setSelectionListener(TextSelectionListener selectionListener)
  {
    if (editBox != null)
    {
      editBox.setSelectionListener(selectionListener);
    }
  }


  /**
   * Maps a new point built from the model point through the matrix and moves the box there.
   */
  public void placeAt(DaltetroDomPoint daltetroDomPoint, FitMatrix matrix)
  {
    DaltetroDomPoint edtTextPointPlace = new DaltetroDomPoint(daltetroDomPoint);
    matrix.mapPoint(edtTextPointPlace);
    setPosition(edtTextPointPlace.getX(), edtTextPointPlace.getY());
  }

  public void setSingleLine(boolean isSingleLine)
  {
    editBox.setSingleLine(isSingleLine);
  }

  /**
   * Posted, so the text is set after the box is added; a null label or a box removed before the
   * post runs is ignored.
   */
  public void setTextDeferred(final String label)
  {
    editBox.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (editBox != null && label != null)
        {
          editBox.setText(label);
        }
      }
    });
  }

  public void applyTextStyle(DaltetroTextStyle daltetroTextFont)
  {
    if (editBox != null && daltetroTextFont != null)
    {
      editBox.setTypeface(daltetroTextFont.toTypeFace());
    }
  }

  public void setPosition(float viewX, float viewY)
  {
    this.viewX = viewX;
    this.viewY = viewY;

    if (editBox != null)
    {
      editBox.setX(viewX);
      editBox.setY(viewY);
    }
  }

  public void shiftPosition(float offsetX, float offsetY)
  {
    //because 0,0 is the top left, we subtract to move the edit text
    setPosition(viewX - offsetX, viewY - offsetY);
  }


  public interface TextSelectionListener
  {
    public void onTextSelected(int start, int end, String selection);
  }

  public interface TextChangeListener
  {

    public void onTextChange(String text);

  } //TextChangeListener

} //EditTextController
