/*
 * Lets the user edit an existing DOM arrow. The constructor builds new point objects from the
 * node's endpoints in model coordinates and scales the line width and head size into view units.
 * Each coordinate getter maps its point through the model-to-view matrix and then through
 * mTransformMatrix, which collects the user's drags from onNewPoint and the pinch scaling and
 * rotation from onScale. Because the getters are overridden, everything inherited from ActiveArrow
 * (the path, head size and endpoint objects) sees the edited view-space geometry. Scaling does not
 * end the edit; only touch up or the end of a scale gesture does.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import app.gesture2.ScaleEvent;
import daltetro.transform.FitMatrix;

public class ActiveWrappedArrow extends ActiveArrow {

    private FitMatrix mModelToViewMatrix;
    /**
     * Holds edits in view space. It is applied after the model-to-view mapping, so translations
     * and scales are measured in view pixels.
     */
    private FitMatrix mTransformMatrix;
    private DaltetroDomArrow mDomNode;
    private DaltetroDomPoint mStartPoint, mEndPoint;
    /**
     * The last scale factor that was applied. It starts at 0, so the first real scale event is
     * never skipped as a duplicate.
     */
    private float mCurScaleFactor = 0;

    public ActiveWrappedArrow(DaltetroDomArrow domArrow,
                              FitMatrix modelToViewMatrix) {
        super();
        mDomNode = domArrow;

        mStartPoint = new DaltetroDomPoint(mDomNode.getStartPoint());

        mEndPoint = new DaltetroDomPoint(mDomNode.getEndPoint());
        setStrokeColor(mDomNode.getStrokeColor());
        // Converts model units into view units. For example, a line width of 2 at a matrix scale
        // of 1.5 becomes 3.
        setLineWidth(mDomNode.getLineWidth() * modelToViewMatrix.getScale());
        setToolArrowSize(mDomNode.getToolArrowSize()
                * modelToViewMatrix.getScale());
        setPath(mDomNode.getPath());
        setFillColor(mDomNode.getFillColor());
        mTransformMatrix = new FitMatrix();
        this.mModelToViewMatrix = modelToViewMatrix;
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor visitor) {
        visitor.visitArrow(this);
    }

    @Override
    public DaltetroDomPoint getCenter() {
        Point center = getEnumerablePath().getCenter();
        DaltetroDomPoint ret = new DaltetroDomPoint();
        ret.setX(center.x);
        ret.setY(center.y);

        return ret;
    }

    /**
     * The order matters: model-to-view first, then the edit transform. Reversing it would apply
     * the edits in model space.
     */
    @Override
    public float getEndX() {
        float[] newPoints = {mEndPoint.getX(),
                mEndPoint.getY()};
        mModelToViewMatrix.mapPoints(newPoints);

        mTransformMatrix.mapPoints(newPoints);

        return newPoints[0];
    }

    @Override
    public float getEndY() {
        float[] newPoints = {mEndPoint.getX(),
                mEndPoint.getY()};

        mModelToViewMatrix.mapPoints(newPoints);
        mTransformMatrix.mapPoints(newPoints);
        return newPoints[1];
    }

    public FitMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    @Override
    public float getStartX() {

        float[] newPoints = {mStartPoint.getX(),
                mStartPoint.getY()};
        mModelToViewMatrix.mapPoints(newPoints);
        mTransformMatrix.mapPoints(newPoints);

        return newPoints[0];
    }

    @Override
    public float getStartY() {
        float[] newPoints = {mStartPoint.getX(),
                mStartPoint.getY()};
        mModelToViewMatrix.mapPoints(newPoints);
        mTransformMatrix.mapPoints(newPoints);
        return newPoints[1];
    }

    /**
     * Returns null when no matrix is set; otherwise it builds a new inverse on every call.
     */
    public FitMatrix getViewToModelMatrix() {

        if (mModelToViewMatrix == null) {
            return null;
        }
        FitMatrix viewToModelMatrix = new FitMatrix();
        mModelToViewMatrix.invert(viewToModelMatrix);
        return viewToModelMatrix;
    }

    @Override
    public void onNewPoint(MotionEvent downEvent, MotionEvent currentEvent, float deltaX,
                           float deltaY, Traversable newNodeSpace) {
        // Appends a translation of (-deltaX, -deltaY) to the accumulated transform, so drags add
        // up across calls.
        mTransformMatrix.postTranslate(-deltaX, -deltaY);

    }

    @Override
    public void onScale(ScaleEvent event) {
        if (event == null || mTransformMatrix == null) {
            return;
        }

        // A repeated identical factor is ignored, so duplicate events do not compound the scale.
        // The rotation in this event is skipped too.
        if (mCurScaleFactor == event.getScaleFactor()) {
            return;
        }

        mCurScaleFactor = event.getScaleFactor();

        // A factor below 1 shrinks the arrow, and only that direction is guarded; growing is
        // always applied.
        if ((event.getScaleFactor()) < 1) {
            float[] startPts = {getStartX(), getStartY()};
            float[] endPts = {getEndX(), getEndY()};
            double distance = Math.sqrt(Math.pow(endPts[0] - startPts[0], 2)
                    + Math.pow(endPts[1] - startPts[1], 2));

            // only shrink while the arrow is still clearly longer than its head
            if (distance > (3 * getToolArrowSize())
                    && distance > 1) {
                // getCenter rebuilds the path from the already transformed coordinates, so the
                // pivot is the arrow's current on-screen center.
                mTransformMatrix.postScale(event.getScaleFactor(), event.getScaleFactor(), getCenter()
                        .getX(), getCenter().getY());
            }
        } else {
            mTransformMatrix.postScale(event.getScaleFactor(), event.getScaleFactor(), getCenter()
                    .getX(), getCenter().getY());
        }

        // Rotation runs on every non-duplicate event, even when a shrink was refused, and it
        // pivots about the center after any scaling.
        mTransformMatrix.postRotate(event.getRotation(), getCenter()
                .getX(), getCenter().getY());
    }

    public void setModelToViewMatrix(FitMatrix modelToViewMatrix) {

        mModelToViewMatrix = modelToViewMatrix;
    }

    /**
     * Stores the inverse of the given matrix, so subsequent getters map through it.
     */
    public void setViewToModelMatrix(FitMatrix viewToModelMatrix) {

        FitMatrix modelToViewMatrix = new FitMatrix();
        viewToModelMatrix.invert(modelToViewMatrix);
        setModelToViewMatrix(modelToViewMatrix);
    }

    @Override
    public DaltetroDomArrow getWrappedNode() {
        return mDomNode;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        // Returning false keeps the arrow active between scale events, so the pinch changes
        // accumulate until the scale gesture ends.
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }
}
