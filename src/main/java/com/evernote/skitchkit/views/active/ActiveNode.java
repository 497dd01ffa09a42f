/*
 * Declares what an in-progress drawing or editing item must do. Callers feed it drag points, taps
 * and scale gestures, ask whether a gesture should finish it, and reach the model node it edits.
 * It is drawn through DrawingVisitable and becomes a tool operation through ProducerVisitable.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ProducerVisitable;

import app.gesture2.ScaleEvent;
import daltetro.render.DrawingVisitable;

public interface ActiveNode extends DrawingVisitable, ProducerVisitable {
	public abstract void wipeDelayedDrawingState();
	public abstract void finish();
	public abstract boolean isWrappingCurrentNode() ;
	public abstract boolean isDraggableWhileDrawing() ;
	public abstract void onNewPoint(final MotionEvent last, final MotionEvent cur, final float distX, float distY, Traversable targetNode );
	public abstract void onSingleTapUp(MotionEvent evt);
	public abstract DaltetroDomNode getWrappedNode();
	public abstract boolean isFinishedOnScaleEnd();
	public abstract boolean isFinishedOnNewScale();
	public abstract boolean isFinishedOnTouchUp();
	public abstract void onScale(ScaleEvent evt);

}
