/*
 * A pen tool that takes its width and highlighter color from the canvas model and doubles any
 * width set on it, e.g. 5 becomes 10.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.canvas.CanvasModel;

public class HighlighterLine extends PenDrawingTool
{
  public HighlighterLine()
  {

  }
  public HighlighterLine(CanvasModel viewState)
  {
    super();

    if (viewState != null)
    {
      setLineWidth(viewState.getMatrixAdjustedLineWidth());
      setStrokeColor(new DaltetroDomColor(viewState.getCurrentlySelectedColor().getHighlighterColor()));
    }

  }


  @Override
  public void acceptProducerVisitor(ToolVisitor visitor)
  {
    visitor.execute(this);
  }

  /**
   * The doubling also applies to the constructor's width.
   */
  @Override
  public void setLineWidth(float w)
  {
    super.setLineWidth(w * 2f);
  }
}
