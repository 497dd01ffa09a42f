/*
 * Strokes the path at the given width with round caps and joins, in the settings' color, casting a
 * shadow offset only vertically. Null settings skip everything.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class StrokeShadowDrawer extends ShadowDrawer {

    @Override
    public void draw(ShadowSettings settings, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        if (settings == null) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(settings.getColor());
        paint.setShadowLayer(settings.getRadius(), 0, settings.getDy(), settings.getColor());
        canvas.drawPath(path, paint);
        // A fully transparent, zero-radius layer removes the shadow, so the caller's paint stops
        // shadowing later draws. Style, width and color are not restored.
        paint.setShadowLayer(0, 0, 0, Color.argb(0, 0, 0, 0));
    }

}
