/*
 * Removes any shadow layer from the paint without drawing. The canvas, width and path are ignored,
 * and null settings leave the paint untouched.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class NoShadowDrawer extends ShadowDrawer {

    @Override
    public void draw(ShadowSettings settings, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        if(settings == null) {
            return;
        }
        paint.setShadowLayer(0, 0, 0, 0);
        paint.clearShadowLayer();
    }

}
