/*
 * Adapts a DaltetroDomNode to the ActiveNode interface with no gesture or drawing behavior: every
 * touch, scale and lifecycle callback is empty, no gesture finishes it and it cannot be dragged.
 * DOM visitors are passed to the wrapped node, while tool visitors get visitNoop. It reports that
 * it wraps nothing: getWrappedNode returns null and isWrappingCurrentNode is false.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;

public class NodeWrapper implements ActiveNode, Traversable
{

  private DaltetroDomNode node;

  public NodeWrapper(DaltetroDomNode node){
   this.node = node;
  }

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
  public void onNewPoint(MotionEvent first, MotionEvent second, float distanceAlongPath, float segmentLength, Traversable parent)
  {

  }

  @Override
  public void onSingleTapUp(MotionEvent event)
  {

  }

  @Override
  public void onScale(ScaleEvent scaleEvent)
  {

  }

  @Override
  public void acceptProducerVisitor(ToolVisitor visitor)
  {
    // Tool visitors get the no-op visit, so no drawing operation comes from this wrapper.
    visitor.visitNoop(this);
  }

  @Override
  public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor)
  {

  }

  @Override
  public void acceptVisitor(DaltetroDomVisitor visitor)
  {
    // A null node skips the visit, leaving the visitor untouched.
    if(node != null) node.acceptVisitor(visitor);
  }

  @Override
  public boolean isDraggableWhileDrawing()
  {
    return false;
  }

  @Override
  public void wipeDelayedDrawingState()
  {

  }

  @Override
  public void finish()
  {

  }

  @Override
  public boolean isWrappingCurrentNode()
  {
    return false;
  }

  @Override
  public DaltetroDomNode getWrappedNode()
  {
    return null;
  }
}
