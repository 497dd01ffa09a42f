/*
 * Wraps a DaltetroDomText as the active node and keeps it in step with an on-screen edit box. The
 * constructor turns on full-screen text edit, attaches an EditTextController to the view's frame
 * layout, saves the starting text and origin, and inverts the renderer's model-to-view matrix. A
 * tap with no edit box places the node origin at the tapped model point and calls startEdit. A tap
 * outside an open box calls finish and then applyOperation. Every text change from the controller
 * reaches applyText, which sets the direction, writes the text and refreshes the contextual popup.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.gesture2.ScaleEvent;
import daltetro.text.TextBoundsFactory;
import daltetro.text.TextBoundsProvider;
import daltetro.transform.FitMatrix;

/**
 * Active node that edits a DaltetroDomText through an on-screen edit box and writes each text change
 * back into the node.
 */
public class ActiveTextNode implements ActiveNode, EditTextController.TextChangeListener, DaltetroEditModeNode
{

  protected DaltetroActiveDrawingView activeView;

  protected DaltetroDomText textNode;

  protected EditTextController editController;

  protected TextBoundsProvider textMetrics;

  /**
   * Text read from the node at construction; later edits do not change it.
   */
  protected String originalText;

  /**
   * Last text passed to applyText, or the starting text before any change.
   */
  protected String text;

  /**
   * Copy of the node origin taken at construction or on the placing tap; stays null if the node
   * had no origin at construction.
   */
  protected DaltetroDomPoint originalOrigin;

  /**
   * View-space position of the origin, set only on the first startEdit.
   */
  private DaltetroDomPoint viewOrigin;

  /**
   * Taken once from the renderer at construction, so later zoom changes are not seen here;
   * toViewPoint and scaleEditFont read the renderer's matrix afresh.
   */
  private FitMatrix modelToViewMatrix;

  /**
   * Inverse of modelToViewMatrix, used to turn tap coordinates into model coordinates.
   */
  private FitMatrix viewToModelMatrix;

  public ActiveTextNode(DaltetroDomText textNode, DaltetroActiveDrawingView view)
  {
    this.activeView = view;
    activeView.enableFullScreenTextEdit();

    if (view != null)
    {
      editController = new EditTextController(view.getFrameLayout());
      editController.setChangeListener(this);
    }
    this.textNode = textNode;
    this.text = textNode.getText();
    this.originalText = this.textNode.getText();

    modelToViewMatrix = view.getRenderer().getModelToViewMatrix();

    viewToModelMatrix = new FitMatrix();
    modelToViewMatrix.invert(viewToModelMatrix);

    // Measures the node's computed origin, which updateTextAnchored compares before and after a
    // text change.
    textMetrics = new TextBoundsFactory(
        activeView.getRenderer().getModelToViewMatrix()
    ).createCalculator(textNode);
    captureOrigin();
  }

  private void applyText(String text)
  {
    // Direction is worked out again from each new text, so typing can switch the node between
    // directions.
    DaltetroTextDirection direction = DaltetroTextDirection.getDirectionFromText(text);
    textNode.setDirection(direction);

    // Right-to-left text is shifted to compensate for the change of its computed origin.
    if (getDirection() == DaltetroTextDirection.RIGHT_TO_LEFT)
    {
      updateTextAnchored(text);
    }
    else
    {
      textNode.setText(text);
    }

    this.text = text;

    activeView.getSketchState().updateContextualPopupView();
  }

  /**
   * Measures the computed origin, sets the text, measures again and moves the stored origin back
   * by the x difference only; e.g. an origin computed at x=100 before and x=130 after gives offset
   * 30, so the origin moves by -30 and y stays put.
   */
  private void updateTextAnchored(String text)
  {
    DaltetroDomPoint originBeforeTextAlter = textMetrics.getOrigin(this.textNode);

    this.textNode.setText(text);

    float[] offset = new float[2];
    DaltetroDomPoint origin = textMetrics.getOrigin(this.textNode);
    offset[0] = origin.getX() - originBeforeTextAlter.getX();
    offset[1] = 0f;

    this.textNode.getOrigin().translate(-offset[0], offset[1]);

    // The edit box follows the moved origin so it stays over the text.
    moveEditBoxTo(this.textNode.getOrigin());
  }

  @Override
  public DaltetroDomText getWrappedNode()
  {
    return textNode;
  }

  @Override
  public boolean isWrappingCurrentNode()
  {
    return true;
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor)
  {
    visitor.execute(this);
  }

