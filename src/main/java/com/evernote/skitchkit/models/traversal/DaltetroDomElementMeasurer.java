/*
 * Snaps a node's measured size (font size, stroke width or arrow size) to the nearest of five
 * Size2 buckets, using reference values from the Sizes object. Each execute overload first clears
 * mSize, then text-like nodes, vectors and arrows compare their value against the midpoints
 * between neighbouring reference values. Callers must visit a node and then read getSize; the
 * single mSize field is overwritten on every visit. Node types with no measurable size, and zero
 * or missing measures, leave null.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import daltetro.style.Size2;
import daltetro.style.Sizes;

public class DaltetroDomElementMeasurer implements DaltetroDomVisitor {
    /**
     * Result of the most recent visit; null when the node has no measurable size or its measure is
     * zero.
     */
    private Size2 mSize;
    /**
     * Supplies the reference size for each bucket; setResourceFactory can swap it between visits.
     */
    private Sizes mResourceFactory;

    public DaltetroDomElementMeasurer(Sizes mResourceFactory) {
        this.mResourceFactory = mResourceFactory;
    }

    /**
     * Each boundary is the midpoint between two neighbouring reference text sizes, so the result
     * is the closest bucket. Example: references 10, 12, 16, 20, 24 give boundaries 11, 14, 18,
     * 22; size 13 becomes MEDIUM, while size 14 becomes LARGE because the tests are strict
     * less-than. The chain only picks the nearest bucket when the references rise from SMALL to
     * XXLARGE.
     */
    private void computeFontSize(float size)
    {
        // get the text sizes
        final float s1 = mResourceFactory.textSize(Size2.SMALL);
        final float s2 = mResourceFactory.textSize(Size2.MEDIUM);
        final float s3 = mResourceFactory.textSize(Size2.LARGE);
        final float s4 = mResourceFactory.textSize(Size2.XLARGE);
        final float s5 = mResourceFactory.textSize(Size2.XXLARGE);

        // create the boundaries
        final float b1 = getMiddle(s1,s2);
        final float b2 = getMiddle(s2,s3);
        final float b3 = getMiddle(s3,s4);
        final float b4 = getMiddle(s4,s5);

        if (size < b1)
            mSize = Size2.SMALL;
        else if (size < b2)
            mSize = Size2.MEDIUM;
        else if (size < b3)
            mSize = Size2.LARGE;
        else if (size < b4)
            mSize = Size2.XLARGE;
        else
            mSize = Size2.XXLARGE;
    }

    @Override
    public void execute(DaltetroDomNode node) {
        // A generic node has no size.
        mSize = null;
    }

    public Size2 getSize() {
        return mSize;
    }

    public void setResourceFactory(Sizes resourceFactory) {
        this.mResourceFactory = resourceFactory;
    }
        
    @Override
    public void execute(DaltetroDomVector vector) {
        // Cleared first so that every early return leaves null rather than the previous node's
        // result.
        mSize = null;

        // Special case
        float scale = 1.0f;

        // A null stroke colour keeps the scale at 1.
        if (vector.getStrokeColor() != null) {
            float alpha = vector.getStrokeColor().getAlpha();

            // strokes with this alpha are measured against doubled reference widths
            if (alpha > 0.39f && alpha < 0.41f) {
                // Doubling the references also doubles every boundary. With line widths 2, 4, 8, a
                // width of 5 is MEDIUM at scale 1 (boundaries 3, 6) but SMALL at scale 2 (first
                // boundary 6).
                scale = 2;
            }
        }


        // nothing
        if (vector.getLineWidth() == 0) {
            // A zero width gives no bucket at all rather than SMALL.
            mSize = null;
            return;
        }


        float lineWidth = vector.getLineWidth();

        final float s1 = scale * mResourceFactory.lineWidth(Size2.SMALL);
        final float s2 = scale * mResourceFactory.lineWidth(Size2.MEDIUM);
        final float s3 = scale * mResourceFactory.lineWidth(Size2.LARGE);
        final float s4 = scale * mResourceFactory.lineWidth(Size2.XLARGE);
        final float s5 = scale * mResourceFactory.lineWidth(Size2.XXLARGE);

        // create the boundaries
        final float b1 = getMiddle(s1,s2);
        final float b2 = getMiddle(s2,s3);
        final float b3 = getMiddle(s3,s4);
        final float b4 = getMiddle(s4,s5);

        if (lineWidth < b1)
            mSize = Size2.SMALL;
        else if (lineWidth < b2)
            mSize = Size2.MEDIUM;
        else if (lineWidth < b3)
            mSize = Size2.LARGE;
        else if (lineWidth < b4)
            mSize = Size2.XLARGE;
        else
            mSize = Size2.XXLARGE;
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
        mSize = null;

        // A null arrow gives a null result instead of an exception.
        if (arrow == null) {
            return;
        }

        if (arrow.getToolArrowSize ( )== 0)
            return;

        final float arrowSize = arrow.getToolArrowSize();

        // Uses the same midpoint bucketing as computeFontSize, applied to the tool arrow sizes.
        final float s1 = mResourceFactory.toolArrowSize(Size2.SMALL);
        final float s2 = mResourceFactory.toolArrowSize(Size2.MEDIUM);
        final float s3 = mResourceFactory.toolArrowSize(Size2.LARGE);
        final float s4 = mResourceFactory.toolArrowSize(Size2.XLARGE);
        final float s5 = mResourceFactory.toolArrowSize(Size2.XXLARGE);

        // create the boundaries
        final float b1 = getMiddle(s1, s2);
        final float b2 = getMiddle(s2, s3);
        final float b3 = getMiddle(s3, s4);
        final float b4 = getMiddle(s4, s5);

        if (arrowSize < b1)
            mSize = Size2.SMALL;
        else if (arrowSize < b2)
            mSize = Size2.MEDIUM;
        else if (arrowSize < b3)
            mSize = Size2.LARGE;
        else if (arrowSize < b4)
            mSize = Size2.XLARGE;
        else
            mSize = Size2.XXLARGE;

    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
        // Bitmaps are not measured.
        mSize = null;
    }

    @Override
    public void execute(DaltetroDomWaterMark watermark) {
        mSize = null;


        // A missing font or a zero font size leaves the result null.
        if (watermark.getFont() == null)
            return;

        float fontSize = watermark.getFont().getSize();

        if (fontSize == 0)
            return;


        // The watermark, page number and text visits all share this bucketing.
        computeFontSize(fontSize);
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
        mSize = null;


        if (pageNumber.getFont() == null)
            return;

        float fontSize = pageNumber.getFont().getSize();

        if (fontSize == 0)
            return;


        computeFontSize(fontSize);

    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
        mSize = null;

        if (daltetroDomText.getFont() == null)
            return;

        float fontSize = daltetroDomText.getFont().getSize();

        if (fontSize == 0)
            return;


        computeFontSize(fontSize);
    }

    @Override
    public void execute(DaltetroDomStamp stamp) {
        // Stamps are not measured.
        mSize = null;
    }

    /**
     * This visit clears mSize, so getSize returns null for a sign.
     */
    @Override
    public void execute(DaltetroDomSign sign) {
        mSize = null;
    }


    /**
     * Returns the point halfway between the two values; for example, 10 and 12 give 11.
     */
    private float getMiddle(float lowValue, float highValue) {
        return lowValue + (highValue-lowValue)/2f;
    }
}
