/*
 * A contract for turning a path into a shadow bitmap drawn with a replaceable paint.
 */
package app.shadow;

import android.graphics.Paint;
import android.graphics.Path;

public interface ShadowCreator {
    Paint getPaint();
    void setPaint(Paint paint);
    ShadowResult createShadow(Path clippedPath, float radius, float dx, float dy);
}
