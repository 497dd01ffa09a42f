/*
 * Base for active nodes that are themselves vector model objects. It supplies defaults: survive a
 * touch-down, finish on touch-up, and do nothing on finish. Subclasses handle gestures and give a
 * path in view coordinates.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import app.markup.PathData;

public abstract class ActiveNodeBase extends DaltetroDomVectorImpl implements ActiveNode {
	public abstract void wipeDelayedDrawingState();
	public void finish() {
	}
	public abstract boolean isWrappingCurrentNode() ;
	public abstract boolean isDraggableWhileDrawing() ;
	public abstract void onNewPoint(final MotionEvent initialEvt, final MotionEvent evtNew, final float distX, float distY, Traversable targetNode );
	public abstract DaltetroDomNode getWrappedNode();
	public abstract boolean isFinishedOnScaleEnd();
	public abstract boolean isFinishedOnNewScale();
	/**
	 * This is not part of ActiveNode, so only callers holding this base type can ask it.
	 */
	public boolean isFinishedOnTouchDown() {
		return false;
	}
	public boolean isFinishedOnTouchUp() {
		return true;
	}
	public abstract PathData getEnumerablePath();
	
	public abstract void onScale(ScaleEvent evt);
	
	public abstract void onSingleTapUp(MotionEvent evt);
	@Override
	public void acceptVisitor(DaltetroDomVisitor v) {
		// Both visitor kinds receive the active object itself rather than getWrappedNode(), so
		// they see its view-space overrides instead of the raw model node.
		v.execute(this);
	}
	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor v) {
		v.execute(this);
	}
	public abstract void acceptProducerVisitor(ToolVisitor v);

}
