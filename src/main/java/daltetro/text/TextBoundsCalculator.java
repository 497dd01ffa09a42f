/*
 * Measures a text element with a ScaledPaint in the FitMatrix's transformed space, then maps
 * results back through the matrix inverse. getRect places the measured bounds at the origin mapped
 * forward by the matrix. getBounds maps that rect back through the inverse. getOrigin maps the
 * measured width-and-height point through the inverse. setMatrix builds the inverse, so the
 * constructor runs it before any measuring.
 */
package daltetro.text;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;

import daltetro.transform.FitMatrix;
import daltetro.transform.ScaledPaint;

public class TextBoundsCalculator implements TextBoundsProvider {

    private FitMatrix matrix;
    private FitMatrix inverseMatrix;
    private ScaledPaint measurer;

    public TextBoundsCalculator(FitMatrix fitMatrix) {
        setMatrix(fitMatrix);
        measurer = new ScaledPaint(fitMatrix);
    }

    private Rect measureText(DaltetroDomText text) {
        // Measures at the transformed size: font size 12 at a matrix scale of 2 is measured as 24.
        measurer.setTextSize(text.getFont().getSize() * matrix.getScale());
        measurer.setTypeface(text.getTextStyle().toTypeFace());
        return measurer.measureTextBounds(text.getText());
    }

    @Override
    public RectF getBounds(DaltetroDomText text) {
        RectF bounds = getRect(text);
        inverseMatrix.mapRect(bounds);
        return bounds;
    }

    @Override
    public DaltetroDomPoint getOrigin(DaltetroDomText text) {
        DaltetroDomPoint xyPoint = getTextSize(text);
        inverseMatrix.mapPoint(xyPoint);
        return xyPoint;
    }

    @Override
    public RectF getRect(DaltetroDomText text) {
        DaltetroDomPoint origin = getTransformedOrigin(text);
        RectF rect = new RectF(measureText(text));
        // offsetTo moves the rect's top-left corner to the mapped origin and keeps its measured
        // width and height.
        rect.offsetTo(origin.getX(), origin.getY());
        return rect;
    }

    public DaltetroDomPoint getTransformedOrigin(DaltetroDomText text) {
        DaltetroDomPoint p = new DaltetroDomPoint(text.getOrigin());
        matrix.mapPoint(p);
        return p;
    }

    public DaltetroDomPoint getTextSize(DaltetroDomText text) {
        Rect bounds = measureText(text);
        return new DaltetroDomPoint(bounds.width(), bounds.height());
    }

    public void setMatrix(FitMatrix fitMatrix) {
        this.matrix = fitMatrix;
        this.inverseMatrix = new FitMatrix();
        // The inverse is rebuilt on every matrix change, so the forward and inverse matrices stay
        // in step.
        this.matrix.invert(this.inverseMatrix);
    }
}
