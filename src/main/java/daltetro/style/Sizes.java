package daltetro.style;

import android.content.res.Resources;

import app.shadow.ShadowSettings;

import com.evernote.skitchkit.models.DaltetroDomRect;

/**
 * Size lookups keyed by Size2, plus shadow settings, a default rect and the backing Resources;
 * ResourceSizes and its subclasses implement it.
 */
public interface Sizes {
    public float cornerRadius(Size2 size);

    public float textSize(Size2 size);

    public ShadowSettings shadowStyle();

    public Resources getResources();

    public DaltetroDomRect getDefaultRect();

    public float toolArrowSize(Size2 size);

    public float lineWidth(Size2 size);

}
