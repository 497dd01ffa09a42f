/*
 * Overrides text, tool-arrow and line sizes and the default rect so each passes through scale,
 * while corner radius and shadow come from ResourceSizes unchanged. The document is null until
 * setDocument is called and is read on every call, so a later change to its content scale factor
 * shows up in the next lookup.
 */
package daltetro.style;

import android.content.Context;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;

// Scales resource sizes by the document's content scale factor,
// or by the display density when the document has none

public class DocumentSizes extends ResourceSizes {
    private DaltetroDomDocument document;

    public DocumentSizes(Context context) {
        super(context);
    }

    @Override
    public float textSize(Size2 size) {
        return scale(super.textSize(size));
    }

    @Override
    public DaltetroDomRect getDefaultRect() {
        DaltetroDomRect bounds = super.getDefaultRect();

        // Only the width is scaled and reused for the height, so the rect stays square.
        float size = scale(bounds.getWidth());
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
        float retinaMultiplier = resources.getDisplayMetrics().density;

        if (document == null || document.getContentScaleFactor() == null) {
            newSize = original * retinaMultiplier;
        } else {
            newSize = original * document.getContentScaleFactor();
        }

        return newSize;
    }

    public void setDocument(DaltetroDomDocument document) {
        this.document = document;
    }

}
