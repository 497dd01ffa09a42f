/*
 * Edits a stamp's label through an EditTextController limited to 24 characters. The constructor
 * seeds a private text model with the stamp's text, or with defaultText when the stamp has none,
 * and saves the prior text as mOldText. Each text change is written to both the text model and the
 * stamp. shiftOrigin then posts a repositioning to the box's queue, so the box is placed after
 * layout. The anchor is on the right or left of the stamp. Enter, Done or a tap outside the box
 * calls applyOperation.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import daltetro.transform.FitMatrix;

/**
 * Edits the text label of a stamp in an edit box placed beside the stamp.
 */
public class StampTextEditor extends ActiveStamp implements DaltetroEditModeNode, EditTextController.TextChangeListener, EditTextController.TextSelectionListener, TextView.OnEditorActionListener
{
  private EditTextController mEditText;

  DaltetroActiveDrawingView mActiveView;

  private DaltetroDomTextImpl mDomText;

  private String mOldText;

  public StampTextEditor(DaltetroDomStamp stamp, DaltetroActiveDrawingView view, String defaultText)
  {
    super(stamp, view.getRenderer().getModelToViewMatrix());
    mActiveView = view;
    mActiveView.enableFullScreenTextEdit();

    mEditText = new EditTextController(mActiveView.getFrameLayout());
    mEditText.setChangeListener(this);
    mEditText.setSelectionListener(this);
    mEditText.setMaxLength(24);

    DaltetroDomTextImpl domText = new DaltetroDomTextImpl();
    mDomText = domText;

    if(TextUtils.isEmpty(stamp.getText()))
    {
      domText.setText(defaultText);
      // A stamp with no text records "" as the old text even though the box starts with the
      // default text.
      mOldText = "";
    }
    else
    {
      domText.setText(stamp.getText());
      mOldText = stamp.getText();
    }

    shiftOrigin();
  }

  /**
   * Used as the edit font size: 20 per unit of view scale, e.g. a stamp 150 units high in view
   * gives scale 1.5 and a 30 px font.
   */
  private float computeTextOffset(FitMatrix matrix)
  {

    return getScale(matrix) * 20f;
  }

  private DaltetroDomPoint computeTextAnchor(DaltetroDomRect frame, FitMatrix matrix)
  {

    // Both anchors use the model-space getScale() and the frame's centre y.
    if(renderTextOnRight())
    {
      return computeRightAnchor(frame, getScale());
    }
    return computeLeftAnchor(frame, getScale());
  }

  /**
   * x is the stamp centre x plus -19.63·scale minus 14·scale; e.g. scale 0.5 gives centre minus
   * 16.815.
   */
  private DaltetroDomPoint computeLeftAnchor(DaltetroDomRect frame, float scale)
  {
    float[] textOrgion = new float[]{-19.63f, 16.15f};
    Matrix matt = new Matrix();
    matt.postScale(scale, scale);
    matt.mapPoints(textOrgion);

    float localCenterX = textOrgion[0] - (14f * scale);
    localCenterX += mStamp.getFrame().getCenterX();

    return new DaltetroDomPoint(localCenterX, frame.getCenterY());
  }

  /**
   * x is the stamp centre x plus 21.63·scale plus 14·scale; e.g. scale 0.5 gives centre plus
   * 17.815.
   */
  private DaltetroDomPoint computeRightAnchor(DaltetroDomRect frame, float scale)
  {
    // 21.63, 16.15
    float[] textOrgion = new float[]{21.63f, 16.15f};
    Matrix matt = new Matrix();
    matt.postScale(scale, scale);
    matt.mapPoints(textOrgion);

    float localCenterX = textOrgion[0] + (14f * scale);
    localCenterX += mStamp.getFrame().getCenterX();

    return new DaltetroDomPoint(localCenterX, frame.getCenterY());
  }

  @Override
  public void onNewPoint(MotionEvent first, MotionEvent second, float distanceAlongPath, float segmentLength, Traversable parent)
  {
  }

  @Override
  public boolean isFinishedOnTouchDown()
  {
    return false;
  }

  @Override
  public boolean isFinishedOnTouchUp()
  {
    return false;
  }

