package daltetro.render;

import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

/**
 * Traversable node which can also be visited by a current drawing visitor.
 */
public interface DrawingVisitable extends Traversable {
    /**
     *
     * @param drawingVisitor a visitor to render doc
     */
    void acceptVisitor(DaltetroCurrentDrawingVisitor drawingVisitor);
}
