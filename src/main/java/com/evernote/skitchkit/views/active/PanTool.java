/*
 * Pans the canvas instead of drawing: each onNewPoint moves the canvas model by the negated drag
 * offsets. It wraps no node, ignores scale and tap events, and does nothing when the DOM or
 * current-drawing visitors reach it. It finishes on touch up and when a new scale starts, but not
 * when a scale ends.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.canvas.CanvasModel;
import app.gesture2.ScaleEvent;

public class PanTool implements ActiveNode {
	private CanvasModel canvasState;
	
	public PanTool(CanvasModel canvasState) {
		this.canvasState = canvasState;
	}
	
	@Override
	public DaltetroDomNode getWrappedNode() {
		return null;
	}

	@Override
	public boolean isDraggableWhileDrawing() {
		return false;
	}

	@Override
	public boolean isFinishedOnNewScale() {
		return true;
	}

	@Override
	public boolean isFinishedOnScaleEnd() {
		// Stays active after a scale gesture ends, unlike the drawing tools in this package, which
		// report true here.
		return false;
	}

	@Override
	public boolean isFinishedOnTouchUp() {
		return true;
	}

	@Override
	public boolean isWrappingCurrentNode() {
		return false;
	}

	@Override
	public void finish() {
	}

	@Override
	public void onNewPoint(MotionEvent newEvent, MotionEvent prevEvent, float offsetX, float offsetY,
			Traversable traversable) {
        // Offsets are negated before translating: offsetX 10 and offsetY -4 become translate(-10,
        // 4). Both events and the traversable are ignored.
        canvasState.translate(-offsetX, -offsetY);
	}

	@Override
	public void onScale(ScaleEvent scaleEvent) {
	}

	@Override
	public void onSingleTapUp(MotionEvent event) {
	}
	
	@Override
	public void wipeDelayedDrawingState() {
	}

	@Override
	public void acceptProducerVisitor(ToolVisitor visitor) {
		visitor.visitNoop(this);
	}

	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
		
	}

	@Override
	public void acceptVisitor(DaltetroDomVisitor visitor) {
		
	}

}
