/*
 * A stamp being placed by touch: the first point it receives fixes a frame the size of the measure
 * frame, centred on that point, and any later point turns the stamp's tail toward the direction of
 * travel, snapped down to a 45-degree step. The renderer and model-to-view matrix are only stored
 * here for callers to read. A tap goes through the same path as a drag with no current point, so
 * it only places the frame. The stamp finishes on touch up, on a new scale and at scale end.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import daltetro.transform.FitMatrix;
import app.stamp.StampRenderer;

public class ActiveCustomStamp extends DaltetroDomStampImpl implements ActiveNode {

    private StampRenderer mRenderer;
    private FitMatrix mModelToViewMatrix;
    private DaltetroDomRect mMeasureFrame;

    /**
     * Only the stamp name is taken from the given stamp; its frame and tail are not, so the frame
     * stays unset until the first point arrives. onNewPoint reads mMeasureFrame, which only the
     * four-argument constructor sets.
     */
    protected ActiveCustomStamp(DaltetroDomStamp stamp, StampRenderer renderer, FitMatrix currentTransform) {
        mRenderer = renderer;
        mModelToViewMatrix = currentTransform;
        setStampName(stamp.getStampName());
    }

    public ActiveCustomStamp(DaltetroDomStamp stamp, StampRenderer renderer, FitMatrix currentTransform, DaltetroDomRect measureFrame) {
        this(stamp, renderer, currentTransform);
        mMeasureFrame = measureFrame;
    }

    public FitMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    public StampRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void onSingleTapUp(MotionEvent motionEvent) {
        // The tap becomes the previous point with no current point, so only frame placement can
        // run and the tail angle is left alone.
        onNewPoint(motionEvent, null, 0, 0, null);
    }

    @Override
    public void onScale(ScaleEvent scaleEvent) {

    }

    @Override
    public void onNewPoint(MotionEvent previousPoint, MotionEvent currentPoint, float dx, float dy, Traversable traversable) {

        // The first touch places the frame centered on the touch point
        if (this.getFrame() == null) {
            // Works on a copy so the measure frame itself never moves. A 100 by 40 measure frame
            // and a touch at (300, 200) give x 250 and y 180, with the size unchanged.
            DaltetroDomRect metrics = new DaltetroDomRect(mMeasureFrame);
            metrics.setX(previousPoint.getX() - mMeasureFrame.getWidth() / 2f);
            metrics.setY(previousPoint.getY() - mMeasureFrame.getHeight() / 2f);
            this.setFrame(metrics);
        }
        if (currentPoint != null) {
            float dx1 = currentPoint.getX() - previousPoint.getX();
            float dy1 = currentPoint.getY() - previousPoint.getY();
            double radians = Math.atan2(dy1, dx1);
            // atan2 returns -180..180 degrees; adding 360 and taking the remainder maps it into
            // 0..360, so a drag from (0, 0) to (10, -10) gives -45 and then 315.
            float angleInDegrees = ((float) Math.toDegrees(radians) + 360f) % 360f;
            // Integer division floors to a multiple of 45: 26.57 degrees becomes 26 and then 0,
            // and 315 stays 315.
            setTailAngleInDegrees(((int) angleInDegrees) / 45 * 45);
        }
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    /**
     * Finishes on touch up but not on touch down.
     */
    public boolean isFinishedOnTouchDown() {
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
    public void finish() {
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor daltetroDomVisitor) {
        daltetroDomVisitor.execute(this);
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor toolVisitor) {
        toolVisitor.execute(this);
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        // No wrapped node, in line with isWrappingCurrentNode returning false.
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }
}
