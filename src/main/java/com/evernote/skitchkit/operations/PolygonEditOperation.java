/*
 * Extends the path edit to polygons: besides swapping the path, it swaps the polygon's vertex
 * array between the old and the edited one. The new vertices are mapped from view to model
 * coordinates in the constructor.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomPolygon;
import com.evernote.skitchkit.views.active.ActivePolygon;
import daltetro.transform.FitMatrix;

public class PolygonEditOperation extends PathEditOperation
{
    private DaltetroDomPolygon mPolygon;
    private DaltetroDomPoint[] mOldVertices;
    private DaltetroDomPoint[] mNewVertices;

    public PolygonEditOperation(ActivePolygon activePolygon)
    {
        super(activePolygon);

        mPolygon = activePolygon.getWrappedNode();
        // Taken from the wrapped node before any apply, so it holds the vertices as they were
        // before the edit.
        mOldVertices = activePolygon.getWrappedNode().getVertices();

        mNewVertices = activePolygon.getVertices();

        FitMatrix fitMatrix = activePolygon.getViewToModelMatrix();
        // Each vertex is mapped in place through the view-to-model matrix.
        for (DaltetroDomPoint vertex : mNewVertices)
        {
            fitMatrix.mapPoint(vertex);
        }
    }

    @Override
    public void apply()
    {
        // The parent sets the path first and the vertices follow, both on apply and on unapply.
        super.apply();
        mPolygon.setVertices(mNewVertices);
    }

    @Override
    public void unapply()
    {
        super.unapply();
        mPolygon.setVertices(mOldVertices);
    }

    @Override
    public String getAnalyticsString()
    {
        return null;
    }
}
