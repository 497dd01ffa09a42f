/*
 * Wraps an existing stamp for editing. Identity, text, colour, children and type are read straight
 * from the wrapped stamp, while position and tail angle are held here. getFrame rebuilds a
 * view-space frame on each call: it copies the model frame, maps it through the model-to-view
 * matrix, then through a local transform that drags accumulate. The tail angle is copied at
 * construction, turned by pinch rotation and snapped to 45 degrees when read. The frame, children,
 * extension and transform setters do nothing, so the wrapped stamp's frame is never written here;
 * setText and the name and guid setters do write through.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroAffineTransform;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.gesture2.ScaleEvent;
import daltetro.transform.FitMatrix;
import daltetro.style.ColorPreset;

/*
 * Wraps a stamp while it is being drawn, tracking a local transform and the tail rotation.
 */
public class ActiveStamp extends DaltetroDomStampImpl implements ActiveNode {

    protected DaltetroDomStamp mStamp;

    /**
     * Collects drag translations in view space. getFrame applies it after the model-to-view
     * matrix.
     */
    private FitMatrix mTransformMatrix;
    private FitMatrix mModelToViewMatrix;
    private FitMatrix mViewToModelMatrix;

    /**
     * Reused output: every getFrame call overwrites and returns this same object, so an earlier
     * result held by a caller changes too.
     */
    private DaltetroDomRect mNewFrame;

    /**
     * Raw angle, kept unsnapped so rotation continues from the exact value. It is null when the
     * stamp had no tail angle, and onScale then leaves it null.
     */
    private Integer mTailInDegrees;

    public ActiveStamp(DaltetroDomStamp stamp, FitMatrix currentTransform) {
        mStamp = stamp;
        mTransformMatrix = new FitMatrix();
        mModelToViewMatrix = currentTransform;
        mViewToModelMatrix = new FitMatrix();
        // The inverse is computed once. The stored model-to-view matrix is the caller's object, so
        // any later change to it is not reflected here.
        mModelToViewMatrix.invert(mViewToModelMatrix);

        mNewFrame = new DaltetroDomRect(stamp.getFrame());
        mTailInDegrees = stamp.getTailAngleInDegrees();
    }

    public FitMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    public FitMatrix getViewtoModelMatrix() {
        return mViewToModelMatrix;
    }

    public FitMatrix getTransformMatrix() {
        return mTransformMatrix;
    }

    @Override
    public CopyOnWriteArrayList<DaltetroDomNode> getChildren() {
        return mStamp.getChildren();
    }

    @Override
    public ColorPreset getColor() {
        return mStamp.getColor();
    }

    @Override
    public Map<Object, Object> getExtension() {
        return mStamp.getExtension();
    }

    @Override
    public DaltetroDomRect getFrame() {

        // This is a model frame, but we want to copy it and manipulate it on the view frame
        DaltetroDomRect modelFrame = this.mStamp.getFrame();

        // Copied field by field so the wrapped stamp's own frame is never mapped in place.
        mNewFrame.setX(modelFrame.getX());
        mNewFrame.setY(modelFrame.getY());
        mNewFrame.setHeight(modelFrame.getHeight());
        mNewFrame.setWidth(modelFrame.getWidth());

        // First flip our model into our view coordinates
        mModelToViewMatrix.mapRect2(this.mNewFrame);

        // Now apply any local transform
        mTransformMatrix.mapRect2(mNewFrame);

        return mNewFrame;
    }

    @Override
    public String getGuid() {
        return mStamp.getGuid();
    }

    @Override
    public void setGuid(UUID guid) {
        mStamp.setGuid(guid);
    }

    @Override
    public void setGuid(String guid) {
        mStamp.setGuid(guid);
    }

    @Override
    public String getLabelGuid() {
        return mStamp.getLabelGuid();
    }

    @Override
    public void setLabelGuid(String guid) {
        mStamp.setLabelGuid(guid);
    }

    @Override
    public String getStampName() {
        return mStamp.getStampName();
    }

