/*
 * A single dot drawn in the canvas's currently selected colour at its matrix-adjusted line width.
 * A drag and a tap both record one touch point, truncated to whole pixels. The enumerable path is
 * a short diagonal segment from that point, DOT_SLOP pixels on each axis, so the path has nonzero
 * length. The dot finishes on a new scale and at scale end.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import app.markup.PathData;
import app.canvas.CanvasModel;

public class ActiveDot extends ActiveNodeBase {
    private Point mTouchPoint;

    public ActiveDot(CanvasModel viewState) {
        // Colour and width are read once here, so later changes to the canvas selection do not
        // affect this dot.
        setLineWidth(viewState.getMatrixAdjustedLineWidth());
        setStrokeColor(new DaltetroDomColor(viewState.getCurrentlySelectedColor()));
    }

    public static final int DOT_SLOP = 1;

    @Override
    public void acceptProducerVisitor(final ToolVisitor toolVisitor) {
        toolVisitor.execute(this);
    }

    @Override
    public PathData getEnumerablePath() {
        // Needs mTouchPoint set by onNewPoint or onSingleTapUp first, since it is null before any
        // touch. A touch at (40, 70) gives a path from (40, 70) to (41, 71).
        PathData path = new PathData();
        path.moveTo(mTouchPoint.x, mTouchPoint.y);
        path.lineTo(mTouchPoint.x + DOT_SLOP, mTouchPoint.y + DOT_SLOP);
        return path;
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void onNewPoint(MotionEvent start, MotionEvent current, float distanceX, float distanceY, Traversable traversable) {
        // Only start is read; current and the distances are ignored, so a drag leaves the dot at
        // the start event's position.
        mTouchPoint = new Point((int) start.getX(), (int) start.getY());
    }

    @Override
    public void onSingleTapUp(MotionEvent motionEvent) {
        mTouchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
    }

    @Override
    public void onScale(ScaleEvent scaleEvent) {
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
    public void finish() {
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }
}
