/*
 * Builds a rectangle node in document coordinates from a bounding-box tool and adds or removes it
 * on redo and undo. The constructor maps a copy of the tool's path through the FitMatrix, scales
 * the line width and derives four corner vertices from the tool's integer bounding rect. The
 * bounds come from the mapped path. Subclasses can change the node before it is added through the
 * protected mNode.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRectangle;
import com.evernote.skitchkit.models.DaltetroDomRectangleImpl;
import com.evernote.skitchkit.views.active.BoundingBoxTool;
import app.markup.PathData;
import daltetro.transform.FitMatrix;

public class RectangleOperation implements BoundedOperation
{
	/**
	 * Transient: it is not serialized and reads back as null.
	 */
	private transient RectF bounds;
    /**
     * Protected so a subclass constructor can set extra properties after super has built the node.
     */
    protected DaltetroDomRectangle mNode;
    private DaltetroDomDocument mDocument;

    public RectangleOperation(BoundingBoxTool box, FitMatrix transform, DaltetroDomDocument document)
    {
        if (transform == null || document == null)
        {
            throw new NullPointerException("document or transform can not be null");
        }

        final PathData enumerable = box.getEnumerablePath();
        
        final PathData data = new PathData();
        
        // The path is parsed from the string into a new PathData, so the transform acts on this
        // PathData and not on the tool's.
        data.parsePathData(enumerable.toString());
        
        data.transform(transform);

        final String dataStr = data.toString();

        DaltetroDomRectangle rect = new DaltetroDomRectangleImpl();

        rect.setPath(dataStr);

        // For example, a width of 3 under a scale of 2 is stored as 6.
        rect.setLineWidth(box.getLineWidth() * transform.getScale());

        rect.setStrokeColor(box.getStrokeColor());

        // The vertices come from the tool's bounding rect, not from the path, and each corner goes
        // through the same transform.
        final DaltetroDomPoint[] vertices = createVertices(box.getBoundingRect(), transform);

        rect.setVertices(vertices);

        this.bounds = data.getBounds();
        
        mNode = rect;

        mDocument = document;
    }

    /**
     * Gives the four corners in this order: top-left, top-right, bottom-right, bottom-left. Each
     * one is mapped through the matrix. With an identity matrix, the rect (10,20)-(30,40) yields
     * (10,20), (30,20), (30,40), (10,40).
     */
    private DaltetroDomPoint[] createVertices(final Rect rect, final Matrix transform)
    {
        final DaltetroDomPoint[] vertices = new DaltetroDomPoint[4];

        float[] points = new float[2];
        points[0] = rect.left;
        points[1] = rect.top;
        transform.mapPoints(points);
        
        vertices[0] = new DaltetroDomPoint(points[0], points[1]);

        // A fresh two-element array for each corner, because mapPoints overwrites its input in
        // place.
        points = new float[2];
        points[0] = rect.right;
        points[1] = rect.top;
        transform.mapPoints(points);
        
        vertices[1] = new DaltetroDomPoint(points[0], points[1]);

        points = new float[2];
        points[0] = rect.right;
        points[1] = rect.bottom;
        transform.mapPoints(points);
        
        vertices[2] = new DaltetroDomPoint(points[0], points[1]);

        points = new float[2];
        points[0] = rect.left;
        points[1] = rect.bottom;
        transform.mapPoints(points);
        
        vertices[3] = new DaltetroDomPoint(points[0], points[1]);

        return vertices;
    }

    @Override
    public void apply()
    {
        // The same prebuilt node is added on each redo and removed on each undo.
        if (mDocument != null && mNode != null)
        {
            mDocument.add(mNode);
        }
    }

    @Override
    public void unapply()
    {
        if (mDocument != null && mNode != null)
        {
            mDocument.remove(mNode);
        }
    }

    @Override
    public String getAnalyticsString()
    {
        // Overridden by RoundRectOperation.
        return "rect";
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
