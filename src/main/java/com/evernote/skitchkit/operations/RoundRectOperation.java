/*
 * Rectangle creation that also copies the rounded rect's corner radius onto the node the parent
 * built. Everything else, including the mapping and undo and redo, is inherited.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.views.active.ActiveRoundedRect;
import daltetro.transform.FitMatrix;

public class RoundRectOperation extends RectangleOperation
{

    public RoundRectOperation(ActiveRoundedRect roundRect, FitMatrix fitMatrix, DaltetroDomDocument document)
    {
        super(roundRect, fitMatrix, document);
        // The corner radius is stored as the tool reports it, without the transform's scale that
        // is applied to the line width.
        mNode.setCornerRadius(roundRect.getCornerRadius());
    }

    @Override
    public String getAnalyticsString()
    {
        return "round_rect";
    }
}
