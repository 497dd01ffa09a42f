/*
 * Wraps an existing text node for editing. Colours, line width, text, style and a font built from
 * the node's font are set on this node at construction. A drag moves only a local origin: it is
 * taken into view space, shifted, then mapped back, so the stored origin stays in model
 * coordinates. Pinch scaling multiplies the size of the font set on this node.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import daltetro.transform.FitMatrix;

public class ActiveWrappedText extends ActiveText {

    private float mCurScaleFactor = 1.0f;
    private DaltetroDomText mText;

    private DaltetroDomPoint mNewOrigin;
    private FitMatrix mModelToViewmatrix;
    private FitMatrix mViewToModelMatrix;

    public ActiveWrappedText(DaltetroDomText text, FitMatrix modelToViewMatrix) {

        mModelToViewmatrix = modelToViewMatrix;
        mViewToModelMatrix = new FitMatrix();
        // The inverse is computed once from the given matrix, so a later change to that matrix is
        // not reflected here.
        mModelToViewmatrix.invert(mViewToModelMatrix);
        mText = text;
        // Starts as the wrapped text's own origin object. onNewPoint replaces it with a new point
        // rather than changing that object.
        mNewOrigin = mText.getOrigin();


        setStrokeColor(text.getStrokeColor());
        setFillColor(text.getFillColor());
        setLineWidth(text.getLineWidth());
        setText(text.getText());
        setTextStyle(text.getTextStyle());
        DaltetroDomFont font = new DaltetroDomFont(text.getFont()) ;
        font.setSize(font.getSize());
        setFont(font);
    }

    /**
     * Example: with a view scale of 2 and a drag distance of (10, 0), the view origin moves by -10
     * and maps back as -5 in model units. getOrigin returns the last result, so successive drags
     * add up.
     */
    @Override
    public void onNewPoint(MotionEvent previousPoint, MotionEvent currentPoint, float distanceX, float distanceY, Traversable traversable) {

        // Model View coordinate shenanigans!

        // The drag distance in view coordinates
        float[] distances = new float[] {distanceX, distanceY};

        // We make a copy of our model origin
        DaltetroDomPoint newViewOrigin = new DaltetroDomPoint(getOrigin());

        // We get back the view (where we are currently in the view coordinate system)
        this.mModelToViewmatrix.mapPoint(newViewOrigin);

        // We move it by the drag distance in view space
        newViewOrigin.translate(-distances[0], -distances[1]);

        // And map it back into the model
        this.mViewToModelMatrix.mapPoint(newViewOrigin);

        mNewOrigin = newViewOrigin;
    }

    @Override
    public void onScale(ScaleEvent scaleEvent) {
        if (scaleEvent == null) {
            return;
        }
        // A factor equal to the last one is skipped; each new factor multiplies the current size,
        // so sizes compound. mCurScaleFactor starts at 1, so an initial factor of 1 changes
        // nothing.
        if (mCurScaleFactor == scaleEvent.getScaleFactor()) {
            return;
        }

        mCurScaleFactor = scaleEvent.getScaleFactor();

        DaltetroDomFont font = getFont();
        font.setSize(font.getSize() * scaleEvent.getScaleFactor());
    }


    @Override
    public void acceptProducerVisitor(final ToolVisitor toolVisitor) {
        toolVisitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor daltetroDomVisitor) {
        daltetroDomVisitor.execute(this);
    }

    @Override
    public DaltetroDomPoint getOrigin() {
        return this.mNewOrigin;
    }

    @Override
    public DaltetroDomText getWrappedNode() {
        return this.mText;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }
}
