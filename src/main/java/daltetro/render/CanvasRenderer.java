/*
 * Contract for drawing a document model onto a canvas: a document visitor that takes stamp and
 * sign renderers, style, background, shadow, clipping and a model-to-view matrix.
 */
package daltetro.render;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.signs.SignRenderer;

import filter.ContextItemWrapper;
import daltetro.transform.FitMatrix;
import app.shadow.ShadowSettings;
import app.stamp.StampRenderer;

/**
 * Anything which can draw a doc to canvas
 */
public interface CanvasRenderer extends DaltetroDomVisitor {
    void setRenderOverlay(StampRenderer renderer);

    void setSignRenderer(SignRenderer renderer);

    void setStyleOptions(ShadowSettings styleOptions);

    void setBackgroundColor(int argb);

    SignRenderer getSignRenderer();

    StampRenderer getRenderer();

    FitMatrix getModelToViewMatrix();

    /**
     * Draws the document, skipping nodes the filter rejects.
     */
    void renderDocument(DaltetroDomDocument daltetroDomDocument, ContextItemWrapper filter);

    void setShadowEnabled(boolean enabled);

    void setModelToViewMatrix(FitMatrix m);

    void setClipEnabled(boolean enabled);
}
