/*
 * A line tool whose two endpoints are replaced by each onNewPoint call, from the first and second
 * motion events, so the line runs from the first point to the latest. The raw event coordinates
 * are stored without any matrix mapping. Each getEnumerablePath call builds a new two-point path,
 * and getAndroidPath is built from it. The line ends on a new scale and at scale end, cannot be
 * dragged while drawing and wraps no DOM node.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import app.markup.PathData;
import app.canvas.CanvasModel;

public class StraightLine extends ActiveNodeBase implements DaltetroDomLine
{

  private float mStartX;

  private float mStartY;

  private float mEndX;

  private float mEndY;

  public StraightLine()
  {

  }

  /**
   * viewState is used without a null check, unlike HighlighterLine's constructor.
   */
  public StraightLine(CanvasModel viewState)
  {
    super();
    setLineWidth(viewState.getMatrixAdjustedLineWidth());
    setStrokeColor(new DaltetroDomColor(viewState
                                          .getCurrentlySelectedColor()));
  }
  
  @Override
  public void onNewPoint(MotionEvent first, MotionEvent second, float distanceAlongPath, float segmentLength, Traversable parent)
  {
    // Both ends are overwritten on each call, so only the latest pair of events counts.
    mStartX = first.getX();
    mStartY = first.getY();
    mEndX = second.getX();
    mEndY = second.getY();
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor visitor)
  {
    visitor.visitLine(this);
  }

  @Override
  public void finish()
  {

  }

  @Override
  public DaltetroDomNode getWrappedNode()
  {
    return null;
  }

  @Override
  public boolean isWrappingCurrentNode()
  {
    return false;
  }

  @Override
  public boolean isDraggableWhileDrawing()
  {
    return false;
  }

  @Override
  public Path getAndroidPath()
  {
    return getEnumerablePath().getPath();
  }

  @Override
  public DaltetroDomPoint getStartPoint()
  {
    // Returns a new point on each call, built from the stored floats.
    return new DaltetroDomPoint(mStartX, mStartY);
  }  

  @Override
  public DaltetroDomPoint getEndPoint()
  {
    return new DaltetroDomPoint(mEndX, mEndY);
  }  

  @Override
  public PathData getEnumerablePath()
  {
    // Rebuilt on each call from the current endpoints, so it never shows a stale shape.
    PathData enumerablePath = new PathData();
    enumerablePath.moveTo(mStartX, mStartY);
    enumerablePath.lineTo(mEndX, mEndY);
    return enumerablePath;
  }

  @Override
  public void setEndPoint(DaltetroDomPoint daltetroDomPoint)
  {
    mEndX = daltetroDomPoint.getX();
    mEndY = daltetroDomPoint.getY();
  }

  @Override
  public void setStartPoint(DaltetroDomPoint daltetroDomPoint)
  {
    mStartX = daltetroDomPoint.getX();
    mStartY = daltetroDomPoint.getY();
  }


  @Override
  public boolean isFinishedOnNewScale()
  {
    // Returning true for both scale hooks ends the line when a pinch starts and when it ends.
    return true;
  }

  @Override
  public boolean isFinishedOnScaleEnd()
  {
    return true;
  }

  @Override
  public void onScale(ScaleEvent scaleEvent)
  {

  }

  @Override
  public void onSingleTapUp(MotionEvent event)
  {

  }

  @Override
  public void wipeDelayedDrawingState()
  {
  }
}
