package app.scale;

import android.content.Context;

import com.evernote.skitchkit.models.DaltetroDomRect;

import resource.ResourceFactory;

import stamp.StampType;

import multiview.MultiSkitchView;

public class ScaledDaltetroView extends BaseDaltetroView {

    /**
     * Transient, so after Java deserialization this is null and getScaleFactor falls back to its
     * default.
     */
    private transient MultiSkitchView multiDaltetroView;

    /**
     * Constructor
     *
     * @param context context for note
     * @param multiDaltetroView multi daltetro view that supplies the scale factor
     */
    public ScaledDaltetroView(final Context context, final MultiSkitchView multiDaltetroView) {
        super(context);
        this.multiDaltetroView = multiDaltetroView;
        setResourceFactory(new ResourceFactory(context));
    }

    /**
     * Gets font size based on matrix scale
     *
     * @return font size -- adjusted for matrix scale
     */
    @Override
    public float getMatrixAdjustedFontSize() {
        return super.getFontSize() * getScaleFactor();
    }

    /**
     * Gets line width based on matrix scale
     *
     * @return line width -- adjusted for matrix scale
     */
    @Override
    public float getMatrixAdjustedLineWidth() {
        return super.getLineWidth() * getScaleFactor();
    }

    /**
     * Gets adjusted size for stamps based on matrix scale
     *
     * @param stampType stamp type
     * @return dom rect for given stamp type -- based on matrix scale
     */
    @Override
    public DaltetroDomRect getMatrixAdjustedStampSize(final StampType stampType) {
        // Scales the rect from getStampSize in place, then returns that same object.
        final DaltetroDomRect rect = super.getStampSize(stampType);

        rect.setHeight(rect.getHeight() * getScaleFactor());
        rect.setWidth(rect.getWidth() * getScaleFactor());

        return rect;
    }

    /**
     * Gets tool arrow size based on matrix scale
     *
     * @return tool arrow size -- adjusted for matrix scale
     */
    @Override
    public float getMatrixAdjustedToolArrowSize() {
        return super.getToolArrowSize() * getScaleFactor();
    }

    /**
     * Sets multi daltetro view used for the scale factor
     *
     * @param multiDaltetroView new multi daltetro view
     */
    public void setMultiDaltetroView(final MultiSkitchView multiDaltetroView) {
        this.multiDaltetroView = multiDaltetroView;
    }

    @Override
    public void setupFromContext(final Context context) {
        super.setupFromContext(context);
        // Rebuilds the resource factory after the base setup so it uses the newly supplied
        // context.
        setResourceFactory(new ResourceFactory(context));
    }

    /**
     * Gets scale factor from multi daltetro view -- or default
     *
     * @return scale factor
     */
    @Override
    public float getScaleFactor() {
        // Only the first child's scale is read and applied to every adjusted size.
        if (multiDaltetroView != null) {
            return multiDaltetroView.getChildView(0).getScale();
        }
        // Default when no multi view is set, e.g. a line width of 3 becomes 1.98.
        return 0.66f;
    }

    public MultiSkitchView getMultiDaltetroView() {
        return multiDaltetroView;
    }
}
