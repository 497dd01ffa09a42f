/*
 * Tracks a rectangular region chosen by a drag, the same way BoundingBoxTool does, but with no
 * path, colour or line width. Each onNewPoint rebuilds the bounds from the two events it receives.
 * Producer and current-drawing visitors receive the tool, while DOM visitors get nothing. It
 * reports finished on touch up, on a new scale and at scale end.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;

public class PixelatorTool implements ActiveNode {
    
    /**
     * getBounds returns this same instance, so callers see the rectangle change while the drag
     * goes on.
     */
    protected Rect bounds;
    
    public PixelatorTool() {
        this.bounds = new Rect();
    }
    
    public Rect getBounds() {
	return bounds;
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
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
	return true;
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
    public void onNewPoint(MotionEvent newEvent, MotionEvent prevEvent, float offsetX, float offsetY, Traversable traversable) {
	// Each axis is ordered so that left <= right and top <= bottom, with truncation to int. A new
	// event at (30,80) and a previous one at (50,20) give left 30, right 50, top 20 and bottom 80.
	if(newEvent.getX() < prevEvent.getX()){
		bounds.left = (int)newEvent.getX();
		bounds.right = (int)prevEvent.getX();
	}else{
		bounds.right = (int)newEvent.getX();
		bounds.left = (int)prevEvent.getX();		
	}
	if(newEvent.getY() < prevEvent.getY()){
		bounds.top = (int)newEvent.getY();
		bounds.bottom = (int)prevEvent.getY();
	}else{
		bounds.bottom = (int)newEvent.getY();
		bounds.top = (int)prevEvent.getY();		
	}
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
}
