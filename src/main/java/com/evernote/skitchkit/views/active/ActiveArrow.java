/*
 * Represents an arrow being drawn by a touch gesture. Each new point event overwrites the start
 * and end coordinates from the previous and current motion events, and swaps them when the arrow
 * is backwards. The drawable geometry comes from the string returned by computeArrowPath, which is
 * parsed into a fresh PathData and then into an Android Path. The head size shrinks for short
 * arrows. The lifecycle flags end the drawing on touch up or on any scale event, but never on
 * touch down. The CanvasModel constructor copies the direction, head size and fill color from the
 * current model state.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import app.gesture2.ScaleEvent;
import app.markup.PathData;
import app.canvas.CanvasModel;

public class ActiveArrow extends DaltetroDomArrowImpl implements ActiveNode {

    /**
     * Size of the arrow head
     */
    protected float mArrowSize;
    protected float mEndX;
    protected float mEndY;
    protected float mStartX;
    protected float mStartY;
    /**
     * When true, onNewPoint takes the start from the current event and the end from the previous
     * one, instead of the other way round.
     */
    protected boolean mBackwards = false;

    /**
     * Leaves the coordinates and the head size at zero; ActiveWrappedArrow builds on this
     * constructor and sets its own state afterwards.
     */
    public ActiveArrow() {
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public void onNewPoint(MotionEvent lastPosition, MotionEvent currentPosition,
                           float x, float y, Traversable spaceForNewObject) {
        // Every call replaces all four coordinates, so the arrow always spans exactly the last two
        // events it was given and keeps no earlier history.
        if (!mBackwards) {
            setStartX(lastPosition.getX());
            setEndX(currentPosition.getX());
            setStartY(lastPosition.getY());
            setEndY(currentPosition.getY());
        } else {
            setStartX(currentPosition.getX());
            setEndX(lastPosition.getX());
            setStartY(currentPosition.getY());
            setEndY(lastPosition.getY());
        }
    }

    @Override
    public void onScale(ScaleEvent event) {
    }

    @Override
    public void onSingleTapUp(MotionEvent toChange) {
    }

    /**
     * A new PathData is built on every call, so the result always reflects the current
     * coordinates, including overridden getters in subclasses.
     */
    public PathData getEnumerablePath() {
        String computedPath = computeArrowPath();
        PathData path = new PathData();

        path.parsePathData(computedPath);

        return path;
    }

    @Override
    public float getLineWidth() {
        return super.getLineWidth();
    }

    @Override
    public DaltetroDomPoint getStartPoint() {
        DaltetroDomPoint startPoint = new DaltetroDomPoint(getStartX(),
                getStartY());
        return startPoint;
    }

    @Override
    public void setStartPoint(DaltetroDomPoint startPoint) {
        setStartX(startPoint.getX());
        setStartY(startPoint.getY());
    }

    public float getStartX() {
        return mStartX;
    }

    public void setStartX(float startX) {
        mStartX = startX;
    }

    public float getStartY() {
        return mStartY;
    }

    public void setStartY(float startY) {
        mStartY = startY;
    }

    @Override
    public Path getAndroidPath() {
        return getEnumerablePath().getPath();
    }

    @Override
    public DaltetroDomPoint getEndPoint() {
        return new DaltetroDomPoint(getEndX(), getEndY());
    }

    @Override
    public void setEndPoint(DaltetroDomPoint endPoint) {
        setEndX(endPoint.getX());
        setEndY(endPoint.getY());
    }

    public float getEndX() {
        return mEndX;
    }

    public void setEndX(float endX) {
        mEndX = endX;
    }

    public float getEndY() {
        return mEndY;
    }

    public void setEndY(float endY) {
        mEndY = endY;
    }

    /**
     * Caps the head at one fifth of the arrow length. For example, with mArrowSize 20 and a shaft
     * from (0,0) to (30,40), the distance is 50, which is below 100, so the method returns 10; on
     * a 200-long arrow it returns 20. Because it reads the getters, subclasses that transform the
     * coordinates get the transformed length.
     */
    @Override
    public Float getToolArrowSize() {
        float[] startPts = {getStartX(), getStartY()};
        float[] endPts = {getEndX(), getEndY()};
        double distance = Math.sqrt(Math.pow(endPts[0] - startPts[0], 2)
                + Math.pow(endPts[1] - startPts[1], 2));

        if (distance < mArrowSize * 5) {
            return (float) (distance / 5);
        } else {
            return mArrowSize;
        }
    }

    public void setToolArrowSize(float arrowSize) {
        mArrowSize = arrowSize;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    /**
     * The Float overload unboxes its argument, so passing null throws a NullPointerException.
     */
    @Override
    public void setToolArrowSize(Float size) {
        mArrowSize = size;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    /**
     * Takes the direction, the matrix-adjusted head size and the selected color (as the fill) from
     * the model when the arrow is created; later model changes do not affect this arrow.
     */
    public ActiveArrow(CanvasModel model) {
        this.mBackwards = model.isArrowBackwards();
        this.setToolArrowSize(model.getMatrixAdjustedToolArrowSize());
        this.setFillColor(new DaltetroDomColor(model.getCurrentlySelectedColor()));
    }

    /**
     * A freshly drawn arrow has no underlying DOM node; ActiveWrappedArrow overrides both this
     * method and isWrappingCurrentNode.
     */
    @Override
    public DaltetroDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }
}
