/*
 * Turns an on-screen straight line into a line node in document coordinates and adds or removes
 * that node on redo and undo. The constructor copies the path, maps it, start point and end point
 * through the FitMatrix, and scales the stroke width. apply and unapply reuse that one node. The
 * bounds come from the mapped path.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.markup.PathData;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomLineImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.StraightLine;
import daltetro.transform.FitMatrix;

public class LineOperation implements UndoableOperation,BoundedOperation
{
    private DaltetroDomLine mLine;
    private final DaltetroDomDocument mDocument;
    /**
     * Transient: it is not kept through serialization and reads back as null.
     */
    private transient RectF bounds;

    public LineOperation(StraightLine line, FitMatrix transform, DaltetroDomDocument document)
    {
        if (transform == null || document == null)
        {
            throw new NullPointerException("document or transform can not be null");
        }

        PathData enumerable = line.getEnumerablePath();

        PathData data = new PathData();
        // The line's path is parsed from its string into a new PathData before the transform is
        // applied.
        data.parsePathData(enumerable.toString());
        data.transform(transform);

        DaltetroDomPoint start = line.getStartPoint();
        DaltetroDomPoint end = line.getEndPoint();

        // Both end points are mapped in place before they are stored on the node.
        transform.mapPoint(start);
        transform.mapPoint(end);

        final String dataStr = data.toString();

        final DaltetroDomLine node = new DaltetroDomLineImpl();

        node.setPath(dataStr);

        // The stored width is the view width times the transform's scale.
        node.setLineWidth(line.getLineWidth() * transform.getScale());

        node.setStrokeColor(line.getStrokeColor());

        node.setStartPoint(start);

        node.setEndPoint(end);

        mLine = node;

        mDocument = document;

        bounds = data.getBounds();

    }

    @Override
    public void apply()
    {
        // Only the document is checked here; mLine is always set by the constructor.
        if (mDocument != null)
        {
            mDocument.add(mLine);
        }
    }

    @Override
    public void unapply()
    {
        if (mDocument != null)
        {
            mDocument.remove(mLine);
        }
    }

    @Override
    public String getAnalyticsString()
    {
        return "line";
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay()
    {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool()
    {
        return true;
    }

	@Override
	public RectF getDomBounds()
	{
		return this.bounds;
	}
}