  /**
   * Left empty, so DOM visitors do not reach the wrapped text through this node.
   */
  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor)
  {
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor visitor)
  {
    visitor.execute(this);
  }


  /**
   * finishEditing trims the text and notifies this listener, so one last applyText runs before the
   * box is removed.
   */
  @Override
  public void finish()
  {
    EditTextController controller = this.editController;
    if (controller != null)
    {
      controller.finishEditing();
      activeView.endFullScreenTextEdit();
    }
  }

  public DaltetroDomPoint getOriginPoint()
  {
    return originalOrigin;
  }

  public DaltetroTextDirection getDirection()
  {
    return textNode.getDirection();
  }

  public String getText()
  {
    return text;
  }

  protected void moveEditBoxTo(DaltetroDomPoint domPoint)
  {
    DaltetroDomPoint viewPoint = toViewPoint(domPoint);
    editController.setPosition(viewPoint.getX(), viewPoint.getY());
  }

  /**
   * Model font size times the current view scale; e.g. size 20 at scale 1.5 gives a 30 px edit
   * font.
   */
  protected void scaleEditFont(float size)
  {
    FitMatrix matrix = activeView.getRenderer().getModelToViewMatrix();
    float scaled = size * matrix.getScale();
    editController.setTextSize(scaled);
  }

  private DaltetroDomPoint toViewPoint(DaltetroDomPoint domPoint)
  {
    FitMatrix matrix = activeView.getRenderer().getModelToViewMatrix();
    // The matrix is applied to a new point built from domPoint, not to domPoint itself.
    DaltetroDomPoint viewPoint = new DaltetroDomPoint(domPoint);
    matrix.mapPoint(viewPoint);
    return viewPoint;
  }

  private void captureOrigin()
  {
    if (textNode.getOrigin() != null)
    {
      originalOrigin = new DaltetroDomPoint(textNode
      .getOrigin());
    }
  }

  private void ensureViewOrigin(DaltetroDomPoint domPoint)
  {
    if (viewOrigin == null)
    {
      viewOrigin = toViewPoint(domPoint);
    }
  }

  public String getOriginalText()
  {
    return originalText;
  }

  public DaltetroDomPoint getViewOrigin()
  {
    return viewOrigin;
  }

  /**
   * Touch-up and scaling never end editing; only a tap outside the box or an outside finish call
   * does.
   */
  @Override
  public boolean isFinishedOnTouchUp()
  {
    return false;
  }

  @Override
  public boolean isFinishedOnNewScale()
  {
    return false;
  }

  @Override
  public boolean isFinishedOnScaleEnd()
  {
    return false;
  }

  @Override
  public void onTextChange(String text)
  {
    applyText(text);
  }

  @Override // ActiveNode
  public boolean isDraggableWhileDrawing()
  {
    return true;
  }

  @Override // ActiveNode
  public void onSingleTapUp(MotionEvent event)
  {
    if (editController.hasEditBox() == false)
    {
      DaltetroDomPoint point = new DaltetroDomPoint(event);
      // Tap coordinates are in view space and go through the cached inverse matrix to land in the
      // model.
      viewToModelMatrix.mapPoint(point);
      textNode.setOrigin(point);
      // originalOrigin is given its own copy of the point placed as the node origin here.
      originalOrigin = new DaltetroDomPoint(point);

      startEdit(activeView);

      activeView.getSketchState().setActiveNode(textNode);
    }
    else if (!editController.isTouchInside(event))
    {
      // finish runs first so the trimmed final text is written to the node before applyOperation.
      finish();
      activeView.applyOperation();
    }
  }

  @Override
  public void onNewPoint(MotionEvent first, MotionEvent second, float distanceAlongPath, float segmentLength, Traversable parent)
  {
  }

  @Override
  public void onScale(ScaleEvent scaleEvent)
  {
    DaltetroDomFont font = textNode.getFont();
    // Scales the model font by the gesture factor; e.g. 20 with factor 1.1 becomes 22, and the
    // edit font is then rescaled to match.
    font.setSize(font.getSize() * scaleEvent.getScaleFactor());
    if (editController != null)
    {
      scaleEditFont(font.getSize());
      editController.invalidateEditBox();
    }
  }

  @Override // DaltetroEditModeNode
  public void startEdit(DaltetroActiveDrawingView view)
  {

    // Guarded so repeated calls do not rebuild an open box; the text is set through a post, after
    // the box is added.
    if (!editController.hasEditBox())
    {
      editController.createEditBox();
      editController.setTextDeferred(text);
      editController.applyTextStyle(textNode.getTextStyle());
      scaleEditFont(textNode.getFont().getSize());
      ensureViewOrigin(textNode.getOrigin());
      moveEditBoxTo(textNode.getOrigin());
      editController.setChangeListener(this);
      editController.moveCursorToEnd();
    }
  }

  @Override // ActiveNode
  public void wipeDelayedDrawingState()
  {
  }
}
