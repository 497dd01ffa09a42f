/*
 * Contract for measuring a text element: its mapped bounds, its origin point and its placed
 * rectangle.
 */
package daltetro.text;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomText;

public interface TextBoundsProvider {

    public RectF getBounds(DaltetroDomText text);
    public DaltetroDomPoint getOrigin(DaltetroDomText text);
    public RectF getRect(DaltetroDomText text);
}
