package app.canvas;

import app.markup.DocumentView;

import android.content.Context;

import com.evernote.skitchkit.models.DaltetroDomRect;

import daltetro.style.ReducedSizes;

import app.stamp.StampRenderer;

/**
 * @class ScaledDaltetroView
 *
 * This class makes a little easier the adjustments we need to make
 * when dealing with scale matrix transformations applied to a daltetro
 * view.
 */
public class ScaledDaltetroView extends CanvasModel {
    /**
     * Transient, so it is null after deserialization until setMultiDaltetroView is called, and
     * scaling falls back to the fixed factor.
     */
    private transient DocumentView multiDaltetroView;

    public ScaledDaltetroView(Context c, DocumentView multiDaltetroView) {
        super(c);
        this.multiDaltetroView = multiDaltetroView;
        this.setResourceFactory(new ReducedSizes(c));

    }

    @Override
    public float getMatrixAdjustedFontSize() {
        return super.getFontSize() * this.getScaleFactor();
    }

    @Override
    public float getMatrixAdjustedLineWidth() {
        return super.getLineWidth() * this.getScaleFactor();
    }

    @Override
    public DaltetroDomRect getMatrixAdjustedStampSize(StampRenderer renderer) {
        DaltetroDomRect sdr = super.getStampSize(renderer);
        // Both sides use the same factor, so the stamp keeps its aspect ratio.
        sdr.setHeight(sdr.getHeight() * this.getScaleFactor());
        sdr.setWidth(sdr.getWidth() * this.getScaleFactor());
        return sdr;
    }

    @Override
    public float getMatrixAdjustedToolArrowSize() {
        return super.getToolArrowSize() * this.getScaleFactor();
    }

    public DocumentView getMultiDaltetroView() {
        return multiDaltetroView;
    }

    @Override
    public float getScaleFactor() {
        // Falls back to a fixed factor when no multi-daltetro view is set
        float factor;
        DocumentView view = this.multiDaltetroView;
        if (view != null) {
            // Only node 0's scale is read; scales of other nodes never affect these sizes.
            factor = view.getNodeAt(0).getScale();
        } else {
            // With no view, a line width of 3 becomes 3 * 0.66 = 1.98.
            factor = 0.66F;
        }

        return factor;
    }

    public void setMultiDaltetroView(DocumentView multiDaltetroView) {
        this.multiDaltetroView = multiDaltetroView;
    }

    @Override
    public void setupFromContext(Context c) {
        super.setupFromContext(c);
        // Reapplied after the super setup, as in the constructor, so reduced sizes follow the new
        // context.
        this.setResourceFactory(new ReducedSizes(c));
    }
}