  @Override
  public boolean isDraggableWhileDrawing()
  {
    return true;
  }


  @Override // ActiveNode
  public void acceptProducerVisitor(ToolVisitor visitor)
  {
    visitor.execute(this);
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor)
  {
    visitor.execute(this);
  }

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor)
  {
    visitor.execute(getWrappedNode());
  }

  /**
   * finishEditing notifies onTextChange with the trimmed text, so the stamp gets its final label
   * before full-screen edit ends.
   */
  @Override
  public void finish()
  {
    super.finish();
    mEditText.finishEditing();
    mActiveView.endFullScreenTextEdit();
  }

  public String getOldText()
  {
    return mOldText;
  }

  /**
   * Maps the frame into view space first; e.g. a frame 50 high under a 2x view scale gives 100, so
   * a scale of 1.0.
   */
  public float getScale(FitMatrix matrix)
  {
    RectF r = mStamp.getFrame().getRectF();
    matrix.mapRect(r);
    // Stamp height in view coordinates, relative to 100 units.
    return r.height() * 1f / 100f;
  }

  /**
   * Same ratio from the unmapped model-space frame height.
   */
  public float getScale()
  {
    return mStamp.getFrame().getRectF().height() * 1f / 100f;
  }


  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
  {
    // The Enter key or the Done action applies the operation; returning false keeps the default
    // editor handling.
    if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
    {
      mActiveView.applyOperation();
    }
    return false;
  }

  @Override
  public void onSingleTapUp(MotionEvent event)
  {
    super.onSingleTapUp(event);

    if (!mEditText.isTouchInside(event))
    {
      mActiveView.applyOperation();
    }
  }

  @Override
  public void onTextChange(String s)
  {
    // Both copies are kept equal so the stamp shows what the box holds.
    mDomText.setText(s);
    mStamp.setText(s);
    shiftOrigin();
  }

  @Override
  public void onTextSelected(int start, int end, String text)
  {
    shiftOrigin();
  }

  /**
   * Positions the edit box beside the stamp once the edit box has been laid out.
   */
  public void shiftOrigin()
  {
    mEditText.postToEditBox(new Runnable()
    {
      @Override
      public void run()
      {
        FitMatrix matrix = mActiveView.getRenderer().getModelToViewMatrix();
        DaltetroDomPoint textAnchor = computeTextAnchor(mStamp.getFrame(), matrix);
        mEditText.placeAt(textAnchor, matrix);

        // shiftPosition subtracts, so the box moves up by 14·scale; on the left side it also moves
        // left by its own width so its right edge meets the anchor.
        float baseOffset = getScale(matrix) * 14;
        float textOffset = mActiveView.getRenderer().getPaint().getTextSize() * 0f;

        if(!renderTextOnRight())
        {
          mEditText.shiftPosition(mEditText.getEditWidth() - textOffset, textOffset + baseOffset);
        }
        else
        {
          mEditText.shiftPosition(0f - textOffset, textOffset + baseOffset);
        }
      }
    });
  }


  @Override // DaltetroEditModeNode
  public void startEdit(DaltetroActiveDrawingView view)
  {
    if (!mEditText.hasEditBox())
    {
      mDomText.setTextStyle(DaltetroTextStyle.PARAGRAPH_TEXT);
      mEditText.createEditBox();
      // The style is set on the text model first so applyTextStyle uses it.
      mEditText.setTextDeferred(mDomText.getText());
      mEditText.applyTextStyle(mDomText.getTextStyle());
      mEditText.setSingleLine(true);
      mEditText.setTextSize(computeTextOffset(view.getRenderer().getModelToViewMatrix()));
      // Gives a first position right away; the posted shiftOrigin replaces it once the box has a
      // measured width.
      mEditText.placeAt(computeTextAnchor(mStamp.getFrame(), view.getRenderer().getModelToViewMatrix()), getModelToViewMatrix());
      mEditText.getEditBox().setOnEditorActionListener(this);
      mEditText.moveCursorToEnd();
      shiftOrigin();
    }
  }

  @Override
  public void wipeDelayedDrawingState()
  {
  }


}
