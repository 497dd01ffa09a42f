/*
 * Paint that turns sizes given in document units into display units by multiplying them by a
 * FitMatrix's scale, and that measures multi-line text by adding one line height per line. With no
 * transform set, sizes pass through unchanged.
 */
package daltetro.transform;

import android.graphics.Paint;
import android.graphics.Rect;

import app.shadow.ShadowSettings;

public class ScaledPaint extends Paint {

    private FitMatrix transform;

    public ScaledPaint() {
        super();
        transform = new FitMatrix();
    }

    public ScaledPaint(FitMatrix transform) {
        this.transform = transform;
    }

    public void setTransform(FitMatrix transform) {
        this.transform = transform;
    }

    /**
     * Example: with a scale of 0.5, a stroke width of 4 becomes 2.
     */
    public void setScaledStrokeWidth(float strokeWidth) {
        if (transform != null) {
            super.setStrokeWidth(transform.getScale() * strokeWidth);
        } else {
            super.setStrokeWidth(strokeWidth);
        }
    }

    public void setScaledTextSize(float textSize) {
        if (transform != null) {
            super.setTextSize(transform.getScale() * textSize);
        } else {
            super.setTextSize(textSize);
        }
    }

    public void setShadow(ShadowSettings shadow) {
        setShadowLayer(shadow.getRadius(), 0, shadow.getDy(), shadow.getColor());
    }

    /**
     * Every bounds query, measureTextBounds included, goes through the multi-line measurement.
     */
    @Override
    public void getTextBounds(String text, int start, int end, Rect bounds) {
        measureMultiline(text, start, end, bounds);
    }

    // Measures every line separately; spaces and empty lines are replaced by visible glyphs so they get a size
    private void measureMultiline(String text, int start, int end, Rect bounds) {
        Rect bounds2 = new Rect();
        text = text.replace(" ", "i");
        // The added marker keeps each line non-empty, so a blank line and a trailing newline still
        // get a height.
        text = text.replace("\n", "|\n");

        if (text.endsWith("\n")) {
            text += "|";
        }

        if (text.equals("")) {
            text += "|";
        }

        String[] textSplit = text.split("\n");
        for (int i = 0; i < textSplit.length; i++) {
            if (i == 0) {
                super.getTextBounds(textSplit[i], 0, textSplit[i].length(), bounds);
            } else {
                super.getTextBounds(textSplit[i], 0, textSplit[i].length(), bounds2);
                bounds.union(bounds2);
            }
            // ascent() is negative, so this adds one full line height per line; union only widens
            // the box, since each line is measured from the same baseline. Example: three lines
            // push the bottom down by three line heights.
            bounds.bottom += -ascent() + descent();
        }
    }

    public Rect measureTextBounds(String textToMeasure) {
        Rect bounds = new Rect();
        getTextBounds(textToMeasure, 0, textToMeasure.length(), bounds);
        return bounds;
    }
}
