/*
 * Fills the path in the settings' color while a shadow offset only vertically is active, then
 * clears the shadow. Null settings draw nothing and leave the paint as it was.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class FillShadowDrawer extends ShadowDrawer {

    @Override
    public void draw(ShadowSettings settings, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        if (settings == null) {
            return;
        }
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);

        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(0);
        // A stroke width of 0 with FILL_AND_STROKE gives a hairline outline around the fill.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(settings.getColor());
        paint.setShadowLayer(settings.getRadius(), 0, settings.getDy(), settings.getColor());
        canvas.drawPath(path, paint);
        // Clearing here keeps the caller's paint from shadowing later draws. The style and color
        // set above stay on the paint.
        paint.setShadowLayer(0, 0, 0, 0);
    }

}
