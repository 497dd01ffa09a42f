/*
 * Records an edit to an existing vector node's path. The constructor captures the node's current
 * path string and the active vector's edited path mapped back into model coordinates. apply and
 * unapply then set one string or the other on the same node, so they can repeat in any order.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.markup.PathData;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.views.active.ActiveVector;

public class PathEditOperation implements BoundedOperation
{
    private DaltetroDomVector mNode;
    private String mPreviousPath;
    private String mNewPath;
    private transient RectF bounds;

    public PathEditOperation(ActiveVector activeVector)
    {
        // The wrapped node must be a DaltetroDomVector, or this cast throws.
        mNode = (DaltetroDomVector) activeVector.getWrappedNode();
        // Read at construction, before the edit is committed, so it holds the path as it was
        // before the edit.
        mPreviousPath = mNode.getPath();

        PathData enumerablePath = activeVector.getEnumerablePath();
        // The view-to-model transform is applied to the returned PathData in place, before its
        // string and bounds are taken.
        enumerablePath.transform(activeVector.getViewToModelMatrix());
        mNewPath = enumerablePath.toString();
        bounds = enumerablePath.getBounds();
    }

    @Override
    public void apply()
    {
        mNode.setPath(mNewPath);
    }

    @Override
    public void unapply()
    {
        mNode.setPath(mPreviousPath);
    }

    @Override
    public String getAnalyticsString()
    {
        // No analytics name for path edits.
        return null;
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
        // Unlike the creation operations, this one removes the drawing view immediately, not after
        // a delay.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay()
    {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool()
    {
        return true;
    }

    @Override
    public RectF getDomBounds()
    {
        return bounds;
    }
}
