/*
 * The base for strategies that apply, draw or remove a shadow on a caller-supplied canvas and
 * paint.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class ShadowDrawer {
    public abstract void draw(final ShadowSettings settings, Canvas canvas, Paint targetPaint, float strokeSize, Path path);
}
