package app.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class FillableShape extends BaseStampShape {
    public FillableShape() {

    }

    /**
     * Draws the shape, filled with the paint color specified.
     */
    public void drawFill(Canvas canvas, Paint paint, float scale) {
        // Clears any shadow layer left on the caller's paint so the fill draws without one.
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        drawPath(canvas, paint, getPath(), scale);
    }


}