    @Override
    public void setStampName(String name) {
        mStamp.setStampName(name);
    }

    @Override
    public void setChildren(CopyOnWriteArrayList<DaltetroDomNode> children) {
        // Shouldn't need to implement this
    }

    @Override
    public void setExtension(Map<Object, Object> extension) {
        // Shouldn't need to implement this
    }

    @Override
    public void setFrame(DaltetroDomRect frame) {
        // Shouldn't need to implement this, we get this from our stamp
    }

    @Override
    public Integer getTailAngleInDegrees() {
        // Integer division truncates toward zero: 100 becomes 90 and 44 becomes 0, while -50
        // becomes -45.
        if (mTailInDegrees == null) {
            return null;
        }
        // Snap to a 45 degree increment
        return ((mTailInDegrees / 45) * 45);
    }

    @Override
    public void setTailAngleInDegrees(Integer tailPos) {
        mTailInDegrees = tailPos;
    }

    @Override
    public String getText() {
        return mStamp.getText();
    }

    @Override
    public void setText(String text) {
        // Labels are kept on a single line, so remove newline characters
        text = text.replace("\n", "");
        // Only \n characters are removed before the text is written through to the wrapped stamp.
        mStamp.setText(text);
    }

    @Override
    public DaltetroAffineTransform getTransform() {
        return mStamp.getTransform();
    }

    @Override
    public void setTransform(DaltetroAffineTransform transform) {
        // Shouldn't need to implement this
    }

    @Override
    public String getType() {
        return mStamp.getType();
    }

    @Override
    public boolean hasChildren() {
        return mStamp.hasChildren();
    }

    @Override
    public boolean hasTail() {
        return mStamp.hasTail();
    }

    @Override
    public boolean renderTextOnRight() {
        // Should we flip or text to the other side of the bitmap
        if (hasTail()) {
            // A tail at 0 reads as false, as does 315 or 45; 90 reads as true. A stamp without a
            // tail always puts text on the right.
            int deg = (getTailAngleInDegrees() + 360) % 360;
            if (deg >= 315 || deg <= 45) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasText() {
        return mStamp.hasText();
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }


    /**
     * Unlike ActiveCustomStamp, this stamp also finishes on touch down.
     */
    public boolean isFinishedOnTouchDown() {
        return true;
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

    /**
     * The cast truncates the rotation before it is multiplied: 2.7 adds 20. Starting at 350 with
     * rotation 3 gives 380 + 360 = 740, and 740 % 360 = 20; starting at 10 with rotation -5 gives
     * -40 + 360 = 320.
     */
    private Integer getNewRoundedAngle(Integer angleRead, float newAngle) {
        // Add ten times the rotation and wrap into 0..359
        angleRead += (int) newAngle * 10;
        angleRead += 360;
        angleRead %= 360;
        return angleRead;
    }

    @Override
    public void onScale(ScaleEvent scale) {
        if (mTailInDegrees != null && scale != null) {
            // Every scale event adds its rotation to the current angle, so repeated events
            // accumulate.
            mTailInDegrees = getNewRoundedAngle(mTailInDegrees, scale.getRotation());
        }
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    /**
     * Moves the stamp by the drag distance in view coordinates.
     *
     * @param previous     point where the user touched
     * @param currentPoint new point where the user touched
     */
    @Override
    public void onNewPoint(MotionEvent previous, MotionEvent currentPoint, float distanceX, float distanceY, Traversable traversable) {
        // Only the local transform moves; the model frame is untouched, and getFrame shows the
        // shift.
        mTransformMatrix.postTranslate(-distanceX, -distanceY);
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor toolVisitor) {
        toolVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor daltetroDomVisitor) {
        daltetroDomVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor daltetroDomVisitor) {
        daltetroDomVisitor.execute(this);
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public DaltetroDomStamp getWrappedNode() {
        return mStamp;
    }

    /**
     * The wrapper cannot be selected, even though it reports wrapping the current node.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }
}
