/*
 * Multiplies text, tool-arrow and line sizes by 0.66, so a 20 px text size becomes 13.2. Corner
 * radius and shadow are inherited unscaled.
 */
package daltetro.style;

import android.content.Context;

import com.evernote.skitchkit.models.DaltetroDomRect;

// Scales resource sizes down by a fixed factor and uses a fixed default rect size

public class ReducedSizes extends ResourceSizes {

    public ReducedSizes(Context context) {
        super(context);
    }

    @Override
    public float textSize(Size2 size) {
        return scale(super.textSize(size));
    }

    @Override
    public DaltetroDomRect getDefaultRect() {
        DaltetroDomRect bounds = super.getDefaultRect();
        // Reuses the inherited rect only as an object. Its resource size is overwritten with 66 on
        // both sides, whatever the display density.
        float size = 66;
        bounds.setWidth(size);
        bounds.setHeight(size);

        return bounds;
    }

    @Override
    public float toolArrowSize(Size2 size) {
        return scale(super.toolArrowSize(size));
    }

    @Override
    public float lineWidth(Size2 size) {
        return scale(super.lineWidth(size));
    }

    protected float scale(float original) {
        float newSize;
        float scale = 0.66f;

        newSize = original * scale;

        return newSize;
    }

}
