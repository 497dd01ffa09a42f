/*
 * Renderer contract that also visits current-drawing nodes and takes the outline width and color
 * used to draw them.
 */
package daltetro.render;

import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

/**
 * Interface to set line rendering style
 */
public interface StrokeStyleVisitor extends DaltetroCurrentDrawingVisitor, DaltetroDomVisitor, PaintCanvasRenderer {

    void setStrokeWidth(float width);

    void setColor(int color);

}
