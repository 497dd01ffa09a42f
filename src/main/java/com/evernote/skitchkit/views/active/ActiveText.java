/*
 * Text being typed in place. Unlike the vector wrappers it wraps no model node and starts with
 * empty text. It ignores drags and taps, and answers a pinch only by resizing its font. It stays
 * open through scale gestures and finishes on touch-up, and producer visitors treat it as a no-op.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;

public class ActiveText extends DaltetroDomTextImpl implements ActiveNode {
	public ActiveText() {
		super();
		setText("");
	}
	@Override
	public boolean isWrappingCurrentNode() {
		return false;
	}
	@Override
	public boolean isDraggableWhileDrawing() {
		// Reports draggable while drawing, the opposite of ActiveVector.
		return true;
	}
	@Override
	public void finish() {
		
	}
	@Override
	public DaltetroDomNode getWrappedNode() {
		return null;
	}
	@Override
	public boolean isFinishedOnScaleEnd() {
		return false;
	}
	@Override
	public boolean isFinishedOnNewScale() {
		return false;
	}
	public boolean isFinishedOnTouchDown() {
		return false;
	}
	@Override
	public boolean isFinishedOnTouchUp() {
		return true;
	}
	@Override
	public void onNewPoint(MotionEvent last, MotionEvent cur, float dx, float dy, Traversable targetNode) {
	}
	@Override
	public void wipeDelayedDrawingState() {
		
	}
	@Override
	public void onScale(ScaleEvent evt) {
		// Each scale event multiplies the current size, so a factor of 1.5 turns size 20 into 30
		// and a second 1.5 makes it 45.
		getFont().setSize(getFont().getSize() * evt.getScaleFactor());
	}
	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor v) {
		// Current-drawing visitors receive the text object itself.
		v.execute(this);
	}
	@Override
	public void acceptProducerVisitor(ToolVisitor v) {
		v.visitNoop(this);
	}
	@Override
	public void acceptVisitor(DaltetroDomVisitor v) {
		v.execute(getWrappedNode());
	}
	@Override
	public void onSingleTapUp(MotionEvent evt) {
		
	}
}
