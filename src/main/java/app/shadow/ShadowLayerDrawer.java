/*
 * Only sets a shadow layer on the paint, with dx fixed at 0, and draws nothing. The shadow stays
 * on the paint until the caller clears it.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ShadowLayerDrawer extends ShadowDrawer {

    @Override
    public void draw(ShadowSettings settings, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        if (settings == null) {
            return;
        }
        paint.setShadowLayer(settings.getRadius(), 0, settings.getDy(), settings.getColor());
    }

}
