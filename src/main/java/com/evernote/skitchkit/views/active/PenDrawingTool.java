/*
 * A freehand pen on top of PathDrawingTool: each onNewPoint queues one TouchSample for the
 * background path builder. The model constructor copies line width and colour from the canvas
 * state.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.canvas.CanvasModel;

public class PenDrawingTool extends PathDrawingTool {
    
	public PenDrawingTool(CanvasModel sketchState) {
		this();
		setLineWidth(sketchState.getMatrixAdjustedLineWidth());
		setStrokeColor(new DaltetroDomColor(sketchState.getCurrentlySelectedColor()));
	}

	public PenDrawingTool() {
    }

	@Override
	public void onNewPoint(MotionEvent newEvent, MotionEvent prevEvent, float offsetX, float offsetY, Traversable traversable) {
		// Only the previous event is queued, with the flag set to false; newEvent, the offsets and
		// the traversable are ignored.
		addDrawingPoint(new TouchSample(prevEvent, false));
	}

	@Override
	public void acceptProducerVisitor(ToolVisitor visitor) {
		visitor.execute(this);
	}

	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
		// Locks the same monitor the path update thread appends under, so the visitor sees whole
		// samples.
		synchronized (mPath) {
			visitor.execute(this);
		}
	}
	
	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		visitor.execute(this);
	}

}
