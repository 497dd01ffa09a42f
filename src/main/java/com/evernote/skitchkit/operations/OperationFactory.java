/*
 * Lazily created singleton that builds an operation applying the canvas model's current tool
 * setting to a selected node. Depending on the node's type, that setting is the arrow size, the
 * line width or the font size.
 */
package com.evernote.skitchkit.operations;

import app.canvas.CanvasModel;
import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;

public class OperationFactory
{
    private static OperationFactory instance;

    private OperationFactory()
    {
        // empty
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized OperationFactory getInstance()
    {
        if (instance == null)
        {
            instance = new OperationFactory();
        }
        return instance;
    }

    /**
     * Returns null for any node that is not an arrow, vector or text, so callers must handle null.
     */
    public UndoableOperation createOperation(DaltetroDomNode node, CanvasModel model)
    {
        // Arrow is tested before vector. If an arrow type is also a DaltetroDomVector, reordering
        // would give it a LineWidthOperation.
        if (node instanceof DaltetroDomArrow)
        {
            return new ArrowSizeOperation((DaltetroDomArrow) node, model.getToolArrowSize());
        } else if (node instanceof DaltetroDomVector)
        {
            return new LineWidthOperation((DaltetroDomVector) node, model.getLineWidth());
        } else if (node instanceof DaltetroDomText)
        {
            return new FontSizeOperation((DaltetroDomText) node, model.getFontSize());
        }
        return null;
    }

}
