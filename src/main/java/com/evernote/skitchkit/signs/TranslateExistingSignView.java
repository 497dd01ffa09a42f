/*
 * Edits one existing sign on screen by wrapping it and driving its bitmap-to-display matrix from
 * gestures. The constructor seeds that matrix as origin-bitmap-to-pdf followed by model-to-view.
 * After that, each drag, pinch or handle drag post-applies a translate or scale and calls
 * calculationLocation, which rebuilds the sign's display corners, outline path and hit region. A
 * move that lands on the right-bottom handle latches isScaling until finish or a tap, so later
 * moves keep scaling. Geometry changes go to mDomSign, while onSingleTapUp sets isActive on this
 * view itself.
 */
package com.evernote.skitchkit.signs;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.views.active.ActiveNode;

import app.gesture2.ScaleEvent;

import daltetro.transform.FitMatrix;

import bitmaputil.DisplayUtils;

public class TranslateExistingSignView extends DaltetroDomSignImpl implements ActiveNode {

    /**
     * Hit area matching the sign's display quad; calculationLocation rebuilds it after every
     * change.
     */
    private final Region mRegion = new Region();
    private boolean isScaling = false;
    // last tap position
    public float mCurrentX;
    public float mCurrentY;
    // The model to view matrix
    private FitMatrix mModelToViewMatrix;

    public DaltetroDomSign mDomSign;
    public float mCurScaleFactor = 0.0f;

    public TranslateExistingSignView(DaltetroDomSign domSign, FitMatrix modelToViewMatrix)
    {
        this.mDomSign = domSign;
        this.mModelToViewMatrix = modelToViewMatrix;

        // Reset first so the matrix holds only the two composed steps; postConcat order applies
        // origin-bitmap-to-pdf before model-to-view.
        mDomSign.getBitmapToDisplayMatrix().reset();
        mDomSign.getBitmapToDisplayMatrix().postConcat(mDomSign.getOriginBitmapToPdfMatrix());
        mDomSign.getBitmapToDisplayMatrix().postConcat(modelToViewMatrix);

        // Must come after the matrix setup, because the display points are mapped through that
        // matrix.
        calculationLocation();
    }

    // Recalculates display points, point path and hit region
    private void calculationLocation()
    {
        // calculate display points
        mDomSign.resetPoints();
        // Maps the sign bitmap's corners in place into display coordinates.
        mDomSign.getBitmapToDisplayMatrix().mapPoints(mDomSign.getPoints());
        // construct point path
        mDomSign.resetPointPath();

        final RectF pathRectF = new RectF();
        mDomSign.getPointPath().computeBounds(pathRectF, true);
        // Region.setPath needs a clip region; the path's bounds, cast to int, serve as that clip.
        mRegion.setPath(mDomSign.getPointPath(), new Region(
                (int) pathRectF.left,
                (int) pathRectF.top,
                (int) pathRectF.right,
                (int) pathRectF.bottom));
    }

    private boolean inSignRegion(final float x, final float y)
    {
        // Coordinates are truncated to int before the test.
        return mRegion.contains((int) x, (int) y);
    }

    /**
     * True when the point is within 20 dp in both x and y of the right-top corner, where
     * VectorSignRenderer draws the delete icon; with corner (300,100) and 20 dp equal to 20 px, x
     * in (280,320) and y in (80,120) match.
     */
    public boolean deleteOnClick(final float x, final float y) {
        final float ext = DisplayUtils.dpToPx(20);
        return x > mDomSign.getPoints()[2] - ext && x < mDomSign.getPoints()[2] + ext
                && y > mDomSign.getPoints()[3] - ext && y < mDomSign.getPoints()[3] + ext;
    }

    /**
     * Same test with a 30 dp reach around the right-bottom corner, where the scale icon is drawn.
     */
    private boolean scaleOnClick(final float x, final float y) {
        final float ext = DisplayUtils.dpToPx(30);
        return x > mDomSign.getPoints()[4] - ext && x < mDomSign.getPoints()[4] + ext
                && y > mDomSign.getPoints()[5] - ext && y < mDomSign.getPoints()[5] + ext;
    }

    /**
     * Scales about the center by the ratio of the touch's distance from the center to the
     * right-bottom corner's distance; for example, center (100,100), corner (150,100) and touch
     * (200,100) give 100/50 = 2. The corner is remapped after each call, so the next ratio is
     * relative and the corner follows the finger.
     */
    private void scaleSign(final MotionEvent event) {
        final float ltx = mDomSign.getPoints()[4];
        final float lty = mDomSign.getPoints()[5];
        final float x = event.getX();
        final float y = event.getY();

        final float centerX = (mDomSign.getCenterX());
        final float centerY = (mDomSign.getCenterY());
        final float lx = centerX - ltx;
        final float ly = centerY - lty;
        final float ll = (float) Math.sqrt((ly * ly + lx * lx));

        final float tx = centerX - x;
        final float ty = centerY - y;
        final float tl = (float) Math.sqrt((ty * ty + tx * tx));

        final float ratio = tl / ll;
        final Matrix matrix = mDomSign.getBitmapToDisplayMatrix();
        matrix.postScale(ratio, ratio, centerX, centerY);
        calculationLocation();
    }

    @Override
    public DaltetroDomNode getWrappedNode()
    {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode()
    {
        return false;
    }

    @Override
    public boolean isDraggableWhileDrawing()
    {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState()
    {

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
    public void finish() {
        isScaling = false;
    }

    /**
     * A factor equal to the previous one is ignored; any other factor is post-multiplied about the
     * current center, so factors compound across events. The first event always applies, because
     * mCurScaleFactor starts at 0.
     */
    @Override
    public void onScale(final ScaleEvent scaleEvent) {
        if (scaleEvent == null) {
            return;
        }
        if (mCurScaleFactor == scaleEvent.getScaleFactor()) {
            return;
        }
        mCurScaleFactor = scaleEvent.getScaleFactor();
        final Matrix matrix = mDomSign.getBitmapToDisplayMatrix();
        matrix.postScale(scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), mDomSign.getCenterX(), mDomSign.getCenterY());
        calculationLocation();
    }

    @Override
    public void onSingleTapUp(final MotionEvent event) {
        // remember tap position and activate when tapped inside the sign
        mCurrentX = event.getX();
        mCurrentY = event.getY();
        isScaling = false;
        // Activation is stored on this view's inherited field, not on mDomSign.
        isActive = inSignRegion(event.getX(), event.getY());
    }

    @Override
    public void onNewPoint(final MotionEvent startEvent, final MotionEvent event, final float distanceX, final float distanceY, final Traversable xform) {

        // Scaling takes priority over dragging and, once latched, continues even after the finger
        // leaves the handle.
        if (scaleOnClick(event.getX(), event.getY()) || isScaling) {
            isScaling = true;
            scaleSign(event);
            return;
        }

        // Drags only while the current touch point is inside the sign's region.
        if (!inSignRegion(event.getX(), event.getY())) {
            return;
        }

        final Matrix matrix = mDomSign.getBitmapToDisplayMatrix();
        // Translates by the negated distances reported for the move.
        matrix.postTranslate(-distanceX, -distanceY);
        calculationLocation();
    }

    @Override
    public boolean isFinishedOnNewScale()
    {
        return true;
    }

    @Override
    public boolean isFinishedOnTouchUp()
    {
        return true;
    }

    public boolean isFinishedOnTouchDown()
    {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd()
    {
        return true;
    }

    public boolean isScaling() {
        return isScaling;
    }
}
